/*
 * Nothing here changes after construction; the getters return the tag code and whichever id a tap
 * uses.
 */
package com.user.quhua.bean;

/**
 * One home page banner. tag selects what a tap opens: a comic (catid), a chapter (contentid)
 * or the link url.
 */
public class BunnerBean {

	private String catid;
	private String contentid;
	private int tag;
	private String url;

	/**
	 * Both ids are Strings and sit side by side, so swapping them still compiles.
	 */
	public BunnerBean(String catid, String contentid, int tag, String url) {
		super();
		this.catid = catid;
		this.contentid = contentid;
		this.tag = tag;
		this.url = url;
	}

	public int getTag() {
		return tag;
	}
	public String getCatid() {
		return catid;
	}
	public String getContentid() {
		return contentid;
	}

}
