/*
 * Shows the signed-in user's favorites as a pull-to-refresh list that is filled page by page from
 * the server. initViews hands shoucangList to the adapter and fires the first request. getData
 * builds the paged URL and queues a Volley request; on success its callbacks call parserData, and
 * on every path they close any pull indicator. The page field is shared by every path: pull-down
 * resets it to 1, load-more advances it before the request, and a failed load-more steps it back.
 */
package com.user.quhua.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tc.pulltorefresh.PullToRefreshLayout;
import com.user.quhua.R;
import com.user.quhua.adapter.MyShoucangAdapter;
import com.user.quhua.bean.MyShoucangBean;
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
 * 我的收藏页面
 */
public class MyShoucangActivity extends BaseActivity {

	private Activity mContext;
	private RelativeLayout title_back;
	private ListView listView;
	private MyShoucangAdapter adapter;
	/**
	 * Handed to the adapter as is, so parserData changes this list in place and then notifies the
	 * adapter rather than building a new list.
	 */
	private List<MyShoucangBean> shoucangList = new ArrayList<MyShoucangBean>();
	/**
	 * One-based page number sent to the server. A value of 1 means a fresh list that replaces the
	 * old rows.
	 */
	private int page = 1;
	private int pageSize = 10;

	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_shoucang_activity);
		initViews();
		initListeners();
	}

	private void initListeners() {
		title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.finish();
			}
		});
	}

	private void initViews() {
		mContext = this;
		// Requests from this screen go through the queue held by the application object.
		mRequestQueue = ((APP) mContext.getApplication()).mRequestQueue;

		title_back = (RelativeLayout) findViewById(R.id.title_back);
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("我的收藏");

		listView = (ListView) findViewById(R.id.content_view);
		PullToRefreshLayout mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		// 设置下拉刷新和上拉加载更多的监听
		mPullToRefreshLayout
				.setOnRefreshListener(new RefreshListener());
		adapter = new MyShoucangAdapter(mContext, shoucangList);
		listView.setAdapter(adapter);
		// Passing null loads page 1 without touching a pull indicator, since no pull is in
		// progress yet.
		getData(null);
	}

	// 获取网络数据
	private void getData(
			final PullToRefreshLayout pullToRefreshLayout) {
		// Example with page 2 and pageSize 10: the query ends in "&page=2&pageSize=10&userid="
		// followed by the user id. The token is derived from the same base URL.
		String url = ConfigUrl.MyShoucang + "&token="
				+ TcUtilsTools.getToken(ConfigUrl.MyShoucang) + "&page=" + page
				+ "&pageSize=" + pageSize + "&userid="
				+ AppContent.LoginUserInfo.userid;
		System.out.println("-------收藏url-------->" + url);

		StringRequest mStringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println("---收藏--->" + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							String success = jsonObject.optString("success");

							// Any other success value, or text that is not JSON, leaves the list
							// unchanged and ends the pull indicator as failed, below.
							if ("1".equals(success)) {
								parserData(response);
								if (pullToRefreshLayout != null) {
									// page still holds the number sent with this request, so 1
									// marks a pull-down refresh and any higher value marks a
									// load-more.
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
						System.out.println("----收藏失败--->");
						if (pullToRefreshLayout != null) {
							if (page == 1) {
								pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
							} else {
								pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
								page--;
							}
						}
					}
				});
		// A 20000 ms timeout, one retry and a backoff multiplier of 1.0 give each attempt the same
		// 20 s before the error listener runs.
		mStringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
		mRequestQueue.add(mStringRequest);
	}

	/**
	 * 解析数据
	 */
	private void parserData(String response) {
		try {
			JSONArray jsonArray = new JSONObject(response).optJSONArray("data");

			// Clearing only on page 1 makes a refresh replace the rows while later pages append.
			// For example, 10 rows from page 1 plus 10 from page 2 give 20. If "data" is missing,
			// page 1 still ends with an empty list.
			if (page == 1) {
				shoucangList.clear();
			}
			for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String catid = jsonObject.optString("catid");
				String catname = jsonObject.optString("catname");
				int is_favorite = jsonObject.optInt("is_favorite");
				String thumb = jsonObject.optString("thumb");
				String title = jsonObject.optString("title");
				String parent_catname = jsonObject.optString("parent_catname");
				String contentid = jsonObject.optString("contentid");

				MyShoucangBean myShoucangBean = new MyShoucangBean(catid, catname,
						is_favorite, thumb, title, parent_catname, contentid);
				shoucangList.add(myShoucangBean);
			}
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both callbacks post to a new Handler with a 1 ms delay. The page change and the request
	 * therefore run in a later message on the calling thread's looper, after the layout's callback
	 * has returned.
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
		public void onLoadMore(
				final PullToRefreshLayout pullToRefreshLayout) {
			// 加载操作
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// page is advanced before the request. A failed request steps it back, so the
					// next load-more asks for the same page.
					page++;
					getData(pullToRefreshLayout);
				}
			}.sendEmptyMessageDelayed(0, 1);
		}
	}
}
