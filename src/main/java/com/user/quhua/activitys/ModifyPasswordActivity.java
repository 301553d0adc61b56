/*
 * Changes the signed-in user's password using three fields: the current password, a new one and
 * its confirmation. next validates them in a fixed order and stops at the first failing check with
 * a toast. Only when every check passes does xiugaimima post the user id with the old and new
 * passwords. A response whose success field is "1" shows a toast and closes the screen. Any other
 * outcome only writes a log line and leaves the form as it was.
 */
package com.user.quhua.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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
import com.user.quhua.constant.APP;
import com.user.quhua.utils.AppContent;
import com.user.quhua.utils.ConfigUrl;
import com.user.quhua.utils.TcUtilsTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordActivity extends BaseActivity {
	private Activity mContext;
	private RelativeLayout title_back;//返回键
	/**
	 * In layout order: current password, new password, and the confirmation of the new password.
	 */
	private EditText password0_tv,password1_tv,password2_tv;
	private TextView next_tv;//下一步
	private String phone_num;
	private RequestQueue mRequestQueue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_password_activity);
		intView();
		intListeners();
	}

	private void intView() {
		mContext = this;
		title_back = (RelativeLayout)findViewById(R.id.title_back);
		getIntent();
		
		TextView title_tv = (TextView)findViewById(R.id.title_tv);
		title_tv.setText("修改密码");
		
		// Shared Volley queue held by the application object; the password request is added to it.
		mRequestQueue = ((APP)mContext.getApplication()).mRequestQueue;
		
		password0_tv = (EditText) findViewById(R.id.password0_tv);//密码输入框0
		password1_tv = (EditText) findViewById(R.id.password1_tv);//密码输入框1
		password2_tv = (EditText) findViewById(R.id.password2_tv);//密码输入框2
		next_tv = (TextView) findViewById(R.id.next_tv);//下一步
	}
	
	private void intListeners() {
		title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		next_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 next();
			}
		});
	}
	
	protected void next() {
		// All three values are trimmed, so leading or trailing spaces are neither counted by the
		// length checks nor sent.
		String password0_tv_value = password0_tv.getText().toString().trim();
		String password1_tv_value = password1_tv.getText().toString().trim();
		String password2_tv_value = password2_tv.getText().toString().trim();
		
		// Checks run in this order and the first failure wins: current empty, current shorter than
		// 6, new empty, confirmation empty, new shorter than 6, confirmation shorter than 6, then
		// mismatch. Six characters is the smallest accepted length. For example, "abc123",
		// "123456" and "123457" pass every length check and stop at the mismatch toast.
		if(TextUtils.isEmpty(password0_tv_value)){
			TcUtilsTools.showToast(mContext, "原密码为空");
			return;
		}else if(password0_tv_value.length() < 6 ){
			TcUtilsTools.showToast(mContext, "请输入大于6位数的原密码");
			return;
		}else if(TextUtils.isEmpty(password1_tv_value)){
			TcUtilsTools.showToast(mContext, "新密码为空");
			return;
		}else if(TextUtils.isEmpty(password2_tv_value)){
			TcUtilsTools.showToast(mContext, "确认新密码为空");
			return;
		}else if(password1_tv_value.length() < 6 ){
			TcUtilsTools.showToast(mContext, "请输入大于6位数的新密码");
			return;
		}else if(password2_tv_value.length() < 6 ){
			TcUtilsTools.showToast(mContext, "请输入大于6位数的确认新密码");
			return;
		}else if(!password1_tv_value.equals(password2_tv_value)){
			TcUtilsTools.showToast(mContext, "新密码和确认新密码不相等");
			return;
		}
		xiugaimima(password0_tv_value,password1_tv_value);
	}
	
	private void xiugaimima(final String old_password,final String new_password) {
		// The token parameter is derived from the same base URL. The passwords go only in the POST
		// body built by getParams, never in the URL.
		StringRequest mStringRequest = new StringRequest(Request.Method.POST, 
				ConfigUrl.Xiugaipassword+"&token="+TcUtilsTools.getToken(ConfigUrl.Xiugaipassword),
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				System.out.println("----修改密码response---->"+response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					final String success = jsonObject.optString("success");
					// A failure code from the server is not shown to the user. The fields stay
					// filled, so the same values can be resubmitted.
					if("1".equals(success)){
						TcUtilsTools.showToast(mContext, "修改成功");
						mContext.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("----修改密码失败---->");
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", AppContent.LoginUserInfo.userid);
				params.put("old_password", old_password);
				params.put("new_password", new_password);
				return params;
			}
		};
		// 20 s timeout with no retry: a retry would send the old password after a slow server
		// had already changed it.
		mStringRequest.setRetryPolicy(new DefaultRetryPolicy(
				20000, 0, 1.0f));
		mRequestQueue.add(mStringRequest);
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
