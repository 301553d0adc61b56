/*
 * Test support used by all the screen tests. The first time it is needed it starts one backend
 * replacement on a free loopback port and points the app at it through system properties. It also
 * offers helpers to start activities, follow started intents, pump the Robolectric main looper
 * until asynchronous answers land, read and click views, and create accounts with direct HTTP
 * posts. start() and signUp both reach server() before any app code runs. The server is held in a
 * static field for the whole JVM, so state left by one test carries over to the next.
 */
package com.user.quhua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.user.quhua.bean.LoginUser;
import com.user.quhua.utils.ConfigUrl;
import com.user.quhua.utils.TcUtilsTools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import quhua.server.BackendServer;

/** Test support: one backend replacement per JVM on a free loopback port, and ways to drive screens. */
public final class Harness {
	/**
	 * The single instance, created lazily under the class lock in server().
	 */
	private static BackendServer server;

	private Harness() {
	}

	/** Starts the backend replacement once and points the app's hosts at it (before ConfigUrl loads). */
	public static synchronized BackendServer server() {
		if (server == null) {
			try {
				// Port 0 asks the OS for any free port; port() reports the one that was chosen.
				server = BackendServer.start(0);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			String host = "http://127.0.0.1:" + server.port() + "/";
			// Both host properties point at the same server, so Weibo requests are answered there
			// too.
			System.setProperty("quhua.host", host);
			System.setProperty("quhua.weibo", host);
		}
		return server;
	}

	public static <T extends Activity> T start(Class<T> cls) {
		return start(cls, null);
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// Checks the property rather than the field, because the property is what the app reads.
		if (System.getProperty("quhua.host") == null) {
			server();
		}
		// setup() drives the activity through create, start and resume; settling then lets its
		// first requests finish.
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return activity;
	}

	/** Opens the activity that {@code from} last started, as Android would. */
	@SuppressWarnings("unchecked")
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// A null component means an implicit intent, which cannot be mapped to an activity class
		// here.
		if (intent == null || intent.getComponent() == null) {
			throw new AssertionError("no activity started by " + from.getClass().getSimpleName());
		}
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// The activity is started with the same intent, so its extras arrive as the app sent
			// them.
			return start(cls, intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until {@code done} holds (Volley answers arrive on other threads). */
	public static void waitFor(BooleanSupplier done) {
		// The deadline is 10 seconds of real time. Each round idles the looper, tests the
		// condition and sleeps 20 ms, so a condition that already holds returns without sleeping.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			sleep(20);
		}
	}

	/** Lets pending requests finish: idles the main looper for about half a second of real time. */
	public static void settle() {
		// 25 rounds of 20 ms is about 500 ms; the final idle runs anything posted during the last
		// sleep.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Advances the main looper's clock, for delayed posts. */
	public static void later(long millis) {
		// idleFor advances the looper's virtual clock instead of waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		if (v == null) {
			throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
		}
		v.performClick();
		// Settles after the click, because a click may start requests or open screens.
		settle();
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Every non-empty text shown under {@code root}. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A view that is not VISIBLE is skipped with its whole subtree; texts are collected depth
		// first in child order.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				out.add(t.toString());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag instead of swallowing it.
			Thread.currentThread().interrupt();
		}
	}

	/** Makes an account as RegistActivity does (SMS code, then register) and returns the user the server sends. */
	public static LoginUser signUp(String mobile, String password) throws Exception {
		BackendServer s = server();
		// Requests a registration code, then reads the code the server stored for this mobile and
		// purpose, rather than receiving it by text message.
		post(ConfigUrl.getSmscode, "mobile=" + mobile + "&_page=register");
		String body = "mobile=" + mobile + "&mobile_verify=" + s.smsCode(mobile, "register") + "&password=" + password;
		// Parses the response's data object into a LoginUser in the same way the app does.
		return TcUtilsTools.getUserInfo(new JSONObject(post(ConfigUrl.zhuce, body)).getJSONObject("data"));
	}

	/** Completes the profile (nickname, sex) as PerfectActivity does and returns the user the server sends. */
	public static LoginUser completed(LoginUser user, String nickname, String sex) throws Exception {
		String answer = post(ConfigUrl.completeInfo, "userid=" + user.userid + "&nickname="
				+ URLEncoder.encode(nickname, "UTF-8") + "&sex=" + sex);
		return TcUtilsTools.getUserInfo(new JSONObject(answer).getJSONObject("data"));
	}

	/** POSTs a form to the app's URL (with the token the app appends to index.php URLs) and returns the answer. */
	public static String post(String url, String form) throws Exception {
		// Only index.php URLs get a token, and it is computed from the URL before the token is
		// appended.
		if (url.contains("index.php")) {
			url = url + "&token=" + TcUtilsTools.getToken(url);
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		// getInputStream sends the request and throws IOException on an error status, so a failed
		// post fails the test.
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString(StandardCharsets.UTF_8);
		} finally {
			c.disconnect();
		}
	}
}
