/*
 * Drives LoginPageActivity against the Harness backend and checks who ends up in
 * AppContent.LoginUserInfo. The QQ and Weibo tests set the static profile fields on Tencent and
 * SsoHandler that sign-in reads. They then follow the app into PerfectThirdActivity and read the
 * account back from the server. Those static fields are captured when each test instance is built
 * and put back after each test, so one test's values never reach the next.
 */
package com.user.quhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;
import com.user.quhua.activitys.LoginPageActivity;
import com.user.quhua.activitys.PerfectThirdActivity;
import com.user.quhua.utils.AppContent;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import quhua.server.BackendServer;

/** Job 11: phone and password login; QQ, Weibo and WeChat sign-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private BackendServer server;
	private final String qqOpenid = Tencent.openid, qqNickname = Tencent.nickname, qqGender = Tencent.gender;
	private final String weiboUid = SsoHandler.uid;

	@Before
	public void setUp() {
		server = Harness.server();
		// Cleared so each test starts logged out. The assertions treat a non-null value as proof
		// of login.
		AppContent.LoginUserInfo = null;
	}

	@After
	public void restoreStandIns() {
		Tencent.openid = qqOpenid;
		Tencent.nickname = qqNickname;
		Tencent.gender = qqGender;
		SsoHandler.uid = weiboUid;
	}

	@Test
	public void phoneLogin() throws Exception {
		String mobile = "15977020001";
		Harness.signUp(mobile, "secret77");
		LoginPageActivity login = Harness.start(LoginPageActivity.class);
		Harness.type(login, R.id.phone_et, mobile);
		Harness.type(login, R.id.password_et, "wrong777");
		Harness.click(login, R.id.login_tv);
		// The server rejects the wrong password, so the test waits for the toast instead of
		// checking straight after the click.
		Harness.waitFor(() -> "帐号或者密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(AppContent.LoginUserInfo);

		// The same screen is reused, and only the password field is retyped for the second try.
		Harness.type(login, R.id.password_et, "secret77");
		Harness.click(login, R.id.login_tv);
		Harness.waitFor(() -> AppContent.LoginUserInfo != null);
		assertEquals(server.user(mobile).get("userid"), AppContent.LoginUserInfo.userid);
		assertEquals(mobile, AppContent.LoginUserInfo.mobile);
		// A successful login finishes the login screen.
		assertTrue(login.isFinishing());
	}

	@Test
	public void qqSignInNewAccountCompletesProfile() {
		Tencent.openid = "tacct_qq_login";
		Tencent.nickname = "企鹅阿甲";
		Tencent.gender = "女";
		Map<String, String> user = signInAndCompleteProfile(R.id.qq_login_iv, "企鹅阿甲", false);
		assertEquals("tacct_qq_login", user.get("qq_id"));
		// The gender set on Tencent reaches the server as sex "1".
		assertEquals("1", user.get("sex"));
	}

	@Test
	public void weiboSignInNewAccountCompletesProfile() {
		SsoHandler.uid = "5977020002";
		// The Weibo profile for this uid comes from the server, so it is registered there before
		// sign-in.
		server.setWeiboProfile("5977020002", "微博阿乙", "m");
		Map<String, String> user = signInAndCompleteProfile(R.id.sina_login_iv, "微博阿乙", true);
		assertEquals("5977020002", user.get("weibo_id"));
		// The Weibo gender "m" is stored as sex "0".
		assertEquals("0", user.get("sex"));
	}

	@Test
	public void weixinSignInSaysInstallWeixin() {
		LoginPageActivity login = Harness.start(LoginPageActivity.class);
		// In this environment the screen answers with a toast only: nobody is logged in and the
		// screen stays open.
		Harness.click(login, R.id.weixin_login_iv);
		assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());
		assertNull(AppContent.LoginUserInfo);
		assertFalse(login.isFinishing());
	}

	/** Every rejected input shows the screen's own toast and logs nobody in (the account's own too-short password included). */
	@Test
	public void loginRejectsBadInput() throws Exception {
		// The account's own password has 5 characters, so the last case is refused by the screen
		// even though the server would accept it.
		Harness.signUp("15977020003", "abc12");
		LoginPageActivity login = Harness.start(LoginPageActivity.class);
		String[][] cases = {
				{"", "abc12345", "请输入手机号"},
				{"1597702", "abc12345", "手机号码为11位"},
				{"25977020003", "abc12345", "手机号格式不正确"},
				{"15977020003", "", "密码为空"},
				{"15977020003", "abc12", "请输入大于6位数的密码"}};
		// The cases run in order on one screen, and each retypes both fields. The toast is read
		// right after the click with no wait, so these checks happen before any request is sent.
		for (String[] c : cases) {
			Harness.type(login, R.id.phone_et, c[0]);
			Harness.type(login, R.id.password_et, c[1]);
			Harness.click(login, R.id.login_tv);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		assertNull(AppContent.LoginUserInfo);
		assertFalse(login.isFinishing());
	}

	/** Taps a sign-in button; the new account opens PerfectThirdActivity prefilled, which is submitted. */
	private Map<String, String> signInAndCompleteProfile(int button, String nickname, boolean male) {
		LoginPageActivity login = Harness.start(LoginPageActivity.class);
		Harness.click(login, button);
		// The sign-in reply arrives later, so the test waits until an activity start is queued
		// before checking that the login screen finished.
		Harness.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertTrue(login.isFinishing());
		Activity perfect = Harness.next(login);
		assertTrue(perfect instanceof PerfectThirdActivity);
		assertEquals(nickname, Harness.text(perfect, R.id.nick_et));
		// The expected flag is compared with nan_iv's visibility, which must be visible exactly
		// when male is true.
		assertEquals(male, perfect.findViewById(R.id.nan_iv).getVisibility() == View.VISIBLE);
		Harness.click(perfect, R.id.next_tv);
		Harness.waitFor(perfect::isFinishing);
		// The submitted profile is read back by the userid that sign-in stored in
		// AppContent.LoginUserInfo.
		Map<String, String> user = server.userById(AppContent.LoginUserInfo.userid);
		assertEquals(nickname, user.get("nickname"));
		assertEquals(nickname, AppContent.LoginUserInfo.nickname);
		return user;
	}
}
