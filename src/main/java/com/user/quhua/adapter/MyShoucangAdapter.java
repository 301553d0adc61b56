/*
 * Backs a list of favourited items. getView inflates or recycles a row into a ViewHoldler, and
 * setData fills it from the MyShoucangBean at that position. Tapping the image or either layout
 * opens ManHuaTitleActivity with the item's catid, its contentid as "id" and finishTag 1. Tapping
 * guangzhu_tv goes through lvListener, which opens LoginPageActivity when no user is logged in and
 * otherwise calls sendShoucang to post a cancel_favorite request. A reply with success equal to
 * "1" removes the item from the shared list and refreshes the rows, and a network error shows a
 * failure toast. The shared vh field holds whichever row was bound last.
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
import com.user.quhua.activitys.ManHuaTitleActivity;
import com.user.quhua.bean.MyShoucangBean;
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

public class MyShoucangAdapter extends BaseAdapter {

	/**
	 * Set by getView on every bind and read by setData and lvListener, so it always refers to the
	 * most recently bound row.
	 */
	private ViewHoldler vh = null;
	private Activity mContext;
	/**
	 * Kept by reference, so sendShoucang's removal is visible to whoever passed the list in.
	 */
	private List<MyShoucangBean> shoucangList;
	private RequestQueue mRequestQueue;

	public MyShoucangAdapter(Activity mContext, List<MyShoucangBean> shoucangList) {
		super();
		this.mContext = mContext;
		this.shoucangList = shoucangList;
		// Reuses the application-wide Volley queue; the Activity's application must be an APP
		// instance or this cast fails.
		mRequestQueue = ((APP) mContext.getApplication()).mRequestQueue;
	}

	@Override
	public int getCount() {
		return shoucangList.size();
	}

	@Override
	public Object getItem(int position) {
		return shoucangList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id equals the position, so ids shift after an item is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			vh = new ViewHoldler();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.my_shoucang_item, null);
			vh.manhua_iv = (ImageView) convertView
					.findViewById(R.id.manhua_iv);
			vh.author_tv = (TextView) convertView.findViewById(R.id.author_tv);
			vh.parent_catname_tv  =  (TextView)convertView.findViewById(R.id.parent_catname_tv);
			vh.updatetime_tv = (TextView) convertView.findViewById(R.id.updatetime_tv);
			vh.guangzhu_tv = (TextView) convertView.findViewById(R.id.guangzhu_tv);
			vh.layout = (LinearLayout) convertView.findViewById(R.id.layout);
			vh.layout1 = (RelativeLayout) convertView.findViewById(R.id.layout1);
			convertView.setTag(vh);
		} else {
			vh = (ViewHoldler) convertView.getTag();
		}
		// Binding a new listener each time keeps the tapped position in step with recycled rows.
		vh.guangzhu_tv.setOnClickListener(new lvListener(position));

		setData(position);
		return convertView;
	}

	@SuppressLint("ResourceAsColor")
	private void setData(int position) {

		// Only author_tv, updatetime_tv and parent_catname_tv receive text here; guangzhu_tv keeps
		// whatever the layout gives it.
		final MyShoucangBean shoucangBean = shoucangList.get(position);
		ImageLoaderUtil.loadImage(shoucangBean.getThumb(), vh.manhua_iv);		
		// author_tv shows the category name and updatetime_tv shows the title.
		vh.author_tv.setText(shoucangBean.getCatname());
		vh.updatetime_tv.setText(shoucangBean.getTitle());
		vh.parent_catname_tv.setText(shoucangBean.getParent_catname());
		TcUtilsTools.setcolor(shoucangBean.getParent_catname(), vh.parent_catname_tv);
		
		
		// Each click target builds the same intent from the bean captured for this bind: catid,
		// contentid passed as "id", and finishTag 1.
		vh.manhua_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ManHuaTitleActivity.class);
				intent.putExtra("catid", shoucangBean.getCatid());
				intent.putExtra("id", shoucangBean.getContentid());
				intent.putExtra("finishTag", 1);
				mContext.startActivity(intent);
			}
		});

		vh.layout1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ManHuaTitleActivity.class);
				intent.putExtra("catid", shoucangBean.getCatid());
				intent.putExtra("id", shoucangBean.getContentid());
				intent.putExtra("finishTag", 1);
				mContext.startActivity(intent);
			}
		});
		vh.layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ManHuaTitleActivity.class);
				intent.putExtra("catid", shoucangBean.getCatid());
				intent.putExtra("id", shoucangBean.getContentid());
				intent.putExtra("finishTag", 1);
				mContext.startActivity(intent);
			}
		});
	}

	class ViewHoldler {
		ImageView manhua_iv;
		TextView author_tv,  updatetime_tv,parent_catname_tv;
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
			final MyShoucangBean shoucangBean = shoucangList.get(position);
			if (AppContent.LoginUserInfo != null) {
				int vid = v.getId();
				// Every row shares the guangzhu_tv id from the same layout, so comparing against
				// the last bound holder matches a tap on any row.
				if (vid == vh.guangzhu_tv.getId()) {
					sendShoucang(shoucangBean, "cancel_favorite", position);
				}
			} else {
				Intent intent = new Intent(mContext,
						LoginPageActivity.class);
				mContext.startActivity(intent);
			}
		}
	}

	public void sendShoucang(final MyShoucangBean shoucangBean, final String tag, final int position) {

		// The token in the query string is computed from the same base URL the request posts to.
		StringRequest mStringRequest = new StringRequest(Method.POST, ConfigUrl.ShouCang + "&token=" + TcUtilsTools.getToken(ConfigUrl.ShouCang),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println(tag + "----取消response---->" + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							String success = jsonObject.optString("success");
							// Only an exact "1" counts as success; a missing key gives an empty
							// string and leaves the list unchanged, and a body that is not JSON
							// goes to the catch.
							if("1".equals(success)){
								// Removal is by object rather than the captured position, so a
								// position shifted by an earlier removal still targets the tapped
								// item; notifyDataSetChanged then rebinds the visible rows on the
								// main thread where Volley delivers this callback.
								shoucangList.remove(shoucangBean);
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
				System.out.println("----收藏response---->");
				TcUtilsTools.showToast(mContext, "取消失败");
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// _page is always "cancel_favorite" here; tag only appears in the response log.
				map.put("_page", "cancel_favorite");
				map.put("catid", shoucangBean.getCatid());
				// Read when Volley builds the body, after lvListener has checked that
				// LoginUserInfo is non-null.
				map.put("userid", AppContent.LoginUserInfo.userid);
				map.put("contentid", shoucangBean.getContentid());
				return map;
			}
		};
		// Allows one retry; the 20000 ms timeout grows by itself times 1.0, so the second attempt
		// waits up to 40000 ms.
		mStringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));// 设置失败重新提交
		mRequestQueue.add(mStringRequest);
	}
}
