/*
 * Holds one favourite chapter's fields, all fixed at construction, with getters for the cover,
 * names, title and both ids.
 */
package com.user.quhua.bean;

/**
 * One chapter the user has added to favourites.
 */
public class MyShoucangBean {

	private String catid;
	private String catname;
	private int is_favorite;
	private String thumb;
	private String title;
	private String parent_catname;
	private String contentid;

	/**
	 * contentid comes last, after parent_catname, not beside catid; six of the seven arguments are
	 * Strings, so a wrong order still compiles.
	 */
	public MyShoucangBean(String catid, String catname, int is_favorite, String thumb, String title, String parent_catname, String contentid) {
		super();
		this.catid = catid;
		this.catname = catname;
		this.is_favorite = is_favorite;
		this.thumb = thumb;
		this.title = title;
		this.parent_catname = parent_catname;
		this.contentid = contentid;
	}

	public String getThumb() {
		return thumb;
	}
	public String getCatname() {
		return catname;
	}
	public String getTitle() {
		return title;
	}
	public String getParent_catname() {
		return parent_catname;
	}
	public String getCatid() {
		return catid;
	}
	public String getContentid() {
		return contentid;
	}

}
