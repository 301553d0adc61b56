// Stand-in for the Sina Weibo SDK: the app key, redirect url and scope of a sign-in.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

	/**
	 * Discards all arguments, unlike SDK.
	 */
	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
