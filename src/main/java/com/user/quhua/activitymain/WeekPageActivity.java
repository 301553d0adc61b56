/*
 * Sets up a seven-tab ViewPager of MondayFragement pages with a PagerSlidingTabStrip above it.
 * Today's weekday, read in GMT+8, chooses the tab titles. Tab position p holds a fragment built
 * with argument 6 - p, and the last tab is selected at start. setTitleData must fill titles before
 * the adapter is asked for page titles; initTab must set dm before setTabsValue converts dp and sp
 * sizes.
 */
package com.user.quhua.activitymain;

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
import android.view.ViewConfiguration;

import com.user.quhua.R;
import com.user.quhua.utils.PagerSlidingTabStrip;
import com.user.quhua.weekfragement.MondayFragement;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class WeekPageActivity extends FragmentActivity {
	private MondayFragement dayFragment;
	private List<Fragment> list_fragment = new ArrayList<Fragment>();
	private ViewPager pager;
	private PagerSlidingTabStrip tabs;
	private final String[] titles = new String[7];
	private Activity mContext;
	private DisplayMetrics dm;
	private String toTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.week_page_activity);
		Calendar c = Calendar.getInstance();
		// Calendar recomputes its fields in the new zone, so the weekday below is the GMT+8
		// weekday whatever the device's zone.
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); its string form selects a case in
		// setTitleData.
		String dayOfWeek = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
		setTitleData(dayOfWeek);
		initViews();
		initTab();
		initListeners();
	}

	private void initListeners() {

	}

	private void initViews() {
		mContext = this;
	}

	private void initTab() {
		setOverflowShowingAlways();
		// The loop counts down, so list position 0 gets MondayFragement(6) and position 6 gets
		// MondayFragement(0).
		for (int i = 6; i >= 0; i--) {
			dayFragment = new MondayFragement(i);
			list_fragment.add(dayFragment);
		}
		dm = getResources().getDisplayMetrics();
		pager = (ViewPager) this.findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		tabs.setViewPager(pager);
		// Position 6 is the last tab, the one whose title is titles[6], and it holds the fragment
		// built with 0.
		pager.setCurrentItem(6);
		setTabsValue();
	}

	private void setTabsValue() {
		tabs.setShouldExpand(true);
		tabs.setDividerColor(Color.TRANSPARENT);
		tabs.setTabBackground(Color.TRANSPARENT);
		tabs.setTextColor(Color.parseColor("#999999"));
		// dm converts density-independent sizes to pixels; at density 3.0 the underline is 3 px
		// and the indicator 6 px.
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 2, dm));
		tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm));
		tabs.setIndicatorColor(Color.parseColor("#ffcc00"));
		tabs.setSelectedTextColor(Color.parseColor("#ffcc00"));
	}

	private void setOverflowShowingAlways() {
		try {
			// true if a permanent menu key is present, false otherwise.
			ViewConfiguration config = ViewConfiguration.get(this);
			// Reflection reaches the private static sHasPermanentMenuKey field and sets it to
			// false. If the field does not exist, the exception is only printed and the menu
			// behaviour stays as it was.
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			menuKeyField.setAccessible(true);
			menuKeyField.setBoolean(config, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setTitleData(String dayOfWeek){
		// Each case writes weekday labels for the five days from six days ago to two days ago into
		// titles[0..4]. It then writes fixed labels into titles[5] and titles[6] for the last two
		// days. For "3" (Tuesday) the labels start at Wednesday and end at Sunday.
		switch (dayOfWeek) {
		case "1": 
			titles[0]="一";titles[1]="二";titles[2]="三";titles[3]="四";
			titles[4]="五";titles[5]="昨";titles[6]="今";break;
		case "2": 
			titles[0]="二";titles[1]="三";titles[2]="四";titles[3]="五";
			titles[4]="六";titles[5]="昨";titles[6]="今";break;
		case "3": 
			titles[0]="三";titles[1]="四";titles[2]="五";titles[3]="六";
			titles[4]="日";titles[5]="昨";titles[6]="今";break;	
		case "4": 
			titles[0]="四";titles[1]="五";titles[2]="六";titles[3]="日";
			titles[4]="一";titles[5]="昨";titles[6]="今";break;	
		case "5": 
			titles[0]="五";titles[1]="六";titles[2]="日";titles[3]="一";
			titles[4]="二";titles[5]="昨";titles[6]="今";break;	
		case "6": 
			titles[0]="六";titles[1]="日";titles[2]="一";titles[3]="二";
			titles[4]="三";titles[5]="昨";titles[6]="今";break;
		case "7": 
			titles[0]="日";titles[1]="一";titles[2]="二";titles[3]="三";
			titles[4]="四";titles[5]="昨";titles[6]="今";break;
		// DAY_OF_WEEK only yields 1 to 7, so this branch is not reached; if it were, every title
		// would stay null.
		default:
			break;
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
