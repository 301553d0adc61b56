/*
 * Backs a list of followed categories. getView inflates or recycles a row and caches its views in
 * a ViewHoldler, and setData fills them from the MyGuanzhuBean at that position. Tapping the image
 * or either layout opens ManHuaDetatilActivity with the row's catid. Tapping guangzhu_tv goes
 * through lvListener, which opens LoginPageActivity when no user is logged in and otherwise calls
 * SendGuan to post a cancel_favorite_category request. The row leaves the shared list only after
 * the server answers with success equal to "1", and every method works through the vh field, which
 * after each getView holds the last bound row.
 */
package com.user.quhua.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.user.quhua.activitys.LoginPageActivity;
import com.user.quhua.activitys.ManHuaDetatilActivity;
import com.user.quhua.bean.MyGuanzhuBean;
import com.user.quhua.constant.APP;
import com.user.quhua.utils.AppContent;
import com.user.quhua.utils.ConfigUrl;
import com.user.quhua.utils.ImageLoaderUtil;
import com.user.quhua.utils.TcUtilsTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGuanzhuAdapter extends BaseAdapter {

	/**
	 * Holds the holder of the row bound most recently; getView must set it before setData writes
	 * through it.
	 */
	private ViewHoldler vh = null;
	private Activity mContext;
	/**
	 * The caller's list is kept by reference, so the removal in SendGuan also shrinks the caller's
	 * list.
	 */
	private List<MyGuanzhuBean> guanzhuList;
	private RequestQueue mRequestQueue;

	public MyGuanzhuAdapter(Activity mContext, List<MyGuanzhuBean> guanzhuList) {
		super();
		this.mContext = mContext;
		this.guanzhuList = guanzhuList;
		// Uses the app-wide Volley queue kept on the APP application class; the cast throws
		// ClassCastException if the Activity's application is not an APP.
		mRequestQueue = ((APP) mContext.getApplication()).mRequestQueue;
	}

	@Override
	public int getCount() {
		return guanzhuList.size();
	}

	@Override
	public Object getItem(int position) {
		return guanzhuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so after a removal the id of every later row drops by one.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A null convertView means there is no recycled row, so a new row is inflated and its
		// views are looked up once and stored as the tag; recycled rows reuse that tag instead of
		// calling findViewById again.
		if (convertView == null) {
			vh = new ViewHoldler();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.my_guanzhu_item, null);
			vh.manhua_iv = (ImageView) convertView
					.findViewById(R.id.manhua_iv);
			vh.author_tv = (TextView) convertView.findViewById(R.id.author_tv);
			vh.catname_tv = (TextView) convertView.findViewById(R.id.catname_tv);

			vh.updatetime_tv = (TextView) convertView
					.findViewById(R.id.updatetime_tv);
			vh.guangzhu_tv = (TextView) convertView
					.findViewById(R.id.guangzhu_tv);
			vh.parent_catname_tv  =  (TextView)convertView.findViewById(R.id.parent_catname_tv);
			vh.layout = (LinearLayout) convertView.findViewById(R.id.layout);
			vh.layout1 = (RelativeLayout) convertView
					.findViewById(R.id.layout1);
			convertView.setTag(vh);
		} else {
			vh = (ViewHoldler) convertView.getTag();
		}
		// A new listener is attached on every bind, so a recycled view carries the position it
		// shows now rather than the one it was created for.
		vh.guangzhu_tv.setOnClickListener(new lvListener(position));

		setData(position);
		return convertView;
	}

	@SuppressLint("ResourceAsColor")
	private void setData(int position) {

		final MyGuanzhuBean guanzhuBean = guanzhuList.get(position);
		ImageLoaderUtil.loadImage(guanzhuBean.getThumb(), vh.manhua_iv);		
		// catname_tv receives the author and author_tv receives the category name; the layout
		// decides where each string appears.
		vh.catname_tv.setText(guanzhuBean.getAuthor());
		vh.author_tv.setText(guanzhuBean.getCatname());
		vh.updatetime_tv.setText(guanzhuBean.getTitle());
		vh.parent_catname_tv.setText(guanzhuBean.getParent_catname());
		TcUtilsTools.setcolor(guanzhuBean.getParent_catname(), vh.parent_catname_tv);
		// The three click targets all capture the final bean of this bind and start the same
		// detail screen with its catid.
		vh.manhua_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ManHuaDetatilActivity.class);
				intent.putExtra("catid", guanzhuBean.getCatid());
				mContext.startActivity(intent);
			}
		});
		vh.layout1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ManHuaDetatilActivity.class);

				intent.putExtra("catid", guanzhuBean.getCatid());
				mContext.startActivity(intent);
			}
		});
		vh.layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ManHuaDetatilActivity.class);
				intent.putExtra("catid", guanzhuBean.getCatid());
				mContext.startActivity(intent);
			}
		});
	}

	class ViewHoldler {
		ImageView manhua_iv;
		TextView author_tv,catname_tv, updatetime_tv,parent_catname_tv;
		TextView guangzhu_tv;
		LinearLayout layout;
		RelativeLayout layout1;

	}

	@SuppressLint("ResourceAsColor")
	class lvListener implements OnClickListener {
		private int position;

		lvListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			final MyGuanzhuBean guanzhuBean = guanzhuList.get(position);
			if (AppContent.LoginUserInfo != null) {
				int vid = v.getId();
				// Every row inflates the same layout, so each guangzhu_tv has the same id and this
				// check passes for a tap on any row, even though vh points at the last bound row.
				if (vid == vh.guangzhu_tv.getId()) {
					SendGuan(guanzhuBean, "cancel_favorite_category", position);
				}
			} else {
				Intent intent = new Intent(mContext,
						LoginPageActivity.class);
				mContext.startActivity(intent);
			}
		}
	}

	public void SendGuan(final MyGuanzhuBean guanzhuBean, final String tag, final int position) {

		// The token appended to the URL is computed from the same base URL the request posts to.
		StringRequest mStringRequest = new StringRequest(Method.POST, ConfigUrl.GuanZhu + "&token=" + TcUtilsTools.getToken(ConfigUrl.GuanZhu),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println(tag + "----关注response---->" + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							String success = jsonObject.optString("success");
							// optString returns an empty string for a missing key, so anything
							// other than the exact string "1" leaves the list unchanged; a body
							// that is not JSON ends in the catch below.
							if("1".equals(success)){
								// Removes the bean captured at click time rather than an index, so
								// positions shifted by an earlier removal cannot pick another row.
								// Volley delivers this callback on the main thread, which the list
								// change and notifyDataSetChanged need.
								guanzhuList.remove(guanzhuBean);
								notifyDataSetChanged();
								TcUtilsTools.showToast(mContext, "取消成功");
							}							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure or timeout is only logged; the row stays and no toast
						// appears.
						System.out.println("----关注response---->");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("_page", tag);
				map.put("catid", guanzhuBean.getCatid());
				map.put("userid", AppContent.LoginUserInfo.userid);
				return map;
			}
		};
		// The request gets a 20000 ms initial timeout, one retry and a multiplier of 1.0; since
		// the timeout grows by itself times the multiplier, the retry waits up to 40000 ms.
		mStringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));// 设置失败重新提交
		mRequestQueue.add(mStringRequest);
	}

}
