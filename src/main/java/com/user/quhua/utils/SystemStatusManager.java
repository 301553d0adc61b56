/*
 * Colours the status bar of one Activity; setStatusBarTintEnabled(true) must be called first, or
 * every colour call does nothing.
 */
package com.user.quhua.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏着色
 */
public class SystemStatusManager {
	private Activity activity;
	private boolean tintEnabled;

	public SystemStatusManager(Activity activity) {
		this.activity = activity;
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		tintEnabled = enabled;
	}

	public void setStatusBarTintResource(int res) {
		// Takes a colour resource id, not a colour value, and resolves it before tinting.
		setStatusBarTintColor(activity.getResources().getColor(res));
	}

	public void setStatusBarTintColor(int color) {
		// Below Android 5.0 there is no status bar colour API, so the call is skipped without
		// error.
		if (!tintEnabled || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		// 5.0以上直接给状态栏上色，不再让内容伸到状态栏下面
		Window win = activity.getWindow();
		win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		win.setStatusBarColor(color);
	}
}
