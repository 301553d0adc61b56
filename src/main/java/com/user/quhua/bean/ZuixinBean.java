/*
 * Data holder for one list entry with author, category names, thumbnail, favorite flag, update
 * time and category ID; it is filled through either constructor and then read or changed through
 * getters and setters.
 */
package com.user.quhua.bean;

public class ZuixinBean {
	
	private String author;
	private String catname;
	private String thumb;
	private String parent_catname;
	private int is_favorite;
	private String updatetime;
	private String catid;
	private String readNum;
	
	
	/**
	 * Full constructor that sets every field, including the read count.
	 */
	public ZuixinBean(String author, String catname, String thumb,
			String parent_catname, int is_favorite, String updatetime,
			String catid, String readNum) {
		super();
		this.author = author;
		this.catname = catname;
		this.thumb = thumb;
		this.parent_catname = parent_catname;
		this.is_favorite = is_favorite;
		this.updatetime = updatetime;
		this.catid = catid;
		this.readNum = readNum;
	}
	
	
	/**
	 * Same as the full constructor but without a read count, so readNum stays null until
	 * setReadNum is called.
	 */
	public ZuixinBean(String author, String catname, String thumb,
			String parent_catname, int is_favorite, String updatetime,
			String catid) {
		super();
		this.author = author;
		this.catname = catname;
		this.thumb = thumb;
		this.parent_catname = parent_catname;
		this.is_favorite = is_favorite;
		this.updatetime = updatetime;
		this.catid = catid;
	}


	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getCatname() {
		return catname;
	}
	public void setCatname(String catname) {
		this.catname = catname;
	}
	public String getThumb() {
		return thumb;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	public String getParent_catname() {
		return parent_catname;
	}
	public void setParent_catname(String parent_catname) {
		this.parent_catname = parent_catname;
	}
	/**
	 * is_favorite is kept as an int flag rather than a boolean, so callers compare it against
	 * numeric values.
	 */
	public int getIs_favorite() {
		return is_favorite;
	}
	public void setIs_favorite(int is_favorite) {
		this.is_favorite = is_favorite;
	}
	public String getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	public String getCatid() {
		return catid;
	}
	public void setCatid(String catid) {
		this.catid = catid;
	}
	public String getReadNum() {
		return readNum;
	}
	public void setReadNum(String readNum) {
		this.readNum = readNum;
	}
	
}
