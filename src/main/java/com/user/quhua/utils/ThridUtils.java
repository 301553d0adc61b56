/*
 * Sends share requests for a web page to WeChat, Sina Weibo and QQ, filling each platform's
 * request with the app's share title, the description where the platform takes one, and the given
 * URL. The two static client handles are shared by every call and must be assigned before the
 * matching share method runs. The Weibo client is passed in by the caller instead, and it is
 * registered on each call.
 */
package com.user.quhua.utils;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.user.quhua.R;

/**
 * 第三方登录、分享（QQ、微信、新浪微博）。mTencent 和 weixinApi 由 APP 创建
 */
public class ThridUtils {

	/**
	 * Read by shareToQQFriends on every call, so it must be assigned before that method runs.
	 */
	public static Tencent mTencent;
	/**
	 * Read by shareToWeiXin on every call, so it must be assigned before that method runs.
	 */
	public static IWXAPI weixinApi;

	/**
	 * 分享网页到微信，scene：0 好友，1 朋友圈
	 */
	public static void shareToWeiXin(Activity activity, int scene, String url) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = activity.getString(R.string.share_title);
		msg.description = activity.getString(R.string.share_des);
		// The thumbnail is decoded from the drawable again on each share.
		msg.setThumbImage(BitmapFactory.decodeResource(activity.getResources(), R.drawable.share_app1));
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		// The scene value is passed through unchanged, so the caller picks the target.
		req.scene = scene;
		weixinApi.sendReq(req);
	}

	/**
	 * 分享到新浪微博
	 */
	public static void shareToSinaWeiBo(IWeiboShareAPI mWeiboShareAPI, Activity activity, String url) {
		// Registration is repeated before every send rather than done once.
		mWeiboShareAPI.registerApp();
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// The Weibo request carries text only, made of the title, a space and the URL.
		request.text = activity.getString(R.string.share_title) + " " + url;
		mWeiboShareAPI.sendRequest(activity, request);
	}

	/**
	 * 分享到QQ好友（"qq"）或QQ空间（"qqzone"），listener 可为 null
	 */
	public static void shareToQQFriends(Activity activity, IUiListener listener, String tag, String url) {
		Bundle params = new Bundle();
		params.putString("title", activity.getString(R.string.share_title));
		params.putString("summary", activity.getString(R.string.share_des));
		params.putString("targetUrl", url);
		// Any tag other than "qqzone", including null, falls through to a QQ friend share.
		if ("qqzone".equals(tag)) {
			mTencent.shareToQzone(activity, params, listener);
		} else {
			mTencent.shareToQQ(activity, params, listener);
		}
	}
}
