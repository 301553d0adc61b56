/*
 * Drives phone-number registration. The user asks for an SMS code, which starts a 60-second
 * countdown on the code button, then submits phone, code and password through the Volley queue
 * held by APP. A "1" reply to the submit becomes a LoginUser that is kept in AppContent, written
 * to the "userInfo" preferences and followed by PerfectActivity. A "2" reply to the code request
 * opens a non-cancelable ZhuceDialog, and its getDialogData callback clears the form and stops the
 * countdown. A java.util.Timer ticks off the main thread and hands every button change to
 * handlercode, so the timer, the time counter and that handler form one shared countdown state
 * that onDestroy tears down.
 */
package com.user.quhua.activitys;

import android.annotation.SuppressLint;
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
import com.android.volley.Request;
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
 * 功能：注册页面
 */
public class RegistActivity extends BaseActivity implements ZhuceDialog.CustomDialogOnClickListener {
	private Activity mContext;
	private EditText phone_et;
	private EditText yanzheng_et;
	private EditText password_et;
	private RelativeLayout title_back;// 标题框左侧区域
	private TextView next_tv;
	private TextView get_yanzhengma;
	private RequestQueue mRequestQueue;
	/**
	 * Preferences file "userInfo", which getUserInfo writes the registered user into after a
	 * successful reply.
	 */
	private SharedPreferences sp;
	private RelativeLayout login_layout;
	private WindowManager windowManager;
	private Display display;
	private WindowManager.LayoutParams lp;
	/**
	 * Replaced on each showUserDialog call; setDialogWidth reads it, so it must be assigned before
	 * that method runs.
	 */
	private ZhuceDialog dialog;
	private TextView xieyi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_page_activity);
		intView();
		intListeners();
	}
	/**
	 * Must run before intListeners, which attaches listeners to the views found here; the request
	 * queue is the one stored on the APP application object, also read by
	 * RetrievePasswordActivity.
	 */
	private void intView() {
		mContext = this;
		mRequestQueue = ((APP) mContext.getApplication()).mRequestQueue;
		title_back = (RelativeLayout) findViewById(R.id.title_back);
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("注册");
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		phone_et = (EditText) findViewById(R.id.phone_et);
		yanzheng_et = (EditText) findViewById(R.id.yanzheng_et);
		password_et = (EditText) findViewById(R.id.password_et);
		get_yanzhengma = (TextView) findViewById(R.id.get_yanzhengma);
		next_tv = (TextView) findViewById(R.id.next_tv);
		login_layout = (RelativeLayout) findViewById(R.id.login_layout);
		// Keyboard opens on the phone field at start; the back path, the agreement link and
		// showUserDialog hide it again.
		TcUtilsTools.popupInputMethod(mContext, phone_et);//弹出键盘
		xieyi = (TextView) findViewById(R.id.xieyi);
		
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
				// Same three phone checks as next(), in the same order, with only the first
				// failure reported; e.g. a 10-digit entry stops at the length toast and sends
				// nothing.
				String phone_value = phone_et.getText().toString().trim();
				if (TextUtils.isEmpty(phone_value)) {
					TcUtilsTools.showToast(mContext, "请输入手机号");
				} else if (phone_value.length() != 11) {
					TcUtilsTools.showToast(mContext, "手机号码为11位");
				}else if (!TcUtilsTools.isMobileNO(phone_value)) {
					TcUtilsTools.showToast(mContext, "手机号格式不正确");
				}else {
					GetVerificationCode(phone_value);
				}
			}
		});
		
		next_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				next();
			}
		});
		
		login_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the login page without finishing this one, so back returns here.
				startActivity(new Intent(mContext,LoginPageActivity.class));
			}
		});
		xieyi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TcUtilsTools.hideInputMethod(mContext, phone_et);
				startActivity(new Intent(mContext,XieyiActivity.class));
			}
		});
		
	}
	
	/**
	 * Checks run top to bottom and only the first failing one shows a toast; the request is queued
	 * only when all pass. The code must be exactly 6 characters and the password at least 6, since
	 * 6 passes the < 6 test. Values are trimmed first, so " 123456 " counts as 6.
	 */
	protected void next() {
		final String phone_value = phone_et.getText().toString().trim();
		final String yanzheng_value = yanzheng_et.getText().toString().trim();
		final String password_value = password_et.getText().toString().trim();
		if (TextUtils.isEmpty(phone_value)) {
			TcUtilsTools.showToast(mContext, "请输入手机号");
		} else if (phone_value.length() != 11) {
			TcUtilsTools.showToast(mContext, "手机号码为11位");
		} else if (!TcUtilsTools.isMobileNO(phone_value)) {
			TcUtilsTools.showToast(mContext, "手机号格式不正确");
		} else if (TextUtils.isEmpty(yanzheng_value)) {
			TcUtilsTools.showToast(mContext, "验证码为空");
		} else if (yanzheng_value.length() != 6) {
			TcUtilsTools.showToast(mContext, "请输入6位的验证码");
		} else if (TextUtils.isEmpty(password_value)) {
			TcUtilsTools.showToast(mContext, "密码为空");
		} else if (password_value.length() < 6) {
			TcUtilsTools.showToast(mContext, "请输入大于6位数的密码");
		} else {
			System.out.println("=========注册========>" + ConfigUrl.zhuce);
			 // The token query parameter is computed from the same URL it is appended to; mobile,
			 // code and password travel as POST form fields from getParams.
			 StringRequest mStringRequest = new StringRequest(Request.Method.POST, ConfigUrl.zhuce+"&token="+TcUtilsTools.getToken(ConfigUrl.zhuce), 
		        		new Response.Listener<String>() {
		                
		                @Override
		                public void onResponse(String response) {
		                	System.out.println("----注册response---->"+response);
		                	getUserInfo(response);
		                	
		                }
		            }, new Response.ErrorListener() {
		                @Override
		                public void onErrorResponse(VolleyError error) {
		                	// On a network or HTTP error only a toast appears and the form keeps
		                	// its values.
		                	Toast.makeText(mContext, "注册请求失败", Toast.LENGTH_SHORT).show();
		                	System.out.println("----注册response---->");
		                }
		            }) {
		                @Override
		                protected Map<String, String> getParams() throws AuthFailureError {
		                    Map<String, String> map = new HashMap<String, String>();
		                    map.put("mobile", phone_value);
		                    map.put("mobile_verify", yanzheng_value);
		                    map.put("password", password_value);
		                    return map;
		                }
		            };
	        // 20000 ms timeout per attempt, with Volley's default retry count and backoff
	        // multiplier.
	        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	 	    mRequestQueue.add(mStringRequest);
		}
		
	}
	/**
	 * 	获取用户信息，并且存储到本地
	 * @param response
	 */
	protected void getUserInfo(String response) {
		// "success" of "1" means registered; "2" and every other value show a toast and keep the
		// page. optString returns "" for a missing key, so a reply without "success" shows the
		// failure toast.
		try {
			JSONObject jsonObject = new JSONObject(response);
			String success = jsonObject.optString("success");
			if ("1".equals(success)) {
				// getJSONObject throws if "data" is missing or not an object; the catch below only
				// logs it, so no toast and no page change follow.
				JSONObject jsonObject2 = jsonObject.getJSONObject("data");
				 LoginUser loginUser = TcUtilsTools.getUserInfo(jsonObject2);
				AppContent.LoginUserInfo = loginUser;
				TcUtilsTools.saveUserInfoToLocal(sp, loginUser);
				
				// PerfectActivity starts before this activity finishes, so back from it does not
				// return to the filled-in form.
				startActivity(new Intent(mContext,PerfectActivity.class));
				RegistActivity.this.finish();
				
			} else if("2".equals(success)){
				TcUtilsTools.showToast(mContext, "已经注册");
			}else {
				TcUtilsTools.showToast(mContext, "注册失败");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	//获取验证码
	private void GetVerificationCode (final String mobile) {
		// The countdown starts before the request is queued, so the button stays locked even if
		// the request fails; only the last tick or getDialogData re-enables it.
		startGet();//开始倒计时
		 System.out.println("=========验证码========>" + ConfigUrl.getSmscode);
		 StringRequest mStringRequest = new StringRequest(Request.Method.POST, ConfigUrl.getSmscode, 
	        		new Response.Listener<String>() {
	                
	                @Override
	                public void onResponse(String response) {
	                	System.out.println("----验证码response---->"+response);
	                	try {
							JSONObject jsonObject = new JSONObject(response);
							String success = jsonObject.optString("success");
							
							// "1" needs no action since the countdown is already running; "2"
							// opens the dialog; any other value, including a missing key, shows
							// the daily-limit toast.
							if (!"1".equals(success)) {
								if ("2".equals(success)) {
									showUserDialog(mobile);
								}else {
									TcUtilsTools.showToast(mContext, "当日同一手机号发送短信数量超过限制");
								}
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
	                    // "register" here and "find_password" in RetrievePasswordActivity is the
	                    // only parameter that differs between the two code requests.
	                    map.put("_page", "register");
	                    return map;
	                }
	            };
	        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	 	    mRequestQueue.add(mStringRequest);
		
	}

	/**
	 * The keyboard is hidden before the dialog appears; setCancelable(false) stops the back key
	 * and outside taps from dismissing it.
	 */
	protected void showUserDialog(String mobile) {
		TcUtilsTools.hideInputMethod(mContext, phone_et);//收起键盘
		dialog = new ZhuceDialog(mContext,mobile);
		dialog.show();
		dialog.setCancelable(false);
		setDialogWidth();
	}
	
	/**
	 * Widens the dialog window to 80% of the display width, e.g. a 1080 px display gives
	 * (int)(1080 * 0.8) = 864 px; it runs after show(), once the dialog has its window.
	 */
	private void setDialogWidth() {
		windowManager = getWindowManager();
		display = windowManager.getDefaultDisplay();
		lp = dialog.getWindow().getAttributes();
		lp.width = (int) (display.getWidth() * 0.8);
		dialog.getWindow().setAttributes(lp);
	}

	private int time;
	private Timer timer;
	/**
	 * Post-decrement in getInt makes ticks report 60, 59, ... 0, one every 1000 ms after a 1 ms
	 * delay, so 61 updates over about 60 s. The tick that returns 0 also sends message 1, which
	 * re-enables the button and cancels this timer.
	 */
	private void startGet() {
		/*立即给TextView设置不可点击事件并开始倒计时*/
		time=60;
		get_yanzhengma.setEnabled(false);
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			
			@Override
			public void run() {
				int i = getInt();
				// run() executes on the Timer's background thread, so the view change is posted to
				// handlercode, which was created on the main thread with the activity.
				handlercode.post(new ButtonTextFresh(i));//这里相当于用了Handler把线程切换了一下
	            // The 0 update is posted ahead of message 1 on the same handler, so "0s" shows
	            // first and the reset text then replaces it.
	            if (i == 0) {
	                Message msg = new Message();
	                msg.what = 1;
	                handlercode.sendMessage(msg);
	            }
			}
		}, 1, 1000);
	}
	/**
	 * Carries the value of one tick so each posted update shows its own number, not the counter's
	 * later value.
	 */
	class ButtonTextFresh implements Runnable {

        int iMsg;

        public ButtonTextFresh(int i) {
            iMsg = i;
        }

        @Override
        public void run() {
            get_yanzhengma.setText("已发送"+iMsg+ "s");
        }
    }
	/**
	 * Returns the current value and then lowers it; called only from the timer thread once the
	 * countdown has started.
	 */
	private int getInt() {
		return time--;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handlercode = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //0s计时结束，恢复"获取验证码"的可点击状态，无需给Button重新设置可点击的点击事件，之前后定义的依然保留
                	get_yanzhengma.setEnabled(true);
                	get_yanzhengma.setText("获取验证码");
                	
                	// Stops the timer so the count does not go on below 0.
                	timer.cancel();
                    break;
                default:
                    break;
            }
        }
    };

	@Override
	public void onBackPressed() {
		// Hides the keyboard and finishes directly, without calling super.onBackPressed.
		TcUtilsTools.hideInputMethod(mContext, phone_et);//收起键盘
		RegistActivity.this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// timer is null if no code was ever requested; cancelling stops ticks from posting updates
		// after the activity is destroyed.
		if (timer != null) {
			timer.cancel();
		}
	}
	/**
	 * ZhuceDialog callback: empties all three fields, refocuses the phone field and ends the
	 * countdown at once. timer is non-null here because the dialog is opened only from a code
	 * reply, which always follows startGet.
	 */
	@Override
	public void getDialogData() {
		phone_et.setText("");
		phone_et.setFocusable(true);
		phone_et.setFocusableInTouchMode(true);
		phone_et.requestFocus();
		get_yanzhengma.setEnabled(true);
    	get_yanzhengma.setText("获取验证码");
    	timer.cancel();
    	
		yanzheng_et.setText("");
		password_et.setText("");
	}
}
