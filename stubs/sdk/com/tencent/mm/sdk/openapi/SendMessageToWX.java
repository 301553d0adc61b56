// Stand-in for the WeChat open SDK: share request.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req extends BaseReq {
		public WXMediaMessage message;
		public int scene;// 0 好友, 1 朋友圈
	}
}
