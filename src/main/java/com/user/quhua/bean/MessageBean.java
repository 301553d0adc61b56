/*
 * Holds one comment's text, time, author name and avatar, plus the praise state and id for
 * comments loaded with the full constructor.
 */
package com.user.quhua.bean;

/**
 * One comment. A comment just posted is built without is_praise and commentid.
 */
public class MessageBean {

	private String content;
	private String inputtime;
	private String nickname;
	private String thumb;
	private int is_praise;
	private String commentid;

	public MessageBean(String content, String inputtime, String nickname, String thumb, int is_praise, String commentid) {
		super();
		this.content = content;
		this.inputtime = inputtime;
		this.nickname = nickname;
		this.thumb = thumb;
		this.is_praise = is_praise;
		this.commentid = commentid;
	}

	/**
	 * is_praise stays 0 and commentid stays null, Java's defaults, so getCommentid returns null
	 * for a comment built this way.
	 */
	public MessageBean(String content, String inputtime, String nickname, String thumb) {
		super();
		this.content = content;
		this.inputtime = inputtime;
		this.nickname = nickname;
		this.thumb = thumb;
	}

	public String getThumb() {
		return thumb;
	}
	public String getNickname() {
		return nickname;
	}
	public String getInputtime() {
		return inputtime;
	}
	public String getContent() {
		return content;
	}
	public int getIs_praise() {
		return is_praise;
	}
	public String getCommentid() {
		return commentid;
	}
	/**
	 * Praise state is the only value that changes after construction, and it changes in place on
	 * this instance.
	 */
	public void setIs_praise(int is_praise) {
		this.is_praise = is_praise;
	}

}
