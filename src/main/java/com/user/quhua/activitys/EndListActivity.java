/*
 * Fetches the finished-works list from the server into a grid, page by page, with pull-down to
 * reload from the first page and pull-up to append the next. getData builds the request URL from
 * page, pageSize and an optional user id and queues it on the application's Volley queue. On a
 * success value of "1", parserData rebuilds or extends the shared list and notifies the adapter.
 * The page field is set by RefreshListener before each request and read again in the callbacks,
 * which pick refreshFinish or loadmoreFinish from it and step it back after a failed load-more.
 */
package com.user.quhua.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tc.pulltorefresh.PullToRefreshLayout;
import com.user.quhua.R;
import com.user.quhua.adapter.EndManHuaAdapter;
import com.user.quhua.bean.EndManHuaBean;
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
 * 完结列表
 */
public class EndListActivity extends BaseActivity{

	private Activity mContext;
	private RelativeLayout title_back;
	private TextView title_tv;
	private EndManHuaAdapter adapter;
	private GridView gradView;
	private RequestQueue mRequestQueue;
	private int page = 1;
	/**
	 * Up to 120 entries are asked for per request.
	 */
	private int pageSize = 120;
	/**
	 * Handed to the adapter at construction; parserData only clears and appends to this same
	 * instance.
	 */
	private List<EndManHuaBean> dataList = new ArrayList<EndManHuaBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.end_list_activity);
		// This must come before initView, which dereferences mContext when fetching the request
		// queue and when the back button is tapped.
		this.mContext = this;
		initView();
	}
	
	public void initView()
	{
		title_back = (RelativeLayout) findViewById(R.id.title_back);
		title_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mContext.finish();
			}
		});
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("完结作品");
		mRequestQueue = ((APP) mContext.getApplication()).mRequestQueue;
		gradView = (GridView) findViewById(R.id.content_view);
		PullToRefreshLayout mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		mPullToRefreshLayout.setOnRefreshListener(new RefreshListener());
		adapter = new EndManHuaAdapter(mContext,dataList);
		gradView.setAdapter(adapter);
		// The initial load passes no layout, so no pull is finished, and page 1 makes parserData
		// start from an empty list.
		getData(null);
	}
	
	private void getData(final PullToRefreshLayout pullToRefreshLayout){
		// With page 3 the URL ends in &page=3&pageSize=120, plus &userid= when a user is logged
		// in.
		String url = ConfigUrl.EndList+"&token="+TcUtilsTools.getToken(ConfigUrl.EndList)+"&page="+page+"&pageSize="+pageSize;
		if(AppContent.LoginUserInfo != null){
			url+="&userid="+AppContent.LoginUserInfo.userid;
		}
		System.out.println("-------完结url-------->"+url);
		StringRequest mStringRequest = new StringRequest(url
				, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println("----完结结果--->"+response);
						try {
							String success = new JSONObject(response).optString("success");
							// The list changes only when success is "1". Any other value finishes
							// the pull as a failure, below.
							if("1".equals(success)){
								parserData(response);
								if(pullToRefreshLayout != null){
									// A page of 1 marks a pull-down refresh, and any other page a
									// load-more.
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
								// A refused load-more steps back too, so page 2 failing returns
								// page to 1 and the next load-more requests 2 again.
								page--;
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("----分类失败--->");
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
		// Each attempt has a 20-second timeout and one retry is made; the 1.0 multiplier leaves
		// the retry's timeout at 20 seconds.
		mStringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		mRequestQueue.add(mStringRequest);
	}
	
	private void parserData(String response){
		try {
			// A missing or non-array data field gives null, which the loop guard tolerates, so a
			// page-1 response without data empties the grid.
			JSONArray jsonArray = new JSONObject(response).optJSONArray("data");
			if(page == 1) dataList.clear();
			for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String author = jsonObject.optString("author");
				String catname = jsonObject.optString("catname");
				// Unlike the full comic list, the image here is read from the thumb key.
				String thumb = jsonObject.optString("thumb");
				String title = jsonObject.optString("title");
				int is_favorite = jsonObject.optInt("is_favorite");
				String catid = jsonObject.optString("catid");
				String parent_catname = jsonObject.optString("parent_catname");
				// The arguments follow the bean constructor's order, not the order read above;
				// since most are Strings, a swap would still compile.
				EndManHuaBean eBean = new EndManHuaBean(author, catid, catname, is_favorite, thumb, title, parent_catname);
				dataList.add(eBean);				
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
			// The 1 ms delayed message moves getData out of the listener call onto a later turn of
			// this thread's message loop.
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Page 1 makes parserData clear the list and the callbacks call refreshFinish.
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
					// page is advanced before getData, since the URL and both callbacks read it. A
					// failed load-more steps it back.
					page++;
					getData(pullToRefreshLayout);
				}
			}.sendEmptyMessageDelayed(0, 1);
		}
	}
	
}
