/*
 * Drives RetrievePasswordActivity under Robolectric against the BackendServer from
 * Harness.server(), covering password retrieval from end to end. The success test first signs a
 * mobile up. It then requests a find_password code, reads that code back from the server rather
 * than the screen, and submits it with a new password. Finally it checks the toast, the stored
 * password and a real login. The other tests check that an unregistered mobile or malformed input
 * is refused with the screen's toast and that nothing changes on the server.
 */
package com.user.quhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.user.quhua.activitys.RetrievePasswordActivity;
import com.user.quhua.utils.ConfigUrl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import quhua.server.BackendServer;

/** Job 12: retrieve the password with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class RetrievePasswordTest {
	private BackendServer server;

	@Before
	public void setUp() {
		server = Harness.server();
	}

	@Test
	public void newPasswordWithCode() throws Exception {
		String mobile = "15977030001";
		Harness.signUp(mobile, "oldpass1");
		RetrievePasswordActivity page = Harness.start(RetrievePasswordActivity.class);
		Harness.type(page, R.id.phone_et, mobile);
		Harness.click(page, R.id.get_yanzhengma);
		// The code comes from the server's record for this mobile and the find_password purpose,
		// so the test must wait until the request has arrived before it can type the code.
		Harness.waitFor(() -> server.smsCode(mobile, "find_password") != null);
		Harness.type(page, R.id.yanzheng_et, server.smsCode(mobile, "find_password"));
		Harness.type(page, R.id.password_et, "newpass1");
		Harness.click(page, R.id.next_tv);
		// The activity finishing marks a successful submit; the toast and server checks below are
		// only meaningful once it has happened.
		Harness.waitFor(page::isFinishing);
		assertEquals("找回密码成功", ShadowToast.getTextOfLatestToast());
		assertEquals("newpass1", server.user(mobile).get("password"));
		// Logging in through the login endpoint proves the server accepts the new password, not
		// only that the stored field changed; success is reported as the string "1".
		String login = Harness.post(ConfigUrl.login, "mobile=" + mobile + "&password=newpass1");
		assertEquals("1", new JSONObject(login).optString("success"));
	}

	@Test
	public void unregisteredMobileIsTold() {
		RetrievePasswordActivity page = Harness.start(RetrievePasswordActivity.class);
		Harness.type(page, R.id.phone_et, "15977030002");
		Harness.click(page, R.id.get_yanzhengma);
		// The refusal comes back from the server, so the test waits for the toast text instead of
		// asserting right after the click.
		Harness.waitFor(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
		// The button stays enabled with its original label, so a refused number starts no
		// countdown.
		assertTrue(page.findViewById(R.id.get_yanzhengma).isEnabled());
		assertEquals("获取验证码", Harness.text(page, R.id.get_yanzhengma));
		assertNull(server.smsCode("15977030002", "find_password"));
	}

	/** Every rejected input shows the screen's own toast; no code is issued and the password stays. */
	@Test
	public void retrieveRejectsBadInput() throws Exception {
		String mobile = "15977030003";
		Harness.signUp(mobile, "oldpass1");
		RetrievePasswordActivity page = Harness.start(RetrievePasswordActivity.class);
		// Each row pairs a mobile with the toast for requesting a code: empty, seven digits, then
		// eleven digits starting with 2 instead of 1.
		String[][] codeCases = {{"", "请输入手机号"}, {"1597703", "手机号码为11位"}, {"25977030003", "手机号格式不正确"}};
		for (String[] c : codeCases) {
			Harness.type(page, R.id.phone_et, c[0]);
			Harness.click(page, R.id.get_yanzhengma);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			// These rows are asserted with no wait, so each refusal must happen on the click
			// itself, and the null code shows the server recorded nothing for that input.
			assertNull(server.smsCode(c[0], "find_password"));
		}
		// Each row breaks exactly one of mobile, code or password and keeps the others valid, so
		// its toast identifies which check fired; for example, "abc" is a three-character
		// password.
		String[][] nextCases = {
				{"", "123456", "newpass1", "请输入手机号"},
				{"1597703", "123456", "newpass1", "手机号码为11位"},
				{"25977030003", "123456", "newpass1", "手机号格式不正确"},
				{mobile, "", "newpass1", "验证码为空"},
				{mobile, "12345", "newpass1", "请输入6位的验证码"},
				{mobile, "123456", "", "密码为空"},
				{mobile, "123456", "abc", "请输入大于6位数的密码"}};
		for (String[] c : nextCases) {
			Harness.type(page, R.id.phone_et, c[0]);
			Harness.type(page, R.id.yanzheng_et, c[1]);
			Harness.type(page, R.id.password_et, c[2]);
			Harness.click(page, R.id.next_tv);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		assertEquals("oldpass1", server.user(mobile).get("password"));
		assertFalse(page.isFinishing());
	}
}
