/*
 * Lists the items of one category in a pull-to-refresh list loaded page by page; the category's id
 * and name arrive as Intent extras. initViews reads the extras, titles the screen with the name
 * and requests page 1. getData adds the category, and the user id when someone is signed in, to
 * the query. parserData turns the "data" array into ZuixinBean rows in the list the adapter
 * shares. The shared page counter decides both whether rows are cleared and which indicator is
 * closed.
 */
package com.user.quhua.activitys;

import android.app.Activity;
import android.content.Intent;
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
import com.user.quhua.adapter.OneFenleiAdapter;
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

public class OneFenleiActivity extends BaseActivity {

	private Activity mContext;
	private RelativeLayout title_back;
	private ListView listView;
	private OneFenleiAdapter adapter;
	private List<ZuixinBean> zuixinList = new ArrayList<ZuixinBean>();
	private int page = 1;
	/**
	 * Each request asks for up to 50 rows.
	 */
	private int pageSize = 50;
	/**
	 * Set once from the "catid" extra in initViews and sent with every request.
	 */
	private String catid;

	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_fenlei_activity);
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
		mRequestQueue = ((APP) mContext.getApplication()).mRequestQueue;

		title_back = (RelativeLayout) findViewById(R.id.title_back);
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		Intent intent = getIntent();
		// Read before the first getData puts catid into the URL. Without this extra, string
		// concatenation writes the text "null" into the query.
		catid = intent.getStringExtra("catid");
		String catname = intent.getStringExtra("catname");
		title_tv.setText(catname);

		listView = (ListView) findViewById(R.id.content_view);
		PullToRefreshLayout mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		// 设置下拉刷新和上拉加载更多的监听
		mPullToRefreshLayout
				.setOnRefreshListener(new RefreshListener());
		adapter = new OneFenleiAdapter(mContext, zuixinList);
		listView.setAdapter(adapter);
		// null means there is no indicator to finish. page is 1 here, so parserData clears the
		// list and then fills it.
		getData(null);
	}

	// 获取网络数据
	private void getData(
			final PullToRefreshLayout pullToRefreshLayout) {
		// Example with page 3: "&page=3&pageSize=50&catid=" plus the category id. "&userid=" and
		// the id follow only when LoginUserInfo is set.
		String url = ConfigUrl.OneFeilei + "&token="
				+ TcUtilsTools.getToken(ConfigUrl.OneFeilei) + "&page=" + page
				+ "&pageSize=" + pageSize + "&catid=" + catid;
		if (AppContent.LoginUserInfo != null) {
			url += "&userid=" + AppContent.LoginUserInfo.userid;
		}
		System.out.println("-------分类url-------->" + url);

		StringRequest mStringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println("----分类--->" + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							String success = jsonObject.optString("success");

							// Only success "1" is parsed. Any other value leaves the list unchanged
							// and finishes the pull indicator as a failure, below.
							if ("1".equals(success)) {
								parserData(response);
								if (pullToRefreshLayout != null) {
									// page equal to 1 means this answer belongs to a refresh; any
									// higher value means it belongs to a load-more.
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
						// A refusal or text that is not JSON finishes the pull as the error path does.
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
						System.out.println("----分类失败--->");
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
		// Each attempt waits 20 s, with one retry and no growth in the timeout.
		mStringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
		mRequestQueue.add(mStringRequest);
	}

	/**
	 * 解析数据
	 */
	private void parserData(String response) {
		try {
			JSONArray jsonArray = new JSONObject(response).optJSONArray("data");

			// On page 1 the old rows are removed first, so a refresh replaces them. For example,
			// page 2 with 50 rows added after a page-1 list of 50 leaves 100.
			if (page == 1) {
				zuixinList.clear();
			}
			for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String author = jsonObject.optString("author");
				String catname = jsonObject.optString("catname");
				String thumb = jsonObject.optString("thumb");
				String parent_catname = jsonObject.optString("parent_catname");
				// optInt gives 0 when the field is missing or cannot be read as a number.
				int is_favorite = jsonObject.optInt("is_favorite");
				String updatetime = jsonObject.optString("updatetime");
				String catid = jsonObject.optString("catid");

				ZuixinBean zuixinBean = new ZuixinBean(author, catname, thumb,
						parent_catname, is_favorite, updatetime, catid);
				zuixinList.add(zuixinBean);
			}
			// The adapter reads this same list, so this one call redraws the added rows.
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both callbacks defer their work by one message on a new Handler. The counter change and the
	 * request then run after the layout's callback returns.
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
					// page is incremented before the request and stepped back if it fails.
					page++;
					getData(pullToRefreshLayout);
				}
			}.sendEmptyMessageDelayed(0, 1);
		}
	}
}
