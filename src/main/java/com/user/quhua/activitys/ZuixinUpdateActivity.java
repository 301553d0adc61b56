/*
 * Hosts a two-page tabbed screen. Two fragments go into a ViewPager through MyPagerAdapter, and a
 * PagerSlidingTabStrip bound to that pager shows the titles and the indicator. onCreate runs view
 * lookup, tab setup and listener wiring in that order. The launching intent's "remen" extra picks
 * which page shows first, and the back area finishes the activity.
 */
package com.user.quhua.activitys;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.user.quhua.R;
import com.user.quhua.utils.PagerSlidingTabStrip;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 最新更新界面
 */
public class ZuixinUpdateActivity extends FragmentActivity {
	private Activity mContext;
	private RelativeLayout title_back;
	private List<Fragment> list_fragment = new ArrayList<Fragment>();
	/**
	 * Page titles by position. These must match list_fragment in count and order, because
	 * getPageTitle indexes this array with the pager position.
	 */
	private final String[] titles = { "最新更新", "热门作品" };
	private ViewPager pager;
	private DisplayMetrics dm;
	private PagerSlidingTabStrip tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zuixin);
		// initViews must run first because it assigns mContext and title_back, which initListeners
		// dereferences.
		initViews();
		initTab();
		initListeners();
	}

	private void initListeners() {
		title_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.finish();
			}
		});
	}

	private void initViews() {
		mContext = this;
		title_back = (RelativeLayout) findViewById(R.id.title_back);
	}

	private void initTab() {
		setOverflowShowingAlways();
		ZuixinFragemnt zuixinFragment = new ZuixinFragemnt();
		list_fragment.add(zuixinFragment);
		ReMenFragement remenFragment = new ReMenFragement();
		list_fragment.add(remenFragment);
		// setTabsValue reads dm, so dm has to be assigned before that call.
		dm = getResources().getDisplayMetrics();
		pager = (ViewPager) findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		tabs.setViewPager(pager);
		setTabsValue();
		// A missing extra yields 0, so only an explicit 1 opens the second page ("热门作品"). Values
		// of 0 or 2, or no extra at all, open page 0.
		int tag = getIntent().getIntExtra("remen", 0);
		if (tag == 1) {
			pager.setCurrentItem(1);
		} else {
			pager.setCurrentItem(0);
		}
	}

	private void setTabsValue() {
		tabs.setShouldExpand(true);
		tabs.setDividerColor(Color.TRANSPARENT);
		tabs.setTabBackground(0);
		// Converts dp and sp to pixels with the screen metrics, truncated to int. At density 2.0
		// the 1dp underline is 2px and the 2dp indicator is 4px; with a scaled density of 2.0 the
		// 16sp text is 32px.
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, dm));
		tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
		tabs.setIndicatorColor(Color.parseColor("#ffcc00"));
		tabs.setSelectedTextColor(Color.parseColor("#ffcc00"));
	}

	private void setOverflowShowingAlways() {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			// Sets the private static field behind ViewConfiguration.hasPermanentMenuKey to false
			// through reflection. Any failure, such as the field not existing, is only printed,
			// and the screen keeps loading.
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			menuKeyField.setAccessible(true);
			menuKeyField.setBoolean(config, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return list_fragment.size();
		}

		@Override
		public Fragment getItem(int position) {
			return list_fragment.get(position);
		}
	}
}
