/*
 * Serializable so the whole object can travel in an Intent extra; it carries three Strings that
 * are fixed at construction.
 */
package com.user.quhua.bean;

import java.io.Serializable;

/**
 * Profile from a QQ or Weibo sign-in, passed to PerfectThirdActivity as an extra.
 * sex is "0" for male, "1" otherwise; usrImage is the avatar url.
 */
public class ThirdLoginUserInfo implements Serializable {

	/**
	 * Fixed at 1 so a serialized object reads back under the same class shape.
	 */
	private static final long serialVersionUID = 1L;
	private String nick;
	private String sex;
	private String usrImage;

	public ThirdLoginUserInfo(String nick, String sex, String usrImage) {
		super();
		this.nick = nick;
		this.sex = sex;
		this.usrImage = usrImage;
	}

	public String getNick() {
		return nick;
	}
	public String getSex() {
		return sex;
	}
	public String getUsrImage() {
		return usrImage;
	}

}
