/*
 * Comment list screen with two tabs, latest and hottest. Each tab is a fragment built from the
 * starting intent's contentid and catid extras. A FragmentPagerAdapter serves the fragments from
 * list_fragment with titles from titles, and a PagerSlidingTabStrip is bound to the pager and
 * styled. Extends FragmentActivity directly, so BaseActivity's status-bar tint and analytics calls
 * do not apply.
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
import android.widget.RelativeLayout;

import com.user.quhua.R;
import com.user.quhua.utils.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表：最新评论、最热评论
 */
public class MyMessageListActivity extends FragmentActivity {
	private Activity mContext;
	private RelativeLayout title_back;
	private List<Fragment> list_fragment = new ArrayList<Fragment>();
	/**
	 * Index order matches list_fragment (latest at 0, hot at 1); getPageTitle indexes by position,
	 * so both must keep the same length.
	 */
	private final String[] titles = { "最新评论", "最热评论" };
	private ViewPager pager;
	private DisplayMetrics dm;
	private PagerSlidingTabStrip tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_layout);
		mContext = this;
		title_back = (RelativeLayout) findViewById(R.id.title_back);
		title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.finish();
			}
		});
		initTab();
	}

	private void initTab() {
		// Extras are passed unchecked to both fragments and may be null if the caller omitted
		// them.
		String contentid = getIntent().getStringExtra("contentid");
		String catid = getIntent().getStringExtra("catid");
		list_fragment.add(new ZuixinMessageFragemnt(contentid, catid));
		list_fragment.add(new ZuixinMessageHotFragemnt(contentid, catid));
		dm = getResources().getDisplayMetrics();
		pager = (ViewPager) findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		tabs.setViewPager(pager);
		setTabsValue();
	}

	private void setTabsValue() {
		tabs.setShouldExpand(true);
		tabs.setDividerColor(Color.TRANSPARENT);
		tabs.setTabBackground(0);
		// dip and sp values are converted to pixels with the screen's metrics: 2dp at density 3
		// gives 6px.
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, dm));
		tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
		tabs.setIndicatorColor(Color.parseColor("#ffcc00"));
		tabs.setSelectedTextColor(Color.parseColor("#ffcc00"));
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
			// Fragments are built once in initTab and the same instances are returned for each
			// position.
			return list_fragment.get(position);
		}
	}
}
