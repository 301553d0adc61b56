// Stand-in for the QQ (Tencent Open) SDK client. There is no QQ here: login completes at once with
// the local QQ account held in the public static fields below (a test may change them).
package com.tencent.tauth;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

public class Tencent {

	/** The local QQ account that login and UserInfo report. */
	public static String openid = "qq_local_openid";
	public static String access_token = "qq_local_token";
	public static String expires_in = "7776000";
	public static String nickname = "QQ用户";
	public static String gender = "男";
	public static String figureurl_2 = "";

	private final QQToken qqToken = new QQToken();

	/**
	 * appId and context are ignored and every call returns a new client, whereas the Tencent Open
	 * SDK ties the client to the given app id.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/** Completes on the main looper with {openid, access_token, expires_in} of the local account. */
	public void login(Activity activity, String scope, IUiListener listener) {
		JSONObject json = new JSONObject();
		try {
			json.put("openid", openid);
			json.put("access_token", access_token);
			json.put("expires_in", expires_in);
		} catch (JSONException e) {
		}
		complete(listener, json);
	}

	public void setAccessToken(String token, String expiresIn) {
		qqToken.accessToken = token;
		qqToken.expiresIn = expiresIn;
	}

	public void setOpenId(String openId) {
		qqToken.openId = openId;
	}

	public QQToken getQQToken() {
		return qqToken;
	}

	/** login does not go through an activity result here, so there is nothing to deliver. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}

	/**
	 * Here this completes at once with an empty object and launches nothing, as shareToQzone does;
	 * the SDK passes the share to QQ before any callback.
	 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		complete(listener, new JSONObject());
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		complete(listener, new JSONObject());
	}

	/** Posts listener.onComplete(response) on the main looper; a null listener hears nothing. */
	public static void complete(final IUiListener listener, final Object response) {
		if (listener == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
	}
}
