/*
 * Bottom comment box for one piece of content, identified by catid and id. The hosting Activity
 * must implement ConmentOnClickListener and is told the outcome of each post. A text watcher keeps
 * the character count in strNum and a 50-character counter label; publishing needs at least 5
 * characters and a logged-in user, otherwise it shows a toast or opens the login screen. The
 * comment is POSTed through the application's shared Volley queue, and the dialog closes only on a
 * "success":"1" reply.
 */
package com.user.quhua.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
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
import com.user.quhua.R;
import com.user.quhua.activitys.LoginPageActivity;
import com.user.quhua.constant.APP;
import com.user.quhua.utils.AppContent;
import com.user.quhua.utils.ConfigUrl;
import com.user.quhua.utils.TcUtilsTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentDialog extends Dialog {
	private Activity mContext;
	private RelativeLayout my_layout;
	private EditText my_editext;
	private ImageView publish_btn;
	private TextView font_num;
	private String catid;
	private String id;
	/**
	 * Current text length, updated by the text watcher and checked by the publish button.
	 */
	private int strNum;
	public  interface ConmentOnClickListener {
		 public void getConmentData(boolean isSuccess, int tag);
	}

	private ConmentOnClickListener m_listener;
	
	

	public CommentDialog(Activity mContext,String catid,String id) {
		super(mContext,R.style.MyDialogStyle);
		this.mContext = mContext;
		this.catid = catid;
		this.id = id;

		// Fails fast at construction if the Activity cannot receive the result callback.
		if (!(mContext instanceof ConmentOnClickListener)) {
			throw new RuntimeException("customDialog exception");
		}
		m_listener = ((ConmentOnClickListener) mContext);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_dialog);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		setCanceledOnTouchOutside(true);
		my_layout = (RelativeLayout)this.findViewById(R.id.my_layout);
		publish_btn = (ImageView)this.findViewById(R.id.publish_btn);
		my_editext = (EditText)this.findViewById(R.id.my_editext);
		font_num = (TextView)this.findViewById(R.id.font_num);
		font_num.setText("0/50");
		
		publish_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String commentStr = my_editext.getText().toString();;
				if (strNum>=5) {
					if (AppContent.LoginUserInfo!=null ) {
						comment(commentStr);
					}else{
						// The dialog stays open, so the user can publish again after logging in.
						Intent it = new Intent(mContext,LoginPageActivity.class);
						mContext.startActivity(it);
					}
				}else{
					Toast.makeText(mContext, "至少输入5个字符!", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		my_editext.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				strNum = my_editext.getText().toString().length();
				// The counter is refreshed only up to 50 characters; it turns red exactly at 50.
				if (strNum<50) {
					font_num.setTextColor(Color.BLACK);
					font_num.setText(strNum+"/"+50);
				}else if (strNum==50) {
					font_num.setTextColor(Color.RED);
					font_num.setText(strNum+"/"+50);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 点击输入框区域以外时关闭对话框
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& (!(event.getX()>=-10) || !(event.getY()>=-10)
				|| event.getX()>=my_layout.getWidth()+10 || event.getY()>=my_layout.getHeight()+20)) {
			TcUtilsTools.hideInputMethod(mContext, my_layout);
			dismiss();  
		}
		return true;
	}
	
	/****评论**************/
		 protected void comment(final String commentStr) {
			 // All comments go through the application's shared queue.
			 RequestQueue mRequestQueue = ((APP) mContext.getApplication()).mRequestQueue;
				StringRequest mStringRequest = new StringRequest(Request.Method.POST, 
						ConfigUrl.myComment+"&token="+TcUtilsTools.getToken(ConfigUrl.myComment), 
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								System.out.println("----评论---->" + response);
								try {
									JSONObject jsonObject = new JSONObject(response);
									String success = jsonObject.optString("success");
									// A reply whose success is anything but "1" does nothing: no
									// toast, no callback, and the dialog stays open.
									if (success.equals("1")) {
										Toast.makeText(mContext, "评论成功", Toast.LENGTH_SHORT).show();
										TcUtilsTools.hideInputMethod(mContext, my_layout);
										dismiss(); 
										m_listener.getConmentData(true, 0);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// On a network or server error the dialog stays open with the text
								// intact, and the host is told the post failed.
								Toast.makeText(mContext, "评论失败", Toast.LENGTH_SHORT).show();
								m_listener.getConmentData(false, 0);
							}
						}) {
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();
						// The user ID is read when the request body is built, not when publish was
						// pressed.
						map.put("userid", AppContent.LoginUserInfo.userid);
						map.put("contentid", id);
						map.put("catid", catid);
						map.put("content", commentStr);
						
						return map;
					}
				};
				// 20-second timeout, one retry, and a backoff multiplier of 1 so the retry keeps
				// the same timeout.
				mStringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));
				mRequestQueue.add(mStringRequest);

			}
	
}
