/*
 * Holds one latest-update comic's fields, fixed at construction, with getters for catid, cover and
 * both names.
 */
package com.user.quhua.bean;

/**
 * One comic in the home page's latest-updates block.
 */
public class NewestUpdateBean {

	private String author;
	private String catid;
	private String catname;
	private String parent_catname;
	private String thumb;

	/**
	 * All five arguments are Strings, so the compiler cannot catch a wrong order.
	 */
	public NewestUpdateBean(String author, String catid, String catname, String parent_catname, String thumb) {
		super();
		this.author = author;
		this.catid = catid;
		this.catname = catname;
		this.parent_catname = parent_catname;
		this.thumb = thumb;
	}

	public String getCatid() {
		return catid;
	}
	public String getThumb() {
		return thumb;
	}
	public String getCatname() {
		return catname;
	}
	public String getParent_catname() {
		return parent_catname;
	}

}
