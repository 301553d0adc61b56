package com.user.quhua.utils;

import com.user.quhua.bean.LoginUser;

/**
 * 全局状态
 */
public class AppContent {
	/** 当前登录用户，null 表示未登录 */
	public static LoginUser LoginUserInfo;
	/** 微信登录标记 */
	public static boolean wxIsLogin;
	/** 阅读列表拖动方向：true 向上（往后读），false 向下 */
	public static boolean isUpOrDown;
}
