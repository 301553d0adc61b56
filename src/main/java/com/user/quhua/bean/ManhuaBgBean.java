/*
 * Holds the detail header's name, description, image, view count and follow flag, all set at
 * construction.
 */
package com.user.quhua.bean;

/**
 * Header of the comic detail screen. is_favorite (1 = followed) is flipped in place.
 */
public class ManhuaBgBean {

	private String catname;
	private String description;
	private String image;
	private int is_favorite;
	private String views;

	public ManhuaBgBean(String catname, String description, String image, int is_favorite, String views) {
		super();
		this.catname = catname;
		this.description = description;
		this.image = image;
		this.is_favorite = is_favorite;
		this.views = views;
	}

	public int getIs_favorite() {
		return is_favorite;
	}
	/**
	 * The only mutable field; changing it updates every view that reads this same instance.
	 */
	public void setIs_favorite(int is_favorite) {
		this.is_favorite = is_favorite;
	}

}
