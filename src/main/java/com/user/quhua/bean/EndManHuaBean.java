/*
 * Holds one finished comic's fields, all fixed at construction; getters expose only the cover, the
 * ids and the names.
 */
package com.user.quhua.bean;

/**
 * One finished comic in the finished list.
 */
public class EndManHuaBean {

	private String author;
	private String catid;
	private String catname;
	private int is_favorite;
	private String thumb;
	private String title;
	private String parent_catname;

	/**
	 * Argument order is author, catid, catname, is_favorite, thumb, title, parent_catname; six are
	 * Strings, so a swapped pair compiles silently.
	 */
	public EndManHuaBean(String author, String catid, String catname, int is_favorite, String thumb, String title, String parent_catname) {
		super();
		this.author = author;
		this.catid = catid;
		this.catname = catname;
		this.is_favorite = is_favorite;
		this.thumb = thumb;
		this.title = title;
		this.parent_catname = parent_catname;
	}

	public String getThumb() {
		return thumb;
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
