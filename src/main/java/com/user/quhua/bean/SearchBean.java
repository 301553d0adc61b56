/*
 * Holds one search result's fields; only the follow flag can change after construction, so a list
 * row can flip it and redraw.
 */
package com.user.quhua.bean;

/**
 * One search result. is_favorite (1 = followed) is flipped in place by the follow button.
 */
public class SearchBean {

	private String author;
	private String catid;
	private String catname;
	private int is_favorite;
	private String parent_catname;
	private String thumb;

	/**
	 * Argument order is author, catid, catname, is_favorite, parent_catname, thumb, which differs
	 * from the similar beans where thumb comes before the category name.
	 */
	public SearchBean(String author, String catid, String catname, int is_favorite, String parent_catname, String thumb) {
		super();
		this.author = author;
		this.catid = catid;
		this.catname = catname;
		this.is_favorite = is_favorite;
		this.parent_catname = parent_catname;
		this.thumb = thumb;
	}

	public String getThumb() {
		return thumb;
	}
	public String getAuthor() {
		return author;
	}
	public String getCatname() {
		return catname;
	}
	public String getParent_catname() {
		return parent_catname;
	}
	public int getIs_favorite() {
		return is_favorite;
	}
	public String getCatid() {
		return catid;
	}
	/**
	 * Writes the flag on this instance only; the list holding it sees the change when it is
	 * redrawn.
	 */
	public void setIs_favorite(int is_favorite) {
		this.is_favorite = is_favorite;
	}

}
