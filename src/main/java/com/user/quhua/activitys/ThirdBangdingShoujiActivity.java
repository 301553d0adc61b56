/*
 * Lets a user who signed in through a third-party login attach a mobile number and password to
 * that account. The user types a phone number and asks for an SMS code. The number is checked, a
 * 60-second button countdown starts and the code request is posted. next() checks phone, code and
 * password, then posts the bind request with the current user's id. On success getUserInfo
 * replaces the app-wide login user, saves it to preferences and closes the screen. The countdown
 * value and timer are shared between startGet, the timer thread and the main-thread handler.
 */
package com.user.quhua.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.user.quhua.R;
import com.user.quhua.bean.LoginUser;
import com.user.quhua.constant.APP;
import com.user.quhua.dialog.ZhuceDialog;
import com.user.quhua.utils.AppContent;
import com.user.quhua.utils.ConfigUrl;
import com.user.quhua.utils.TcUtilsTools;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getDialogData is the callback this interface requires; here it resets the form and the
 * countdown.
 */
public class ThirdBangdingShoujiActivity extends BaseActivity implements ZhuceDialog.CustomDialogOnClickListener {

	private Activity mContext;
	private RequestQueue mRequestQueue;
	private Display display;
	private WindowManager windowManager;
	private WindowManager.LayoutParams lp;
	/**
	 * Set only by showUserDialog, and read by setDialogWidth right after it.
	 */
	private ZhuceDialog dialog;
	/**
	 * Private preferences file "userInfo"; a successful bind writes the returned user into it.
	 */
	private SharedPreferences sp;

	// 标题栏
	private RelativeLayout title_back;
	// 手机，验证码，密码，获取验证码，下一步
	private EditText phone_et, yanzheng_et, password_et;
	private TextView get_yanzhengma, next_tv;
	private RelativeLayout zhu_tv;

	// 发送获取验证码的请求
	private Timer timer;
	/**
	 * Seconds left in the countdown; startGet sets it on the main thread and getInt decrements it
	 * on the timer thread.
	 */
	private int time;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.third_activity);
		intView();
		intListeners();
	}

	private void intView() {
		mContext = this;
		// Uses the request queue held by the APP instance instead of building a new queue for this
		// screen.
		mRequestQueue = ((APP) mContext.getApplication()).mRequestQueue;
		title_back = (RelativeLayout) findViewById(R.id.title_back);
		((TextView) findViewById(R.id.title_tv)).setText("绑定");

		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);

		phone_et = (EditText) findViewById(R.id.phone_et);
		yanzheng_et = (EditText) findViewById(R.id.yanzheng_et);
		password_et = (EditText) findViewById(R.id.password_et);
		get_yanzhengma = (TextView) findViewById(R.id.get_yanzhengma);
		next_tv = (TextView) findViewById(R.id.next_tv);
		zhu_tv = (RelativeLayout) findViewById(R.id.zhu_tv);
		
		// 弹出手机输入键盘
		TcUtilsTools.popupInputMethod(mContext, phone_et);

	}

	private void intListeners() {
		title_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		get_yanzhengma.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: non-empty, exactly 11 characters, then isMobileNO. The
				// first failure shows a toast and stops, so a 10-digit entry never reaches the
				// format check or the network.
				String phone_value = phone_et.getText().toString().trim();
				if (TextUtils.isEmpty(phone_value)) {
					TcUtilsTools.showToast(mContext, phone_value);
					TcUtilsTools.showToast(mContext, "请输入手机号");
				} else {
					if (phone_value.length() != 11) {
						TcUtilsTools.showToast(mContext, "手机号码为11位");
					} else {
						if (!TcUtilsTools.isMobileNO(phone_value)) {
							TcUtilsTools.showToast(mContext, "手机号格式不正确");
						} else {
							// 获取验证码
							GetVerificationCode(phone_value);
						}
					}
				}
			}
		});

		next_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				next();
			}
		});

		zhu_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TcUtilsTools.hideInputMethod(mContext, phone_et);
				startActivity(new Intent(mContext, XieyiActivity.class));
			}
		});
	}

	/**
	 * Repeats the three phone checks, then requires a code of exactly 6 characters and a password
	 * of at least 6 characters. Only when every check passes is the bind request queued; for
	 * example, password "12345" stops at the length toast.
	 */
	protected void next() {
		final String phone_value = phone_et.getText().toString().trim();
		final String yanzheng_value = yanzheng_et.getText().toString().trim();
		final String password_value = password_et.getText().toString().trim();
		if (TextUtils.isEmpty(phone_value)) {
			TcUtilsTools.showToast(mContext, "请输入手机号");
		} else {
			if (phone_value.length() != 11) {
				TcUtilsTools.showToast(mContext, "手机号码为11位");
			} else {
				if (!TcUtilsTools.isMobileNO(phone_value)) {
					TcUtilsTools.showToast(mContext, "手机号格式不正确");
				} else {
					if (TextUtils.isEmpty(yanzheng_value)) {
						TcUtilsTools.showToast(mContext, "验证码为空");
					} else if (yanzheng_value.length() != 6) {
						TcUtilsTools.showToast(mContext, "请输入6位的验证码");
					} else {
						if (TextUtils.isEmpty(password_value)) {
							TcUtilsTools.showToast(mContext, "密码为空");
						} else if (password_value.length() < 6) {
							TcUtilsTools.showToast(mContext, "请输入大于6位数的密码");
						} else {
							/**
							 * 三方登陆绑定手机：
							 * 
							 * 请求参数：
							 * 
							 * userid：用户id
							 * 
							 * mobile：手机号
							 * 
							 * mobile_verify：验证码
							 * 
							 * password：密码
							 * 
							 * 
							 * 返回值：
							 * 
							 * 1：成功，data为用户信息 2：已经注册 其他：失败
							 */

							// 三方登陆绑定手机
							StringRequest mStringRequest = new StringRequest(Method.POST, ConfigUrl.thirdBdShouji
									+ "&token=" + TcUtilsTools.getToken(ConfigUrl.thirdBdShouji), new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									System.out.println("----绑定手机response---->" + response);
									// The raw body goes to getUserInfo, which decides the outcome
									// from its "success" field.
									getUserInfo(response);
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									System.out.println("----绑定手机response---->");
									Toast.makeText(mContext, "绑定请求失败", Toast.LENGTH_SHORT).show();
								}
							}) {
								// Volley calls this when it builds the POST body, so userid is
								// read from AppContent.LoginUserInfo at send time; a login user
								// must already be set.
								@Override
								protected Map<String, String> getParams() throws AuthFailureError {
									Map<String, String> map = new HashMap<String, String>();
									System.out.println("----userid----->" + AppContent.LoginUserInfo.userid);
									map.put("userid", AppContent.LoginUserInfo.userid);
									map.put("mobile", phone_value);
									map.put("mobile_verify", yanzheng_value);
									map.put("password", password_value);
									return map;
								}
							};
							// 20000 ms initial timeout, one retry, backoff multiplier 1.0, so the
							// retry also waits 20 s.
							mStringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
							mRequestQueue.add(mStringRequest);
						}
					}
				}
			}
		}

	}
	
	// 从网络获取的userInfo
	protected void getUserInfo(String response) {
		// Parses the bind response. "1" means bound, "2" means the number is already registered,
		// and any other value means failure.
		try {
			JSONObject jsonObject = new JSONObject(response);
			String success = jsonObject.optString("success");
			if ("1".equals(success)) {
				// getJSONObject throws if "data" is missing, which lands in the catch below
				// instead of finishing the screen.
				JSONObject jsonObject2 = jsonObject.getJSONObject("data");
				// 从网络上获取到的userInfo
				LoginUser loginUser = TcUtilsTools.getUserInfo(jsonObject2);
				// Replaces the app-wide login user before saving, so later requests on other
				// screens send the new user's fields.
				AppContent.LoginUserInfo = loginUser;
				// 保存登陆信息
				TcUtilsTools.saveUserInfoToLocal(sp, loginUser);
				TcUtilsTools.hideInputMethod(mContext, password_et);
				mContext.finish();
			} else if ("2".equals(success)) {
				TcUtilsTools.showToast(mContext, "已经注册");
			} else {
				TcUtilsTools.showToast(mContext, "注册失败");
			}
		} catch (JSONException e) {
			// Malformed JSON is only logged; no toast is shown and the screen stays open.
			e.printStackTrace();
		}

	}

	/**
	 * 获取验证码
	 * 
	 */
	private void GetVerificationCode(final String mobile) {
		/**
		 * 返回值： 1：发送成功 2：该手机号已经注册 其他：当日发送数量超过限制
		 */
		startGet();
		System.out.println("=========验证码========>" + ConfigUrl.getSmscode);
		// The countdown was started before this request is queued. The button therefore stays
		// disabled for the full countdown even if the request fails.
		StringRequest mStringRequest = new StringRequest(Method.POST, ConfigUrl.getSmscode, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				System.out.println("----验证码response---->" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					String success = jsonObject.optString("success");
					if ("1".equals(success)) {
						// 发送成功，无需提示
					} else if ("2".equals(success)) {
						TcUtilsTools.showToast(mContext, "该手机号已经注册");
					} else {
						TcUtilsTools.showToast(mContext, "当日同一手机号发送短信数量超过限制");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(mContext, "-验证码请求失败", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("mobile", mobile);
				// The page value is fixed to "register". Unlike the bind and feedback URLs, no
				// token is appended to this URL.
				map.put("_page", "register");
				return map;
			}
		};
		mStringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		mRequestQueue.add(mStringRequest);
	}
	
	// 弹出注册用户的Dialog
	protected void showUserDialog(String mobile) {

		TcUtilsTools.hideInputMethod(mContext, phone_et);
		dialog = new ZhuceDialog(mContext, mobile);
		dialog.show();
		dialog.setCancelable(false);
		setDialogWidth();
	}

	// 设置dialog的宽度
	private void setDialogWidth() {
		// 屏幕宽度
		windowManager = getWindowManager();
		display = windowManager.getDefaultDisplay();
		lp = dialog.getWindow().getAttributes();
		// Dialog width is 80% of the display width, e.g. 1080 px → 864 px.
		lp.width = (int) (display.getWidth() * 0.8);
		dialog.getWindow().setAttributes(lp);
	}

	/** 60s获取验证码 */
	private void startGet() {
		// Disables the button and schedules a task 1 ms from now, then every 1000 ms.
		time = 60;
		get_yanzhengma.setEnabled(false);

		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				// getInt returns the value before decrementing it, so ticks show 60, 59 … 0. That
				// is 61 ticks, about 60 seconds.
				int i = getInt();
				// The task runs on the Timer's background thread, so the text change is posted to
				// the handler to run on the main thread.
				handlercode.post(new ButtonTextFresh(i));
				// At 0, message 1 asks the main thread to re-enable the button and cancel the
				// timer.
				if (i == 0) {
					Message msg = new Message();
					msg.what = 1;
					handlercode.sendMessage(msg);
				}
			}
		}, 1, 1000);
	}

	private int getInt() {
		return time--;
	}

	// 倒计时结束后在主线程恢复获取验证码按钮
	private Handler handlercode = new Handler() {
		// Created in a field initializer with no Looper argument, so it binds to the thread that
		// constructs the activity, the main thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				get_yanzhengma.setEnabled(true);
				get_yanzhengma.setText("获取验证码");
				timer.cancel();
				break;

			default:
				break;
			}
		};

	};

	/**
	 * Holds the value read on the timer thread, so the later main-thread run shows that tick and
	 * not whatever time has become since.
	 */
	class ButtonTextFresh implements Runnable {
		int iMsg;

		public ButtonTextFresh(int iMsg) {
			this.iMsg = iMsg;
		}

		public void run() {
			get_yanzhengma.setText("已发送" + iMsg + "s");
		}
	}

	@Override
	public void onBackPressed() {
		TcUtilsTools.hideInputMethod(mContext, phone_et);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// timer stays null if no code was ever requested. Cancelling here stops ticks from posting
		// to a destroyed screen.
		if (timer != null) {
			timer.cancel();
		}
	}

	// 注册用户的回调函数
	@Override
	public void getDialogData() {
		// Clears all three fields, refocuses the phone field, restores the button and stops the
		// countdown, so a new code can be requested at once.
		phone_et.setText("");
		phone_et.setFocusable(true);
		phone_et.setFocusableInTouchMode(true);
		phone_et.requestFocus(); // 请求手机号获取焦点
		get_yanzhengma.setEnabled(true);
		get_yanzhengma.setText("获取验证码");
		timer.cancel();
		yanzheng_et.setText("");
		password_et.setText("");
	}

}
