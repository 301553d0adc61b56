/*
 * Shows a paged list of the user's followed items, ten per page, in a pull-to-refresh list. The
 * first page is fetched when the views are built, without any refresh indicator. Pulling down
 * resets page to 1 and refetches; pulling up advances page and fetches the next one. getData
 * builds a GET URL from page, pageSize and the user id, and on success parserData updates the
 * shared guanzhuList that the adapter displays. page is the state they all share: parserData
 * clears the list only for page 1 and appends otherwise, and a failed load-more steps page back.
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
import com.user.quhua.adapter.MyGuanzhuAdapter;
import com.user.quhua.bean.MyGuanzhuBean;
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
 * 我的关注
 *
 */
public class MyGuanzhuActivity extends BaseActivity{
	private Activity mContext;
	private RequestQueue mRequestQueue;
	private RelativeLayout title_back;
	private MyGuanzhuAdapter adapter;
	/**
	 * Created once and handed to the adapter. parserData changes this same instance in place, so
	 * assigning a new list would detach it from the adapter.
	 */
	private List<MyGuanzhuBean> guanzhuList =new ArrayList<MyGuanzhuBean>();
	private ListView listView;
	/**
	 * 1-based page number. A value of 1 means the list is being replaced rather than extended.
	 */
	private int page = 1;//页号
	private int pageSize = 10;//每页显示个数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_guanzhu_activity);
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
		mRequestQueue = ((APP)mContext.getApplication()).mRequestQueue;
		title_back = (RelativeLayout) findViewById(R.id.title_back);
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("我的关注");
		listView = (ListView) findViewById(R.id.content_view);
		PullToRefreshLayout mPullToRefreshLayout = 
				(PullToRefreshLayout) findViewById(R.id.refresh_view);
		mPullToRefreshLayout.setOnRefreshListener(new RefreshListener());
		adapter = new MyGuanzhuAdapter(mContext,guanzhuList);
		listView.setAdapter(adapter);
		// A null layout means there is no refresh or load-more indicator to finish for this first
		// load.
		getData(null);
	}
	
	/**
	 * 获取关注数据
	 */
	private void getData(final PullToRefreshLayout pullToRefreshLayout) {
		// page, pageSize and the user id are read when the URL is built, so page must already hold
		// the wanted page before getData is called.
		String url = ConfigUrl.MyGuanzhu+"&token="+
		     TcUtilsTools.getToken(ConfigUrl.MyGuanzhu)+"&page="+page+"&pageSize="+pageSize
		     +"&userid="+AppContent.LoginUserInfo.userid;
		System.out.println("-------关注url-------->"+url);
		// Built with only a URL, so Volley sends it as a GET.
		StringRequest mStringRequest = new StringRequest(url,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				System.out.println("---关注--->"+response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					String success = jsonObject.optString("success");
					if("1".equals(success)){
						// parserData parses the body again on its own; the jsonObject here is used
						// only for the success check.
						parserData(response);
						if(pullToRefreshLayout !=null){
							// A page value of 1 means this call came from a pull-down refresh;
							// anything higher means a load-more.
							if (page == 1){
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
				// Any other success value, or text that is not JSON, ends the indicator as failed.
				if(pullToRefreshLayout !=null){
					if (page == 1){
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
					} else{
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
						page--;
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("----关注失败--->");
				if(pullToRefreshLayout !=null){
					if (page == 1){
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
					} else{
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
						// Example: a load-more asks for page 3 and fails, so page drops back to 2
						// and the next pull-up requests page 3 again.
						page--;
					}
				}
			}
		});
		mStringRequest.setRetryPolicy(new DefaultRetryPolicy(
				20000, 1, 1.0f));
		mRequestQueue.add(mStringRequest);
	}
	
	/**
	 * 解析数据
	 * @param response
	 */
	private void parserData(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONArray jsonArray = jsonObject.optJSONArray("data");
			// Cleared only after a successful page-1 response, so a failed refresh keeps the rows
			// already shown.
			if (page == 1) {
				guanzhuList.clear();
			}
			// A missing or non-array data field skips the loop. On page 1 that leaves the list
			// empty; on later pages it leaves the list unchanged.
			for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
				JSONObject  json_one = jsonArray.getJSONObject(i);
				String author = json_one.optString("author");
				String catid = json_one.optString("catid");
				String catname = json_one.optString("catname");
				int is_favorite = json_one.optInt("is_favorite");
				String thumb = json_one.optString("thumb");
				String title = json_one.optString("title");
				String parent_catname = json_one.optString("parent_catname");
				MyGuanzhuBean myGuanzhuBean = new MyGuanzhuBean(author, catid, catname, 
						is_favorite, thumb, title, parent_catname);
				guanzhuList.add(myGuanzhuBean);
			}	
			// Runs after every successful parse, including an empty one, so a cleared list is also
			// shown as empty.
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**下拉刷新监听**/
	class RefreshListener implements PullToRefreshLayout.OnRefreshListener{
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// The Handler posts to the current thread's looper with a 1 ms delay, so the fetch
			// starts after this refresh callback has returned.
			new Handler(){
				public void handleMessage(Message msg) {
					page = 1;
					getData(pullToRefreshLayout);
				};
			}.sendEmptyMessageDelayed(0, 1);
		}
		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			new Handler(){
				public void handleMessage(Message msg) {
					// page is advanced before getData, which reads it both to build the URL and to
					// choose between appending and replacing. A failed load-more steps it back.
					page++;
					getData(pullToRefreshLayout);
				};
			}.sendEmptyMessageDelayed(0, 1);
		}
	}
}
