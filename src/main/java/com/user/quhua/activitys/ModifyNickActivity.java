/*
 * Lets the signed-in user edit their nickname. The field is prefilled from
 * AppContent.LoginUserInfo, and the title-bar save button checks the trimmed text before complete
 * posts it with the user id. If the server answers success "1", the returned data replaces the
 * global login user, is stored through TcUtilsTools in the "userInfo" preferences, and the screen
 * closes. A "-1" answer shows a name-taken toast instead. Leaving by back or after a save also
 * hides the soft keyboard.
 */
package com.user.quhua.activitys;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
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
import com.google.gson.Gson;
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

public class ModifyNickActivity extends BaseActivity {
	private Activity mContext;
	private RelativeLayout title_back;//返回键
	/**
	 * Opened in intView under the name "userInfo". The success handler passes it to
	 * TcUtilsTools.saveUserInfoToLocal, so it must be set before any response can arrive.
	 */
	private SharedPreferences sp;
	private TextView next_tv;//下一步
	private EditText nick_et;//昵称
	private RequestQueue mRequestQueue;
	private TextView title_opt;//保存
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_nick_activity);
		intView();
		intListeners();
	}

	private void intView() {
		mContext = this;
		title_back = (RelativeLayout)findViewById(R.id.title_back);
		TextView title_tv = (TextView)findViewById(R.id.title_tv);
		title_tv.setText("修改昵称");
		title_opt = (TextView)findViewById(R.id.title_opt);//保存
		title_opt.setVisibility(View.VISIBLE);
		title_opt.setText("保存");
		
		// Shared Volley queue held by the application object; every request in this screen goes
		// through it.
		mRequestQueue = ((APP)mContext.getApplication()).mRequestQueue;
		
		nick_et = (EditText) findViewById(R.id.nick_et);//昵称输入框
		nick_et.setText(AppContent.LoginUserInfo.nickname);
		Editable editable = nick_et.getText();
		// Puts the cursor after the prefilled nickname, so typing extends it instead of inserting
		// at the start. For a five-character name the cursor lands at index 5.
		nick_et.setSelection(editable.length());
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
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
				// The text is trimmed before checking, so only lengths 2 through 9 reach complete.
				// For example, "  a " trims to "a" and is rejected, and a ten-character name is
				// rejected too; nothing is sent for either.
				String nick_vale = nick_et.getText().toString().trim();
				if(TextUtils.isEmpty(nick_vale)){
					TcUtilsTools.showToast(mContext, "您输入的内容为空");
					return;
				}else if(nick_vale.length() == 1){
					TcUtilsTools.showToast(mContext, "昵称的长度要\n大于等于一个字");
					return;
				}else if(nick_vale.length() > 9){
					TcUtilsTools.showToast(mContext, "昵称的长度要\n小于十个字");
					return;
				}
				System.out.println("---------nick_vale------>"+nick_vale);
				complete(nick_vale);
			}
		});
	}
	
	protected void complete(final String nick_vale) {
		// The token query parameter is computed from the same base URL that is requested. The user
		// id and new nickname travel in the POST body built by getParams, not in the URL.
		StringRequest mStringRequest = new StringRequest(Request.Method.POST, 
				ConfigUrl.XiugaiNick+"&token="+TcUtilsTools.getToken(ConfigUrl.XiugaiNick),
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				System.out.println("----修改昵称response---->"+response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					String success = jsonObject.optString("success");
					// Any other success value, an unparseable body or a network error leaves the
					// screen open with only a log line.
					if("1".equals(success)){
						TcUtilsTools.showToast(mContext, "修改昵称成功");
						// getJSONObject throws if data is missing, which lands in the catch after
						// the success toast has already shown. In that case the global user is not
						// replaced and the screen stays open.
						JSONObject data = jsonObject.getJSONObject("data");
						LoginUser userInfo = TcUtilsTools.getUserInfo(data);
						AppContent.LoginUserInfo = userInfo;
						TcUtilsTools.saveUserInfoToLocal(sp, userInfo);
						TcUtilsTools.hideInputMethod(mContext,nick_et);
						mContext.finish();
					}else if("-1".equals(success)){
						TcUtilsTools.showToast(mContext, "该昵称已经有人使用了");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("----修改昵称失败---->");
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", AppContent.LoginUserInfo.userid);
				params.put("nickname", nick_vale);
				return params;
			}
		};
		// 20 s timeout, one retry and backoff multiplier 1.0, so the retry also waits 20 s.
		mStringRequest.setRetryPolicy(new DefaultRetryPolicy(
				20000, 1, 1.0f));
		mRequestQueue.add(mStringRequest);
	}

	private void saveUserInfoToLocal(LoginUser userInfo){
		Gson mGson = new Gson();
		String jsonStr = mGson.toJson(userInfo);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("userInfo9", jsonStr);
		ed.commit();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// nick_et still exists while the activity finishes, so the keyboard is dismissed along
		// with the screen.
		TcUtilsTools.hideInputMethod(mContext,nick_et);
	}
}
