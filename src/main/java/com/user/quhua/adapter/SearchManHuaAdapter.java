/*
 * Binds SearchBean search results to rows of R.layout.search_manhua_item and lets a logged-in user
 * follow or unfollow each result's category. getView recycles rows through a ViewHoldler tag,
 * stores the holder in the shared vh field, then calls setData to fill it and to make the cover
 * and text block open ManHuaDetatilActivity for the item's catid. A tap on the follow button runs
 * lvListener, which flips is_favorite and repaints the button at once; SendGuan then posts the
 * change on the application's Volley queue. Users without LoginUserInfo are sent to
 * LoginPageActivity instead.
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
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.user.quhua.R;
import com.user.quhua.activitys.LoginPageActivity;
import com.user.quhua.activitys.ManHuaDetatilActivity;
import com.user.quhua.bean.SearchBean;
import com.user.quhua.bean.ZuixinBean;
import com.user.quhua.constant.APP;
import com.user.quhua.utils.AppContent;
import com.user.quhua.utils.ConfigUrl;
import com.user.quhua.utils.ImageLoaderUtil;
import com.user.quhua.utils.TcUtilsTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchManHuaAdapter extends BaseAdapter {

	private Activity mContext;
	private List<SearchBean> dataList;
	/**
	 * Holder of the row bound most recently; getView assigns it before setData reads it, so the
	 * two must run in that order.
	 */
	private ViewHoldler vh = null;
	/**
	 * Taken from the APP application, so the Activity's Application must be an APP or the cast
	 * throws.
	 */
	private RequestQueue mRequestQueue;

	public SearchManHuaAdapter(Activity mContext, List<SearchBean> dataList) {
		super();
		this.mContext = mContext;
		this.dataList = dataList;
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A null convertView means there is nothing to recycle, so a row is inflated and its views
		// are looked up once; otherwise the holder stored in the tag is reused.
		if (convertView == null) {
			vh = new ViewHoldler();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.search_manhua_item, null);
			vh.manhua_iv = (ImageView) convertView
					.findViewById(R.id.manhua_iv);
			vh.author_tv = (TextView) convertView.findViewById(R.id.author_tv);
			vh.catname_tv = (TextView) convertView.findViewById(R.id.catname_tv);
			vh.kind_iv = (TextView) convertView.findViewById(R.id.kind_iv);
			vh.guangzhu_tv = (TextView) convertView.findViewById(R.id.guangzhu_tv);
			vh.layout = (LinearLayout) convertView.findViewById(R.id.layout);
			vh.layout1 = (RelativeLayout) convertView.findViewById(R.id.layout1);

			convertView.setTag(vh);
		} else {
			vh = (ViewHoldler) convertView.getTag();

		}

		vh.layout1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		// A new listener on each bind captures this position, so a recycled button acts on the
		// item it now shows.
		vh.guangzhu_tv.setOnClickListener(new lvListener(position));
		setData(position);
		return convertView;
	}

	class ViewHoldler {
		ImageView manhua_iv; // 漫画图片
		TextView author_tv, catname_tv, guangzhu_tv,kind_iv;
		LinearLayout layout;
		RelativeLayout layout1;
	}

	/**
	 * Fills vh from dataList[position]: catname_tv receives the author, author_tv the category
	 * name, and the parent category both labels and colours kind_iv.
	 */
	@SuppressLint("ResourceAsColor")
	private void setData(int position) {

		final SearchBean searchBean = dataList.get(position);
		ImageLoaderUtil.loadImage(searchBean.getThumb(), vh.manhua_iv);
		vh.catname_tv.setText(searchBean.getAuthor());
		vh.author_tv.setText(searchBean.getCatname());
		vh.kind_iv.setText(searchBean.getParent_catname());
		TcUtilsTools.setcolor(searchBean.getParent_catname(), vh.kind_iv);
		int guangzhu_tag = searchBean.getIs_favorite();
		vh.guangzhu_tv.getPaint().setFakeBoldText(true);
		// A flag of 0 shows the follow prompt in black on zuixin_bg1; any other value shows the
		// followed label in white on zuixin_bg2, the same two looks lvListener switches between.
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
				Intent intent = new Intent(mContext, ManHuaDetatilActivity.class);
				intent.putExtra("catid", searchBean.getCatid());
				mContext.startActivity(intent);
			}
		});
		vh.layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ManHuaDetatilActivity.class);
				intent.putExtra("catid", searchBean.getCatid());
				mContext.startActivity(intent);
			}
		});
	}

	/**
	 * Follow toggle for one row. Example: is_favorite 1 turns the button back to the prompt, sets
	 * the flag to 0 so later rebinds agree, and sends cancel_favorite_category; a flag of 0 does
	 * the reverse with add_favorite_category.
	 */
	class lvListener implements OnClickListener {
		private int position;

		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View v) {
			SearchBean searchBean = dataList.get(position);
			if (AppContent.LoginUserInfo != null) {
				int vid = v.getId();
				// Every row inflates the same layout, so the latest holder's guangzhu_tv has the
				// same id as the clicked button, and this test matches taps on any row's button.
				if (vid == vh.guangzhu_tv.getId()) {
					int guangzhu_tag = searchBean.getIs_favorite();
					TextView tv = (TextView) v;
					if (guangzhu_tag == 1) {
						tv.setText("+关注");
						tv.setTextColor(mContext.getResources().getColor(R.color.black));
						tv.setBackgroundResource(R.drawable.zuixin_bg1);
						// The flag and the button change before the request goes out; SendGuan's
						// listeners never touch them afterwards.
						searchBean.setIs_favorite(0);
						TcUtilsTools.showToast(mContext, "取消关注成功");
						SendGuan(searchBean, "cancel_favorite_category");
					} else {
						tv.setText("已关注");
						tv.setTextColor(mContext.getResources().getColor(R.color.white));
						tv.setBackgroundResource(R.drawable.zuixin_bg2);
						searchBean.setIs_favorite(1);
						TcUtilsTools.showToast(mContext, "关注成功");
						SendGuan(searchBean, "add_favorite_category");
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
	 * Posts the change for the bean's catid to ConfigUrl.GuanZhu with a token appended to the URL;
	 * tag picks the server action through _page, and both outcomes are only printed.
	 */
	public void SendGuan(final SearchBean searchBean, final String tag) {

		/**
		 * Post方式获取数据put键值对
		 */
		StringRequest mStringRequest = new StringRequest(Method.POST,
				ConfigUrl.GuanZhu
						+ "&token="
						+ TcUtilsTools.getToken(ConfigUrl.GuanZhu),
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println(tag + "----关注response---->"
								+ response);
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("----关注response---->");

					}
				}) {
			// 重写getParams()定义键值对参数
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				// Volley calls getParams when it builds the form body, so userid is read at send
				// time and LoginUserInfo must still be set then.
				Map<String, String> params = new HashMap<String, String>();
				params.put("_page", tag);
				params.put("catid", searchBean.getCatid());
				params.put("userid", AppContent.LoginUserInfo.userid);
				return params;
			}
		};
		/**
		 * 设置超时时间为20S
		 */
		DefaultRetryPolicy mPolicy = new DefaultRetryPolicy(1000 * 20, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		// 20000 ms timeout, one retry, backoff multiplier 1: the retry waits 20000 + 20000 × 1 =
		// 40000 ms, so there are at most two attempts.
		mStringRequest.setRetryPolicy(mPolicy);
		/**
		 * 实现请求
		 */
		mRequestQueue.add(mStringRequest);

	}
	/**
	 * Repaints the button in vh, the latest bound row, to the opposite of zuixinBean's flag after
	 * a toast showing the position; it changes no bean and sends nothing.
	 */
	@SuppressLint("ResourceAsColor")
	protected void sendGuanzhu(ZuixinBean zuixinBean, int position) {
		TcUtilsTools.showToast(mContext, "dddd"+position);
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
