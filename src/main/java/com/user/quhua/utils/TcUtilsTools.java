/*
 * Static helpers used across screens: request token hashing, input checks, keyboard control, user
 * info parsing and saving, category text colours, PNG saving and app version lookup. None of them
 * keep state; each works only on its arguments.
 */
package com.user.quhua.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.user.quhua.R;
import com.user.quhua.bean.LoginUser;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 公共工具方法
 */
public class TcUtilsTools {

	/**
	 * 接口token：接口地址（不含参数）的MD5
	 */
	public static String getToken(String url) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Hashes the UTF-8 bytes, so the same url gives the same token on every device.
			byte[] bytes = md.digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// & 0xff makes the byte unsigned and %02x pads it to two digits; e.g. byte -1
				// gives "ff" and 10 gives "0a", for 32 hex characters in all.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			// Catches the UnsupportedEncodingException from getBytes; Java requires every platform
			// to support MD5 and UTF-8, so both failures are turned unchecked.
			throw new RuntimeException(e);
		}
	}

	public static void showToast(Context context, String value) {
		Toast.makeText(context, value, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 手机号：11位，1开头
	 */
	public static boolean isMobileNO(String mobiles) {
		// Requires exactly 11 digits, a 1 followed by 3–9: "13812345678" passes and "12812345678"
		// fails; a null argument throws.
		return mobiles.matches("^1[3-9]\\d{9}$");
	}

	public static boolean checkEmail(String email) {
		return email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/**
	 * 收起键盘
	 */
	public static void hideInputMethod(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the view's window token, so the view must be attached to a window for this to hide
		// anything.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 弹出键盘
	 */
	public static void popupInputMethod(Context context, View view) {
		// Focus is requested first so the keyboard, once shown, types into this view.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	/**
	 * 解析服务器返回的用户信息
	 */
	public static LoginUser getUserInfo(JSONObject json) {
		LoginUser user = new LoginUser();
		// optString gives "" for a missing key, so absent fields become empty strings and not
		// null.
		user.userid = json.optString("userid");
		user.nickname = json.optString("nickname");
		user.mobile = json.optString("mobile");
		user.sex = json.optString("sex");
		user.thumb = json.optString("thumb");
		user.qq_id = json.optString("qq_id");
		user.weibo_id = json.optString("weibo_id");
		user.weixin_id = json.optString("weixin_id");
		return user;
	}

	/**
	 * 用户信息保存到本地
	 */
	public static void saveUserInfoToLocal(SharedPreferences sp, LoginUser userInfo) {
		String jsonStr = new Gson().toJson(userInfo);
		SharedPreferences.Editor ed = sp.edit();
		// Stored as one JSON string under a fixed key; any reader must use the same key and the
		// same Gson shape.
		ed.putString("userInfo9", jsonStr);
		// commit writes synchronously on the calling thread, and its result is ignored.
		ed.commit();
	}

	/**
	 * 按分类设置文字颜色
	 */
	public static void setcolor(String parentCatname, TextView tv) {
		int color;
		if ("剧情".equals(parentCatname)) {
			color = R.color.blue;
		} else if ("奇幻".equals(parentCatname)) {
			color = R.color.purple;
		} else if ("日常".equals(parentCatname)) {
			color = R.color.green;
		} else if ("浪漫".equals(parentCatname)) {
			color = R.color.pink;
		} else if ("恐怖".equals(parentCatname)) {
			color = R.color.gray;
		} else if ("邪恶".equals(parentCatname)) {
			color = R.color.red;
		} else if ("搞笑".equals(parentCatname)) {
			color = R.color.yellow;
		} else if ("动作".equals(parentCatname)) {
			color = R.color.text_dark;
		} else {
			// An unknown or null category returns without touching the colour, so a recycled
			// TextView keeps whatever colour it had.
			return;
		}
		// color holds a resource id, which is turned into a colour here.
		tv.setTextColor(tv.getResources().getColor(color));
	}

	/**
	 * 保存图片为 dir+name+".png"
	 */
	public static void savePNGFile(Bitmap bmp, String dir, String name) {
		File f = new File(dir);
		if (!f.exists()) {
			f.mkdirs();
		}
		try {
			// dir and name are joined with no separator, so dir must end with one: dir "pics/" and
			// name "a" give "pics/a.png".
			FileOutputStream out = new FileOutputStream(dir + name + ".png");
			// PNG is lossless, so the quality value 100 is ignored.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			// Failures are only logged; the caller gets no sign that the file was not written.
			e.printStackTrace();
		}
	}

	public static int GetAppVersionCode(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// 0 stands for not found; the package looked up is always the app's own.
			return 0;
		}
	}

	public static String GetAppVersion(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Returns an empty string when the package cannot be found.
			return "";
		}
	}
}
