/*
 * Robolectric tests of the category screens: the eight-cell grid opens a per-category list, the
 * search screen shows matches or an empty view, and each cell's name, icon and extras match its
 * catid. Each test starts logged out, drives screens through Harness against the shared backend
 * replacement, and waits for asynchronous answers with Harness.waitFor before asserting. The
 * second test edits the server's private category map by reflection and restores it afterward,
 * because the same server instance serves every later test in the JVM.
 */
package com.user.quhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.user.quhua.activitymain.FenLeiPageActivity;
import com.user.quhua.activitys.OneFenleiActivity;
import com.user.quhua.activitys.SeachManHuaActivity;
import com.user.quhua.utils.AppContent;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 6: category grid -> one category's list; search; the grid's name and icon per catid. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

	/**
	 * Clears the static login so a user left by an earlier test cannot change what these screens
	 * show.
	 */
	@Before
	public void loggedOut() {
		AppContent.LoginUserInfo = null;
	}

	private static GridView grid(Activity fenlei) {
		GridView gv = (GridView) fenlei.findViewById(R.id.gv);
		// Blocks until all eight categories are in the adapter, so callers can tap any index.
		Harness.waitFor(() -> gv.getCount() == 8);
		return gv;
	}

	private static void tap(GridView gv, int position) {
		// Clicks by adapter position without needing a laid-out child; the position also serves as
		// the row id.
		gv.performItemClick(gv.getAdapter().getView(position, null, gv), position, position);
	}

	@Test
	public void categoryOpensItsListAndSearchFindsMatchesOrShowsEmpty() {
		Activity fenlei = Harness.start(FenLeiPageActivity.class);
		// Index 1 is the second cell, which the last test maps to catid 30 and the name asserted
		// below.
		tap(grid(fenlei), 1);
		Activity one = Harness.next(fenlei);
		assertEquals(OneFenleiActivity.class, one.getClass());
		assertEquals("奇幻", Harness.text(one, R.id.title_tv));
		AbsListView list = (AbsListView) one.findViewById(R.id.content_view);
		Harness.waitFor(() -> list.getCount() == 2);
		assertEquals(Arrays.asList("龙骑少年", "星海迷途"), ListsTest.column(list, R.id.author_tv));

		Harness.click(fenlei, R.id.include1);
		Activity search = Harness.next(fenlei);
		assertEquals(SeachManHuaActivity.class, search.getClass());
		AbsListView found = (AbsListView) search.findViewById(R.id.content_view);
		Harness.type(search, R.id.search_edit, "青岚");
		Harness.click(search, R.id.send_btn);
		Harness.waitFor(() -> found.getCount() == 2);
		// Search results come back in a different order from the category list, so the order is
		// asserted exactly.
		assertEquals(Arrays.asList("星海迷途", "龙骑少年"), ListsTest.column(found, R.id.author_tv));
		assertEquals(View.GONE, search.findViewById(R.id.empty_view).getVisibility());

		Harness.type(search, R.id.search_edit, "没有这部");
		Harness.click(search, R.id.send_btn);
		Harness.waitFor(() -> found.getCount() == 0);
		assertEquals(View.VISIBLE, search.findViewById(R.id.empty_view).getVisibility());
	}

	private static int followColour(AbsListView lv) {
		return ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.guangzhu_tv)).getCurrentTextColor();
	}

	/** An unknown catid stays out of the grid; follow text is black; failed pulls finish and retry; keywords go whole. */
	@Test
	@SuppressWarnings("unchecked")
	public void unknownCategoryBlackFollowFinishedPullsAndWholeKeywords() throws Exception {
		// Reflection reaches the server's private category map. Clearing it and putting "5" before
		// the original entries places the unknown id first. The grid still ends with eight cells,
		// and cell 1 still opens catid 30, which shows the unknown id was skipped.
		Field f = Harness.server().getClass().getDeclaredField("categories");
		f.setAccessible(true);
		Map<String, String> cats = (Map<String, String>) f.get(Harness.server()), known = new LinkedHashMap<>(cats);
		// Locks the server object while the map changes, so the change does not interleave with
		// any reader holding the same lock.
		synchronized (Harness.server()) {
			cats.clear();
			cats.put("5", "校园");
			cats.putAll(known);
		}
		Activity fenlei;
		try {
			fenlei = Harness.start(FenLeiPageActivity.class);
			tap(grid(fenlei), 1);
		} finally {
			synchronized (Harness.server()) {
				cats.remove("5");
			}
		}
		Activity one = Harness.next(fenlei);
		assertEquals("30", one.getIntent().getStringExtra("catid"));
		AbsListView list = (AbsListView) one.findViewById(R.id.content_view);
		Harness.waitFor(() -> list.getCount() == 2);
		assertEquals(Color.BLACK, followColour(list));
		// With a page size of 1, each refresh and load-more asks for a single row. After the
		// failed pull and the retried load-more, the list must still hold both rows in the same
		// order.
		ListsTest.setField(one, "pageSize", 1);
		ListsTest.pull(one.findViewById(android.R.id.content), false);
		ListsTest.failThenLoadMore(one.findViewById(android.R.id.content));
		assertEquals(Arrays.asList("龙骑少年", "星海迷途"), ListsTest.column(list, R.id.author_tv));

		Harness.click(fenlei, R.id.include1);
		Activity search = Harness.next(fenlei);
		AbsListView found = (AbsListView) search.findViewById(R.id.content_view);
		ListsTest.setField(search, "pageSize", 1);
		Harness.type(search, R.id.search_edit, "青岚");
		Harness.click(search, R.id.send_btn);
		// With a page size of 1, the first search page shows one of the two matches; the load-more
		// after a failure brings the count to 2.
		Harness.waitFor(() -> found.getCount() == 1);
		assertEquals(Color.BLACK, followColour(found));
		ListsTest.failThenLoadMore(search.findViewById(android.R.id.content));
		assertEquals(2, found.getCount());
		// The ampersand must reach the server inside the keyword. If it split the query, the
		// leading part alone would match a title, so zero rows shows that the whole string was
		// searched.
		Harness.type(search, R.id.search_edit, "星海&龙骑");
		Harness.click(search, R.id.send_btn);
		Harness.waitFor(() -> found.getCount() == 0);
		assertEquals(View.VISIBLE, search.findViewById(R.id.empty_view).getVisibility());
	}

	/** Rule: each grid cell shows its own catid's name and icon, and opens that catid with that name. */
	@Test
	public void eachCellShowsAndOpensItsOwnCategory() {
		// Pairs of catid and name, in the grid's cell order.
		String[][] cats = {{"7", "剧情"}, {"30", "奇幻"}, {"1", "日常"}, {"19", "浪漫"}, {"18", "恐怖"}, {"32", "邪恶"}, {"98", "搞笑"}, {"99", "动作"}};
		Activity fenlei = Harness.start(FenLeiPageActivity.class);
		GridView gv = grid(fenlei);
		for (int i = 0; i < cats.length; i++) {
			View cell = gv.getAdapter().getView(i, null, gv);
			assertEquals(cats[i][1], ((TextView) cell.findViewById(R.id.tv_name)).getText().toString());
			int icon = shadowOf(((ImageView) cell.findViewById(R.id.iv_logo)).getDrawable()).getCreatedFromResId();
			String iconName = fenlei.getResources().getResourceEntryName(icon);
			// The icon's resource name must end with an underscore and the catid; for cell 0 that
			// is "_7".
			assertTrue(iconName, iconName.endsWith("_" + cats[i][0]));
			tap(gv, i);
			// Reading the next started intent consumes it, so each loop pass sees only the intent
			// from its own tap.
			Intent open = shadowOf(fenlei).getNextStartedActivity();
			assertEquals(cats[i][0], open.getStringExtra("catid"));
			assertEquals(cats[i][1], open.getStringExtra("catname"));
		}
	}
}
