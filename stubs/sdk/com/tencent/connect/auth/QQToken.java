// Stand-in for the QQ (Tencent Open) SDK: the openid and access token of a signed-in QQ user.
package com.tencent.connect.auth;

public class QQToken {
	public String openId;
	public String accessToken;
	public String expiresIn;
}
