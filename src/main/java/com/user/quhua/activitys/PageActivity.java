/*
 * Hosts four main screens as tabs of a TabHost; each tab is started from an Intent for its own
 * activity. onCreate builds the Intents and wires the four bottom buttons before InitTableHost
 * adds the tabs, so each Intent exists when its tab takes it as content. onClick maps each button
 * to a tab tag and calls setSelectedIndex, which lights the matching icon. The index order follows
 * the tab order, not the button ids.
 */
package com.user.quhua.activitys;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;

import com.user.quhua.R;
import com.user.quhua.activitymain.FenLeiPageActivity;
import com.user.quhua.activitymain.HomePageActivity;
import com.user.quhua.activitymain.PersonPageActivity;
import com.user.quhua.activitymain.WeekPageActivity;
import com.user.quhua.utils.SystemStatusManager;

public class PageActivity extends TabActivity implements View.OnClickListener {

	private PageActivity mContext;
	/**
	 * Static, so it keeps pointing at the host of the most recently created PageActivity.
	 */
	private static TabHost mTabHost;

	private Intent mHomeIntent;
	private Intent mFenLeiIntent;
	private Intent mPersonIntent;
	private Intent mWeekIntent;

	private ImageView img_shouye;
	private ImageView img_fenlei;
	private ImageView img_geren;
	private ImageView img_week;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_page);

		mContext = this;
		mHomeIntent = new Intent(this, HomePageActivity.class);
		mFenLeiIntent = new Intent(this, FenLeiPageActivity.class);
		mPersonIntent = new Intent(this, PersonPageActivity.class);
		mWeekIntent = new Intent(this, WeekPageActivity.class);
		findViewById(R.id.main_bottom_1).setOnClickListener(this);
		findViewById(R.id.main_bottom_2).setOnClickListener(this);
		findViewById(R.id.main_bottom_3).setOnClickListener(this);
		findViewById(R.id.main_bottom_4).setOnClickListener(this);
		img_shouye = (ImageView) findViewById(R.id.main_img_1);
		img_fenlei = (ImageView) findViewById(R.id.main_img_2);
		img_geren = (ImageView) findViewById(R.id.main_img_3);
		img_week = (ImageView) findViewById(R.id.main_img_4);

		// 注意：这里的顺序就是标签页的显示顺序
		InitTableHost();
	}

	/**
	 * Tabs are added with empty labels and their unselected icons. The tags set here are the ones
	 * onClick switches to.
	 */
	private void InitTableHost() {
		mTabHost = getTabHost();
		mTabHost.addTab(mTabHost
				.newTabSpec("Community")
				.setIndicator("",getResources().getDrawable(R.drawable.icon_shouye2))
				.setContent(mHomeIntent));
		mTabHost.addTab(mTabHost
				.newTabSpec("Week")
				.setIndicator("",getResources().getDrawable(R.drawable.icon_week2))
				.setContent(mWeekIntent));
		mTabHost.addTab(mTabHost
				.newTabSpec("Doctor")
				.setIndicator("",getResources().getDrawable(R.drawable.icon_fenlei2))
				.setContent(mFenLeiIntent));
		mTabHost.addTab(mTabHost
				.newTabSpec("Discover")
				.setIndicator("",getResources().getDrawable(R.drawable.icon_geren2))
				.setContent(mPersonIntent));
		// 更新当前选中项
		setSelectedIndex(0);
	}

	@Override
	public void onClick(View v) {
		// Button 4 opens the second tab, and buttons 2 and 3 open the third and fourth. The index
		// passed to setSelectedIndex therefore matches the tab position: 0 Community, 1 Week, 2
		// Doctor, 3 Discover.
		switch (v.getId()) {
		case R.id.main_bottom_1:
			setSelectedIndex(0);
			mTabHost.setCurrentTabByTag("Community");
			break;
		case R.id.main_bottom_4:
			setSelectedIndex(1);
			mTabHost.setCurrentTabByTag("Week");
			break;
		case R.id.main_bottom_2:
			setSelectedIndex(2);
			mTabHost.setCurrentTabByTag("Doctor");
			break;
		case R.id.main_bottom_3:
			setSelectedIndex(3);
			mTabHost.setCurrentTabByTag("Discover");
			break;
		default:
			break;
		}
	}

	/** 设置栏目信息 */
	@SuppressLint("ResourceAsColor")
	private void setSelectedIndex(int i) {
		// All four icons are reset first, so only the chosen one shows its selected drawable. An
		// index outside 0 to 3 leaves all four unselected.
		img_shouye.setImageResource(R.drawable.icon_shouye2);
		img_fenlei.setImageResource(R.drawable.icon_fenlei2);
		img_geren.setImageResource(R.drawable.icon_geren2);
		img_week.setImageResource(R.drawable.icon_week2);
		switch (i) {
		case 0:
			img_shouye.setImageResource(R.drawable.icon_shouye1);
			break;
		case 1:
			img_week.setImageResource(R.drawable.icon_week1);
			break;
		case 2:
			img_fenlei.setImageResource(R.drawable.icon_fenlei1);
			break;
		case 3:
			img_geren.setImageResource(R.drawable.icon_geren1);
			break;
		}
	}
	
	/**
	 * On KitKat and later the window is made translucent under the status bar. On any version,
	 * SystemStatusManager then tints the status bar with the parsed color.
	 */
	public void setTranslucentStatus() {
		// 透明状态栏，这里的代码会让activity顶部留出一个状态栏的位置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            win.setAttributes(winParams);
        }
        SystemStatusManager tintManager = new SystemStatusManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintColor(Color.parseColor("#ffcc00"));
	}
}
