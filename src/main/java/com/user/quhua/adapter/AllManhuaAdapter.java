/*
 * Binds a list of ZuixinBean comics to rows that show a cover, category labels and a follow
 * button. getView reuses or inflates a row and stores its holder in the shared vh field, and
 * setData fills that holder right away, so the two must run back to back. Taps on the cover or the
 * text area open ManHuaDetatilActivity with the comic's catid. Taps on the follow button go
 * through lvListener, which sends logged-out users to the login page; otherwise it flips the
 * bean's is_favorite, redraws the button and posts the change with SendGuan on the application's
 * Volley queue.
 */
package com.user.quhua.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class AllManhuaAdapter extends BaseAdapter {
	private Activity mContext;
	private List<ZuixinBean> zuixinList;
	private ViewHoldler vh = null;
	/**
	 * The constructor takes this queue from getApplication() cast to APP, so the adapter only
	 * works when the Application object is an APP.
	 */
	private RequestQueue mRequestQueue ;

	public AllManhuaAdapter(Activity context, List<ZuixinBean> zuixin_list) {
		mContext = context;
		zuixinList = zuixin_list;
		mRequestQueue = ((APP) context.getApplication()).mRequestQueue;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			vh = new ViewHoldler();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.all_manhua_item, null);
			vh.manhua_iv = (ImageView) convertView.findViewById(R.id.manhua_iv);
			vh.author_tv = (TextView) convertView.findViewById(R.id.author_tv);
			vh.catname_tv = (TextView) convertView.findViewById(R.id.catname_tv);
			vh.guangzhu_tv = (TextView) convertView.findViewById(R.id.guangzhu_tv);
			vh.parent_catname_tv = (TextView) convertView.findViewById(R.id.parent_catname_tv);
			vh.layout = (LinearLayout) convertView.findViewById(R.id.layout);
			vh.layout1 = (RelativeLayout) convertView.findViewById(R.id.layout1);
			// The holder is stored as the row's tag so that a recycled convertView skips the
			// findViewById calls.
			convertView.setTag(vh);
		} else {
			vh = (ViewHoldler) convertView.getTag();
		}
		vh.layout1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
		});
		// A new listener per bind captures the current position, so a recycled row acts on the
		// item it now shows rather than the one it showed before.
		vh.guangzhu_tv.setOnClickListener(new lvListener(position));
		setData(position);
		return convertView;
	}

	@SuppressLint("ResourceAsColor")
	private void setData(final int position) {
		final ZuixinBean zuixinBean = zuixinList.get(position);
		ImageLoaderUtil.loadImageManhua(zuixinBean.getThumb(), vh.manhua_iv);
		vh.parent_catname_tv.setText(zuixinBean.getParent_catname());
		TcUtilsTools.setcolor(zuixinBean.getParent_catname(), vh.parent_catname_tv);
		vh.catname_tv.setText(zuixinBean.getAuthor());
		vh.author_tv.setText(zuixinBean.getCatname());
		int guangzhu_tag = zuixinBean.getIs_favorite();
		 vh.guangzhu_tv.getPaint().setFakeBoldText(true);
		// Only 0 draws the "+关注" state; any other value draws "已关注".
		if (guangzhu_tag == 0) {// 未关注
			vh.guangzhu_tv.setText("+关注");
			vh.guangzhu_tv.setTextColor(mContext.getResources().getColor(R.color.black));
			vh.guangzhu_tv.setBackgroundResource(R.drawable.zuixin_bg1);
		} else {
			vh.guangzhu_tv.setText("已关注");
			vh.guangzhu_tv.setTextColor(mContext.getResources().getColor(R.color.white));
			vh.guangzhu_tv.setBackgroundResource(R.drawable.zuixin_bg2);
		}
		vh.manhua_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ManHuaDetatilActivity.class);
				intent.putExtra("catid", zuixinBean.getCatid());
				mContext.startActivity(intent);
			}
		});
		vh.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ManHuaDetatilActivity.class);
				intent.putExtra("catid", zuixinBean.getCatid());
				mContext.startActivity(intent);
			}
		});
	}

	public void SendGuan(final ZuixinBean zuixinBean, final String tag) {
		// The token is computed from the same GuanZhu URL and appended as a query parameter. The
		// action, catid and userid go in the POST body built by getParams.
		StringRequest mStringRequest = new StringRequest(Request.Method.POST, ConfigUrl.GuanZhu+"&token="+TcUtilsTools.getToken(ConfigUrl.GuanZhu), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				System.out.println(tag+"----关注response---->" + response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("----关注response---->" );
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("_page", tag);
				map.put("catid", zuixinBean.getCatid());
				// Volley reads this when it builds the body, so LoginUserInfo must still be
				// non-null at that point; lvListener only calls SendGuan after checking it.
				map.put("userid", AppContent.LoginUserInfo.userid);
				return map;
			}
		};
		// Uses a 20000 ms timeout, one retry and a backoff multiplier of 1.0. Volley adds timeout
		// × multiplier on retry, so the single retry waits 40000 ms before the error listener
		// runs.
		mStringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		mRequestQueue.add(mStringRequest);
	}

	@SuppressLint("ResourceAsColor")
	class lvListener implements View.OnClickListener {
		private int position;

		lvListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			int guangzhu_tag;
			ZuixinBean zuixinBean = zuixinList.get(position);
			if (AppContent.LoginUserInfo != null) {
				int id = v.getId();
				// Every row inflates the same layout, so this id check passes for any follow
				// button.
				if (id == vh.guangzhu_tv.getId()) {
					guangzhu_tag = zuixinBean.getIs_favorite();
					TextView tv = (TextView) v;
					// For example, an is_favorite of 1 becomes 0, the button shows "+关注" and
					// "cancel_favorite_category" is sent. Any other value becomes 1 and sends
					// "add_favorite_category". The bean, the view and the toast change before the
					// server answers, and the response is only printed.
					if (guangzhu_tag == 1) {
						tv.setText("+关注");
						tv.setTextColor(mContext.getResources().getColor(R.color.black));
						tv.setBackgroundResource(R.drawable.zuixin_bg1);
						zuixinBean.setIs_favorite(0);
						TcUtilsTools.showToast(mContext, "取消关注成功");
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
				Intent intent = new Intent(mContext, LoginPageActivity.class);
				mContext.startActivity(intent);
			}
		}
	}

	@SuppressLint("ResourceAsColor")
	protected void sendGuanzhu(final ZuixinBean zuixinBean, final int position) {
		TcUtilsTools.showToast(mContext, "dddd" + position);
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

	/**
	 * Caches one row's child views, found once when the row is inflated.
	 */
	class ViewHoldler {
		ImageView manhua_iv;
		TextView catname_tv, guangzhu_tv, parent_catname_tv, author_tv;
		LinearLayout layout;
		RelativeLayout layout1;
	}
}
