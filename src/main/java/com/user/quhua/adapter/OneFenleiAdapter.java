/*
 * Backs a list of categories, each with a follow toggle. getView inflates or recycles a row into a
 * ViewHoldler, and setData fills it from the ZuixinBean at that position, styling guangzhu_tv from
 * the bean's is_favorite flag. Tapping the image or the main layout opens ManHuaDetatilActivity
 * with the catid. Tapping guangzhu_tv goes through lvListener, which opens LoginPageActivity when
 * no user is logged in; otherwise it flips the flag and the button at once, shows a toast, and
 * calls SendGuan to post add_favorite_category or cancel_favorite_category. SendGuan's replies are
 * only logged, so the bean keeps the state set on tap.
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
import com.user.quhua.bean.ZuixinBean;
import com.user.quhua.constant.APP;
import com.user.quhua.utils.AppContent;
import com.user.quhua.utils.ConfigUrl;
import com.user.quhua.utils.ImageLoaderUtil;
import com.user.quhua.utils.TcUtilsTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OneFenleiAdapter extends BaseAdapter {

	/**
	 * Points at the holder of the last bound row; setData, lvListener and sendGuanzhu all read it.
	 */
	private ViewHoldler vh = null;
	private Activity mContext;
	/**
	 * Kept by reference, so is_favorite changes made on tap live in the caller's beans and survive
	 * rebinding.
	 */
	private List<ZuixinBean> zuixinList;
	private RequestQueue mRequestQueue;

	public OneFenleiAdapter(Activity mContext, List<ZuixinBean> zuixinList) {
		super();
		this.mContext = mContext;
		this.zuixinList = zuixinList;
		mRequestQueue = ((APP) mContext.getApplication()).mRequestQueue;
	}

	@Override
	public int getCount() {
		return zuixinList.size();
	}

	@Override
	public Object getItem(int position) {
		return zuixinList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids; the adapter never removes or reorders items itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			vh = new ViewHoldler();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.one_fenlei_item, null);
			vh.manhua_iv = (ImageView) convertView
					.findViewById(R.id.manhua_iv);
			vh.author_tv = (TextView) convertView.findViewById(R.id.author_tv);
			vh.catname_tv = (TextView) convertView.findViewById(R.id.catname_tv);

			vh.updatetime_tv = (TextView) convertView
					.findViewById(R.id.updatetime_tv);
			vh.guangzhu_tv = (TextView) convertView
					.findViewById(R.id.guangzhu_tv);
			vh.layout = (LinearLayout) convertView.findViewById(R.id.layout);
			vh.layout1 = (RelativeLayout) convertView
					.findViewById(R.id.layout1);
			convertView.setTag(vh);
		} else {
			vh = (ViewHoldler) convertView.getTag();
		}
		// The layout1 area gets a handler that does nothing, so a tap there opens no detail
		// screen, unlike the image and the main layout.
		vh.layout1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// A fresh listener per bind keeps the captured position matched to the row a recycled view
		// now shows.
		vh.guangzhu_tv.setOnClickListener(new lvListener(position));

		setData(position);
		return convertView;
	}

	@SuppressLint("ResourceAsColor")
	private void setData(int position) {

		final ZuixinBean zuixinBean = zuixinList.get(position);
		ImageLoaderUtil.loadImage(zuixinBean.getThumb(), vh.manhua_iv);		

		// catname_tv receives the author and author_tv receives the category name.
		vh.catname_tv.setText(zuixinBean.getAuthor());
		vh.author_tv.setText(zuixinBean.getCatname());
		vh.updatetime_tv.setText(zuixinBean.getUpdatetime());
		// The flag is read on every bind, so a row rebuilt after a tap shows the value lvListener
		// stored in the bean.
		final int guangzhu_tag = zuixinBean.getIs_favorite();
		vh.guangzhu_tv.getPaint().setFakeBoldText(true);
		// Only 0 gives the unfollowed style; any other value, such as 2, is styled as followed.
		if (guangzhu_tag == 0) {
			vh.guangzhu_tv.setText("+关注");
			vh.guangzhu_tv.setTextColor(mContext.getResources().getColor(R.color.black));
			vh.guangzhu_tv.setBackgroundResource(R.drawable.zuixin_bg1);
		} else {
			vh.guangzhu_tv.setText("已关注");
			vh.guangzhu_tv.setTextColor(mContext.getResources().getColor(R.color.white));
			vh.guangzhu_tv.setBackgroundResource(R.drawable.zuixin_bg2);
		}
		vh.manhua_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						ManHuaDetatilActivity.class);
				intent.putExtra("catid", zuixinBean.getCatid());
				mContext.startActivity(intent);
			}
		});
		vh.layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						ManHuaDetatilActivity.class);
				intent.putExtra("catid", zuixinBean.getCatid());
				mContext.startActivity(intent);
			}
		});

	}

	class ViewHoldler {
		ImageView manhua_iv;
		TextView author_tv,catname_tv, updatetime_tv;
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
			final ZuixinBean zuixinBean = zuixinList.get(position);
			if (AppContent.LoginUserInfo != null) {

				int vid = v.getId();
				// All rows inflate one layout and so share the guangzhu_tv id, which makes this
				// check pass for any row's button.
				if (vid == vh.guangzhu_tv.getId()) { // 选中或取消该条项目
					int guangzhu_tag = zuixinBean.getIs_favorite();
					// Styles the tapped view itself rather than vh, because vh may belong to a
					// different row.
					TextView tv = (TextView) v;
					// Only 1 takes the unfollow branch; any other value, such as 0 or 2, follows
					// and stores 1. The button, flag and success toast change before the request
					// is sent, so they show the new state whatever the server answers.
					if (guangzhu_tag == 1) {
						tv.setText("+关注");
						tv.setTextColor(mContext.getResources().getColor(R.color.black));
						tv.setBackgroundResource(R.drawable.zuixin_bg1);
						zuixinBean.setIs_favorite(0);
						TcUtilsTools.showToast(mContext, "取消关注成功");
						// The request is named by its _page tag; the bean passed in already holds
						// the new flag.
						SendGuan(zuixinBean, "cancel_favorite_category");
					} else {
						tv.setText("已关注");
						tv.setTextColor(mContext.getResources().getColor(R.color.white));
						tv.setBackgroundResource(R.drawable.zuixin_bg2);
						zuixinBean.setIs_favorite(1);
						TcUtilsTools.showToast(mContext, "关注成功");
						SendGuan(zuixinBean, "add_favorite_category");
					}
				}
			} else {
				Intent intent = new Intent(mContext,
						LoginPageActivity.class);
				mContext.startActivity(intent);
			}
		}
	}

	public void SendGuan(final ZuixinBean zuixinBean, final String tag) {

		// The token is computed from the same base URL the request posts to.
		StringRequest mStringRequest = new StringRequest(Method.POST, ConfigUrl.GuanZhu + "&token=" + TcUtilsTools.getToken(ConfigUrl.GuanZhu),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Success and failure are only printed; nothing undoes the flag or button
						// change made in lvListener.
						System.out.println(tag + "----关注response---->" + response);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("----关注response---->");
			}
		}) {
			// Volley calls this while building the body; tag chooses add or cancel, and userid is
			// read at send time, after lvListener checked that LoginUserInfo is non-null.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("_page", tag);
				map.put("catid", zuixinBean.getCatid());
				map.put("userid", AppContent.LoginUserInfo.userid);
				return map;
			}
		};
		// One retry is allowed; with a multiplier of 1.0 the 20000 ms timeout grows by itself, so
		// the retry waits up to 40000 ms.
		mStringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));// 设置失败重新提交
		mRequestQueue.add(mStringRequest);

	}

	/**
	 * Restyles vh.guangzhu_tv from the bean's flag but neither changes the flag nor sends a
	 * request, so it styles the last bound row, which may differ from position.
	 */
	@SuppressLint("ResourceAsColor")
	protected void sendGuanzhu(ZuixinBean zuixinBean, int position) {
		// The toast shows "dddd" followed by the position, for example "dddd3" for position 3.
		TcUtilsTools.showToast(mContext, "dddd" + position);
		// The mapping matches lvListener: a flag of 1 gets the unfollowed look and any other value
		// the followed look.
		if (zuixinBean.getIs_favorite() == 1) {
			vh.guangzhu_tv.setText("+关注");
			vh.guangzhu_tv.setTextColor(mContext.getResources().getColor(R.color.black));
			vh.guangzhu_tv.setBackgroundResource(R.drawable.zuixin_bg1);
		} else {
			vh.guangzhu_tv.setText("已关注");
			vh.guangzhu_tv.setTextColor(mContext.getResources().getColor(R.color.white));
			vh.guangzhu_tv.setBackgroundResource(R.drawable.zuixin_bg2);
		}
	}

}
