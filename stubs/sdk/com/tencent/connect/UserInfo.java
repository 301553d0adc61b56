// Stand-in for the QQ (Tencent Open) SDK: profile of the signed-in QQ user, taken from the local
// account held in Tencent's public static fields.
package com.tencent.connect;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class UserInfo {
	public UserInfo(Context context, QQToken token) {
	}

	/** Completes on the main looper with {nickname, gender, figureurl_2}. */
	public void getUserInfo(IUiListener listener) {
		// No network request and only three fields, unlike the SDK.
		JSONObject json = new JSONObject();
		try {
			json.put("nickname", Tencent.nickname);
			json.put("gender", Tencent.gender);
			json.put("figureurl_2", Tencent.figureurl_2);
		} catch (JSONException e) {
		}
		Tencent.complete(listener, json);
	}
}
