/*
 * Shows the account-security screen, where the logged-in user binds or unbinds WeChat, Weibo and
 * QQ logins and reaches phone binding and password change. Tapping a social row does one of three
 * things: it opens the unbind dialog, refuses with a toast when that login is the only one left,
 * or starts that platform's authorization. Weibo and QQ results come back through listeners that
 * post the platform id to the server in bangDingThird. Confirmed unbinds arrive through
 * getJiebangData and go to JiebangThird. Both requests replace the shared
 * AppContent.LoginUserInfo, save it to the "userInfo" preferences and redraw the labels through
 * setInitData, which onResume also runs.
 */
package com.user.quhua.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.user.quhua.R;
import com.user.quhua.bean.LoginUser;
import com.user.quhua.constant.APP;
import com.user.quhua.dialog.JiebangDialog;
import com.user.quhua.utils.AppContent;
import com.user.quhua.utils.ConfigUrl;
import com.user.quhua.utils.TcUtilsTools;
import com.user.quhua.utils.ThridUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**账户安全
 */
public class ZhanghuAnquaActivity extends BaseActivity implements JiebangDialog.JiebangOnClickListener{
	
	/**
	 * Set in intView to the most recently created instance of this screen.
	 */
	public static ZhanghuAnquaActivity instance;

	private Activity mContext;
	/**
	 * The "userInfo" preferences that bind and unbind results are saved into.
	 */
	private SharedPreferences sp;
	/**
	 * Volley queue taken from the application object and used by both the bind and the unbind
	 * requests.
	 */
	private RequestQueue mRequestQueue;
	private RelativeLayout title_back,weixin_rl,weibo_rl,
	qq_rl,xiugai_mima_rl;
	 private LinearLayout shouji_rl;
	private TextView bangding1,bangding2,bangding3,bangding4;
	private View view1;
	private ImageView image1;
	/**
	 * Weibo SSO handler built from mAuthInfo in intView; onActivityResult passes authorization
	 * results back to it.
	 */
	private  SsoHandler mSsoHandler;
	private AuthInfo mAuthInfo;
	private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
	private static final String REDIRECT_URL = "http://open.weibo.com/apps/YOUR_WEIBO_APP_KEY/privilege/oauth";
	/**
	 * Permission scopes requested with Weibo authorization, joined into one comma-separated
	 * string.
	 */
	private static final String SCOPE = 
			"email,direct_messages_read,direct_messages_write,"
					+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
					+ "follow_app_official_microblog,"
					+ "invitation_write";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhanghua_anquan_activity);
		intView();
		intListeners();
	}
	
	/**
	 * Must run before intListeners, because the listeners are set on the views found here.
	 */
	private void intView(){
		mContext = this;
		instance =this;
		mRequestQueue = ((APP)mContext.getApplication()).mRequestQueue;
		title_back = (RelativeLayout) findViewById(R.id.title_back);
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("账户安全");
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		weixin_rl =(RelativeLayout) findViewById(R.id.weixin_rl);
		weibo_rl =(RelativeLayout) findViewById(R.id.weibo_rl);
		qq_rl =(RelativeLayout) findViewById(R.id.qq_rl);
		shouji_rl =(LinearLayout) findViewById(R.id.shouji_rl);
		xiugai_mima_rl =(RelativeLayout) findViewById(R.id.xiugai_mima_rl);
		
		bangding1 =(TextView) findViewById(R.id.bangding1);
		bangding2 =(TextView) findViewById(R.id.bangding2);
		bangding3 =(TextView) findViewById(R.id.bangding3);
		bangding4 =(TextView) findViewById(R.id.bangding4);
		image1 =(ImageView) findViewById(R.id.image1);
		view1 =(View) findViewById(R.id.view1);
		// The Weibo app key, redirect URL and scopes are combined here, and the handler is given
		// this activity to run the authorization flow from.
		mAuthInfo = new AuthInfo(mContext, 
				WEIBO_APP_KEY, 
				REDIRECT_URL, 
				SCOPE);
		mSsoHandler = new SsoHandler(mContext, mAuthInfo);
	}
	
	/**
	 * Runs setInitData on every return to the foreground, so the labels follow any change to
	 * AppContent.LoginUserInfo made while another screen was in front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setInitData();
	}
	
	private void intListeners(){
		//点击左边的title,返回上一个activity
		title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		//绑定微信
		weixin_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bangdingWeixin();
			}
		});
		
		//绑定微博
		weibo_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bangdingWeibo();
			}
		});
		
		//绑定qq
		qq_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bangdingQQ();
			}
		});
		
		//绑定手机号
		shouji_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens phone binding only when no mobile is stored; with a mobile bound, the tap
				// does nothing.
				if(TextUtils.isEmpty(AppContent.LoginUserInfo.mobile)){
					Intent intent = new Intent(mContext, ThirdBangdingShoujiActivity.class);
					mContext.startActivity(intent);
				}
			}
		});
		
		
		//修改密码
		xiugai_mima_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Password change requires a bound mobile; without one, the user is sent to phone
				// binding first.
				if(TextUtils.isEmpty(AppContent.LoginUserInfo.mobile)){
					TcUtilsTools.showToast(mContext, "请先绑定手机号");
					Intent intent = new Intent(mContext, ThirdBangdingShoujiActivity.class);
					mContext.startActivity(intent);
				}else{
					mContext.startActivity(new Intent(mContext, ModifyPasswordActivity.class));	
				}
				
			}
		});
		
	}
	
	
	//弹出解绑的dialog
	protected void jiebangDialog(int tag){
		// The tag tells which login the dialog is about: 1 is WeChat, 2 is QQ and 3 is Weibo,
		// matching the branches in getJiebangData.
		JiebangDialog jiebangDialog = new JiebangDialog(mContext,tag);
		jiebangDialog.show();
		   WindowManager windowManager = getWindowManager();
	        Display display = windowManager.getDefaultDisplay();
	        WindowManager.LayoutParams lp = jiebangDialog.getWindow().getAttributes();
	        // Width is 80% of the display width. For example, a 1080-pixel-wide display gives
	        // (int)(1080*0.8) = 864. It is applied to the dialog's window after show().
	        lp.width = (int) (display.getWidth() * 0.8); //设置宽度
	        jiebangDialog.getWindow().setAttributes(lp);
	}
	
	//绑定微信
	protected void bangdingWeixin() {
		// There are three cases. If WeChat is bound and another login is present, the unbind
		// dialog opens. If WeChat is the only login, the request is refused. Otherwise WeChat is
		// not bound and authorization starts. For example, weixin_id set with weibo_id, qq_id and
		// mobile all empty gives the "cannot unbind" toast, which keeps at least one login bound.
		if(!TextUtils.isEmpty(AppContent.LoginUserInfo.weixin_id)
				 &&(!TextUtils.isEmpty(AppContent.LoginUserInfo.weibo_id)
						 ||!TextUtils.isEmpty(AppContent.LoginUserInfo.qq_id)
						 ||!TextUtils.isEmpty(AppContent.LoginUserInfo.mobile))){
			jiebangDialog(1);
		}else if(!TextUtils.isEmpty(AppContent.LoginUserInfo.weixin_id)
				 &&TextUtils.isEmpty(AppContent.LoginUserInfo.weibo_id)
				 &&TextUtils.isEmpty(AppContent.LoginUserInfo.qq_id)
				 &&TextUtils.isEmpty(AppContent.LoginUserInfo.mobile)){
			TcUtilsTools.showToast(mContext, "不能解绑");
		}else{
			AppContent.wxIsLogin = false;
			TcUtilsTools.showToast(mContext, "正在绑定微信");
			 // The binding toast is shown before the install check, so without WeChat installed
			 // both toasts appear and no request is sent.
			 if (!ThridUtils.weixinApi.isWXAppInstalled()) {
				 Toast.makeText(mContext, "请安装微信", Toast.LENGTH_SHORT).show();
				 return; 
			 }
			 SendAuth.Req req = new SendAuth.Req(); 
			 // Asks WeChat for the user-info scope with state "wx_login"; this class does not
			 // handle the reply.
			 req.scope = "snsapi_userinfo"; 
			 req.state = "wx_login"; 
			 ThridUtils.weixinApi.sendReq(req);
		}
	}
	
	//绑定微博
	protected void bangdingWeibo() {
		// Same three-way rule as bangdingWeixin, with Weibo as the login being checked and tag 3
		// for the dialog.
		if(!TextUtils.isEmpty(AppContent.LoginUserInfo.weibo_id)
				 &&(!TextUtils.isEmpty(AppContent.LoginUserInfo.weixin_id)
						 ||!TextUtils.isEmpty(AppContent.LoginUserInfo.qq_id)
						 ||!TextUtils.isEmpty(AppContent.LoginUserInfo.mobile))){
			jiebangDialog(3);
		}else if(!TextUtils.isEmpty(AppContent.LoginUserInfo.weibo_id)
				 &&TextUtils.isEmpty(AppContent.LoginUserInfo.weixin_id)
				 &&TextUtils.isEmpty(AppContent.LoginUserInfo.qq_id)
				 &&TextUtils.isEmpty(AppContent.LoginUserInfo.mobile)){
			TcUtilsTools.showToast(mContext, "不能解绑");
		}else{
			TcUtilsTools.showToast(mContext, "正在绑定新浪微博");
			// Starts Weibo SSO; the result reaches AuthListener by way of onActivityResult.
			mSsoHandler.authorize(new AuthListener());
		}
	}
	
	/**
	 * Receives the Weibo authorization result and binds the returned uid.
	 */
	class AuthListener implements WeiboAuthListener {
		
		  @Override
		public void onComplete(Bundle values) {
			   // 从 Bundle 中解析 Token
			  Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			  // The uid is read and printed before the validity check; an invalid session binds
			  // nothing and shows no message.
			  String uid =mAccessToken.getUid();
			  System.out.println("-------uid---->"+uid);
			   if (mAccessToken.isSessionValid()) {
				    //绑定微博
				   bangDingThird("weibo_id",uid);
		       }
				
		  }
			
			
		@Override
		public void onCancel() {
			 Toast.makeText(getApplicationContext(), "授权取消", Toast.LENGTH_LONG).show();
		}
		@Override
		public void onWeiboException(WeiboException e) {
		}
		  
	 }
	//绑定QQ
	protected void bangdingQQ() {
		// Same three-way rule as bangdingWeixin, with QQ as the login being checked and tag 2 for
		// the dialog.
		if(!TextUtils.isEmpty(AppContent.LoginUserInfo.qq_id)
				 &&(!TextUtils.isEmpty(AppContent.LoginUserInfo.weixin_id)
						 ||!TextUtils.isEmpty(AppContent.LoginUserInfo.weibo_id)
						 ||!TextUtils.isEmpty(AppContent.LoginUserInfo.mobile))){
			jiebangDialog(2);
		}else if(!TextUtils.isEmpty(AppContent.LoginUserInfo.qq_id)
				 &&TextUtils.isEmpty(AppContent.LoginUserInfo.weixin_id)
				 &&TextUtils.isEmpty(AppContent.LoginUserInfo.weibo_id)
				 &&TextUtils.isEmpty(AppContent.LoginUserInfo.mobile)){
			TcUtilsTools.showToast(mContext, "不能解绑");
		}else{
			TcUtilsTools.showToast(mContext, "正在绑定QQ");
			// QQ login reports to qqLoginListener, which is reached through onActivityResult.
			ThridUtils.mTencent.login(this, "all", qqLoginListener);
		}
	}
	
	/**
	 * qq登录监听器
	 */
	IUiListener qqLoginListener = new IUiListener() {
	    @Override
	    public void onError(UiError arg0) {
	    
	    }
	    @Override
		public void onComplete(Object value) {
		   if(value != null){               
			   try { 
				   	// The result is expected to be a JSONObject with an "openid" key; a wrong type
				   	// or a missing key lands in the catch, and nothing is bound.
				   	JSONObject jsonObject = (JSONObject) value;
				   	String openid =jsonObject.getString("openid");
				   	bangDingThird("qq_id", openid);
		         }catch (Exception e) {
		         }
		   }
				
		}
		@Override
		public void onCancel() {
			
		}
	
	};
	
	
	//绑定第三方
	protected void bangDingThird(final String Tagid, final String openid) {
		// POSTs to the bind endpoint with a token derived from that endpoint. The form fields are
		// userid plus Tagid=openid, for example weibo_id=<uid> from AuthListener or qq_id=<openid>
		// from the QQ listener.
		String url = ConfigUrl.mobileBiangdingThirid+"&token="+TcUtilsTools.getToken(ConfigUrl.mobileBiangdingThirid);
		StringRequest mStringRequest = new StringRequest(Request.Method.POST, url, 
				new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
				System.out.println("----绑定第三方response---->"+response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					String success =jsonObject.optString("success");
					// Only a success value of "1" counts. The returned data object becomes the new
					// LoginUserInfo, is saved to sp and redrawn, so the labels show the server's
					// record.
					if("1".equals(success)){
						//绑定成功
						TcUtilsTools.showToast(mContext, "绑定成功");
						JSONObject dataObject =jsonObject.getJSONObject("data");
						LoginUser	 loginUser = TcUtilsTools.getUserInfo(dataObject);
						AppContent.LoginUserInfo = loginUser;
						//保存到本地
						TcUtilsTools.saveUserInfoToLocal(sp, loginUser);
						setInitData();
					}else{
						TcUtilsTools.showToast(mContext, "绑定失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure is only logged; the user sees nothing beyond the earlier
				// "binding" toast.
				System.out.println("----绑定第三方失败---->");
			}
		}){
			@Override
			protected Map<String, String> getParams()throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// Read when Volley builds the request body, so it uses the user held at send time.
				map.put("userid", AppContent.LoginUserInfo.userid);
				map.put(Tagid, openid);
               
				return map;
			}
			
			
		};
		// 20-second initial timeout, at most one retry, backoff multiplier 1.0.
		mStringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,1,1.0f));
		mRequestQueue.add(mStringRequest);
	}
	
	

	//解绑第三方
    protected void JiebangThird(final String Tagid, final String openid) {
    	// Mirrors bangDingThird against the unbind endpoint; openid is the id currently stored for
    	// that login.
    	String url = ConfigUrl.jiebangThirid+"&token="+TcUtilsTools.getToken(ConfigUrl.jiebangThirid);
    	StringRequest mStringRequest = new StringRequest(Request.Method.POST, url, 
    			new Response.Listener<String>(){
    		@Override
    		public void onResponse(String response) {
    			System.out.println("---解绑第三方response---->"+response);
    			try {
    				JSONObject jsonObject = new JSONObject(response);
    				String success =jsonObject.optString("success");
    				// Same success handling as binding: the returned user replaces the shared one,
    				// is saved to sp and redrawn.
    				if("1".equals(success)){
    					//解绑成功
    					TcUtilsTools.showToast(mContext, "解绑成功");
    					JSONObject dataObject =jsonObject.getJSONObject("data");
    					LoginUser	 loginUser = TcUtilsTools.getUserInfo(dataObject);
    					AppContent.LoginUserInfo = loginUser;
    					//保存到本地
    					TcUtilsTools.saveUserInfoToLocal(sp, loginUser);
    					setInitData();
    				}else{
    					TcUtilsTools.showToast(mContext, "解绑失败");
    				}
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    		}
    	}, new Response.ErrorListener(){
    		@Override
    		public void onErrorResponse(VolleyError error) {
    			System.out.println("----解绑第三方失败---->");
    			
    		}
    	}){
    		@Override
    		protected Map<String, String> getParams()throws AuthFailureError {
    			Map<String, String> map = new HashMap<String, String>();
    			map.put("userid", AppContent.LoginUserInfo.userid);
    			map.put(Tagid, openid);
              
    			return map;
    		}
    		
    		
    	};
    	mStringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,1,1.0f));
		mRequestQueue.add(mStringRequest);
	}
	
	/**
	 * Redraws the four status labels from AppContent.LoginUserInfo, so that object must be
	 * non-null. The social rows show "未绑定" (not bound) or "解绑" (unbind).
	 */
	private void setInitData(){
		if(TextUtils.isEmpty(AppContent.LoginUserInfo.weixin_id)){
			bangding1.setText("未绑定");
		}else{
			bangding1.setText("解绑");
		}
		
		if(TextUtils.isEmpty(AppContent.LoginUserInfo.weibo_id)){
			bangding2.setText("未绑定");
		}else{
			bangding2.setText("解绑");
		}
		
		if(TextUtils.isEmpty(AppContent.LoginUserInfo.qq_id)){
			bangding3.setText("未绑定");
		}else{
			bangding3.setText("解绑");
		}
		
		// With a mobile, the number itself is shown, image1 is hidden and view1 is shown; without
		// one, the reverse.
		if(!TextUtils.isEmpty(AppContent.LoginUserInfo.mobile)){
			bangding4.setText(AppContent.LoginUserInfo.mobile);
			image1.setVisibility(View.GONE);
			view1.setVisibility(View.VISIBLE);
		}else{
			bangding4.setText("未绑定");
			image1.setVisibility(View.VISIBLE);
			view1.setVisibility(View.GONE);
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// QQ 登录回调
		if (requestCode == 11101 ||
			requestCode == 10102) {
			// Passes the two QQ request codes to Tencent, which delivers the result to
			// qqLoginListener.
			Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
		}
		// SSO 授权回调
        if (mSsoHandler != null &&data!=null) {
            // Every result with non-null data is also offered to the Weibo handler, including QQ
            // results already handled above.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Refreshes only the WeChat label, using the same rule as setInitData; it is public and
	 * reachable through the static instance.
	 */
	public void updataWx(){
		if(TextUtils.isEmpty(AppContent.LoginUserInfo.weixin_id)){
			bangding1.setText("未绑定");
		}else{
			bangding1.setText("解绑");
		}
	}

	/**
	 * Handles the dialog choice, and nothing happens unless isJiebang is true. Tag 1 unbinds
	 * WeChat and tag 2 unbinds QQ. Any other value, such as the 3 from bangdingWeibo, unbinds
	 * Weibo.
	 */
	@Override
	public void getJiebangData(boolean isJiebang,int tag) {
		if(isJiebang){
			if(tag==1){
				JiebangThird("weixin_id",AppContent.LoginUserInfo.weixin_id);
			}else if(tag==2){
				JiebangThird("qq_id",AppContent.LoginUserInfo.qq_id);
			}else{
				JiebangThird("weibo_id",AppContent.LoginUserInfo.weibo_id);
			}
			
		}
	}
	

}
