/*
 * Plain data holder for the logged-in user's profile and third-party login IDs.
 */
package com.user.quhua.bean;

public class LoginUser {
	public  String userid;
	public String nickname;
	public String mobile;
	public String sex;
	public String thumb;
	
	public String qq_id;//qq登录返回
	public String weibo_id;//新浪微博登录返回
	public String weixin_id;//微信登录返回
	
}
