/*
 * Runs the app's start-up path under Robolectric and prints each screen it reaches. launch asks
 * the package manager for this app's launcher activity, starts it through Harness, and follows
 * each newly started activity with Harness.next. print writes the activity's class name, then
 * every text found under its window. The guide branch runs only when the guide appears, and the
 * tab branch opens the home tab by hand.
 */
package com.user.quhua;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.user.quhua.activitymain.HomePageActivity;
import com.user.quhua.activitys.GuideActiviy;
import com.user.quhua.activitys.PageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app the way Android does (its launcher activity from the manifest, with the APP
 * application) under Robolectric, against the backend at -Dquhua.host, and prints each screen it
 * reaches: on a first launch the splash, the guide, then the tabs with home shown. Not part of the test suite;
 * README says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		// The intent is limited to the app's own package, so queryIntentActivities matches only
		// this app's launcher entry. The same intent is then handed to the started activity, as
		// the launcher would hand it.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) takes the first match and throws IndexOutOfBoundsException if the manifest
		// declares no launcher activity.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		// The class named in the manifest is loaded by reflection and checked with asSubclass, so
		// an entry that is not an Activity fails here with ClassCastException.
		Activity screen = Harness.start(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main);
		print(screen);
		// The splash moves on after a delay, so it is given 2000 ms before Harness.next looks for
		// the activity it started.
		Harness.later(2000);
		screen = Harness.next(screen);
		print(screen);
		if (screen instanceof GuideActiviy) {
			// First launch: the user pages through the guide and taps its last page.
			android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) screen.findViewById(R.id.viewPager);
			// Jumps straight to the last page (count minus one) instead of swiping. settle lets
			// the page change finish before the click.
			pager.setCurrentItem(pager.getAdapter().getCount() - 1);
			Harness.settle();
			((android.view.ViewGroup) pager).getChildAt(pager.getChildCount() - 1).performClick();
			screen = Harness.next(screen);
			Harness.settle();
			print(screen);
		}
		// Checked after the guide branch, so it applies whether the tabs came from the guide or
		// directly after the splash.
		if (screen instanceof PageActivity) {
			// Robolectric does not run a TabActivity's embedded activities, so the runner opens the
			// selected tab (home) itself, as the tab host would.
			print(Harness.start(HomePageActivity.class));
		}
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getName());
		// Harness.texts collects from the whole decor view, so texts from the title bar and
		// dialogs in the window are printed too.
		for (String text : Harness.texts(screen.getWindow().getDecorView())) {
			System.out.println("   " + text);
		}
	}
}
