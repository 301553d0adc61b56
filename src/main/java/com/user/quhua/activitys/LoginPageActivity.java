/*
 * Provides the sign-in screen, with a phone and password form and buttons for Weibo, QQ and
 * WeChat. A successful path puts a LoginUser into AppContent.LoginUserInfo, saves it to the
 * "userInfo" preferences and finishes the activity. The phone path posts the credentials and hands
 * the reply to getUserInfo. The Weibo and QQ paths first get an SDK token, fetch the provider
 * profile, normalise nickname and sex into a ThirdLoginUserInfo and pass it to getThirdLogin. SDK
 * results come back through onActivityResult, which has to forward them to Tencent and the
 * SsoHandler.
 */
package com.user.quhua.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.user.quhua.R;
import com.user.quhua.bean.LoginUser;
import com.user.quhua.bean.ThirdLoginUserInfo;
import com.user.quhua.constant.APP;
import com.user.quhua.utils.AppContent;
import com.user.quhua.utils.ConfigUrl;
import com.user.quhua.utils.TcUtilsTools;
import com.user.quhua.utils.ThridUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views and listeners are bound in onResume, not onCreate, so they exist only after the resume
 * check has found no logged-in user.
 */
public class LoginPageActivity extends BaseActivity {

	private SharedPreferences sp;
	/**
	 * Static reference to the live screen, set in onCreate so other code can reach it.
	 */
	public static LoginPageActivity instance;
	private Activity mContext;
	private RelativeLayout title_back;
	private TextView kuaisu_tv;// 注册
	private TextView zhaohui_tv;// 找回密码
	private EditText phone_et;// 输入手机号
	private EditText password_et;// 输入密码
	private TextView login_tv;// 登陆
	private ImageView weixin_login_iv;// 微信登录
	private ImageView qq_login_iv;
	private ImageView sina_login_iv;
	private SsoHandler mSsoHandler;
	private AuthInfo mAuthInfo;
	private RequestQueue mRequestQueue;// 请求队列
	/**
	 * QQ openid kept between the two QQ callbacks: qqLoginListener stores it and
	 * qqUserInfoListener later sends it to getThirdLogin.
	 */
	private String openid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_page_activity);
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		mContext = LoginPageActivity.this;
		instance = this;
		//新浪微博
		 mAuthInfo = new AuthInfo(mContext,"YOUR_WEIBO_APP_KEY",
	                "http://open.weibo.com/apps/YOUR_WEIBO_APP_KEY/privilege/oauth",
	                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		 // The handler is built once here; onActivityResult relies on it to deliver the Weibo
		 // authorisation result to AuthListener.
		 mSsoHandler = new SsoHandler(mContext, mAuthInfo);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closes the screen if AppContent.LoginUserInfo was set while it was in the background;
		// otherwise views and listeners are bound again on every resume.
		if(AppContent.LoginUserInfo!=null){
				LoginPageActivity.this.finish();
		}else{
			intView();
			intListeners();
		}
	}

	private void intView() {
		// Uses the single app-wide queue held by APP, so requests from this screen share it with
		// the rest of the app.
		mRequestQueue = ((APP) mContext.getApplication()).mRequestQueue;
		title_back = (RelativeLayout) findViewById(R.id.title_back);
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("登录");
		phone_et = (EditText) findViewById(R.id.phone_et);
		password_et = (EditText) findViewById(R.id.password_et);
		login_tv = (TextView) findViewById(R.id.login_tv);
		kuaisu_tv = (TextView) findViewById(R.id.kuaisu_tv);
		zhaohui_tv = (TextView) findViewById(R.id.zhaohui_tv);

		weixin_login_iv = (ImageView) findViewById(R.id.weixin_login_iv);
		sina_login_iv = (ImageView) findViewById(R.id.sina_login_iv);
		qq_login_iv = (ImageView) findViewById(R.id.qq_login_iv);

	}

	private void intListeners() {
		title_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}

		});

		login_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
				//手机登录
				final String phone_value = phone_et.getText().toString().trim();
				final String password_value = password_et.getText().toString().trim();
				// Checks run in this order and stop at the first failure; for example, a 10-digit
				// entry fails the length check before isMobileNO is called. Passwords need at
				// least 6 characters after trimming.
				if (TextUtils.isEmpty(phone_value)) {
					TcUtilsTools.showToast(mContext, phone_value);
					TcUtilsTools.showToast(mContext, "请输入手机号");
					return;
				}
				if (phone_value.length() != 11) {
					TcUtilsTools.showToast(mContext, "手机号码为11位");
					return;
				}
				if (!TcUtilsTools.isMobileNO(phone_value)) {
					TcUtilsTools.showToast(mContext, "手机号格式不正确");
					return;
				}
				if (TextUtils.isEmpty(password_value)) {
					TcUtilsTools.showToast(mContext, "密码为空");
					return;
				}
				if (password_value.length() < 6) {
					TcUtilsTools.showToast(mContext, "请输入大于6位数的密码");
					return;
				}
				
				TcUtilsTools.showToast(mContext, "正在登录");
				
				// The token query parameter is derived from the login URL itself; mobile and
				// password travel in the POST body that Volley builds from getParams.
				StringRequest mStringRequest = new StringRequest(Request.Method.POST, ConfigUrl.login+"&token="+TcUtilsTools.getToken(ConfigUrl.login),

				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println("----登录response---->" + response);
						getUserInfo(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("----登录response---->");
						Toast.makeText(mContext, "登录请求失败", Toast.LENGTH_SHORT).show();
					}
				}) {

					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();
						map.put("mobile", phone_value);
						map.put("password", password_value);
						return map;
					}
				};
				// 20 s timeout with one retry; with a multiplier of 1.0 Volley doubles the
				// timeout, so the retry waits up to 40 s.
				mStringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
				mRequestQueue.add(mStringRequest);
				
			}
		});
		weixin_login_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 微信登录
				AppContent.wxIsLogin=true;
				TcUtilsTools.showToast(mContext, "请稍等");
				if (!ThridUtils.weixinApi.isWXAppInstalled()) {
					Toast.makeText(mContext, "请安装微信", Toast.LENGTH_SHORT).show();
				} else {
					SendAuth.Req req = new SendAuth.Req();
					req.scope = "snsapi_userinfo";
					req.state = "wx_login";
					ThridUtils.weixinApi.sendReq(req);
				}

			}
		});

		sina_login_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 新浪登录
				TcUtilsTools.showToast(mContext, "请稍等");
				mSsoHandler.authorize(new AuthListener());
			}
		});

		qq_login_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// QQ登录
				TcUtilsTools.showToast(mContext, "请稍等");
				qqLogin();
			}
		});
		kuaisu_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, RegistActivity.class);
				// Request code 0 matters: onActivityResult fills the phone field only for code 0
				// with result code 1 and a non-null intent carrying "mobile".
				startActivityForResult(intent, 0);

			}
		});
		
		zhaohui_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext,RetrievePasswordActivity.class));
				
			}
		});
	}
	
	/**
	 * Fetches the Weibo profile with a GET to users/show.json using the access token and uid. It
	 * then builds a ThirdLoginUserInfo and logs in through getThirdLogin under the key weibo_id.
	 * Failed requests and unparsable replies are only logged.
	 */
	public void getUser(String token,final String uid) {
		final RequestQueue mRequestQueue = ((APP) mContext.getApplication()).mRequestQueue;
		String url = ConfigUrl.weiboApi + "2/users/show.json?access_token=" + token+"&uid="+uid;
		StringRequest mStringRequest = new StringRequest(url,

		new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				System.out.println("---新浪微博用户response----" + response);
				if (!TextUtils.isEmpty(response)) {
					try {
						JSONObject json = new JSONObject(response);
						String nickname = json.optString("name");
						// Forces the nickname into 2 to 9 characters: empty becomes "qh", "A"
						// becomes "Aqh", and an 11-character name is cut to its first 9. Lengths 2
						// to 9 pass unchanged.
						if(TextUtils.isEmpty(nickname)){
							nickname = "qh";
						}else if(nickname.length()==1){
							nickname = nickname+"qh";
						}else if(nickname.length()>9){
							nickname = nickname.substring(0, 9);
						}
						// The sex code defaults to "0"; "m" keeps "0" and any other non-empty
						// gender gives "1".
						String sina_sex = "0";
						String sex = json.optString("gender");
						if(!TextUtils.isEmpty(sex)){
							if("m".equals(sex)){
								sina_sex = "0";
							}else{
								sina_sex = "1";
							}
						}
						String usrImage = json.optString("avatar_large");
						ThirdLoginUserInfo thirdLoginUserInfo= new ThirdLoginUserInfo(nickname, sina_sex, usrImage);
						getThirdLogin("weibo_id",uid,thirdLoginUserInfo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("---新浪微博用户失败---");
			}
		});
		mRequestQueue.add(mStringRequest);
	}
	
	class AuthListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // Token and uid are read before the validity check, but the profile request goes out
            // only for a valid session.
            String token = mAccessToken.getToken();
            String uid = mAccessToken.getUid();
            System.out.println("-------uid---->"+uid);
            if (mAccessToken.isSessionValid()) {
            	getUser(token,uid);
            }
        }

        @Override
        public void onWeiboException(WeiboException arg0) {
        }

        @Override
        public void onCancel() {
            Toast.makeText(getApplicationContext(), 
                    "授权取消", 
                    Toast.LENGTH_LONG).show();
        }
    }
	
	/**
	 * Receives the result of qqLogin, either directly or through Tencent.onActivityResultData in
	 * onActivityResult.
	 */
	IUiListener qqLoginListener = new IUiListener() {
		@Override
		public void onError(UiError arg0) {

		}

		@Override
		public void onComplete(Object value) {
			if(value != null){
				Toast.makeText(mContext, "登录成功", Toast.LENGTH_SHORT)
						.show();
				try {	
					// The value is cast to JSONObject. A missing openid, access_token or
					// expires_in, or a value of another type, throws into the empty catch, so the
					// flow stops without a message.
					JSONObject obj = (JSONObject) value;
					openid = obj.getString("openid");
					String accessToken = obj.getString("access_token");
					String expires = obj.getString("expires_in");
					// Token and openid must be set on the shared Tencent instance before UserInfo
					// is built from its QQToken.
					ThridUtils.mTencent.setAccessToken(accessToken, expires);
					ThridUtils.mTencent.setOpenId(openid);
					UserInfo info = new UserInfo(mContext,ThridUtils.mTencent.getQQToken());
					info.getUserInfo(qqUserInfoListener);
				} catch (Exception e) {
				}
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "登录取消", Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Second QQ step: builds a ThirdLoginUserInfo from the profile using the same nickname rules
	 * as Weibo, then calls getThirdLogin with the key qq_id and the stored openid.
	 */
	IUiListener qqUserInfoListener = new IUiListener() {
		@Override
		public void onError(UiError arg0) {
		}

		@Override
		public void onComplete(Object value) {
			if(value!= null){
				try {
					JSONObject userInfoJson = (JSONObject) value;
					System.out.println("---qq用户信息------>"+userInfoJson);
					if(!TextUtils.isEmpty(userInfoJson.toString())){
						String nickname = userInfoJson.optString("nickname");
						if(TextUtils.isEmpty(nickname)){
							nickname = "qh";
						}else if(nickname.length()==1){
							nickname = nickname+"qh";
						}else if(nickname.length()>9){
							nickname = nickname.substring(0, 9);
						}
						String sex_vale = userInfoJson.optString("gender");
						String sex ="";
						// Only "男" maps to "0"; anything else, including a missing gender, maps to
						// "1". On the Weibo path a missing gender stays "0".
						if("男".equals(sex_vale)){
							sex = "0";
						}else{
							sex = "1";
						}
						String usrImage = userInfoJson.optString("figureurl_2");
						ThirdLoginUserInfo thirdLoginUserInfo= new ThirdLoginUserInfo(nickname, sex, usrImage);
						getThirdLogin("qq_id",openid,thirdLoginUserInfo);
					}
				} catch (Exception e) {
				}
			}

		}
		@Override
		public void onCancel() {

		}
	};

	protected void qqLogin() {
		 ThridUtils.mTencent.login(this,"all", qqLoginListener);
	}
	
	/**
	 * Posts the provider id under tag (weibo_id or qq_id) plus the nickname to
	 * ConfigUrl.ThirdLogin. Sex and avatar are not sent, but they are forwarded to
	 * PerfectThirdActivity when that screen is opened.
	 */
	protected void getThirdLogin(final String tag,final String openid,final ThirdLoginUserInfo thirdLoginUserInfo) {

		StringRequest mStringRequest = new StringRequest(Request.Method.POST, ConfigUrl.ThirdLogin+"&token="+TcUtilsTools.getToken(ConfigUrl.ThirdLogin),

		new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				System.out.println("----第三方登录response---->" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					String success= jsonObject.optString("success");
					// success is read with optString, so both "1" and a numeric 1 count. Any other
					// value leaves the screen open without a message.
					if("1".equals(success)){
						JSONObject json = jsonObject.getJSONObject("data");
						LoginUser loginUser =TcUtilsTools.getUserInfo(json);
						AppContent.LoginUserInfo = loginUser;
						//保存到本地
						TcUtilsTools.saveUserInfoToLocal(sp,loginUser);
						// A data object with exactly one key sends the user to
						// PerfectThirdActivity with the fetched profile; a larger object just
						// closes this screen. The user is already stored before either branch
						// runs.
						if(json.length()==1){
							Intent intent = new Intent(mContext, PerfectThirdActivity.class);
							intent.putExtra("thirdLoginUserInfo", thirdLoginUserInfo);
							 startActivity(intent); 
							 mContext.finish();
						}else{
							mContext.finish();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("----第三方登录response---->");

			}
		}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put(tag, openid);
				map.put("nickname", thirdLoginUserInfo.getNick());
				return map;
			}
		};
		mStringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		mRequestQueue.add(mStringRequest);
	}
	
	/**
	 * Handles the phone-login reply. On success "1" it hides the keyboard, stores the parsed
	 * LoginUser globally and in preferences, then finishes. Any other success value shows the
	 * wrong-account toast, and unparsable JSON is only logged.
	 */
	protected void getUserInfo(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			String success= jsonObject.optString("success");
			if ("1".equals(success)) {
				TcUtilsTools.hideInputMethod(mContext,phone_et);// 关闭输入法
				JSONObject json = jsonObject.getJSONObject("data");
				LoginUser loginUser =TcUtilsTools.getUserInfo(json);
				AppContent.LoginUserInfo = loginUser;
				// 保存到本地
				TcUtilsTools.saveUserInfoToLocal(sp, loginUser);
				mContext.finish();
			}else{
				TcUtilsTools.showToast(mContext, "帐号或者密码错误");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 && resultCode == 1 && data != null) {
			String mobile = data.getStringExtra("mobile");
			phone_et.setText(mobile);
			phone_et.setFocusable(true);
			phone_et.setFocusableInTouchMode(true);
			phone_et.requestFocus();
			phone_et.setSelection(phone_et.getText().length());
		}
		// QQ 登录回调的请求码
		if (requestCode == 11101 ||  requestCode == 10102){
			// Routes the result to qqLoginListener, which carries on the QQ flow from onComplete.
			Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
		}
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for any request code once data is non-null, including the register and QQ results
		// already handled above.
		if (mSsoHandler != null && data!=null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
