/*
 * Opens MyShareDialog from the reader and the comic detail, taps each share target and checks the
 * clipboard, the toasts and whether the sheet closed. sheet clicks a button and returns the dialog
 * only after asserting that it is a showing MyShareDialog. tap clicks one target and settles
 * pending work, so its effects can be asserted at once.
 */
package com.user.quhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.user.quhua.activitys.ManHuaDetatilActivity;
import com.user.quhua.dialog.MyShareDialog;
import com.user.quhua.utils.AppContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 15: the share sheet, opened from the reader and from the comic detail. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Before
	public void loggedOut() {
		AppContent.LoginUserInfo = null;
	}

	static Dialog sheet(Activity a, int button) {
		Harness.click(a, button);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof MyShareDialog);
		assertTrue(d.isShowing());
		return d;
	}

	static void tap(Dialog d, int id) {
		d.findViewById(id).performClick();
		Harness.settle();
	}

	@Test
	public void copyLinkWeChatWeiboAndQq() {
		Activity reader = ReaderTest.open("109", "1091");
		Dialog d = sheet(reader, R.id.my_share);
		tap(d, R.id.copuurl_layout);
		ClipboardManager cm = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
		// The link is copied as a URI item, so it is read with getUri rather than as text.
		assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.user.quhua",
				cm.getPrimaryClip().getItemAt(0).getUri().toString());
		assertEquals("复制连接成功", ShadowToast.getTextOfLatestToast());
		assertFalse(d.isShowing());

		// from the detail: WeChat is not installed, so the sheet stays with the app's message
		Activity detail = Harness.start(ManHuaDetatilActivity.class, new Intent().putExtra("catid", "109"));
		d = sheet(detail, R.id.share_layout);
		tap(d, R.id.wx_haoyou_layout);
		assertEquals("抱歉，您尚未安装微信", ShadowToast.getTextOfLatestToast());
		// Resetting first means the second check cannot pass on the first toast's text.
		ShadowToast.reset();
		tap(d, R.id.wx_pengy_layout);
		assertEquals("抱歉，您尚未安装微信", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		// Weibo: no installed-app check; the request goes to the SDK and the sheet closes
		ShadowToast.reset();
		tap(d, R.id.sina_layout);
		// No toast appears although the Weibo stub's sendRequest returns false.
		assertEquals(0, ShadowToast.shownToastCount());
		assertFalse(d.isShowing());

		// QQ and Qzone share with the null listener the screens pass, and close the sheet
		d = sheet(detail, R.id.share_layout);
		tap(d, R.id.qq_layout);
		assertFalse(d.isShowing());
		d = sheet(detail, R.id.share_layout);
		tap(d, R.id.qzone_layout);
		assertFalse(d.isShowing());
		assertFalse(detail.isFinishing());
	}
}
