/*
 * Lets the user choose between two options and save the choice to the server. onResume sets sexTag
 * and the two check marks from AppContent.LoginUserInfo.sex. Each of the four image views then
 * switches sexTag and which mark is visible. The title-bar save button posts sexTag as "0" or "1".
 * On success "1", the returned user data replaces the global login user, is written to the
 * "userInfo" preferences, and the screen closes.
 */
package com.user.quhua.activitys;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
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

public class ModifySexActivity extends BaseActivity {
	private Activity mContext;
	private RelativeLayout title_back;//返回键
	private SharedPreferences sp;
	private TextView next_tv;//下一步
	private EditText phone_et;//号码输入框
	private RequestQueue mRequestQueue;
	private TextView title_opt;//保存
	/**
	 * Set only to 0 or 1 and sent as the sex parameter. Every handler that changes it also shows
	 * the matching check mark, nan_iv for 0 and nv_iv for 1.
	 */
	private int sexTag = 0;//默认为男
	private ImageView nan_bg,nv_bg,nan_iv,nv_iv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_sex_activity);
		intView();
		intListeners();
	}

	private void intView() {
		mContext = this;
		title_back = (RelativeLayout)findViewById(R.id.title_back);
		TextView title_tv = (TextView)findViewById(R.id.title_tv);
		title_tv.setText("修改性别");
		title_opt = (TextView)findViewById(R.id.title_opt);//保存
		title_opt.setVisibility(View.VISIBLE);
		title_opt.setText("保存");
		// Same "userInfo" preferences the success handler writes the updated user into.
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		
		nan_bg = (ImageView) findViewById(R.id.nan_bg);
		nv_bg = (ImageView) findViewById(R.id.nv_bg);
		nan_iv = (ImageView) findViewById(R.id.nan_iv);
		nv_iv = (ImageView) findViewById(R.id.nv_iv);
		
		// Shared Volley queue held by the application object.
		mRequestQueue = ((APP)mContext.getApplication()).mRequestQueue;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only on creation, so an unsaved pick is replaced by the stored
		// value when the screen comes back from the background. Only the exact string "0" gives
		// tag 0; any other value, including an empty string, gives 1.
		if(AppContent.LoginUserInfo.sex.equals("0")){
			sexTag = 0;
			nan_iv.setVisibility(View.VISIBLE);
			nv_iv.setVisibility(View.GONE);
		}else{
			sexTag = 1;
			nv_iv.setVisibility(View.VISIBLE);
			nan_iv.setVisibility(View.GONE);
		}
	}
	private void intListeners() {
		title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The background and check-mark image of each option carry the same handler, so tapping
		// either one selects that option. Showing one mark always hides the other, keeping exactly
		// one visible.
		nan_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sexTag = 0;
				nan_iv.setVisibility(View.VISIBLE);
				nv_iv.setVisibility(View.GONE);
			}
		});
		nan_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sexTag = 0;
				nan_iv.setVisibility(View.VISIBLE);
				nv_iv.setVisibility(View.GONE);
			}
		});
		nv_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sexTag = 1;
				nv_iv.setVisibility(View.VISIBLE);
				nan_iv.setVisibility(View.GONE);
			}
		});
		nv_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sexTag = 1;
				nv_iv.setVisibility(View.VISIBLE);
				nan_iv.setVisibility(View.GONE);
			}
		});
		title_opt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				complete();
			}
		});
	}
	
	/**
	 * Sends whatever sexTag holds, even if it equals the stored value; nothing checks that the
	 * choice changed.
	 */
	protected void complete() {
		StringRequest mStringRequest = new StringRequest(Request.Method.POST, 
				ConfigUrl.XiugaiSex+"&token="+TcUtilsTools.getToken(ConfigUrl.XiugaiSex),
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				System.out.println("----修改性别response---->"+response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					String success = jsonObject.optString("success");
					// Other success values, malformed JSON and network errors leave the screen
					// open with only a log line.
					if("1".equals(success)){
						TcUtilsTools.showToast(mContext, "修改性别成功");
						// If data is missing, getJSONObject throws into the catch after the toast,
						// so neither the global user nor the preferences change.
						JSONObject data = jsonObject.getJSONObject("data");
						LoginUser userInfo = TcUtilsTools.getUserInfo(data);
						AppContent.LoginUserInfo = userInfo;
						TcUtilsTools.saveUserInfoToLocal(sp, userInfo);
						mContext.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("----修改性别失败---->");
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", AppContent.LoginUserInfo.userid);
				// sexTag + "" turns 0 or 1 into "0" or "1", the same strings onResume compares the
				// stored value against.
				params.put("sex", sexTag+"");
				return params;
			}
		};
		// 20 s timeout, one retry and backoff multiplier 1.0, so the retry also waits 20 s.
		mStringRequest.setRetryPolicy(new DefaultRetryPolicy(
				20000, 1, 1.0f));
		mRequestQueue.add(mStringRequest);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
