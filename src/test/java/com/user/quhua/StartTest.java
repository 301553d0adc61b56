/*
 * Launches SplashActiviy twice in one test to check the first-launch guide. After 2000 ms of
 * scheduler time the first splash finishes into GuideActiviy, and tapping the last guide page
 * opens PageActivity. The second launch goes straight to PageActivity, so it depends on what the
 * first launch left behind and cannot run as a separate test.
 */
package com.user.quhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.user.quhua.activitys.GuideActiviy;
import com.user.quhua.activitys.PageActivity;
import com.user.quhua.activitys.SplashActiviy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: splash, the guide on the first launch only, then the tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstLaunchShowsGuideThenTabsSecondLaunchGoesStraightToTabs() {
		Activity splash = Harness.start(SplashActiviy.class);
		Harness.later(2000);
		assertTrue(splash.isFinishing());
		Activity guide = Harness.next(splash);
		assertEquals(GuideActiviy.class, guide.getClass());
		// the user pages to the last guide page and taps it
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		Harness.settle();
		// The tappable view is not looked up by id: after moving to the last page, every child
		// that has a click listener is clicked.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) {
				pager.getChildAt(i).performClick();
			}
		}
		assertEquals(PageActivity.class, Harness.next(guide).getClass());

		Activity again = Harness.start(SplashActiviy.class);
		Harness.later(2000);
		assertEquals(PageActivity.class, Harness.next(again).getClass());
	}
}
