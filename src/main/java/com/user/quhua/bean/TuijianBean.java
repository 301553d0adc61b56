/*
 * Holds one recommendation's fields, set once; only catid, thumb and title have getters.
 */
package com.user.quhua.bean;

/**
 * One recommended comic on the home page.
 */
public class TuijianBean {

	private String catid;
	private String contentid;
	private int tag;
	private String listorder;
	private String thumb;
	private String title;
	private String url;

	/**
	 * tag is the only int; listorder is kept as a String, so any ordering by it compares text, not
	 * numbers.
	 */
	public TuijianBean(String catid, String contentid, int tag, String listorder, String thumb, String title, String url) {
		super();
		this.catid = catid;
		this.contentid = contentid;
		this.tag = tag;
		this.listorder = listorder;
		this.thumb = thumb;
		this.title = title;
		this.url = url;
	}

	public String getCatid() {
		return catid;
	}
	public String getThumb() {
		return thumb;
	}
	public String getTitle() {
		return title;
	}

}
