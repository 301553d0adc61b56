/*
 * Shows a splash screen for two seconds while an ad image is requested at the same time. When the
 * timer ends, goNext opens the guide on first launch and the main page otherwise, then finishes. A
 * flag in the "isFistLoginTag" preferences tracks first launch: it is read in onCreate and cleared
 * in goNext. The back button does nothing, so the timer always decides when the screen leaves.
 */
package com.user.quhua.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.user.quhua.R;
import com.user.quhua.constant.APP;
import com.user.quhua.utils.ConfigUrl;
import com.user.quhua.utils.ImageLoaderUtil;
import com.user.quhua.utils.TcUtilsTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪屏页
 */
public class SplashActiviy extends BaseActivity {
	private Activity mContext;
	private RequestQueue mRequestQueue;
	private boolean isFirstLogin;// 是否第一次登录
	private SharedPreferences sp;
	private ImageView ad_imageview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		mContext = this;
		ad_imageview = (ImageView)findViewById(R.id.ad_imageview);
		mRequestQueue = ((APP)mContext.getApplication()).mRequestQueue;
		
		sp = getSharedPreferences("isFistLoginTag",
				Context.MODE_PRIVATE);
		// The default is true, so a fresh install with no stored key counts as first launch.
		isFirstLogin = sp.getBoolean("isFistLogin", true);
		getAdData();
		// Navigation does not wait for the ad request. The two run independently, and the ad shows
		// only if its answer arrives in time.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				goNext();
			}
		}, 2000);// 2S延迟
	}

	private void goNext() {
		if (isFirstLogin) {
			// The flag is written false before the guide opens, so the guide appears on one launch
			// only.
			SharedPreferences.Editor ed = sp.edit();
			ed.putBoolean("isFistLogin", false);
			ed.commit();
			startActivity(new Intent(this, GuideActiviy.class));
		} else {
			startActivity(new Intent(this, PageActivity.class));
		}
		// Finishing removes the splash from the back stack, so pressing back on the next screen
		// does not return here.
		finish();
	}
	
	/**
	 * 屏蔽返回按钮
	 */
	@Override
	public void onBackPressed() {
	}
	/**
	 * 获取广告图
	 */
	private void getAdData(){
		// The token is computed from the same base URL it is appended to.
		String adUrl = ConfigUrl.GuangGao+"&token="+TcUtilsTools.getToken(ConfigUrl.GuangGao);
		StringRequest mStringRequest = new StringRequest(adUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				System.out.println("----广告--->"+response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					String success = jsonObject.optString("success");
					if ("1".equals(success)) {
						JSONArray jsonArray = jsonObject.optJSONArray("data");
						// Only the first entry's "thumb" is used. Any further entries are ignored.
						if (jsonArray.length()>0) {
							String url = jsonArray.optJSONObject(0).optString("thumb");
							ImageLoaderUtil.loadImageAd(url, ad_imageview);
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failure is only logged. The timer still moves on.
				System.out.println("----广告失败--->");
			}
		});
		// With Volley's DefaultRetryPolicy, the request waits 20 seconds, retries once, and uses a
		// backoff multiplier of 1.0, so the retry also waits 20 seconds.
		mStringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));  
		mRequestQueue.add(mStringRequest);
	}
}
