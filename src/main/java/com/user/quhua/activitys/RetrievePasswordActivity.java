/*
 * Resets a forgotten password by phone. The code button checks the number, starts a 60-second
 * countdown and asks the SMS endpoint for a "find_password" code. The next button validates phone,
 * code and new password before posting them to the password endpoint, and a "1" reply hides the
 * keyboard and closes the page. The countdown is a java.util.Timer ticking on a background thread,
 * with every code-button change passed through handlercode to the main thread. The timer, the time
 * counter and the handler are shared state that a "3" code reply, the final tick and onDestroy
 * each stop.
 */
package com.user.quhua.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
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
import com.user.quhua.constant.APP;
import com.user.quhua.utils.ConfigUrl;
import com.user.quhua.utils.TcUtilsTools;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：忘记密码页面
 */
public class RetrievePasswordActivity extends BaseActivity {
	private Activity mContext;
	private EditText phone_et;
	private EditText yanzheng_et;
	private EditText password_et;
	private RelativeLayout title_back;// 标题框左侧区域
	private TextView next_tv;
	private TextView get_yanzhengma;
	private RequestQueue mRequestQueue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retrieve_password_activity);
		intView();
		intListeners();
	}
	
	/**
	 * Looks up the views and the Volley queue stored on the APP application object; intListeners
	 * depends on these fields, so onCreate calls it second.
	 */
	private void intView() {
		mContext = this;
		mRequestQueue = ((APP) mContext.getApplication()).mRequestQueue;
		title_back = (RelativeLayout) findViewById(R.id.title_back);
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("找回密码");
		phone_et = (EditText) findViewById(R.id.phone_et);
		// Keyboard opens on the phone field at start; the back path and a "1" password reply hide
		// it.
		TcUtilsTools.popupInputMethod(mContext, phone_et);//弹出键盘
		yanzheng_et = (EditText) findViewById(R.id.yanzheng_et);
		password_et = (EditText) findViewById(R.id.password_et);
		get_yanzhengma = (TextView) findViewById(R.id.get_yanzhengma);
		next_tv = (TextView) findViewById(R.id.next_tv);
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
				// Phone checks match those in next(): not empty, exactly 11 characters, then
				// TcUtilsTools.isMobileNO, with only the first failure reported.
				String phone_value = phone_et.getText().toString().trim();
				if (TextUtils.isEmpty(phone_value)) {
					TcUtilsTools.showToast(mContext, phone_value);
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
	}
	
	/**
	 * Validation stops at the first failure: phone as above, code exactly 6 characters, password
	 * at least 6 after trimming, since 6 passes the < 6 test. The POST is queued only when every
	 * check passes.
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
			TcUtilsTools.showToast(mContext, "把数据传个后台");
			 System.out.println("=========找回密码========>" + ConfigUrl.getPassword);
			 // The token is derived from the getPassword URL itself and appended as a query
			 // parameter; mobile, code and new password are sent as form fields from getParams.
			 StringRequest mStringRequest = new StringRequest(Request.Method.POST, ConfigUrl.getPassword+"&token="+TcUtilsTools.getToken(ConfigUrl.getPassword), 
		        		new Response.Listener<String>() {
		                
		                @Override
		                public void onResponse(String response) {
		                	System.out.println("----找回密码response---->"+response);
		                	 try {
									JSONObject jsonObject = new JSONObject(response);
									String success = jsonObject.optString("success");
									
									// Only success "1" is acted on. Any other value leaves the page
									// open with no message; a request error shows a toast.
									if ("1".equals(success)) {
										TcUtilsTools.hideInputMethod(mContext, phone_et);
										TcUtilsTools.showToast(mContext, "找回密码成功");
										// mContext is this activity, so this closes the page after
										// the success toast.
										RetrievePasswordActivity.this.mContext.finish();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
		                }
		            }, new Response.ErrorListener() {
		                @Override
		                public void onErrorResponse(VolleyError error) {
		                	System.out.println("----找回密码response---->");
		                	// Only a toast appears; the form keeps what was typed so the user can
		                	// retry.
		                	Toast.makeText(mContext, "找回密码请求失败", Toast.LENGTH_SHORT).show();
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
	
	//获取验证码
	private void GetVerificationCode (final String mobile) {
		// The countdown starts before the request is sent, so the button stays locked even if the
		// request then fails.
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
							
							if (!"1".equals(success)) {
								// "3" undoes startGet at once by re-enabling the button, resetting
								// its text and cancelling the timer, so another number can be
								// tried. Any other non-"1" value shows the daily-limit toast while
								// the countdown runs on. timer is non-null here because startGet
								// ran first.
								if ("3".equals(success)) {
									TcUtilsTools.showToast(mContext, "该手机号未注册");
									get_yanzhengma.setEnabled(true);
							    	get_yanzhengma.setText("获取验证码");
							    	timer.cancel();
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
	                    // The request matches the registration page's code request except for this
	                    // _page value.
	                    map.put("_page", "find_password");
	                    return map;
	                }
	            };
	        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	 	    mRequestQueue.add(mStringRequest);
		
	}
	
	
	private int time;
	private Timer timer;
	/**
	 * time is reset to 60 on each start; post-decrement in getInt yields 60, 59, ... 0, one tick
	 * per 1000 ms after a 1 ms delay, so 61 updates over about 60 s.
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
				// run() is on the Timer thread, so the button update is posted to handlercode,
				// which was created on the main thread with the activity.
				handlercode.post(new ButtonTextFresh(i));//这里相当于用了Handler把线程切换了一下
	            // The 0 update is posted ahead of message 1, so the reset text overwrites "0s".
	            if (i == 0) {
	                Message msg = new Message();
	                msg.what = 1;
	                handlercode.sendMessage(msg);
	            }
			}
		}, 1, 1000);
	}
	/**
	 * Carries the value captured by one tick so each posted update shows that tick's number.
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
	 * Read and decremented only on the timer thread once the countdown has started.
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
                	// Stops the timer so ticks do not continue below 0.
                	timer.cancel();
                    break;
                default:
                    break;
            }
        }
    };
    
    @Override
   	public void onBackPressed() {
    	// Unlike the registration page, this calls super.onBackPressed first and hides the
    	// keyboard afterwards.
    	super.onBackPressed();
    	TcUtilsTools.hideInputMethod(mContext, phone_et);//收起键盘
   	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// timer stays null until the first code request; cancelling it here stops ticks from
		// posting updates after destruction.
		if (timer != null) {
			timer.cancel();
		}
	}
    
}
