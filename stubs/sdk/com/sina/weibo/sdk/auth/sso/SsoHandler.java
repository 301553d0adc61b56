// Stand-in for the Sina Weibo SDK sign-in. There is no Weibo here: authorize completes at once with
// the local Weibo account held in the public static fields below (a test may change them).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

	/** The local Weibo account that authorize reports. */
	public static String uid = "1000000001";
	public static String access_token = "weibo_local_token";
	public static String expires_in = "157679999";

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	/** Completes on the main looper with a Bundle of uid, access_token and expires_in. */
	public void authorize(final WeiboAuthListener listener) {
		final Bundle values = new Bundle();
		values.putString("uid", uid);
		values.putString("access_token", access_token);
		values.putString("expires_in", expires_in);
		// Never calls onWeiboException or onCancel, and opens no Weibo app or web page as the SDK
		// does.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/** authorize does not go through an activity result here, so there is nothing to deliver. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
