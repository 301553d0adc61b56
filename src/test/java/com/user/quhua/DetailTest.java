/*
 * Robolectric tests of the comic detail screen. The list's header row shows the title, view count
 * and intro above the chapter rows, and a header control reverses the chapter order. The follow
 * control either opens login or toggles the follow on the server, and a chapter row opens the
 * reader. The static login helper here is also used by CommentsTest: it creates a real account on
 * the backend replacement and stores it in AppContent.LoginUserInfo, so it must run before
 * starting any screen that reads that user.
 */
package com.user.quhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.user.quhua.activitys.LoginPageActivity;
import com.user.quhua.activitys.ManHuaDetatilActivity;
import com.user.quhua.activitys.ManHuaTitleActivity;
import com.user.quhua.bean.LoginUser;
import com.user.quhua.bean.ManhuaNeirongBean;
import com.user.quhua.utils.AppContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7: comic detail (header, chapter list, order toggle, follow, chapter -> reader). */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	@Before
	public void loggedOut() {
		AppContent.LoginUserInfo = null;
	}

	@Test
	public void detailShowsComicAndChaptersTogglesOrderFollowsAndOpensReader() throws Exception {
		// The catid extra alone identifies the comic to show.
		ManHuaDetatilActivity a = Harness.start(ManHuaDetatilActivity.class,
				new Intent().putExtra("catid", "104"));
		ListView lv = (ListView) a.findViewById(R.id.list_main);
		// The header is adapter position 0; clicks on this freshly built view are expected to
		// change the list's order.
		View header = lv.getAdapter().getView(0, null, lv);
		assertEquals("樱花约定", Harness.text(a, R.id.title_tv));
		assertEquals("樱花约定", tv(header, R.id.manhua_nick_tv));
		// The view count is checked only for being all digits, not for a fixed value.
		assertTrue(tv(header, R.id.liulan_count_tv).matches("\\d+"));
		assertEquals("十年前樱花树下的约定，两人能否再次相遇？", tv(header, R.id.jianjie_tv));
		assertEquals("第1话 重逢|第2话 旧信|第3话 花开", titles(lv));

		header.findViewById(R.id.daoxu_layout).performClick();
		assertEquals("第3话 花开|第2话 旧信|第1话 重逢", titles(lv));
		header.findViewById(R.id.daoxu_layout).performClick();
		// A second toggle brings the chapters back to ascending order.
		assertEquals("第1话 重逢|第2话 旧信|第3话 花开", titles(lv));

		// logged out: follow opens the login page
		Harness.click(a, R.id.guangzhu_tv);
		assertEquals(LoginPageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// a chapter row opens the reader with catid and id
		lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 2);
		Activity reader = Harness.next(a);
		assertTrue(reader instanceof ManHuaTitleActivity);
		assertEquals("104", reader.getIntent().getStringExtra("catid"));
		assertEquals("1042", reader.getIntent().getStringExtra("id"));
		assertEquals("第2话 旧信", Harness.text(reader, R.id.title_tv));

		// logged in: follow and unfollow reach the server
		LoginUser u = login("13907770701", "详情甲");
		// A new screen is started after login, so it reads the logged-in user from its start.
		a = Harness.start(ManHuaDetatilActivity.class, new Intent().putExtra("catid", "104"));
		Harness.click(a, R.id.guangzhu_tv);
		final String uid = u.userid;
		// Following is answered asynchronously, so the test polls the server's follow set for this
		// user until it holds the catid.
		Harness.waitFor(() -> Harness.server().follows(uid).contains("104"));
		Harness.click(a, R.id.guangzhu_tv);
		Harness.waitFor(() -> !Harness.server().follows(uid).contains("104"));
		assertFalse(Harness.server().follows(uid).contains("104"));
	}

	/** The chosen order survives the intro/content tabs; the follow icon shows the server's state. */
	@Test
	public void orderSurvivesTabsAndFollowStateIsShown() throws Exception {
		LoginUser u = login("13907770702", "详情乙");
		// The follow is created on the server before the screen opens, so the filled icon must
		// come from the server's answer.
		Harness.post(Harness.server().baseUrl() + "m=content&c=port&a=favorite_category", "_page=add_favorite_category&catid=107&userid=" + u.userid);
		ManHuaDetatilActivity a = Harness.start(ManHuaDetatilActivity.class, new Intent().putExtra("catid", "107"));
		assertEquals(R.drawable.icon_zuiai1, shadowOf(((ImageView) a.findViewById(R.id.guangzhu_tv)).getDrawable()).getCreatedFromResId());
		ListView lv = (ListView) a.findViewById(R.id.list_main);
		View header = lv.getAdapter().getView(0, null, lv);
		// Reverses the order first, then switches to the intro tab, which empties the chapter
		// list; switching back to content must show the reversed order again.
		header.findViewById(R.id.daoxu_layout).performClick();
		header.findViewById(R.id.jianjie_tv2).performClick();
		assertEquals("", titles(lv));
		assertEquals(View.VISIBLE, header.findViewById(R.id.jianjie_tv).getVisibility());
		header.findViewById(R.id.neirong_tv2).performClick();
		assertEquals("第3话 期末考试|第2话 运动会|第1话 开学第一天", titles(lv));
		// The second pair of tab controls must keep the reversed order as well.
		Harness.click(a, R.id.jianjie_tv1);
		Harness.click(a, R.id.neirong_tv1);
		assertEquals("第3话 期末考试|第2话 运动会|第1话 开学第一天", titles(lv));
	}

	static String tv(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String titles(ListView lv) {
		ListAdapter ad = lv.getAdapter();
		StringBuilder sb = new StringBuilder();
		// Same walk as CommentsTest.contents, but it reads chapter titles from ManhuaNeirongBean
		// rows.
		for (int i = lv.getHeaderViewsCount(); i < ad.getCount() - lv.getFooterViewsCount(); i++) {
			sb.append(sb.length() > 0 ? "|" : "").append(((ManhuaNeirongBean) ad.getItem(i)).getTitle());
		}
		return sb.toString();
	}

	/** Registers a new account on the backend, completes its profile, and logs it in as the app does after login. */
	static LoginUser login(String mobile, String nickname) throws Exception {
		// Every account gets the same password and sex "1"; only the mobile and nickname vary.
		AppContent.LoginUserInfo = Harness.completed(Harness.signUp(mobile, "pw123456"), nickname, "1");
		return AppContent.LoginUserInfo;
	}
}
