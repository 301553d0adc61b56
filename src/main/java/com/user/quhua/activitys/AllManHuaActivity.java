/*
 * Fetches a paged list of comics from the server into a ListView, with pull-down to reload from
 * the first page and pull-up to append the next one. getData builds the URL from page, pageSize
 * and, when someone is logged in, the user id, and sends it on the application's Volley queue. A
 * response whose success is "1" goes to parserData, which clears the shared list on page 1,
 * appends the parsed entries and notifies the adapter. The page field is shared state:
 * RefreshListener sets or increments it before getData, and the callbacks read it later to choose
 * which pull to finish and whether to step back.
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
import com.user.quhua.adapter.AllManhuaAdapter;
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
 * 所有漫画的列表
 */
public class AllManHuaActivity extends BaseActivity{

	private Activity mContext;
	private RequestQueue mRequestQueue;
	private RelativeLayout title_back;
	private ListView listView;
	private AllManhuaAdapter adapter;
	/**
	 * The adapter is built on this instance, so parserData edits it in place instead of assigning
	 * a new list.
	 */
	private List<ZuixinBean> zuixinList = new ArrayList<ZuixinBean>();
	/**
	 * One-based page sent to the server; the value 1 also marks a refresh rather than a load-more.
	 */
	private int page = 1;
	private int pageSize = 50;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zuixin1);
		// initViews must run first because it assigns mContext and title_back, and initListeners
		// would throw a NullPointerException on a null title_back.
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
		((TextView)findViewById(R.id.title_tv)).setText("所有漫画");
		listView = (ListView) findViewById(R.id.content_view);
		PullToRefreshLayout mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		mPullToRefreshLayout.setOnRefreshListener(new RefreshListener());
		adapter = new AllManhuaAdapter(mContext,zuixinList);
		listView.setAdapter(adapter);
		// The first load passes no layout, so neither callback finishes a pull; page is still 1,
		// so parserData starts from an empty list.
		getData(null);
	}
	private void getData(final PullToRefreshLayout pullToRefreshLayout) {
		// The token is computed from the base URL alone, not from the paging parameters; for page
		// 2 the URL then gets &page=2&pageSize=50.
		String url = ConfigUrl.AllmanhuaMore+"&token="+TcUtilsTools.getToken(ConfigUrl.AllmanhuaMore)+"&page="+page+"&pageSize="+pageSize;
		if(AppContent.LoginUserInfo != null){
			url+="&userid="+AppContent.LoginUserInfo.userid;
		}
		System.out.println("-------所有漫画url-------->"+url);
		StringRequest mStringRequest = new StringRequest(url
				, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println("----所有漫画--->"+response);
						try {
							String success = new JSONObject(response).optString("success");
							// Only a success value of "1" is parsed. Any other value leaves the
							// list as it was and finishes the pull as a failure, below.
							if("1".equals(success)){
								parserData(response);
								if(pullToRefreshLayout != null){
									// page tells which gesture started this request: 1 means a
									// refresh, anything else a load-more.
									if(page == 1){
										pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
									}else{
										pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
									}
								}
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// A refusal or text that is not JSON finishes the pull as the error path does.
						if(pullToRefreshLayout != null){
							if(page == 1){
								pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
							}else{
								pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
								// Stepping back keeps page at the last page that loaded, so a
								// refused page 3 returns it to 2 and the next load-more asks for 3
								// again.
								page--;
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("----所有漫画失败--->");
						// The error path passes FAIL where the success path passes SUCCEED.
						if(pullToRefreshLayout != null){
							if(page == 1){
								pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
							}else{
								pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
								// The failed page is asked for again by the next load-more.
								page--;
							}
						}
					}
				});
		// Each attempt waits up to 20 seconds and one retry is made; the multiplier of 1.0 keeps
		// the retry timeout at 20 seconds too.
		mStringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		mRequestQueue.add(mStringRequest);
	}
	
	private void parserData(String response){
		try {
			// optJSONArray yields null when data is missing or not an array; the loop guard then
			// skips parsing, but page 1 still clears and the adapter is still notified.
			JSONArray jsonArray = new JSONObject(response).optJSONArray("data");
			if(page == 1) zuixinList.clear();
			for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String author = jsonObject.optString("author");
				String catname = jsonObject.optString("catname");
				String thumb = jsonObject.optString("image");
				String parent_catname = jsonObject.optString("parent_catname");
				// optInt gives 0 when the key is missing or not a number.
				int is_favorite = jsonObject.optInt("is_favorite");
				String updatetime = jsonObject.optString("updatetime");
				String catid = jsonObject.optString("catid");
				ZuixinBean zuixinBean = new ZuixinBean(author, catname, thumb, parent_catname, is_favorite, updatetime, catid);
				zuixinList.add(zuixinBean);
			}
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下拉刷新、上拉加载更多对应的监听事件
	 *
	 */
	class RefreshListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// Posting with a 1 ms delay runs getData on a later turn of this thread's message loop
			// instead of inside the listener call.
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Resetting to 1 makes parserData replace the list and the callbacks call
					// refreshFinish.
					page = 1;
					getData(pullToRefreshLayout);
				}
			}.sendEmptyMessageDelayed(0, 1);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// The incremented page is what the URL requests and what the callbacks use to
					// pick loadmoreFinish. A failed load-more steps it back.
					page++;
					getData(pullToRefreshLayout);
				}
			}.sendEmptyMessageDelayed(0, 1);
		}
	}
}
