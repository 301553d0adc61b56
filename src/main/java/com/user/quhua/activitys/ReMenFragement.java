/*
 * Fragment showing the popular list: a pull-to-refresh ListView filled page by page from the
 * server, 20 rows per request. Each onCreateView inflates a fresh layout, binds a ZuixinAdapter to
 * the list the fragment keeps, and requests page 1. getData queues a Volley request whose
 * callbacks call parserData and finish the pull indicator. The page field links the refresh,
 * load-more and failure paths, and the row list outlives the view.
 */
package com.user.quhua.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tc.pulltorefresh.PullToRefreshLayout;
import com.user.quhua.R;
import com.user.quhua.adapter.ZuixinAdapter;
import com.user.quhua.bean.ZuixinBean;
import com.user.quhua.constant.APP;
import com.user.quhua.utils.AppContent;
import com.user.quhua.utils.ConfigUrl;
import com.user.quhua.utils.TcUtilsTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热门
 */
public class ReMenFragement extends Fragment {

	private Activity mContext;
	private ListView listView;
	private ZuixinAdapter adapter;
	/**
	 * Kept while the view is re-created, and cleared only when parserData runs with page equal to
	 * 1.
	 */
	private List<ZuixinBean> zuixinList = new ArrayList<ZuixinBean>();
	private int page = 1;
	private int pageSize = 20;

	private RequestQueue mRequestQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.remen_fragement,null);
		initViews(view);
		initListeners();
		return view;
	}

	private void initListeners() {
	}

	private void initViews(View view) {
		mContext = getActivity();
		// getActivity is read here, so initViews relies on the fragment being attached, as it is
		// during onCreateView.
		mRequestQueue = ((APP) mContext.getApplication()).mRequestQueue;

		listView = (ListView) view.findViewById(R.id.content_view);
		PullToRefreshLayout mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		// 设置下拉刷新和上拉加载更多的监听
		mPullToRefreshLayout.setOnRefreshListener(new RefreshListener());
		adapter = new ZuixinAdapter(mContext, zuixinList);
		listView.setAdapter(adapter);
		// A new view starts again from page 1, which replaces the rows the fragment kept.
		page = 1;
		// null means there is no pull indicator to close; on failure, page stays at 1.
		getData(null);
	}

	// 获取网络数据
	private void getData(final PullToRefreshLayout pullToRefreshLayout) {
		// Example with page 2: the query ends in "&page=2&pageSize=20". "&userid=" and the id
		// follow when someone is signed in.
		String url = ConfigUrl.RemenMore + "&token=" + TcUtilsTools.getToken(ConfigUrl.RemenMore) + "&page=" + page + "&pageSize=" + pageSize;
		if (AppContent.LoginUserInfo != null) {
			url += "&userid=" + AppContent.LoginUserInfo.userid;
		}
		System.out.println("-------最近更新url-------->" + url);

		StringRequest mStringRequest = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				System.out.println("----最近更新--->" + response);
				try {
					JSONObject data = new JSONObject(response);
					String success = data.optString("success");

					// Only success "1" is parsed. Any other value, or text that is not JSON, leaves
					// the list unchanged and finishes the pull indicator as failed.
					if ("1".equals(success)) {
						parserData(response);
						if (pullToRefreshLayout != null) {
							// page equal to 1 means this answer belongs to a refresh; any higher
							// value means it belongs to a load-more.
							if (page == 1) {
								pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
							} else {
								pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
							}
						}
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (pullToRefreshLayout != null) {
					if (page == 1) {
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
					} else {
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
						page--;
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("----最近更新失败--->");
				if (pullToRefreshLayout != null) {
					if (page == 1) {
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
					} else {
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
						// The failed page is asked for again by the next load-more.
						page--;
					}
				}
			}
		});
		// A 20000 ms timeout, one retry and a multiplier of 1.0 give each attempt the same 20 s.
		mStringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
		mRequestQueue.add(mStringRequest);
	}

	/**
	 * 解析数据
	 */
	private void parserData(String response) {
		try {
			JSONObject data = new JSONObject(response);
			JSONArray jsonArray = data.optJSONArray("data");
			// A success answer without a data array counts as an empty page.
			if (jsonArray == null) {
				jsonArray = new JSONArray();
			}

			// Clearing on page 1 makes a refresh replace the rows. Later pages append, so 20 rows
			// from page 1 plus 20 from page 2 give 40.
			if (page == 1) {
				zuixinList.clear();
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String author = jsonObject.optString("author");
				String catname = jsonObject.optString("catname");
				String thumb = jsonObject.optString("thumb");
				String parent_catname = jsonObject.optString("parent_catname");
				int is_favorite = jsonObject.optInt("is_favorite");
				String updatetime = jsonObject.optString("updatetime");
				String catid = jsonObject.optString("catid");
				// The "sum" field fills the read count, passed as the eighth constructor argument.
				String readNum = jsonObject.optString("sum");

				ZuixinBean zuixinBean = new ZuixinBean(author, catname, thumb, parent_catname, is_favorite, updatetime, catid, readNum);
				zuixinList.add(zuixinBean);
			}
			// The adapter holds this same list, so one notify redraws every added row.
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both callbacks defer their work by one message on a new Handler. The page change and the
	 * request then run after the layout's callback has returned.
	 */
	class RefreshListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新操作
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Resetting before getData makes the request ask for page 1 and makes
					// parserData clear the old rows.
					page = 1;
					getData(pullToRefreshLayout);
				}
			}.sendEmptyMessageDelayed(0, 1);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			// 加载操作
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// page is stepped back when this request fails.
					page++;
					getData(pullToRefreshLayout);
				}
			}.sendEmptyMessageDelayed(0, 1);
		}
	}
}
