/*
 * Lists MessageBean comments (avatar, nickname, time, text) in rows of
 * R.layout.zuixin_message_item and lets a logged-in user like each one once. getView binds a row
 * through the shared vh holder and attaches lvListener to the like icon. The listener marks the
 * bean liked, swaps the icon and calls sendPraise, which issues a GET on the application's Volley
 * queue. Without LoginUserInfo the tap opens LoginPageActivity.
 */
package com.user.quhua.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.user.quhua.R;
import com.user.quhua.activitys.LoginPageActivity;
import com.user.quhua.bean.MessageBean;
import com.user.quhua.constant.APP;
import com.user.quhua.customview.CircleImageView;
import com.user.quhua.utils.AppContent;
import com.user.quhua.utils.ConfigUrl;
import com.user.quhua.utils.ImageLoaderUtil;
import com.user.quhua.utils.TcUtilsTools;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZuixinMessageAdapter extends BaseAdapter {

	private List<MessageBean> dataList;
	private Activity mContext;
	private RequestQueue mRequestQueue;
	/**
	 * Holder of the latest bound row; lvListener only reads the id of its praice_iv.
	 */
	private ViewHoldler vh = null;

	public ZuixinMessageAdapter(Activity mContext, List<MessageBean> dataList) {
		this.dataList = dataList;
		this.mContext = mContext;
		// Requires the Activity's Application to be an APP for this cast.
		mRequestQueue = ((APP) mContext.getApplication()).mRequestQueue;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Views are inflated and cached only when there is no recycled row; otherwise the tag
		// already holds them.
		if (convertView == null) {
			vh = new ViewHoldler();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.zuixin_message_item, null);
			vh.user_iv = (CircleImageView) convertView
					.findViewById(R.id.user_iv);
			vh.nick = (TextView) convertView.findViewById(R.id.nick);
			vh.time = (TextView) convertView.findViewById(R.id.time);
			vh.content = (TextView) convertView.findViewById(R.id.content);
			vh.praice_iv = (ImageView) convertView
					.findViewById(R.id.praice_iv);
			convertView.setTag(vh);
		} else {
			vh = (ViewHoldler) convertView.getTag();
		}

		MessageBean mb = dataList.get(position);
		ImageLoaderUtil.loadLoginImage(mb.getThumb(), vh.user_iv);
		vh.nick.setText(mb.getNickname());
		vh.time.setText(mb.getInputtime());
		vh.content.setText(mb.getContent());
		// A new listener on each bind ties the icon to this row's position.
		vh.praice_iv.setOnClickListener(new lvListener(position));

		
		int praiseTg = mb.getIs_praise();
		// is_praise 0 shows the unliked icon and any other value the liked one, so a recycled row
		// never keeps the previous item's icon.
		if (praiseTg==0) {
			vh.praice_iv.setImageResource(R.drawable.zan_no_select);
		}else{
			vh.praice_iv.setImageResource(R.drawable.zan_select);
		}
		return convertView;
	}

	class ViewHoldler {
		CircleImageView user_iv;
		TextView nick, time, content;
		ImageView praice_iv;
	}

	/**
	 * Likes are one-way: a flag of 1 only shows a toast; otherwise the flag is set to 1 and the
	 * icon swapped before the request, so a second tap on the same item reaches the toast branch.
	 */
	class lvListener implements OnClickListener {
		private int position;
		@Override
		public void onClick(View v) {
			MessageBean mBean = dataList.get(position);
			if (AppContent.LoginUserInfo != null) {
				int vid = v.getId();
				if (vid == vh.praice_iv.getId()) {
					int praiseTg = mBean.getIs_praise();
					ImageView iv = (ImageView) v;
					if (praiseTg == 1) {
						TcUtilsTools.showToast(mContext, "您已点赞过了!");
					} else {
						mBean.setIs_praise(1);
						iv.setImageResource(R.drawable.zan_select);
						TcUtilsTools.showToast(mContext, "点赞成功");
						sendPraise(mBean.getCommentid());
					}
				}
			} else {
				Intent intent = new Intent(mContext, LoginPageActivity.class);
				mContext.startActivity(intent);
			}
		}

		lvListener(int pos) {
			position = pos;
		}
	}

	/**
	 * Builds a GET URL from ConfigUrl.MyMessagePraice with the token, the user id and the comment
	 * id as query parameters; it must run only while LoginUserInfo is set, which lvListener
	 * checks. The response is parsed as JSON and its success field read, while a JSONException or
	 * a Volley error is only printed.
	 */
	private void sendPraise(String commentid) {
		String url = ConfigUrl.MyMessagePraice
				+ "&token="
				+ TcUtilsTools.getToken(ConfigUrl.MyMessagePraice)
				+ "&userid=" + AppContent.LoginUserInfo.userid
				+ "&commentid=" + commentid;
		// 只打印接口地址，不输出token
		System.out.println("-------点赞url------->" + ConfigUrl.MyMessagePraice);
		StringRequest mStringRequest = new StringRequest(url,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println("----点赞内容--->" + response);
						try {
							JSONObject jsonObject = new JSONObject(
									response);
							String success = jsonObject.optString("success");
							"1".endsWith(success);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("----漫画标题内容--->");

					}
				});
		/**
		 * 设置超时时间为20S
		 */
		DefaultRetryPolicy mPolicy = new DefaultRetryPolicy(1000 * 20, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		// 20 s timeout and one retry at backoff multiplier 1, so the retry gets 40 s.
		mStringRequest.setRetryPolicy(mPolicy);
		/**
		 * 实现请求
		 */
		mRequestQueue.add(mStringRequest);

	}
}
