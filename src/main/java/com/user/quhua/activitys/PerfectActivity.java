/*
 * Profile completion after registration: the user enters a nickname and picks a sex, then
 * complete() POSTs them with the user id to completeUrl through the app's Volley queue. On success
 * the returned user replaces AppContent.LoginUserInfo, is saved to the "userInfo" preferences, and
 * the screen closes; a -1 result reports the nickname as taken. layoutId, completeUrl and
 * putParams are subclass hooks. The first two are read during onCreate, so a subclass must set
 * them before then, e.g. in an instance initializer.
 */
package com.user.quhua.activitys;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.user.quhua.R;
import com.user.quhua.bean.LoginUser;
import com.user.quhua.constant.APP;
import com.user.quhua.utils.AppContent;
import com.user.quhua.utils.ConfigUrl;
import com.user.quhua.utils.TcUtilsTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善资料（注册后）：昵称和性别。PerfectThirdActivity 换用自己的布局、接口和头像参数。
 */
public class PerfectActivity extends BaseActivity {
	protected Activity mContext;
	protected int layoutId = R.layout.perfect_activity;
	protected String completeUrl = ConfigUrl.completeInfo;
	private RelativeLayout title_back;//返回键
	private TextView next_tv;//完成
	protected EditText nick_et;//昵称
	private RequestQueue mRequestQueue;
	/**
	 * Sent as "0" or "1" in the sex parameter.
	 */
	protected int sexTag = 0;//默认为男
	private ImageView nan_bg, nv_bg, nan_iv, nv_iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		intView();
		intListeners();
	}

	private void intView() {
		mContext = this;
		title_back = (RelativeLayout) findViewById(R.id.title_back);
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("完善资料");
		nick_et = (EditText) findViewById(R.id.nick_et);
		next_tv = (TextView) findViewById(R.id.next_tv);
		nan_bg = (ImageView) findViewById(R.id.nan_bg);
		nv_bg = (ImageView) findViewById(R.id.nv_bg);
		nan_iv = (ImageView) findViewById(R.id.nan_iv);
		nv_iv = (ImageView) findViewById(R.id.nv_iv);
		// The cast requires the application class to be APP; the queue is shared app-wide.
		mRequestQueue = ((APP) mContext.getApplication()).mRequestQueue;
	}

	/**
	 * 0 为男，1 为女；nan_iv 和 nv_iv 只显示被选中的那个
	 */
	protected void setSex(int tag) {
		sexTag = tag;
		nan_iv.setVisibility(tag == 0 ? View.VISIBLE : View.GONE);
		nv_iv.setVisibility(tag == 0 ? View.GONE : View.VISIBLE);
	}

	private void intListeners() {
		title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		View.OnClickListener nan = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSex(0);
			}
		};
		View.OnClickListener nv = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSex(1);
			}
		};
		// The background and the icon share one listener, so tapping either selects that sex.
		nan_bg.setOnClickListener(nan);
		nan_iv.setOnClickListener(nan);
		nv_bg.setOnClickListener(nv);
		nv_iv.setOnClickListener(nv);
		next_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 与修改昵称相同的检查：2 到 9 个字
				String nick_vale = nick_et.getText().toString().trim();
				// The trimmed length counts UTF-16 units: "a" is rejected, 2 to 9 characters pass,
				// 10 or more are rejected.
				if (TextUtils.isEmpty(nick_vale)) {
					TcUtilsTools.showToast(mContext, "您输入的内容为空");
					return;
				} else if (nick_vale.length() == 1) {
					TcUtilsTools.showToast(mContext, "昵称的长度要\n大于等于一个字");
					return;
				} else if (nick_vale.length() > 9) {
					TcUtilsTools.showToast(mContext, "昵称的长度要\n小于十个字");
					return;
				}
				complete(nick_vale);
			}
		});
	}

	/**
	 * PerfectThirdActivity 在此加上头像
	 */
	protected void putParams(Map<String, String> params) {
	}

	protected void complete(final String nick_vale) {
		StringRequest mStringRequest = new StringRequest(Request.Method.POST,
				completeUrl + "&token=" + TcUtilsTools.getToken(completeUrl),
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				System.out.println("----完善资料response---->" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					String success = jsonObject.optString("success");
					// optString turns a numeric 1 into "1" too, so either JSON form matches.
					if ("1".equals(success)) {
						JSONObject data = jsonObject.getJSONObject("data");
						LoginUser userInfo = TcUtilsTools.getUserInfo(data);
						AppContent.LoginUserInfo = userInfo;
						TcUtilsTools.saveUserInfoToLocal(getSharedPreferences("userInfo", MODE_PRIVATE), userInfo);
						TcUtilsTools.hideInputMethod(mContext, nick_et);
						mContext.finish();
					} else if ("-1".equals(success)) {
						TcUtilsTools.showToast(mContext, "该昵称已经有人使用了");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure or timeout is only logged; the user can tap again.
				System.out.println("----完善资料失败---->");
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", AppContent.LoginUserInfo.userid);
				params.put("nickname", nick_vale);
				params.put("sex", sexTag + "");
				putParams(params);
				return params;
			}
		};
		// 20-second timeout, one retry, backoff multiplier 1.0.
		mStringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		mRequestQueue.add(mStringRequest);
	}
}
