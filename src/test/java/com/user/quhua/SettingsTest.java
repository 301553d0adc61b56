/*
 * Exercises the settings area under Robolectric, from account security and profile edits to
 * feedback, about, the agreement and logout, together with the validation rules of the nickname
 * and feedback screens. Each test signs in by assigning AppContent.LoginUserInfo, static app state
 * that setUp clears first. Screens are reached through open, which taps a row and asserts which
 * activity started. Results are checked both on the server and in LoginUserInfo. Accounts come
 * either from Harness.signUp or from thirdAccount, which posts straight to the third-party
 * endpoints.
 */
package com.user.quhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.tencent.tauth.Tencent;
import com.user.quhua.activitys.AboutUsActivity;
import com.user.quhua.activitys.ModifyNickActivity;
import com.user.quhua.activitys.ModifyPasswordActivity;
import com.user.quhua.activitys.ModifyPersonInflActivity;
import com.user.quhua.activitys.ModifySexActivity;
import com.user.quhua.activitys.SettingActivity;
import com.user.quhua.activitys.ThirdBangdingShoujiActivity;
import com.user.quhua.activitys.XieyiActivity;
import com.user.quhua.activitys.YijianActivity;
import com.user.quhua.activitys.ZhanghuAnquaActivity;
import com.user.quhua.bean.LoginUser;
import com.user.quhua.dialog.JiebangDialog;
import com.user.quhua.utils.AppContent;
import com.user.quhua.utils.ConfigUrl;
import com.user.quhua.utils.TcUtilsTools;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import quhua.server.BackendServer;

/** Job 14: settings, account security, profile, feedback, about, agreement, logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private BackendServer server;
	/**
	 * JUnit builds a new instance for each test, so this captures the value before every test
	 * body, and restoreStandIns can put back whatever a test wrote.
	 */
	private final String qqOpenid = Tencent.openid;

	@Before
	public void setUp() {
		server = Harness.server();
		// Clearing the static user first means no test sees the account that an earlier test
		// signed in.
		AppContent.LoginUserInfo = null;
	}

	@After
	public void restoreStandIns() {
		Tencent.openid = qqOpenid;
	}

	@Test
	public void accountSecurityBindsAndUnbindsQQ() throws Exception {
		String mobile = "15977040001";
		AppContent.LoginUserInfo = Harness.signUp(mobile, "secret77");
		// By these asserts, bangding4 shows the bound mobile and bangding3 shows the QQ state.
		Activity anquan = open(Harness.start(SettingActivity.class), R.id.zhanghu_tv, ZhanghuAnquaActivity.class);
		assertEquals(mobile, Harness.text(anquan, R.id.bangding4));
		assertEquals("未绑定", Harness.text(anquan, R.id.bangding3));

		// The app's QQ bind sends this openid; the wait checks that the server stored exactly this
		// value as qq_id before the label changes.
		Tencent.openid = "tacct_qq_bind";
		Harness.click(anquan, R.id.qq_rl);
		Harness.waitFor(() -> "tacct_qq_bind".equals(server.user(mobile).get("qq_id")));
		Harness.waitFor(() -> "解绑".equals(Harness.text(anquan, R.id.bangding3)));

		// A tap on an already bound row asks for confirmation through JiebangDialog instead of
		// unbinding at once.
		Harness.click(anquan, R.id.qq_rl);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof JiebangDialog && dialog.isShowing());
		dialog.findViewById(R.id.quren_tv).performClick();
		// Unbinding leaves an empty string, not null, both on the server and in LoginUserInfo.
		Harness.waitFor(() -> "".equals(server.user(mobile).get("qq_id")));
		Harness.waitFor(() -> "未绑定".equals(Harness.text(anquan, R.id.bangding3)));
		assertEquals("", AppContent.LoginUserInfo.qq_id);
	}

	@Test
	public void changePassword() throws Exception {
		String mobile = "15977040002";
		AppContent.LoginUserInfo = Harness.signUp(mobile, "secret77");
		Activity anquan = Harness.start(ZhanghuAnquaActivity.class);
		Activity modify = open(anquan, R.id.xiugai_mima_rl, ModifyPasswordActivity.class);
		// The fields take the old password, the new one and the new one repeated, in that order.
		Harness.type(modify, R.id.password0_tv, "secret77");
		Harness.type(modify, R.id.password1_tv, "newpass2");
		Harness.type(modify, R.id.password2_tv, "newpass2");
		Harness.click(modify, R.id.next_tv);
		Harness.waitFor(modify::isFinishing);
		assertEquals("newpass2", server.user(mobile).get("password"));
	}

	@Test
	public void bindPhoneToThirdPartyAccount() throws Exception {
		String mobile = "15977040003";
		// A QQ-created account has no mobile, which is why bangding4 starts as 未绑定.
		AppContent.LoginUserInfo = thirdAccount("qq_id", "tacct_qq_phone", "qqphone1");
		// The userid is kept because the account has no mobile to look it up by, so userById is
		// used instead of user.
		String userid = AppContent.LoginUserInfo.userid;
		Activity anquan = Harness.start(ZhanghuAnquaActivity.class);
		assertEquals("未绑定", Harness.text(anquan, R.id.bangding4));
		Activity bind = open(anquan, R.id.shouji_rl, ThirdBangdingShoujiActivity.class);
		Harness.type(bind, R.id.phone_et, mobile);
		Harness.click(bind, R.id.get_yanzhengma);
		// Binding a phone draws its SMS code under the register purpose, not find_password.
		Harness.waitFor(() -> server.smsCode(mobile, "register") != null);
		Harness.type(bind, R.id.yanzheng_et, server.smsCode(mobile, "register"));
		Harness.type(bind, R.id.password_et, "phonepw1");
		Harness.click(bind, R.id.next_tv);
		Harness.waitFor(bind::isFinishing);
		assertEquals(mobile, server.userById(userid).get("mobile"));
		assertEquals("phonepw1", server.userById(userid).get("password"));
		// The app must also update the local LoginUserInfo, not just the server.
		assertEquals(mobile, AppContent.LoginUserInfo.mobile);
	}

	@Test
	public void profileNicknameAndSex() throws Exception {
		String mobile = "15977040004";
		// A second account claims takenNk first, so the rename below has a real clash; sex "0" is
		// what the profile later shows as 男.
		Harness.completed(Harness.signUp("15977040005", "secret77"), "takenNk", "0");
		AppContent.LoginUserInfo = Harness.completed(Harness.signUp(mobile, "secret77"), "profNk", "0");
		Activity profile = open(Harness.start(SettingActivity.class), R.id.person_setting, ModifyPersonInflActivity.class);
		assertEquals("profNk", Harness.text(profile, R.id.nick_tv));
		assertEquals("男", Harness.text(profile, R.id.sex_tv));

		Activity nick = open(profile, R.id.nick_layout, ModifyNickActivity.class);
		assertEquals("profNk", Harness.text(nick, R.id.nick_et));
		Harness.type(nick, R.id.nick_et, "takenNk");
		Harness.click(nick, R.id.title_opt);
		// The clash is reported by the server, so the test waits for the toast and then confirms
		// the stored nickname is unchanged.
		Harness.waitFor(() -> "该昵称已经有人使用了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("profNk", server.user(mobile).get("nickname"));
		Harness.type(nick, R.id.nick_et, "新的昵称");
		Harness.click(nick, R.id.title_opt);
		Harness.waitFor(nick::isFinishing);
		assertEquals("新的昵称", server.user(mobile).get("nickname"));
		assertEquals("新的昵称", AppContent.LoginUserInfo.nickname);

		Activity sex = open(profile, R.id.sex_layout, ModifySexActivity.class);
		// Tapping nv_bg only selects; title_opt submits, and the choice is stored as "1".
		Harness.click(sex, R.id.nv_bg);
		Harness.click(sex, R.id.title_opt);
		Harness.waitFor(sex::isFinishing);
		assertEquals("1", server.user(mobile).get("sex"));
		assertEquals("1", AppContent.LoginUserInfo.sex);
	}

	@Test
	public void feedbackIsSent() throws Exception {
		AppContent.LoginUserInfo = Harness.signUp("15977040006", "secret77");
		Activity yijian = open(Harness.start(SettingActivity.class), R.id.yijian, YijianActivity.class);
		Harness.type(yijian, R.id.neirong_et, "希望多更新一些");
		Harness.type(yijian, R.id.mail_et, "reader@example.com");
		Harness.click(yijian, R.id.title_opt);
		Harness.waitFor(yijian::isFinishing);
		List<Map<String, String>> all = server.feedback();
		// New feedback is appended, so this test's entry is the last one in the list.
		Map<String, String> last = all.get(all.size() - 1);
		assertEquals(AppContent.LoginUserInfo.userid, last.get("userid"));
		assertEquals("希望多更新一些", last.get("content"));
		assertEquals("reader@example.com", last.get("email"));
	}

	@Test
	public void cacheAboutAgreementAndLogout() throws Exception {
		AppContent.LoginUserInfo = Harness.signUp("15977040007", "secret77");
		SettingActivity setting = Harness.start(SettingActivity.class);
		Harness.click(setting, R.id.qingli);
		// Cache clearing is asserted with no wait, so its toast appears on the click itself.
		assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
		Activity about = open(setting, R.id.guanyu, AboutUsActivity.class);
		assertEquals("趣话 v1.0", Harness.text(about, R.id.tv_version));
		// About and agreement are both opened from the same settings screen, which stays
		// unfinished until logout.
		Activity xieyi = open(setting, R.id.yonghu, XieyiActivity.class);
		assertTrue(Harness.text(xieyi, R.id.tv).contains("欢迎使用趣画"));
		// Logout is checked with no wait: the static user is null, the toast shows and the screen
		// finishes on the click.
		Harness.click(setting, R.id.zhuxiao_tv);
		assertNull(AppContent.LoginUserInfo);
		assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
		assertTrue(setting.isFinishing());
	}

	/** Nickname must be 2 to 9 characters: shorter or longer shows the screen's toast and sends nothing; 9 passes. */
	@Test
	public void nicknameRules() throws Exception {
		String mobile = "15977040008";
		AppContent.LoginUserInfo = Harness.completed(Harness.signUp(mobile, "secret77"), "ruleNk", "0");
		ModifyNickActivity nick = Harness.start(ModifyNickActivity.class);
		// Blank input of two spaces gets the same toast as empty input.
		String[][] cases = {{"", "您输入的内容为空"}, {"  ", "您输入的内容为空"}, {"甲", "昵称的长度要\n大于等于一个字"},
				{"一二三四五六七八九十", "昵称的长度要\n小于十个字"}};
		for (String[] c : cases) {
			Harness.type(nick, R.id.nick_et, c[0]);
			Harness.click(nick, R.id.title_opt);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			assertEquals("ruleNk", server.user(mobile).get("nickname"));
		}
		assertFalse(nick.isFinishing());
		Harness.type(nick, R.id.nick_et, "一二三四五六七八九");
		Harness.click(nick, R.id.title_opt);
		Harness.waitFor(nick::isFinishing);
		assertEquals("一二三四五六七八九", server.user(mobile).get("nickname"));
	}

	/** Feedback needs content and a well-formed email; each rejected form shows its toast and nothing is stored. */
	@Test
	public void feedbackRules() throws Exception {
		AppContent.LoginUserInfo = Harness.signUp("15977040009", "secret77");
		YijianActivity yijian = Harness.start(YijianActivity.class);
		// The count is taken before the rejected submits and compared after, so feedback left by
		// other tests does not matter.
		int before = server.feedback().size();
		String[][] cases = {{"", "a@example.com", "反馈内容为空"}, {"内容", "", "邮箱地址为空"},
				{"内容", "not-an-email", "邮箱格式非法"}, {"内容", "a@example", "邮箱格式非法"}};
		for (String[] c : cases) {
			Harness.type(yijian, R.id.neirong_et, c[0]);
			Harness.type(yijian, R.id.mail_et, c[1]);
			Harness.click(yijian, R.id.title_opt);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		assertEquals(before, server.feedback().size());
		assertFalse(yijian.isFinishing());
	}

	/** The only login method of an account cannot be unbound: the screen says so, opens no dialog, the server keeps it. */
	@Test
	public void lastLoginMethodCannotBeUnbound() throws Exception {
		String[][] cases = {{"qq_id", "tacct_qq_only", "qqonly1"}, {"weibo_id", "5977040010", "wbonly1"},
				{"weixin_id", "tacct_wx_only", "wxonly1"}};
		// rows[i] must be the row for the login method in cases[i]; the two arrays have to stay in
		// the same order.
		int[] rows = {R.id.qq_rl, R.id.weibo_rl, R.id.weixin_rl};
		for (int i = 0; i < cases.length; i++) {
			AppContent.LoginUserInfo = thirdAccount(cases[i][0], cases[i][1], cases[i][2]);
			Activity anquan = Harness.start(ZhanghuAnquaActivity.class);
			Harness.click(anquan, rows[i]);
			assertEquals("不能解绑", ShadowToast.getTextOfLatestToast());
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Null or not showing both mean that the click opened no confirmation dialog.
			assertTrue(dialog == null || !dialog.isShowing());
			// Any pending work is run before the server check, so an unbind that was sent anyway
			// would show up here.
			Harness.settle();
			assertEquals(cases[i][1], server.userById(AppContent.LoginUserInfo.userid).get(cases[i][0]));
		}
	}

	/** Taps a row of {@code from} and opens the screen it starts. */
	private static Activity open(Activity from, int row, Class<? extends Activity> expected) {
		Harness.click(from, row);
		// Harness.next gives the activity started from from; checking its class catches a row that
		// opens the wrong screen.
		Activity next = Harness.next(from);
		assertEquals(expected, next.getClass());
		return next;
	}

	/** A completed account made by third-party sign-in (sso_login, then PerfectThirdActivity's sso_modify). */
	private static LoginUser thirdAccount(String key, String id, String nickname) throws Exception {
		// The ThirdLogin answer carries the new account's userid under data, and the completion
		// request needs that userid.
		String answer = Harness.post(ConfigUrl.ThirdLogin, key + "=" + id + "&nickname=" + nickname);
		String userid = new JSONObject(answer).getJSONObject("data").getString("userid");
		// The completion answer's data is parsed by TcUtilsTools.getUserInfo into the LoginUser
		// that the tests assign as the signed-in user.
		answer = Harness.post(ConfigUrl.ThirdcompleteInfo, "userid=" + userid + "&nickname=" + nickname + "&sex=0");
		return TcUtilsTools.getUserInfo(new JSONObject(answer).getJSONObject("data"));
	}
}
