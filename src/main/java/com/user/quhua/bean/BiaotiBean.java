/*
 * Holds one chapter's favourite flag, which can be changed in place, and its page url list, which
 * is kept by reference.
 */
package com.user.quhua.bean;

import java.util.List;

/**
 * One chapter in the reader: its favourite flag (1 = favourite) and page image urls.
 */
public class BiaotiBean {

	private int is_favorite;
	private List<String> pageUrls;

	public BiaotiBean(int is_favorite, List<String> pageUrls) {
		super();
		this.is_favorite = is_favorite;
		this.pageUrls = pageUrls;
	}

	public int getIs_favorite() {
		return is_favorite;
	}
	/**
	 * Any holder of this same object sees the new flag.
	 */
	public void setIs_favorite(int is_favorite) {
		this.is_favorite = is_favorite;
	}

}
