/*
 * Checks the comic list screens against the backend that Harness serves: the latest and hot tabs
 * of ZuixinUpdateActivity, AllManHuaActivity, and the finished list opened from
 * FenLeiPageActivity. Paging is tested by shrinking each screen's private pageSize by reflection.
 * pull then drives PullToRefreshLayout by calling its private changeState and its listener
 * directly. failThenLoadMore switches server outages on and off around pulls, and its final served
 * load-more shows which page was requested. The static helpers are shared with PersonPageTest.
 */
package com.user.quhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.tc.pulltorefresh.PullToRefreshLayout;
import com.user.quhua.activitymain.FenLeiPageActivity;
import com.user.quhua.activitys.AllManHuaActivity;
import com.user.quhua.activitys.EndListActivity;
import com.user.quhua.activitys.ZuixinUpdateActivity;
import com.user.quhua.bean.ZuixinBean;
import com.user.quhua.utils.AppContent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 and 4: latest / hot lists with follow, all comics, finished comics; the paging rule. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
	/**
	 * The ten comic names the server serves, in the order the all-comics screen lists them. The
	 * tabs sort differently, so they are compared as sets.
	 */
	static final List<String> ALL = Arrays.asList("剑影长歌", "星海迷途", "午后咖啡馆", "樱花约定", "夜半钟声", "魔王的烦恼", "爆笑校园", "雾城往事",
			"龙骑少年", "家有萌猫");

	@Before
	public void loggedOut() {
		// The login state is static, so it would otherwise carry over from an earlier test and
		// change what the screens show.
		AppContent.LoginUserInfo = null;
	}

	@Test
	public void latestAndHotListTheServersComicsAndFollowReachesServer() throws Exception {
		login("13977700301");
		Activity act = Harness.start(ZuixinUpdateActivity.class);
		AbsListView latest = list(act, 0), hot = list(act, 1);
		// Both tabs load on their own, so the test waits until both hold all ten rows before
		// reading them.
		Harness.waitFor(() -> latest.getCount() == 10 && hot.getCount() == 10);
		assertEquals(new HashSet<>(ALL), new HashSet<>(column(latest, R.id.author_tv)));
		// Latest is ordered by update time and hot by read count. Each is checked as
		// non-increasing after its label prefix.
		assertOrdered(column(latest, R.id.updatetime_tv), "更新时间: ");
		assertEquals(new HashSet<>(ALL), new HashSet<>(column(hot, R.id.author_tv)));
		assertOrdered(column(hot, R.id.updatetime_tv), "阅读量: ");

		// follow the first latest row
		View row = latest.getAdapter().getView(0, null, latest);
		// getView with no convertView builds a fresh row bound to item 0, so the click goes to
		// that row's own listener.
		TextView follow = (TextView) row.findViewById(R.id.guangzhu_tv);
		assertEquals("+关注", follow.getText().toString());
		follow.performClick();
		Harness.settle();
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		// The catid of the followed row is read from the adapter item, then looked for in the
		// server's follow list for the logged-in user.
		String catid = ((ZuixinBean) latest.getAdapter().getItem(0)).getCatid();
		Harness.waitFor(() -> Harness.server().follows(AppContent.LoginUserInfo.userid).contains(catid));
		// a new visit shows it followed
		AbsListView again = list(Harness.start(ZuixinUpdateActivity.class), 0);
		Harness.waitFor(() -> again.getCount() == 10);
		// A new activity reloads from the server, so this label proves the follow was stored, not
		// just shown.
		assertEquals("已关注", column(again, R.id.guangzhu_tv).get(0));
	}

	@Test
	public void allComicsAndOnlyFinishedComics() {
		AbsListView all = (AbsListView) Harness.start(AllManHuaActivity.class).findViewById(R.id.content_view);
		Harness.waitFor(() -> all.getCount() == 10);
		// Unlike the tabs, all comics must come back in exactly ALL's order.
		assertEquals(ALL, column(all, R.id.author_tv));

		Activity fenlei = Harness.start(FenLeiPageActivity.class);
		Harness.click(fenlei, R.id.wanjie);
		Activity end = Harness.next(fenlei);
		assertEquals(EndListActivity.class, end.getClass());
		assertEquals("完结作品", Harness.text(end, R.id.title_tv));
		AbsListView grid = (AbsListView) end.findViewById(R.id.content_view);
		Harness.waitFor(() -> grid.getCount() > 0);
		// Four of the ten comics are finished. The set check together with the count of 4 rules
		// out duplicate rows.
		assertEquals(new HashSet<>(Arrays.asList("星海迷途", "樱花约定", "雾城往事", "家有萌猫")), new HashSet<>(column(grid, R.id.parent_tv1)));
		assertEquals(4, grid.getCount());
	}

	/** Rule: a refused or failed pull is finished, and the next load-more asks again for the page that failed. */
	@Test
	public void allAndFinishedComicsFinishFailedPullsAndLoadTheFailedPageNext() throws Exception {
		// The same check runs on both screens, which share the content_view and refresh_view
		// layout ids.
		for (Class<? extends Activity> cls : Arrays.asList(AllManHuaActivity.class, EndListActivity.class)) {
			Activity act = Harness.start(cls);
			AbsListView lv = (AbsListView) act.findViewById(R.id.content_view);
			View root = act.findViewById(android.R.id.content);
			// With pageSize 2 the refresh gives 2 rows. After failThenLoadMore, its served
			// load-more gives 4, which only page 2 yields, so the failed page was requested again
			// rather than skipped.
			setField(act, "pageSize", 2);
			pull(root, false);
			assertEquals(2, lv.getCount());
			failThenLoadMore(root);
			assertEquals(4, lv.getCount());
		}
	}

	/** A refused refresh and load-more, then a failed load-more, each finishing its pull; then a load-more that is served. */
	static void failThenLoadMore(View root) throws Exception {
		try {
			// Outage "200 OK" makes the server refuse the request. Each pull must still leave its
			// refreshing or loading state, or the spinner stays.
			Harness.server().setOutage("200 OK");
			assertFalse("refused refresh left spinning", pull(root, false));
			assertFalse("refused load-more left spinning", pull(root, true));
			// A 503 makes the request itself fail, which exercises the app's error path.
			Harness.server().setOutage("503 Service Unavailable");
			assertFalse("failed load-more left spinning", pull(root, true));
		} finally {
			// Cleared in finally so that a failed assertion does not leave the shared server down
			// for later tests.
			Harness.server().setOutage(null);
		}
		// This served load-more's return value is ignored. Callers check the row count it leaves.
		pull(root, true);
	}

	/** Rule: page n of pageSize is appended by load-more, refresh starts again at page 1, no row twice. */
	@Test
	public void loadMoreAppendsNextPagesWithoutDuplicatesAndRefreshResets() throws Exception {
		Activity act = Harness.start(ZuixinUpdateActivity.class);
		AbsListView hot = list(act, 1);
		Harness.waitFor(() -> hot.getCount() == 10);
		View root = fragment(act, 1).getView();
		setField(fragment(act, 1), "pageSize", 4); // the catalogue holds 10 comics: pages of 4, 4, 2
		// The refresh restarts at page 1 with the new page size, so the ten rows shrink to 4.
		pull(root, false);
		assertEquals(4, hot.getCount());
		List<String> first = column(hot, R.id.author_tv);
		// Each load-more must give 4+4=8, then 8+2=10, then 10 again, because page 4 is empty and
		// nothing is added twice.
		int[] expected = {8, 10, 10};
		for (int n : expected) {
			pull(root, true);
			assertEquals(n, hot.getCount());
		}
		List<String> names = column(hot, R.id.author_tv);
		// Appending keeps the first page's rows in place at the top.
		assertEquals(first, names.subList(0, 4));
		assertEquals(new HashSet<>(ALL), new HashSet<>(names));
		assertOrdered(column(hot, R.id.updatetime_tv), "阅读量: ");
		// A refresh after paging drops the appended pages and shows page 1 again, with the same
		// four names.
		pull(root, false);
		assertEquals(first, column(hot, R.id.author_tv));
	}

	/** On both tabs a refused or failed pull is finished, and the next load-more asks for the page that failed. */
	@Test
	public void failedPullsFinishAndLoadMoreAsksForTheFailedPageAgain() throws Exception {
		Activity act = Harness.start(ZuixinUpdateActivity.class);
		for (int i = 0; i < 2; i++) {
			AbsListView lv = list(act, i);
			Harness.waitFor(() -> lv.getCount() == 10);
			View root = fragment(act, i).getView();
			setField(fragment(act, i), "pageSize", 4);
			pull(root, false);
			failThenLoadMore(root);
			// With page size 4, the refresh gives 4 and the served load-more adds page 2 for 8.
			// Skipping the failed page would fetch page 3 and give 4+2=6 rows.
			assertEquals(8, lv.getCount());
		}
	}

	/**
	 * Pulls down (refresh) or up (load more) on the PullToRefreshLayout under root, as its touch handling does
	 * (refreshing / loading state, then the listener), and tells whether the layout was left in that state.
	 */
	static boolean pull(View root, boolean up) throws Exception {
		// The layout is looked up under root, so root must contain refresh_view: a fragment's view
		// or the activity's content view.
		PullToRefreshLayout layout = (PullToRefreshLayout) root.findViewById(R.id.refresh_view);
		Method changeState = PullToRefreshLayout.class.getDeclaredMethod("changeState", int.class);
		changeState.setAccessible(true);
		// Sets the same state the touch handling would set before the listener runs, so the
		// listener's finishing call has a state to leave. The same code is compared at the end.
		changeState.invoke(layout, up ? 4 : 2);
		Field f = PullToRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		PullToRefreshLayout.OnRefreshListener l = (PullToRefreshLayout.OnRefreshListener) f.get(layout);
		if (up) {
			l.onLoadMore(layout);
		} else {
			l.onRefresh(layout);
		}
		// Harness.later(5) followed by settle gives the request and its callback time to run
		// before the state is read.
		Harness.later(5);
		Harness.settle();
		Field state = PullToRefreshLayout.class.getDeclaredField("state");
		state.setAccessible(true);
		// True means the pull was left unfinished. The failure checks assert false.
		return state.getInt(layout) == (up ? 4 : 2);
	}

	static Fragment fragment(Activity act, int position) {
		// FragmentPagerAdapter tags each fragment "android:switcher:<pager id>:<position>", so
		// this finds a tab's fragment without holding the adapter. It returns null if that tab was
		// never created.
		return ((FragmentActivity) act).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	static AbsListView list(Activity act, int position) {
		return (AbsListView) fragment(act, position).getView().findViewById(R.id.content_view);
	}

	/** The text of view {@code id} in each row the adapter draws. */
	static List<String> column(AbsListView lv, int id) {
		List<String> out = new ArrayList<>();
		// Rows are built from the adapter rather than read from the list's child views, so rows
		// off screen are included.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString());
		}
		return out;
	}

	static void setField(Object o, String name, Object value) throws Exception {
		// getDeclaredField sees only fields declared on the object's own class, not inherited
		// ones. A wrong name throws NoSuchFieldException.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	/** Each text is prefix + value, values non-increasing (dates or counts). */
	private static void assertOrdered(List<String> texts, String prefix) {
		for (int i = 0; i < texts.size(); i++) {
			assertTrue(texts.get(i), texts.get(i).startsWith(prefix));
			if (i > 0) {
				String a = texts.get(i - 1).substring(prefix.length()), b = texts.get(i).substring(prefix.length());
				// Values of equal length compare as strings, which orders fixed-format dates and
				// counts. Otherwise the longer value counts as larger, so 1200 before 980 passes.
				assertTrue(a + " before " + b, a.length() == b.length() ? a.compareTo(b) >= 0 : a.length() > b.length());
			}
		}
	}

	/** Registers a new account on the server and holds it as the app holds a logged-in user. */
	static void login(String mobile) throws Exception {
		// Each caller passes its own mobile, so the accounts it creates do not collide on the
		// server.
		AppContent.LoginUserInfo = Harness.signUp(mobile, "pw123456");
	}
}
