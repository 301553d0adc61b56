/*
 * Shows the about screen. The shared title bar gets a fixed heading, a text view shows the app
 * name followed by the version string from TcUtilsTools.GetAppVersion, and tapping the back area
 * closes the activity.
 */
package com.user.quhua.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.user.quhua.R;
import com.user.quhua.utils.TcUtilsTools;

//关于我们
public class AboutUsActivity extends BaseActivity{

	private Activity mContext;
	private RelativeLayout title_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us_activity);
		intView();
		
	}
	//初始化view
	private void intView(){
		mContext = this;
		title_back = (RelativeLayout) findViewById(R.id.title_back);
		((TextView)findViewById(R.id.title_tv)).setText("关于我们");
		TextView tv_version = (TextView) findViewById(R.id.tv_version);
		String version = TcUtilsTools.GetAppVersion(this);
		// The version is appended after a fixed prefix, so a version of 2.1 shows as 趣话 v2.1.
		tv_version.setText("趣话 v"+version);
		title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.finish();
			}
		});
	}
}
