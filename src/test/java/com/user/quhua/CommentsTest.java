/*
 * Robolectric tests of the comment screen, a two-tab pager holding a latest list and a hot list.
 * They check ordering, posting, liking, the post form's rules, the login gates and behaviour after
 * recreation. Comments are seeded straight through the server's comment_add endpoint, and users
 * through DetailTest.login, which also sets the app's static logged-in user. The tabs' lists are
 * found through the fragment tags the pager adapter assigns, and assertions read both those
 * adapters and the comments the server stored.
 */
package com.user.quhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.user.quhua.activitys.LoginPageActivity;
import com.user.quhua.activitys.MyMessageListActivity;
import com.user.quhua.activitys.ZuixinMessageFragemnt;
import com.user.quhua.activitys.ZuixinMessageHotFragemnt;
import com.user.quhua.bean.LoginUser;
import com.user.quhua.bean.MessageBean;
import com.user.quhua.utils.AppContent;

import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 9: the comment list (latest and hot tabs, post, like). */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

	@Before
	public void loggedOut() {
		// Starts each test logged out, so only the users a test logs in are seen by the screen.
		AppContent.LoginUserInfo = null;
	}

	static MyMessageListActivity open(String catid, String contentid) {
		return Harness.start(MyMessageListActivity.class,
				new Intent().putExtra("contentid", contentid).putExtra("catid", catid));
	}

	/** The root view of tab i (0 latest, 1 hot), as the pager adapter tags it. */
	static View tab(FragmentActivity a, int i) {
		// The tag has the form "android:switcher:" plus the pager id, a colon and the tab index,
		// which is how FragmentPagerAdapter names its fragments; the fragment must already have
		// created its view.
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i).getView();
	}

	static ListView list(FragmentActivity a, int i) {
		return (ListView) tab(a, i).findViewById(R.id.content_view);
	}

	static String contents(ListView lv) {
		ListAdapter ad = lv.getAdapter();
		StringBuilder sb = new StringBuilder();
		// Skips header and footer rows so only MessageBean items are read; the items are joined
		// with "|".
		for (int i = lv.getHeaderViewsCount(); i < ad.getCount() - lv.getFooterViewsCount(); i++) {
			sb.append(sb.length() > 0 ? "|" : "").append(((MessageBean) ad.getItem(i)).getContent());
		}
		return sb.toString();
	}

	/** Taps the like button of row i. */
	static void like(ListView lv, int i) {
		// Builds the row fresh through the adapter and clicks its like icon; settling lets the
		// like request finish.
		lv.getAdapter().getView(i, null, lv).findViewById(R.id.praice_iv).performClick();
		Harness.settle();
	}

	static void comment(String userid, String contentid, String text) throws Exception {
		// The comment text is URL-encoded so Chinese characters and separators survive the form
		// body; the catid is always sent as 105.
		Harness.post(Harness.server().baseUrl() + "m=content&c=port&a=comment_add", "userid=" + userid + "&contentid="
				+ contentid + "&catid=105&content=" + URLEncoder.encode(text, "UTF-8"));
	}

	@Test
	public void listsLatestAndHotPostsAndLikes() throws Exception {
		// The writer posts first and the reader logs in last, so the screen and any later post act
		// as the reader.
		LoginUser writer = DetailTest.login("13907770901", "评论甲");
		comment(writer.userid, "1052", "最早的一条评论");
		comment(writer.userid, "1052", "后来的一条评论");
		final LoginUser reader = DetailTest.login("13907770902", "评论乙");
		final MyMessageListActivity a = open("105", "1052");
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0") instanceof ZuixinMessageFragemnt);
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1") instanceof ZuixinMessageHotFragemnt);
		Harness.waitFor(() -> list(a, 0).getAdapter().getCount() == 2 && list(a, 1).getAdapter().getCount() == 2);
		// The latest tab lists the newest comment first.
		assertEquals("后来的一条评论|最早的一条评论", contents(list(a, 0)));
		assertEquals("评论甲", Harness.texts(list(a, 0).getAdapter().getView(0, null, list(a, 0))).get(0));

		// like the older comment: the server counts it once, a second tap is refused here
		like(list(a, 0), 1);
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		// The server keeps comments in the order they were added, so index 0 is the oldest one,
		// the one liked here; its praise is kept as a string.
		Harness.waitFor(() -> "1".equals(Harness.server().comments("1052").get(0).get("praise")));
		like(list(a, 0), 1);
		assertEquals("您已点赞过了!", ShadowToast.getTextOfLatestToast());
		assertEquals("1", Harness.server().comments("1052").get(0).get("praise"));

		// post from the latest tab: it is appended to the list and held by the server
		((TextView) tab(a, 0).findViewById(R.id.my_ed)).setText("我也来说两句吧");
		tab(a, 0).findViewById(R.id.send_btn).performClick();
		Harness.waitFor(() -> list(a, 0).getAdapter().getCount() == 3);
		// A new post is appended at the end of the open list, although a reopened screen shows it
		// first.
		assertEquals("后来的一条评论|最早的一条评论|我也来说两句吧", contents(list(a, 0)));
		assertEquals("", ((TextView) tab(a, 0).findViewById(R.id.my_ed)).getText().toString());
		// The new post is stored third, under the reader's userid rather than the writer's.
		assertEquals(reader.userid, Harness.server().comments("1052").get(2).get("userid"));

		// reopened: newest first in the latest tab, most liked first in the hot tab
		final MyMessageListActivity b = open("105", "1052");
		Harness.waitFor(() -> list(b, 0).getAdapter().getCount() == 3 && list(b, 1).getAdapter().getCount() == 3);
		assertEquals("我也来说两句吧|后来的一条评论|最早的一条评论", contents(list(b, 0)));
		// In the hot tab only the liked comment has praise, so it sorts ahead of the other two.
		assertEquals("最早的一条评论", contents(list(b, 1)).split("\\|")[0]);
	}

	/** The post form: empty and under 5 characters are refused; logged out, post and like open the login page. */
	@Test
	public void postRulesAndLoginGates() throws Exception {
		LoginUser writer = DetailTest.login("13907770903", "评论丙");
		comment(writer.userid, "1051", "一条等人点赞的评论");
		final MyMessageListActivity a = open("105", "1051");
		Harness.waitFor(() -> list(a, 1).getAdapter().getCount() == 1);
		TextView ed = (TextView) tab(a, 1).findViewById(R.id.my_ed);
		tab(a, 1).findViewById(R.id.send_btn).performClick();
		assertEquals("评论不能为空!", ShadowToast.getTextOfLatestToast());
		ed.setText("四个字啊");
		tab(a, 1).findViewById(R.id.send_btn).performClick();
		// The text is four characters long, one short of the minimum.
		assertEquals("至少输入5个字!", ShadowToast.getTextOfLatestToast());
		Harness.settle();
		// After settling, the count is still 1, so neither refused attempt reached the server.
		assertEquals(1, Harness.server().comments("1051").size());

		// Logging out after the screen has loaded shows that the gates are checked when the click
		// happens.
		AppContent.LoginUserInfo = null;
		ed.setText("没有登录的评论");
		tab(a, 1).findViewById(R.id.send_btn).performClick();
		assertEquals(LoginPageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		like(list(a, 1), 0);
		assertEquals(LoginPageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, Harness.server().comments("1051").size());
		// The like made while logged out left the praise at "0".
		assertEquals("0", Harness.server().comments("1051").get(0).get("praise"));
	}

	/** Recreated tabs list the same comments; a refused or failed pull is finished, and load-more asks again. */
	@Test
	public void recreatedTabsKeepTheirCommentsAndFailedPullsFinish() throws Exception {
		LoginUser writer = DetailTest.login("13977701801", "评论丁");
		comment(writer.userid, "1082", "旧案卷第一评");
		comment(writer.userid, "1082", "旧案卷第二评");
		// setup() followed by recreate() tears the activity down and rebuilds it before the test
		// reads it, so the tabs found by tag are the rebuilt ones.
		final MyMessageListActivity a = Robolectric.buildActivity(MyMessageListActivity.class,
				new Intent().putExtra("contentid", "1082").putExtra("catid", "108")).setup().recreate().get();
		Harness.waitFor(() -> list(a, 0).getAdapter().getCount() == 2 && list(a, 1).getAdapter().getCount() == 2);
		for (int i = 0; i < 2; i++) {
			// Each tab's fragment gets a page size of 1; after the failed pull and the retried
			// load-more, each list must still hold both comments.
			ListsTest.setField(ListsTest.fragment(a, i), "pageSize", 1);
			ListsTest.pull(tab(a, i), false);
			ListsTest.failThenLoadMore(tab(a, i));
			assertEquals(2, list(a, i).getAdapter().getCount());
		}
	}
}
