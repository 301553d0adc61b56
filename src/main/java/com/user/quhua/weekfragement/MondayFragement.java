/*
 * Shows one weekday's list of entries, fetched page by page from a JSON endpoint. Pull-down
 * reloads page 1 and pull-up loads the next page. initViews wires the list, the empty view and the
 * refresh listener, then starts the first load. getData builds the URL from page, pageSize and
 * datesTag and queues a Volley request, and on success parserData fills dataList, which the
 * adapter displays. The page field is shared state: the refresh listener sets or raises it before
 * calling getData, and the response handlers read it to choose between finishing a refresh and
 * finishing a load-more.
 */
package com.user.quhua.weekfragement;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.user.quhua.adapter.MondayAdapter;
import com.user.quhua.bean.WeekBean;
import com.user.quhua.constant.APP;
import com.user.quhua.utils.ConfigUrl;
import com.user.quhua.utils.TcUtilsTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MondayFragement extends Fragment {
	private Activity mContext;
	private ImageView footview;
	private ListView listView;
	private RequestQueue mRequestQueue;//volley的请求队列
	private RelativeLayout emty_view;
	private MondayAdapter adapter;
	/**
	 * The adapter is given this same list instance, so parserData changes it in place and then
	 * notifies; assigning a new list would leave the adapter showing the old one.
	 */
	private List<WeekBean> dataList=new ArrayList<WeekBean>();
	private int datesTag;
	/**
	 * Page 1 means a fresh load: parserData clears the list only for it.
	 */
	private int page = 1;// 当前页
	private int pageSize = 10;// 当前页大小
	private String pageCount;


	/**
	 * For the framework, which recreates the fragment with this constructor and restores its
	 * arguments.
	 */
	public MondayFragement() {
		super();
	}

	/**
	 * datesTag is sent as the "dates" query parameter, so each instance loads its own day's list.
	 * It is kept in the arguments, so a recreated fragment loads the same day.
	 */
	public MondayFragement(int datesTag) {
		super();
		this.datesTag = datesTag;
		Bundle args = new Bundle();
		args.putInt("datesTag", datesTag);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reading the tag back from the arguments lets a fragment recreated through the
		// no-argument constructor load the same day.
		datesTag = getArguments().getInt("datesTag");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.monday_fragement_layout,null);
		initViews(view);
		initListeners();
		return view;
	}

	private void initListeners() {
		
	}

	private void initViews(View view) {
		mContext=getActivity();
		// Uses the request queue held by the application object rather than creating one per
		// fragment.
		mRequestQueue=((APP)mContext.getApplication()).mRequestQueue;
		emty_view = (RelativeLayout) view.findViewById(R.id.emty_view);
		listView=(ListView) view.findViewById(R.id.content_view);
		// The empty view shows while dataList is empty, for example before the first response
		// arrives or when the day has no entries.
		listView.setEmptyView(emty_view);
		PullToRefreshLayout mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		mPullToRefreshLayout.setOnRefreshListener(new RefreshListener());
		adapter=new MondayAdapter(mContext,dataList);
		listView.setAdapter(adapter);
		// The first load passes no layout, so the handlers skip the refresh-finish calls; page is
		// still 1, so the list is replaced.
		getData(null);
		// Volley delivers responses on the main thread after initViews returns, so footview is
		// already set when parserData uses it.
		footview = new ImageView(mContext);
		footview.setImageResource(R.drawable.nodata);
		footview.setVisibility(View.GONE);
	}

	private void getData(final PullToRefreshLayout pullToRefreshLayout) {
		// With page 2, pageSize 10 and datesTag 1 the query ends "&page=2&pageSize=10&dates=1".
		// The token is derived from the base URL alone.
		String url = ConfigUrl.MyWeek+"&token="+TcUtilsTools.getToken(ConfigUrl.MyWeek)+"&page="+page+"&pageSize="+pageSize+"&dates="+datesTag;

		StringRequest mStringRequest = new StringRequest(url,
		        new Response.Listener<String>() {
		            @Override
		            public void onResponse(String response) {
						System.out.println("----周一内容--->"+response);
		            	try {
		        			JSONObject jsonObject = new JSONObject(response);
		        			String suc=jsonObject.optString("success");
							// Any other success value leaves the list unchanged and finishes the
							// pull as a failure, below.
							if("1".equals(suc)){
								parserData(response);
								if (pullToRefreshLayout != null) {
									// Page 1 can only come from the first load or a pull-down
									// refresh; any higher page came from a load-more.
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
		// 20-second timeout with one retry; a backoff multiplier of 1.0 keeps the retry's timeout
		// at 20 seconds.
		mStringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));	
		mRequestQueue.add(mStringRequest);
	}
	private void parserData(String response) {
		try {
			JSONObject jsonObject1 = new JSONObject(response);
			JSONArray jsonArray = jsonObject1.optJSONArray("data");
			pageCount = jsonObject1.optString("PageCount");
			// PageCount arrives as text and is converted so it can be compared with page.
			int pagecount = Integer.valueOf(pageCount);
			if (page == 1) {
				dataList.clear();
			}
			// For example, with PageCount 3 and page 4 the toast says there is nothing more. The
			// loop below still appends whatever data holds.
			if(page > pagecount){
				showToast("木有了呢~");
	        		}else{
	        			footview.setVisibility(View.GONE);
	        		}
			// A missing data array is treated as an empty page.
			for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String catid=jsonObject.optString("catid");
				String thumb=jsonObject.optString("image");
				String parent_catname=jsonObject.optString("parent_catname");
				String title=jsonObject.optString("title");
				String sum=jsonObject.optString("sum");
				String week=jsonObject.optString("week");
				String catname=jsonObject.optString("catname");
				// optString yields empty text for absent keys, so an incomplete item still
				// produces a bean.
				WeekBean weekBean=new WeekBean(catid,thumb,parent_catname,title,sum,week,catname);
			dataList.add(weekBean);
			}
			// One notification after all items are added redraws the list once per page.
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}
	/**
	 * 下拉到最底部刷新
	 *
	 */
	class RefreshListener implements PullToRefreshLayout.OnRefreshListener{
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            // The handler posts to the current thread's looper, so the reset and the request run
            // after onRefresh has returned.
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Resetting to 1 makes parserData replace the list and makes the handlers call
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
                    // page is raised before the request, so the response handlers see the page
                    // being loaded. A failed load-more steps it back.
                    page++;
                    getData(pullToRefreshLayout);
                }
            }.sendEmptyMessageDelayed(0, 1);
		}
	}
	/**
	 * 显示短暂的Toast
	 *
	 * @param value
	 */
	public void showToast(String value) {
		// mContext is set in initViews, so this only works once the view has been created.
		Toast.makeText(mContext, value, Toast.LENGTH_SHORT).show();
	}

}
