/*
 * A settings screen whose rows open other activities, with the logout text shown only while
 * AppContent.LoginUserInfo is set. The account, personal-info and feedback rows check that field
 * when tapped: they open their own screen for a logged-in user and the login page otherwise.
 * Logout clears the shared login state and the "userInfo" preferences, then closes the screen. The
 * recommend row opens a share dialog, and every activity result goes to the QQ SDK, whose listener
 * shows a toast when a share completes.
 */
package com.user.quhua.activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.user.quhua.R;
import com.user.quhua.dialog.MyShareDialog;
import com.user.quhua.dialog.ShareDialog;
import com.user.quhua.utils.AppContent;
import com.user.quhua.utils.TcUtilsTools;

public class SettingActivity extends BaseActivity  implements ShareDialog.ShareClickListener,MyShareDialog.myShareClickListener{
	private RelativeLayout title_back,person_setting, yijian, tuijian, qingli, guanyu, yonghu, zhanghu_tv;
	private TextView zhuxiao_tv;
	private Activity mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		intView();
		intListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This is the same test as in intView. Android calls onResume right after onCreate, so on
		// first display the visibility is set twice to the same value.
		zhuxiao_tv.setVisibility(AppContent.LoginUserInfo == null ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * 初始化控件
	 */
	private void intView(){
		// mContext must be set before any listener runs, because every click handler and zhuxiao
		// use it to start activities or finish this one.
		mContext = this;
		title_back = (RelativeLayout) findViewById(R.id.title_back);
		TextView title_tv = (TextView)findViewById(R.id.title_tv);
		title_tv.setText("设置");
		
		person_setting = (RelativeLayout) findViewById(R.id.person_setting);
		yijian = (RelativeLayout) findViewById(R.id.yijian);
        tuijian = (RelativeLayout) findViewById(R.id.tuijian);
        qingli = (RelativeLayout) findViewById(R.id.qingli);
        guanyu = (RelativeLayout) findViewById(R.id.guanyu);
        yonghu = (RelativeLayout) findViewById(R.id.yonghu);
        zhanghu_tv = (RelativeLayout) findViewById(R.id.zhanghu_tv);
        
        zhuxiao_tv = (TextView) findViewById(R.id.zhuxiao_tv);
        // Visibility follows the login state; onResume sets it again after a login from a gated row.
        if (AppContent.LoginUserInfo==null) {
            zhuxiao_tv.setVisibility(View.GONE);
		}else{
			zhuxiao_tv.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 初始化监听事件
	 */
	private void intListeners(){
		title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		zhanghu_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The login check runs at tap time, not when the listener is set. A login made
				// after this screen opened takes effect on the next tap. The rows at 314 and 327
				// follow the same rule.
				if (AppContent.LoginUserInfo!=null) {
					Intent intent = new Intent(mContext,ZhanghuAnquaActivity.class);
					mContext.startActivity(intent);
				}else{
					Intent intent = new Intent(mContext,LoginPageActivity.class);
					mContext.startActivity(intent);
				}
			}
		});
		
		person_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppContent.LoginUserInfo!=null) {
					Intent intent = new Intent(mContext,ModifyPersonInflActivity.class);
					mContext.startActivity(intent);
				}else{
					Intent intent = new Intent(mContext,LoginPageActivity.class);
					mContext.startActivity(intent);
				}
			}
		});
		
		yijian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppContent.LoginUserInfo!=null) {
					Intent intent = new Intent(mContext,YijianActivity.class);
					mContext.startActivity(intent);
				}else{
					Intent intent = new Intent(mContext,LoginPageActivity.class);
					mContext.startActivity(intent);
				}
			}
		});
		
		tuijian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyShareDialog shareDialog = new MyShareDialog(mContext, null);
				shareDialog.show();
				WindowManager m = getWindowManager(); // 为获取屏幕宽、高
				Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
				android.view.WindowManager.LayoutParams p = shareDialog
						.getWindow().getAttributes(); // 获取对话框当前的参数值
				// The width comes from the display, and the cast truncates. For example, a
				// 1080-pixel-wide screen gives (int)(1080 * 0.8) = 864 pixels. The new attributes
				// are written back only after show().
				p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕0.8
				shareDialog.getWindow().setAttributes(p); // 宽度设置
			}
		});
		
		qingli.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TcUtilsTools.showToast(mContext, "清理成功");
			}
		});
		
		guanyu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,AboutUsActivity.class);
				mContext.startActivity(intent);
			}
		});
		
		yonghu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,XieyiActivity.class);
				mContext.startActivity(intent);
			}
		});
		zhuxiao_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zhuxiao();
			}
		});
	}
	
	/**
	 * 注销当前帐户
	 */
	protected void zhuxiao()
	{
		// The in-memory user is cleared first, so any screen that checks LoginUserInfo sees a
		// logged-out state at once. ed.clear() removes every key in the "userInfo" file, not only
		// some of them. commit() writes to disk before returning.
		AppContent.LoginUserInfo = null;
		TcUtilsTools.showToast(mContext, "注销成功");
		SharedPreferences sp=getSharedPreferences("userInfo", MODE_PRIVATE);
		SharedPreferences.Editor ed=sp.edit();
		ed.clear();
		ed.commit();
		// These two shared flags are set to fixed values on every logout.
		AppContent.isUpOrDown = false;
		AppContent.wxIsLogin = true;
		// Closing the screen returns to the previous activity, which reads the now-null
		// LoginUserInfo.
		mContext.finish();
	}


	
	/**
	 * The QQ SDK calls this listener through Tencent.onActivityResultData below. Only a completed
	 * share gives the user feedback.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {

		}

		@Override
		public void onComplete(Object response) {
			Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onError(UiError error) {

		}
	};
	@Override
	public void getShareData() {
	}
	@Override
	public void getMyShareData() {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Every result reaches the SDK before the usual handling. The SDK passes share outcomes to
		// qqShareListener.
		Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
