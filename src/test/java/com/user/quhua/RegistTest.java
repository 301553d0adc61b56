/*
 * Drives RegistActivity through the Harness backend. The SMS code is read back from the server to
 * finish registration and PerfectActivity's profile. A mobile already taken brings up ZhuceDialog,
 * and the agreement link opens XieyiActivity. Checks go to both the server's stored user and
 * AppContent.LoginUserInfo, which each test clears first.
 */
package com.user.quhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.user.quhua.activitys.PerfectActivity;
import com.user.quhua.activitys.RegistActivity;
import com.user.quhua.activitys.XieyiActivity;
import com.user.quhua.dialog.ZhuceDialog;
import com.user.quhua.utils.AppContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import quhua.server.BackendServer;

/** Job 10: register with an SMS code, complete the profile; the registered-mobile dialog; the agreement. */
@RunWith(RobolectricTestRunner.class)
public class RegistTest {
	private BackendServer server;

	@Before
	public void setUp() {
		server = Harness.server();
		AppContent.LoginUserInfo = null;
	}

	@Test
	public void registerThenCompleteProfile() {
		String mobile = "15977010001";
		RegistActivity regist = Harness.start(RegistActivity.class);
		Harness.type(regist, R.id.phone_et, mobile);
		Harness.click(regist, R.id.get_yanzhengma);
		// The code request is asynchronous, so the test waits until the server has issued a code
		// for this mobile under "register", then types that code.
		Harness.waitFor(() -> server.smsCode(mobile, "register") != null);
		Harness.type(regist, R.id.yanzheng_et, server.smsCode(mobile, "register"));
		Harness.type(regist, R.id.password_et, "secret77");
		Harness.click(regist, R.id.next_tv);
		Harness.waitFor(() -> AppContent.LoginUserInfo != null);
		assertEquals("secret77", server.user(mobile).get("password"));
		assertEquals(server.user(mobile).get("userid"), AppContent.LoginUserInfo.userid);
		assertTrue(regist.isFinishing());

		// Registration finishes RegistActivity and starts PerfectActivity, which Harness.next
		// picks up.
		Activity perfect = Harness.next(regist);
		assertTrue(perfect instanceof PerfectActivity);
		Harness.type(perfect, R.id.nick_et, "注册小甲");
		Harness.click(perfect, R.id.nv_bg);
		Harness.click(perfect, R.id.next_tv);
		Harness.waitFor(perfect::isFinishing);
		assertEquals("注册小甲", server.user(mobile).get("nickname"));
		// Choosing nv_bg before submitting is what stores sex "1" on the server.
		assertEquals("1", server.user(mobile).get("sex"));
		// Submitting the profile also updates the nickname held for the logged-in user.
		assertEquals("注册小甲", AppContent.LoginUserInfo.nickname);
	}

	@Test
	public void registeredMobileShowsDialogThatReturnsToLogin() throws Exception {
		String mobile = "15977010002";
		// Signing up first makes the mobile taken, so asking for a code opens ZhuceDialog.
		Harness.signUp(mobile, "secret77");
		RegistActivity regist = Harness.start(RegistActivity.class);
		Harness.type(regist, R.id.phone_et, mobile);
		Harness.click(regist, R.id.get_yanzhengma);
		Harness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ZhuceDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.login_tv).performClick();
		assertTrue(regist.isFinishing());
		// The dialog's login button finishes registration with result code 1 and the mobile as the
		// "mobile" extra.
		assertEquals(1, shadowOf(regist).getResultCode());
		assertEquals(mobile, shadowOf(regist).getResultIntent().getStringExtra("mobile"));
	}

	@Test
	public void agreementLinkShowsAgreementText() {
		RegistActivity regist = Harness.start(RegistActivity.class);
		Harness.click(regist, R.id.xieyi);
		Activity xieyi = Harness.next(regist);
		assertTrue(xieyi instanceof XieyiActivity);
		assertTrue(Harness.text(xieyi, R.id.tv).contains("欢迎使用趣画"));
	}

	/** Every rejected input shows the screen's own toast; no code is issued and no account is made. */
	@Test
	public void registerRejectsBadInput() {
		RegistActivity regist = Harness.start(RegistActivity.class);
		// Only the phone is checked when asking for a code. Each bad phone gives its toast, and no
		// code is issued.
		String[][] codeCases = {{"", "请输入手机号"}, {"1597701", "手机号码为11位"}, {"25977010003", "手机号格式不正确"}};
		for (String[] c : codeCases) {
			Harness.type(regist, R.id.phone_et, c[0]);
			Harness.click(regist, R.id.get_yanzhengma);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			assertNull(server.smsCode(c[0], "register"));
		}
		// Each case keeps the earlier fields valid and breaks one, so the check order (phone,
		// code, password) decides the toast. "12345" is one digit short of the 6 required.
		String[][] nextCases = {
				{"", "123456", "secret77", "请输入手机号"},
				{"1597701", "123456", "secret77", "手机号码为11位"},
				{"25977010003", "123456", "secret77", "手机号格式不正确"},
				{"15977010003", "", "secret77", "验证码为空"},
				{"15977010003", "12345", "secret77", "请输入6位的验证码"},
				{"15977010003", "123456", "", "密码为空"},
				{"15977010003", "123456", "abc", "请输入大于6位数的密码"}};
		for (String[] c : nextCases) {
			Harness.type(regist, R.id.phone_et, c[0]);
			Harness.type(regist, R.id.yanzheng_et, c[1]);
			Harness.type(regist, R.id.password_et, c[2]);
			Harness.click(regist, R.id.next_tv);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
			// No account exists for the typed phone, so nothing was registered.
			assertNull(server.user(c[0]));
		}
		assertNull(AppContent.LoginUserInfo);
		assertTrue(!regist.isFinishing());
	}

}
