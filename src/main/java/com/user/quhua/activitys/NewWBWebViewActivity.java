/*
 * Loads one fixed web address into the layout's WebView as soon as the activity is created.
 */
package com.user.quhua.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.user.quhua.R;

/**
 * 新浪微博WebView页面
 */
public class NewWBWebViewActivity extends BaseActivity {

	private Activity mContext;

	private WebView wb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_wb_webview_activity);

		wb = (WebView) findViewById(R.id.weibo_weibview);
		wb.loadUrl("http://weibo.com/u/0000000000");
	}
}
