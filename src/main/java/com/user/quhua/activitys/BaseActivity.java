/*
 * Base screen: on create it tints the translucent status bar with the base colour, and it reports
 * every resume and pause to the analytics agent for page tracking.
 */
package com.user.quhua.activitys;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.user.quhua.R;
import com.user.quhua.utils.Content;

/**
 * 所有页面的基类：状态栏着色，友盟页面统计
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Content.setTranslucentStatusResourceColor(this, R.color.base_color);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
