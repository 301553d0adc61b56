/*
 * Robolectric tests of the home tab. The server's latest-updates, all-comics and recommended lists
 * fill fixed text slots; slots and images open the detail screen with the right catid; and the two
 * more buttons open their list screens. The second test drives the version check by setting the
 * server's version number and forced flag, starting a fresh home screen for each setting. It
 * restores the version in finally because the same server serves later tests.
 */
package com.user.quhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.user.quhua.activitymain.HomePageActivity;
import com.user.quhua.activitys.AllManHuaActivity;
import com.user.quhua.activitys.ManHuaDetatilActivity;
import com.user.quhua.activitys.ZuixinUpdateActivity;
import com.user.quhua.utils.AppContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import quhua.server.BackendServer;

/** Job 2: the home tab's lists and links; the version check's update dialog. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void loggedOut() {
		// Starts logged out, so the home lists are the ones shown to a guest.
		AppContent.LoginUserInfo = null;
	}

	@Test
	public void homeShowsServerListsAndOpensDetailAndMore() {
		Activity home = Harness.start(HomePageActivity.class);
		// Waits for the last slot of each group, so all three lists have arrived before any slot
		// is read.
		Harness.waitFor(() -> Harness.text(home, R.id.nick_tv9).length() > 0 && Harness.text(home, R.id.nick_tv6).length() > 0
				&& Harness.text(home, R.id.tuijian_tv6).length() > 0);
		// latest updates (newest first) fill slots 1-3 and 7-9, all comics 4-6, recommended 1-6
		int[] slots = {R.id.nick_tv1, R.id.nick_tv2, R.id.nick_tv3, R.id.nick_tv7, R.id.nick_tv8, R.id.nick_tv9,
				R.id.nick_tv4, R.id.nick_tv5, R.id.nick_tv6};
		// The names line up with the slots array by index: the first six come from the
		// latest-updates list and the last three from all comics, so two titles appear in both
		// groups.
		String[] names = {"剑影长歌", "爆笑校园", "午后咖啡馆", "龙骑少年", "夜半钟声", "魔王的烦恼", "剑影长歌", "星海迷途", "午后咖啡馆"};
		for (int i = 0; i < slots.length; i++) {
			assertEquals(names[i], Harness.text(home, slots[i]));
		}
		assertEquals("动作", Harness.text(home, R.id.parent_tv1));
		String[] tuijian = {"星海迷途", "夜半钟声", "龙骑少年", "家有萌猫", "午后咖啡馆", "魔王的烦恼"};
		int[] tv = {R.id.tuijian_tv1, R.id.tuijian_tv2, R.id.tuijian_tv3, R.id.tuijian_tv4, R.id.tuijian_tv5, R.id.tuijian_tv6};
		for (int i = 0; i < tv.length; i++) {
			assertEquals(tuijian[i], Harness.text(home, tv[i]));
		}

		// The second latest-update slot must open catid 107, and the first recommended image catid
		// 102.
		Harness.click(home, R.id.zuixin_layout2);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(ManHuaDetatilActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("107", detail.getStringExtra("catid"));
		Harness.click(home, R.id.tuijian_iv1);
		assertEquals("102", shadowOf(home).getNextStartedActivity().getStringExtra("catid"));

		Harness.click(home, R.id.get_daren_more_iv);
		// next() consumes the started intent, so the second more button's intent is read on its
		// own.
		assertEquals(ZuixinUpdateActivity.class, Harness.next(home).getClass());
		Harness.click(home, R.id.get_daren_more_iv2);
		assertEquals(AllManHuaActivity.class, Harness.next(home).getClass());
	}

	@Test
	public void updateDialogOnlyForNewerVersionOptionalOrForced() {
		BackendServer server = Harness.server();
		try {
			server.setVersion("", "0"); // no number: no dialog, no crash
			Activity none = Harness.start(HomePageActivity.class);
			Harness.waitFor(() -> Harness.text(none, R.id.nick_tv9).length() > 0);
			server.setVersion("1", "0"); // the installed versionCode
			Activity same = Harness.start(HomePageActivity.class);
			Harness.waitFor(() -> Harness.text(same, R.id.nick_tv9).length() > 0); // answered after the version request
			// Settling after the list arrives gives any dialog time to show; a null latest dialog
			// shows that none appeared.
			Harness.settle();
			assertNull(ShadowAlertDialog.getLatestAlertDialog());

			server.setVersion("2", "0");
			Harness.start(HomePageActivity.class);
			// Server version 2 is newer than the installed 1, and a forced flag of 0 gives an
			// optional dialog whose cancel button is visible.
			Harness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog optional = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(optional.isShowing());
			assertEquals("请更新新版本", ((TextView) optional.findViewById(android.R.id.message)).getText().toString());
			assertEquals(View.VISIBLE, optional.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

			server.setVersion("2", "1");
			Harness.start(HomePageActivity.class);
			// Waits for a different dialog object, so the earlier optional dialog cannot satisfy
			// the check.
			Harness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != optional);
			AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
			assertNotSame(optional, forced);
			assertEquals(View.VISIBLE, forced.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
			// With the forced flag "1", the cancel button is hidden and only the update button
			// remains.
			assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		} finally {
			// Restores version "1" with no force, so later home screens show no dialog.
			server.setVersion("1", "0");
		}
	}
}
