/*
 * Feedback form that posts the user's text and email address. Tapping the title-bar "提交" action
 * checks the content, then that the email is present and well formed. feedBack then sends both
 * with the current user's id. Only a success code of "1" gives a visible result: a toast, then the
 * screen closes.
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
import com.android.volley.Request.Method;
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

public class YijianActivity extends BaseActivity {

	private Activity mContext;
	private RequestQueue mRequestQueue;

	// 标题栏
	private RelativeLayout title_back;
	private TextView title_opt;

	// 内容框，邮箱
	private EditText neirong_et, mail_et;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yijian_activity);
		intView();
		intListeners();
	}

	private void intView() {
		mContext = this;
		// Uses the request queue held by the APP instance, shared with other screens.
		mRequestQueue = ((APP) mContext.getApplication()).mRequestQueue;
		title_back = (RelativeLayout) findViewById(R.id.title_back);
		((TextView) findViewById(R.id.title_tv)).setText("意见反馈");
		title_opt = (TextView) findViewById(R.id.title_opt);
		title_opt.setVisibility(View.VISIBLE);
		title_opt.setText("提交");
		
		neirong_et = (EditText) findViewById(R.id.neirong_et);
		mail_et = (EditText) findViewById(R.id.mail_et);
		
		// 弹出输入键盘
		TcUtilsTools.popupInputMethod(mContext, neirong_et);

		
	}

	private void intListeners() {

		title_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		
		title_opt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in order: content non-empty, email non-empty, then checkEmail. The
				// first failure shows a toast and nothing is sent.
				String neirong_et_vale = neirong_et.getText().toString().trim();
				String  mail_et_vale = mail_et.getText().toString().trim();
				// 内容为空
				if(TextUtils.isEmpty(neirong_et_vale)){
					TcUtilsTools.showToast(mContext, "反馈内容为空");
				}else{
					// 邮箱为空
					if(TextUtils.isEmpty(mail_et_vale)){
						TcUtilsTools.showToast(mContext, "邮箱地址为空");
					}else{
						if (!TcUtilsTools.checkEmail(mail_et_vale)){
							TcUtilsTools.showToast(mContext, "邮箱格式非法");
						}else{
							// 反馈意见
							feedBack(mail_et_vale, neirong_et_vale);
						}
					}
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The superclass call finishes the activity first, then the keyboard is hidden from the
		// content field.
		super.onBackPressed();
		TcUtilsTools.hideInputMethod(mContext, neirong_et);
	}
	
	
	
	/**
	 * 意见反馈
	 * 
	 */
	public void feedBack(final String email, final String content) {

		// The token is computed from the same feedback URL and added as a query parameter.
		StringRequest mStringRequest = new StringRequest(Method.POST, ConfigUrl.FeedBackUrl + "&token="
				+ TcUtilsTools.getToken(ConfigUrl.FeedBackUrl), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				System.out.println("----意见反馈response---->" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					String success = jsonObject.optString("success");
					// Any other success value, and a malformed body, leave the screen open with no
					// message.
					if ("1".equals(success)) {
						TcUtilsTools.showToast(mContext, "提交成功");
						TcUtilsTools.hideInputMethod(mContext, neirong_et);
						mContext.finish();
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			// Network errors are ignored here, so the user sees no message and can tap submit
			// again.
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// userid is read from AppContent.LoginUserInfo when Volley builds the body, so a
				// login user must already be set.
				map.put("userid", AppContent.LoginUserInfo.userid);
				map.put("email", email);
				map.put("content", content);
				return map;
			}
		};
		// 20000 ms timeout, one retry at the same timeout.
		mStringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		mRequestQueue.add(mStringRequest);
	}

}
