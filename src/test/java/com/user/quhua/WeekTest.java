/*
 * Checks WeekPageActivity's seven tabs, their per-day lists and the load-more paging rule.
 * ListsTest helpers reach each page's fragment and list and pull to refresh or to load more. Tab
 * labels are computed from the calendar in GMT+8, so the expectations match the day the test runs.
 * Page 6 is today and page 5 is yesterday, each with two comics from the server. The paging tests
 * set pageSize to 1 by reflection, so those two comics span two pages.
 */
package com.user.quhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;

import com.user.quhua.activitymain.WeekPageActivity;
import com.user.quhua.weekfragement.MondayFragement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 5: the week tab's seven days and their lists; the week list's page count. */
@RunWith(RobolectricTestRunner.class)
public class WeekTest {

	@Test
	public void sevenDayTabsEachListingItsDaysComicsAndNothingPastTheLastPage() throws Exception {
		Activity week = Harness.start(WeekPageActivity.class);
		List<String> expected = new ArrayList<>();
		// Five labels for six down to two days ago, each one character at DAY_OF_WEEK - 1; for
		// example, Sunday (1) gives index 0, the first character.
		for (int back = 6; back >= 2; back--) {
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
			c.add(Calendar.DAY_OF_MONTH, -back);
			expected.add("日一二三四五六".substring(c.get(Calendar.DAY_OF_WEEK) - 1, c.get(Calendar.DAY_OF_WEEK)));
		}
		// The last two tabs carry fixed labels for yesterday and today instead of a weekday.
		expected.addAll(Arrays.asList("昨", "今"));
		assertEquals(expected, Harness.texts(week.findViewById(R.id.tabs)));
		assertEquals(6, ((ViewPager) week.findViewById(R.id.pager)).getCurrentItem());

		AbsListView today = ListsTest.list(week, 6), yesterday = ListsTest.list(week, 5);
		Harness.waitFor(() -> today.getCount() == 2 && yesterday.getCount() == 2);
		assertEquals(Arrays.asList("剑影长歌", "爆笑校园"), ListsTest.column(today, R.id.manhua_title));
		assertEquals(Arrays.asList("午后咖啡馆", "龙骑少年"), ListsTest.column(yesterday, R.id.manhua_title));
		assertEquals("墨白", ListsTest.column(today, R.id.manhua_nick_tv).get(0));

		// A pull with true loads the next page, as the paging test shows; with both comics already
		// listed it toasts and adds nothing.
		ListsTest.pull(ListsTest.fragment(week, 6).getView(), true);
		assertEquals("木有了呢~", ShadowToast.getTextOfLatestToast());
		assertEquals(2, today.getCount());
	}

	/** Rule: pages up to PageCount load without the toast; only the page after the last one shows it. */
	@Test
	public void lastPageLoadsQuietlyPageAfterItToasts() throws Exception {
		Activity week = Harness.start(WeekPageActivity.class);
		AbsListView today = ListsTest.list(week, 6);
		Harness.waitFor(() -> today.getCount() == 2);
		View root = ListsTest.fragment(week, 6).getView();
		ListsTest.setField(ListsTest.fragment(week, 6), "pageSize", 1); // today's 2 comics: PageCount 2
		// A refresh reloads the first page at the new size, leaving one comic.
		ListsTest.pull(root, false);
		assertEquals(1, today.getCount());
		ListsTest.pull(root, true);
		assertEquals(2, today.getCount());
		assertNull(ShadowToast.getTextOfLatestToast());
		ListsTest.pull(root, true);
		assertEquals("木有了呢~", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("剑影长歌", "爆笑校园"), ListsTest.column(today, R.id.manhua_title));
	}

	/** A recreated week keeps each tab's day; failed pulls finish and retry. */
	@Test
	public void recreatedWeekKeepsItsDaysAndFailedPullsFinishAndRetry() throws Exception {
		// Called only for its side effect, before the activity is built directly through
		// Robolectric instead of Harness.start.
		Harness.server();
		Activity week = Robolectric.buildActivity(WeekPageActivity.class).setup().recreate().get();
		AbsListView today = ListsTest.list(week, 6), yesterday = ListsTest.list(week, 5);
		Harness.waitFor(() -> today.getCount() == 2 && yesterday.getCount() == 2);
		assertEquals(Arrays.asList("午后咖啡馆", "龙骑少年"), ListsTest.column(yesterday, R.id.manhua_title));
		MondayFragement day = (MondayFragement) ListsTest.fragment(week, 6);
		ListsTest.setField(day, "pageSize", 1);
		ListsTest.pull(day.getView(), false);
		// The helper starts from one loaded comic; both titles listed afterwards show that the
		// retried load added page 2.
		ListsTest.failThenLoadMore(day.getView());
		assertEquals(Arrays.asList("剑影长歌", "爆笑校园"), ListsTest.column(today, R.id.manhua_title));
	}
}
