/*
 * Tests PersonPageActivity logged out and logged in, plus the MyGuanzhuActivity and
 * MyShoucangActivity lists it opens. Follows and favourites are created by posting straight to the
 * server's port URLs, so the screens show server data. Rows are built through the adapter and
 * tapped via cancel. started pops the next intent an activity queued, so each call checks one
 * start. The paging test reuses ListsTest's pull and failThenLoadMore on these two screens.
 */
package com.user.quhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.user.quhua.activitymain.PersonPageActivity;
import com.user.quhua.activitys.LoginPageActivity;
import com.user.quhua.activitys.MyGuanzhuActivity;
import com.user.quhua.activitys.MyShoucangActivity;
import com.user.quhua.activitys.NewWBWebViewActivity;
import com.user.quhua.activitys.SettingActivity;
import com.user.quhua.bean.LoginUser;
import com.user.quhua.dialog.GZweixinDialog;
import com.user.quhua.utils.AppContent;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 13: the "me" tab, my follows and my favourites. */
@RunWith(RobolectricTestRunner.class)
public class PersonPageTest {

	@Before
	public void loggedOut() {
		AppContent.LoginUserInfo = null;
	}

	static String started(Activity a) {
		// getNextStartedActivity removes the intent it returns, so successive calls see successive
		// starts. If nothing was started, the chained calls throw NullPointerException.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.content_view);
	}

	/** Taps the cancel button (guangzhu_tv) of row i. */
	static void cancel(ListView lv, int i) {
		// A fresh row for position i is built and its button clicked. settle lets the resulting
		// request and list update run.
		lv.getAdapter().getView(i, null, lv).findViewById(R.id.guangzhu_tv).performClick();
		Harness.settle();
	}

	@Test
	public void loggedOutShowsLoginPromptAndRowsOpenLogin() {
		PersonPageActivity a = Harness.start(PersonPageActivity.class);
		assertEquals(View.VISIBLE, a.findViewById(R.id.unlogin_layout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.login_layout).getVisibility());
		// Each of the three rows must open the login page while nobody is logged in. started
		// consumes each intent, so every row's start is checked on its own.
		for (int id : new int[] {R.id.unlogin_layout, R.id.my_guanzhu_layout, R.id.my_shoucang_layout}) {
			Harness.click(a, id);
			assertEquals(LoginPageActivity.class.getName(), started(a));
		}
	}

	@Test
	public void loggedInShowsNicknameFollowsFavouritesAndRows() throws Exception {
		final LoginUser u = DetailTest.login("13907771001", "我的甲");
		String base = Harness.server().baseUrl();
		// Follows comics 101 and 103, in that order, so the newest follow is 103.
		for (String catid : new String[] {"101", "103"}) {
			Harness.post(base + "m=content&c=port&a=favorite_category", "_page=add_favorite_category&catid=" + catid + "&userid=" + u.userid);
		}
		// One favourite: chapter 1022 of comic 102.
		Harness.post(base + "m=content&c=port&a=favorite", "_page=add_favorite&catid=102&contentid=1022&userid=" + u.userid);
		PersonPageActivity a = Harness.start(PersonPageActivity.class);
		assertEquals(View.GONE, a.findViewById(R.id.unlogin_layout).getVisibility());
		assertEquals("我的甲", Harness.text(a, R.id.user_nick));

		// my follows: newest first; cancelling one removes it here and on the server
		Harness.click(a, R.id.my_guanzhu_layout);
		final Activity g = Harness.next(a);
		assertTrue(g instanceof MyGuanzhuActivity);
		// There are two follows and row 0 is the newest. Cancelling it must leave only 101 on the
		// server.
		Harness.waitFor(() -> list(g).getAdapter().getCount() == 2);
		assertTrue(Harness.texts(list(g).getAdapter().getView(0, null, list(g))).contains("午后咖啡馆"));
		cancel(list(g), 0);
		Harness.waitFor(() -> list(g).getAdapter().getCount() == 1);
		assertTrue(Harness.texts(list(g).getAdapter().getView(0, null, list(g))).contains("剑影长歌"));
		assertEquals(Arrays.asList("101"), Harness.server().follows(u.userid));

		// my favourites: the chapter is listed; cancelling drops it
		Harness.click(a, R.id.my_shoucang_layout);
		final Activity s = Harness.next(a);
		assertTrue(s instanceof MyShoucangActivity);
		// The single favourite is listed by its chapter title. Cancelling it must empty both the
		// list and the server's favourites.
		Harness.waitFor(() -> list(s).getAdapter().getCount() == 1);
		assertTrue(Harness.texts(list(s).getAdapter().getView(0, null, list(s))).contains("第2话 异星之夜"));
		cancel(list(s), 0);
		Harness.waitFor(() -> list(s).getAdapter().getCount() == 0);
		assertTrue(Harness.server().favourites(u.userid).isEmpty());

		Harness.click(a, R.id.guanzhu_weibo);
		Activity w = Harness.next(a);
		// The weibo row opens the web view, which must not close itself.
		assertTrue(w instanceof NewWBWebViewActivity && !w.isFinishing());
		Harness.click(a, R.id.guanzhu_weixin);
		assertTrue(ShadowDialog.getLatestDialog() instanceof GZweixinDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// With activity checking on, starting an intent that nothing handles throws, so the
		// confirm click must cope with the missing app itself. Checking is switched off again in
		// finally.
		shadowOf(a.getApplication()).checkActivities(true); // no app takes weixin://
		try {
			ShadowDialog.getLatestDialog().findViewById(R.id.quren_tv).performClick();
		} finally {
			shadowOf(a.getApplication()).checkActivities(false);
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Harness.click(a, R.id.setting_layout);
		assertEquals(SettingActivity.class.getName(), started(a));
	}

	/** Follows and favourites: a refused or failed pull finishes, and a failed load-more asks its page again. */
	@Test
	public void refusedOrFailedPullsFinishAndRetryTheSamePage() throws Exception {
		ListsTest.login("13977701701");
		String base = Harness.server().baseUrl(), u = AppContent.LoginUserInfo.userid;
		for (String id : new String[] {"1011", "1012", "1013"}) {
			// charAt(3) turns content ids 1011, 1012 and 1013 into follows of comics 101, 102 and
			// 103. All three favourites are chapters of comic 101.
			Harness.post(base + "m=content&c=port&a=favorite_category", "_page=add_favorite_category&catid=10" + id.charAt(3) + "&userid=" + u);
			Harness.post(base + "m=content&c=port&a=favorite", "_page=add_favorite&catid=101&contentid=" + id + "&userid=" + u);
		}
		for (Class<? extends Activity> c : Arrays.asList(MyGuanzhuActivity.class, MyShoucangActivity.class)) {
			Activity act = Harness.start(c);
			// pull searches under a root view, so the root view of refresh_view's window is
			// passed.
			View root = act.findViewById(R.id.refresh_view).getRootView();
			ListsTest.setField(act, "pageSize", 2);
			ListsTest.pull(root, false);
			assertEquals(2, list(act).getCount());
			ListsTest.failThenLoadMore(root);
			// Three items with pageSize 2: the refresh shows 2, and the served load-more after the
			// failures adds page 2's single item, for 3.
			assertEquals(3, list(act).getCount());
		}
	}
}
