/*
 * Shows the latest-updates list in a pull-to-refresh layout, fetched from the server one page of
 * pageSize rows at a time. The page field is shared state: a pull-down resets it to 1 and a
 * pull-up advances it before getData builds the request. On a success answer, parserData turns the
 * data array into ZuixinBean rows, replacing the list on page 1 and appending otherwise, and tells
 * the adapter to redraw. getData then closes the refresh or load-more indicator with the matching
 * result.
 */
package com.user.quhua.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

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

/**最新Fragemnt
 *
 */
public class ZuixinFragemnt extends Fragment{
	
	private RequestQueue mRequestQueue;
	private ListView listView;
	private  ZuixinAdapter adapter;
	/**
	 * Passed to the adapter; rows are added or cleared here, and each change is followed by
	 * notifyDataSetChanged.
	 */
	private List<ZuixinBean> zuixinList = new ArrayList<ZuixinBean>();
	
	
	private RelativeLayout title_back;
	
	
	
	/**
	 * 1-based page number sent to the server.
	 */
	private int page =1;//数据的页数
	private int pageSize =20;//每页数量的大小
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view =inflater.inflate(R.layout.zuixin_fragment, null);
	    // Uses the application-wide Volley queue; getActivity() is attached at this point in
	    // onCreateView.
	    mRequestQueue = ((APP)this.getActivity().getApplication()).mRequestQueue;
		intView(view);
		
		return view;
	}
	


	private void intView(View view){
		listView = (ListView) view.findViewById(R.id.content_view);
		PullToRefreshLayout mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		mPullToRefreshLayout.setOnRefreshListener(new RefreshListener());
		adapter = new ZuixinAdapter(getActivity(), zuixinList);
		listView.setAdapter(adapter);
		// Initial load passes null, so no refresh or load-more state is finished for it. A new
		// view starts again from page 1, which replaces the rows the fragment kept.
		page =1;
		getData(null);
	}
	
	
	//获取最新数据
	private void getData(final PullToRefreshLayout pullToRefreshLayout){
		// For example, page 2 gives "...&page=2&pageSize=20", followed by "&userid=<id>" when a
		// user object is present; without one the list is requested with no userid.
		String url = ConfigUrl.ZuixinMore+"&token="+TcUtilsTools.getToken(ConfigUrl.ZuixinMore)+"&page="+page+"&pageSize="+pageSize;
		if(AppContent.LoginUserInfo!=null){
			url+="&userid="+AppContent.LoginUserInfo.userid;
		}
		System.out.println("-------最近更新url-------->"+url);
		// The constructor with no method argument sends a GET.
		StringRequest mStringRequest = new StringRequest(url, new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
				System.out.println("----最近更新--->"+response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					String success =jsonObject.optString("success");
					if("1".equals(success)){
						parserData(response);
						if (pullToRefreshLayout != null) {
							// Page 1 means the pull-down path, and any higher page means the
							// pull-up path.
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
				// Any other success value, or text that is not JSON, finishes as failed.
				if (pullToRefreshLayout != null) {
					// On page 1 there is nothing to step back to; for example, a failed page 3
					// leaves page at 2.
					if (page == 1) {
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
					} else {
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
						page--;
					}
				}
			}
			
		},new Response.ErrorListener() {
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
		// 20-second initial timeout, at most one retry.
		mStringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,1,1.0f));
		mRequestQueue.add(mStringRequest);
	}
	
	
	/**
	 * Parses the response a second time to read the data array.
	 */
	private void parserData(String response){
		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONArray jsonArray =jsonObject.optJSONArray("data");
			// A success answer without a data array counts as an empty page.
			if(jsonArray==null){
				jsonArray =new JSONArray();
			}
			// Page 1 replaces the rows; later pages append.
			if(page==1){
				zuixinList.clear();
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				// Through the opt readers, missing fields become empty strings and a missing
				// is_favorite becomes 0.
				String  author =object.optString("author");
				String  catname =object.optString("catname");
				 String  thumb =object.optString("thumb");
				 String  parent_catname =object.optString("parent_catname");
				 int  is_favorite =object.optInt("is_favorite");
				 String  updatetime =object.optString("updatetime");
				 String  catid =object.optString("catid"); //栏目ID
				 String  readNum =object.optString("sum"); //阅读数
				 ZuixinBean zuixinBean = new ZuixinBean(author, catname, thumb, parent_catname, is_favorite, updatetime, catid, readNum);
				 zuixinList.add(zuixinBean);
			}
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
		
	class  RefreshListener implements PullToRefreshLayout.OnRefreshListener{
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		 // The Handler is bound to the calling thread's looper, so the reset and request run on
		 // that thread after a 1 ms delay rather than inside the callback.
		 new Handler(){
			 @Override
			public void handleMessage(Message msg) {
				 page =1;
				getData(pullToRefreshLayout);
			}
		 }.sendEmptyMessageDelayed(0, 1);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			
				new Handler(){
					 @Override
					public void handleMessage(Message msg) {
						 // Advanced before the request, so each load-more asks for the next page; a
						 // failed request steps it back.
						 page ++;
						getData(pullToRefreshLayout);
					}
				}.sendEmptyMessageDelayed(0, 1);
			
		}
	
	}
	

	
}
