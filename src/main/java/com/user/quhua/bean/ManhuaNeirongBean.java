/*
 * With no constructor and no setters, every field stays null until Gson fills it; a key missing
 * from the response leaves its getter returning null.
 */
package com.user.quhua.bean;

/**
 * One chapter in the comic detail list. Filled only by Gson, so the field names are the
 * JSON keys.
 */
public class ManhuaNeirongBean {

	private String catid;
	private String id;
	private String title;
	private String inputtime;
	private String views;
	private String thumb;

	public String getCatid() {
		return catid;
	}
	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getInputtime() {
		return inputtime;
	}
	public String getViews() {
		return views;
	}
	public String getThumb() {
		return thumb;
	}

}
