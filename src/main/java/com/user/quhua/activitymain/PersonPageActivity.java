/*
 * Profile tab: shows either a login prompt or the logged-in user's nickname and avatar, and sends
 * taps to login, followed items, favorites, a web page, a follow dialog and settings. The header
 * is rebuilt in every onResume from the shared AppContent.LoginUserInfo. The followed and
 * favorites entries send logged-out users to login instead. Pressing back twice within two seconds
 * clears the image caches, notifies the analytics agent and finishes.
 */
package com.user.quhua.activitymain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.user.quhua.R;
import com.user.quhua.activitys.BaseActivity;
import com.user.quhua.activitys.LoginPageActivity;
import com.user.quhua.activitys.MyGuanzhuActivity;
import com.user.quhua.activitys.MyShoucangActivity;
import com.user.quhua.activitys.NewWBWebViewActivity;
import com.user.quhua.activitys.SettingActivity;
import com.user.quhua.customview.CircleImageView;
import com.user.quhua.dialog.GZweixinDialog;
import com.user.quhua.utils.AppContent;
import com.user.quhua.utils.ImageLoaderUtil;

/**
 * 我的
 */
public class PersonPageActivity extends BaseActivity implements GZweixinDialog.GZweixinOnClickListener {
	/**
	 * Used by the anonymous listeners below as the Intent and dialog context.
	 */
	private Activity mContext;
	private RelativeLayout unlogin_layout, login_layout, my_guanzhu_layout, my_shoucang_layout,
			guanzhu_weibo, guanzhu_weixin, setting_layout;
	private TextView user_nick;
	private CircleImageView circleImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_page_activity);
		intView();
		intListeners();
	}

	private void intView() {
		mContext = this;
		unlogin_layout = (RelativeLayout) findViewById(R.id.unlogin_layout);
		login_layout = (RelativeLayout) findViewById(R.id.login_layout);
		user_nick = (TextView) findViewById(R.id.user_nick);
		circleImageView = (CircleImageView) findViewById(R.id.circleImageView);
		my_guanzhu_layout = (RelativeLayout) findViewById(R.id.my_guanzhu_layout);
		my_shoucang_layout = (RelativeLayout) findViewById(R.id.my_shoucang_layout);
		guanzhu_weibo = (RelativeLayout) findViewById(R.id.guanzhu_weibo);
		guanzhu_weixin = (RelativeLayout) findViewById(R.id.guanzhu_weixin);
		setting_layout = (RelativeLayout) findViewById(R.id.setting_layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 登录、注销、修改资料后回到本页时刷新头部
		if (AppContent.LoginUserInfo == null) {
			unlogin_layout.setVisibility(View.VISIBLE);
			login_layout.setVisibility(View.GONE);
		} else {
			// Both headers exist in the layout; only their visibility is swapped, and the avatar
			// is reloaded on each resume.
			unlogin_layout.setVisibility(View.GONE);
			login_layout.setVisibility(View.VISIBLE);
			user_nick.setText(AppContent.LoginUserInfo.nickname);
			ImageLoaderUtil.loadLoginImage(AppContent.LoginUserInfo.thumb, circleImageView);
		}
	}

	private void intListeners() {
		unlogin_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, LoginPageActivity.class));
			}
		});
		my_guanzhu_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login is checked at click time, so a login finished in the meantime is honored
				// without rebinding.
				if (AppContent.LoginUserInfo != null) {
					startActivity(new Intent(mContext, MyGuanzhuActivity.class));
				} else {
					startActivity(new Intent(mContext, LoginPageActivity.class));
				}
			}
		});
		my_shoucang_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppContent.LoginUserInfo != null) {
					startActivity(new Intent(mContext, MyShoucangActivity.class));
				} else {
					startActivity(new Intent(mContext, LoginPageActivity.class));
				}
			}
		});
		guanzhu_weibo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, NewWBWebViewActivity.class));
			}
		});
		guanzhu_weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new GZweixinDialog(mContext).show();
			}
		});
		setting_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, SettingActivity.class));
			}
		});
	}

	/**
	 * Required by GZweixinDialog's listener interface; nothing is done with it here.
	 */
	@Override
	public void getGZweixinData() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// 两秒内再按一次返回键退出程序
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// timefirst starts at 0, so the first press always shows the toast. Example: a press
			// at 10000 ms then one at 11500 ms (gap 1500) exits; a second press at 12500 ms
			// instead shows the toast again and moves timefirst.
			timesecond = System.currentTimeMillis();
			if (timesecond - timefirst < 2000) {
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.clearMemoryCache();
				imageLoader.clearDiskCache();
				MobclickAgent.onKillProcess(mContext);//注：该代码需要添加在Activity销毁之前
				mContext.finish();
			} else {
				Toast.makeText(mContext, "再按一次退出程序", Toast.LENGTH_LONG).show();
				timefirst = timesecond;
			}
		} else {
			// Only non-back keys reach the default handling; back always returns true, so the
			// normal back navigation never runs.
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	long timefirst = 0;
	long timesecond = 0;
}
