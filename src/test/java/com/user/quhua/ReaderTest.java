/*
 * Opens ManHuaTitleActivity with a catid and a chapter id, then checks pages, chapter flips from
 * the top bar and the list footer, favourites and comments against the Harness server. The pages
 * sit in a ListView with a footer, so pages unwraps the HeaderViewListAdapter and footer builds
 * the last position to reach the footer buttons. icon reads which drawable resource an ImageView
 * was made from. dispatchers counts Volley network threads before and after a comment is posted.
 */
package com.user.quhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.user.quhua.activitys.LoginPageActivity;
import com.user.quhua.activitys.ManHuaTitleActivity;
import com.user.quhua.activitys.MyMessageListActivity;
import com.user.quhua.bean.LoginUser;
import com.user.quhua.utils.AppContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 8: the reader (pages, previous/next chapter, favourite, comments, comment dialog). */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

	@Before
	public void loggedOut() {
		AppContent.LoginUserInfo = null;
	}

	static ManHuaTitleActivity open(String catid, String id) {
		// The reader takes the comic as the catid extra and the chapter as the id extra.
		return Harness.start(ManHuaTitleActivity.class, new Intent().putExtra("catid", catid).putExtra("id", id));
	}

	static int pages(Activity a) {
		// The wrapped adapter counts only page rows, leaving out the footer.
		return ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.listview)).getAdapter()).getWrappedAdapter().getCount();
	}

	/** Taps a button of the footer under the pages. */
	static void footer(Activity a, int id) {
		ListView lv = (ListView) a.findViewById(R.id.listview);
		// The last position is the footer, and HeaderViewListAdapter returns the footer view
		// itself there, so the click reaches the real button and its listener.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).findViewById(id).performClick();
		Harness.settle();
	}

	static int icon(Activity a, int id) {
		// getCreatedFromResId gives the resource id the drawable was loaded from, which tells
		// collection_yes apart from collection_no.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static long dispatchers() {
		// Each started Volley RequestQueue runs its own NetworkDispatcher threads, so an unchanged
		// count means no new queue was started.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
	}

	@Test
	public void readerShowsPagesFlipsChaptersAndOpensComments() {
		// Comic 101 from chapter 1011: next goes to 1012 with 2 pages, my_right to 1013 with 3,
		// and the footer's prev back to 1012.
		ManHuaTitleActivity a = open("101", "1011");
		assertEquals("第1话 初入江湖", Harness.text(a, R.id.title_tv));
		assertEquals(3, pages(a));
		footer(a, R.id.next_btn);
		assertEquals("第2话 古道夜雨", Harness.text(a, R.id.title_tv));
		assertEquals(2, pages(a));
		Harness.click(a, R.id.my_right);
		assertEquals("第3话 剑指苍山", Harness.text(a, R.id.title_tv));
		assertEquals(3, pages(a));
		footer(a, R.id.prev_btn);
		assertEquals("第2话 古道夜雨", Harness.text(a, R.id.title_tv));

		// the comments button carries the chapter now on screen
		Harness.click(a, R.id.my_message);
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(MyMessageListActivity.class.getName(), it.getComponent().getClassName());
		// 1012 is the chapter on screen after the flips, not the 1011 the reader was opened with.
		assertEquals("1012", it.getStringExtra("contentid"));
		assertEquals("101", it.getStringExtra("catid"));

		// logged out, the favourite opens the login page
		Harness.click(a, R.id.collection_layout);
		assertEquals(LoginPageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void firstAndLastChapterStopPrevAndNext() {
		// Comic 102 has chapters 1021 and 1022. Each end is reached from both the top bar and the
		// footer, and a refused flip leaves the title unchanged.
		ManHuaTitleActivity a = open("102", "1021");
		Harness.click(a, R.id.my_left);
		assertEquals("已经第一话啦!", ShadowToast.getTextOfLatestToast());
		footer(a, R.id.prev_btn);
		assertEquals("已经第一话啦!", ShadowToast.getTextOfLatestToast());
		assertEquals("第1话 坠落", Harness.text(a, R.id.title_tv));
		Harness.click(a, R.id.my_right);
		assertEquals("第2话 异星之夜", Harness.text(a, R.id.title_tv));
		footer(a, R.id.next_btn);
		assertEquals("已经最后一话啦!", ShadowToast.getTextOfLatestToast());
		Harness.click(a, R.id.my_right);
		assertEquals("已经最后一话啦!", ShadowToast.getTextOfLatestToast());
		assertEquals("第2话 异星之夜", Harness.text(a, R.id.title_tv));
	}

	@Test
	public void favouriteAndCommentReachTheServer() throws Exception {
		final LoginUser u = DetailTest.login("13907770801", "读者甲");
		ManHuaTitleActivity a = open("103", "1033");
		assertEquals("收藏", Harness.text(a, R.id.shoucang_tv));
		Harness.click(a, R.id.collection_layout);
		// The icon is checked only after the favourite is stored on the server.
		Harness.waitFor(() -> Harness.server().favourites(u.userid).contains("1033"));
		assertEquals(R.drawable.collection_yes, icon(a, R.id.change_collection));
		footer(a, R.id.prev_btn); // 1032 is no favourite: the icon follows the label
		assertEquals(R.drawable.collection_no, icon(a, R.id.change_collection));
		footer(a, R.id.next_btn);
		assertEquals(R.drawable.collection_yes, icon(a, R.id.change_collection));
		// A new reader on 1033 reads the favourite from the server and shows the other label.
		assertEquals("取消收藏", Harness.text(open("103", "1033"), R.id.shoucang_tv));
		// Tapping again on the first reader removes the favourite on the server and turns the icon
		// back.
		Harness.click(a, R.id.collection_layout);
		Harness.waitFor(() -> !Harness.server().favourites(u.userid).contains("1033"));
		assertEquals(R.drawable.collection_no, icon(a, R.id.change_collection));

		long dispatchers = dispatchers();
		Harness.click(a, R.id.luyixia);
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.my_editext)).setText("这一话画得真好看");
		d.findViewById(R.id.publish_btn).performClick();
		// The dialog closing marks the post as done, so the server is read only after it.
		Harness.waitFor(() -> !d.isShowing());
		assertEquals(dispatchers, dispatchers()); // posted on the app's queue, no new threads
		assertEquals("这一话画得真好看", Harness.server().comments("1033").get(0).get("content"));
		assertEquals(u.userid, Harness.server().comments("1033").get(0).get("userid"));
		// comment_count on a freshly opened reader comes from the server and is now 1.
		assertEquals("1", Harness.text(open("103", "1033"), R.id.comment_count));
	}

	/** CommentDialog: under 5 characters is refused, the field stops at 50, and posting needs a login. */
	@Test
	public void commentDialogBoundsAndLoginGate() {
		ManHuaTitleActivity a = open("106", "1061");
		Harness.click(a, R.id.luyixia);
		Dialog d = ShadowDialog.getLatestDialog();
		TextView ed = (TextView) d.findViewById(R.id.my_editext);
		// Four characters, one under the minimum of 5. The counter shows 4 of 50.
		ed.setText("四个字符");
		d.findViewById(R.id.publish_btn).performClick();
		assertEquals("至少输入5个字符!", ShadowToast.getTextOfLatestToast());
		assertEquals("4/50", ((TextView) d.findViewById(R.id.font_num)).getText().toString());
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 60; i++) {
			sb.append('字');
		}
		// The 60 characters are cut to 50 by the field's limit, and the counter follows.
		ed.setText(sb);
		assertEquals(50, ed.getText().length());
		assertEquals("50/50", ((TextView) d.findViewById(R.id.font_num)).getText().toString());
		// The text is long enough now, but nobody is logged in. The login page is started, the
		// dialog stays open and no comment reaches the server.
		d.findViewById(R.id.publish_btn).performClick();
		Harness.settle();
		assertEquals(LoginPageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(d.isShowing());
		assertFalse(Harness.server().comments("1061").size() > 0);
	}
}
