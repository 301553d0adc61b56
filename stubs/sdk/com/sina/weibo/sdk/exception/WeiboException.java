// Stand-in for the Sina Weibo SDK: error passed to WeiboAuthListener.onWeiboException (never raised here).
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
