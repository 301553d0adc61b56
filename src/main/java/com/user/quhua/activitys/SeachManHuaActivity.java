package com.user.quhua.activitys;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tc.pulltorefresh.PullToRefreshLayout;
import com.user.quhua.R;
import com.user.quhua.adapter.SearchManHuaAdapter;
import com.user.quhua.bean.SearchBean;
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
 * Search screen: sends the typed keywords to the search endpoint and shows the results a page at a
 * time in a pull-to-refresh list.
 */
public class SeachManHuaActivity extends BaseActivity {
	
	private Activity mContext;
	private EditText search_edit;
	private Button send_btn;
	private RelativeLayout title_back,empty_view;
	private ListView listView;
	private  SearchManHuaAdapter adapter;
	/**
	 * The adapter holds this same list instance, so it is only cleared and appended in place,
	 * never reassigned; notifyDataSetChanged relies on that.
	 */
	private List<SearchBean> dataList = new ArrayList<SearchBean>();
	/**
	 * Pages start at 1. Page 1 replaces the list and any higher page appends to it. For example,
	 * page 3 sends page=3&pageSize=10.
	 */
	private int page = 1;
	private int pageSize = 10;
	private RequestQueue mRequestQueue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_manhua_activity);
		mContext = this;
		initView();
	}
	public  void initView(){
		mRequestQueue = ((APP)mContext.getApplication()).mRequestQueue;
		title_back = (RelativeLayout)findViewById(R.id.title_back);
		search_edit = (EditText)findViewById(R.id.search_edit);
		empty_view = (RelativeLayout)findViewById(R.id.empty_view);
		TcUtilsTools.popupInputMethod(mContext, search_edit);
		title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.finish();
				TcUtilsTools.hideInputMethod(mContext, search_edit);
			}
		});
		send_btn = (Button)findViewById(R.id.send_btn);
		send_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (search_edit.getText().toString().length()==0) {
					Toast.makeText(mContext, "请输入搜索内容!", Toast.LENGTH_SHORT).show();
				}else{
					// 新的搜索从第一页开始
					page = 1;
					getSearchData(null,search_edit.getText().toString());
				}
			}
		});
		listView = (ListView)findViewById(R.id.content_view);
		PullToRefreshLayout mPullToRefreshLayout = (PullToRefreshLayout)findViewById(R.id.refresh_view);
		mPullToRefreshLayout.setOnRefreshListener(new RefreshListener());
		adapter = new SearchManHuaAdapter(mContext, dataList);
		listView.setAdapter(adapter);
	}
	/**
	 * 获取搜索结果
	 */
	private void getSearchData(final PullToRefreshLayout pullToRefreshLayout, String keywords){
		// The token is computed from the same base URL it is appended to. The keywords are
		// URL-encoded. The userid parameter is added only while a user is logged in.
		String url = ConfigUrl.SearchManHua+"&token="+TcUtilsTools.getToken(ConfigUrl.SearchManHua)+"&page="+page+"&pageSize="+pageSize+"&keywords="+Uri.encode(keywords);
		if (AppContent.LoginUserInfo!=null) {
			url = url + "&userid="+AppContent.LoginUserInfo.userid;
		}
		System.out.println("-------搜索url-------->"+url);
		StringRequest mStringRequest = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
			   System.out.println("----搜索结果--->"+response);
			   try {
				JSONObject jsonObject = new JSONObject(response);
				String success = jsonObject.optString("success");
				// Only the string "1" counts as success; any other value leaves the list as it is
				// and finishes the pull as a failure, below.
				if ("1".equals(success)) {
					TcUtilsTools.hideInputMethod(mContext, search_edit);
					parserData(response);
					if (pullToRefreshLayout!=null) {
						// Page 1 means the call came from a pull-down refresh and higher pages
						// from load-more, so page decides which indicator to close. The argument
						// is SUCCEED here and FAIL in the error listener.
						if (page==1) {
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
			if (pullToRefreshLayout!=null) {
				if (page==1) {
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
				}else{
					pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
					page--;
				}
			}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("----分类失败--->");
				if (pullToRefreshLayout!=null) {
					if (page==1) {
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
					}else{
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
						// The failed page is asked for again by the next load-more.
						page--;
					}
				}
			}
		});
		// 20 second timeout, one retry, and a backoff multiplier of 1.0, so the retry also waits
		// 20 seconds.
		mStringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));  
		mRequestQueue.add(mStringRequest);
	}
	/**
	 * 解析数据
	 * @param response
	 */
	private void parserData(String response){
		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONArray jsonArray = jsonObject.optJSONArray("data");
			// The empty view shows when page 1, or a load-more on an empty list, finds nothing. A
			// later page that finds nothing leaves the earlier results listed.
			if ((jsonArray == null || jsonArray.length()==0) && (page==1 || dataList.isEmpty())) {
				empty_view.setVisibility(View.VISIBLE);
			}else{
				empty_view.setVisibility(View.GONE);
			}
			// The clear must come before the loop, otherwise page 1 would be appended after the
			// old results.
			if (page==1) {
				dataList.clear();
			}
			for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
				JSONObject job =  jsonArray.getJSONObject(i);
				String author = job.optString("author");
				String catname = job.optString("catname");
				String thumb = job.optString("thumb");
				String parent_catname = job.optString("parent_catname");
				// optInt yields 0 when the field is missing or not numeric.
				int is_favorite = job.optInt("is_favorite");
				String catid = job.optString("catid");
				SearchBean sBean = new SearchBean(author, catid, catname, is_favorite, parent_catname, thumb);
				dataList.add(sBean);
			}
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * 列表刷新加载接口
	 *
	 */
	class RefreshListener  implements PullToRefreshLayout.OnRefreshListener{
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			 // The Handler is bound to the calling thread's looper. The 1 ms delay runs the
			 // request on a later turn of that loop instead of inside the refresh callback.
			 new Handler()
			 {
				@Override
				public void handleMessage(Message msg) {
					page = 1;
					getSearchData(pullToRefreshLayout, search_edit.getText().toString());
				}
			  }.sendEmptyMessageDelayed(0, 1);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			 new Handler(){
				@Override
				public void handleMessage(Message msg){
					// The increment happens before the request so that the URL asks for the next
					// page. A failed load-more steps it back.
					page = page +1;
					getSearchData(pullToRefreshLayout, search_edit.getText().toString());
				}
			   }.sendEmptyMessageDelayed(0, 1);
		}
     }
}
