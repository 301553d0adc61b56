// Stand-in for the Sina Weibo SDK: share request carrying the text of a post.
package com.sina.weibo.sdk.api.share;

public class SendMessageToWeiboRequest {
	public String text;
}
