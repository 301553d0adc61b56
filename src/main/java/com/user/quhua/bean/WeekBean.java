/*
 * Holds one weekday-list comic's fields, fixed at construction, with getters for the cover, title,
 * sum, names and catid.
 */
package com.user.quhua.bean;

/**
 * One comic in a weekday list.
 */
public class WeekBean {

	private String catid;
	private String thumb;
	private String parent_catname;
	private String title;
	private String sum;
	private String week;
	private String catname;

	/**
	 * sum and week are Strings, not numbers; every argument is a String, so the compiler cannot
	 * catch a wrong order.
	 */
	public WeekBean(String catid, String thumb, String parent_catname, String title, String sum, String week, String catname) {
		super();
		this.catid = catid;
		this.thumb = thumb;
		this.parent_catname = parent_catname;
		this.title = title;
		this.sum = sum;
		this.week = week;
		this.catname = catname;
	}

	public String getThumb() {
		return thumb;
	}
	public String getTitle() {
		return title;
	}
	public String getSum() {
		return sum;
	}
	public String getParent_catname() {
		return parent_catname;
	}
	public String getCatname() {
		return catname;
	}
	public String getCatid() {
		return catid;
	}

}
