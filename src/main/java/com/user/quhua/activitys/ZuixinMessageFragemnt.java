/*
 * Shows one content item's comments from the MyMessageHotList endpoint, 10 per page, and lets a
 * logged-in user post a new comment to it. onCreateView sets up the list, the pull-to-refresh
 * control and the send button, then loads page 1. Pulling down or up goes through RefreshListener,
 * which sets page and calls getData. getData hands a successful answer to parserData, which
 * rebuilds or extends dataList and refreshes the adapter. The page counter, dataList and the
 * placeholder image are shared by the loading and posting paths. comment posts the text and
 * appends the server's copy of the new comment to the end of the list.
 */
package com.user.quhua.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tc.pulltorefresh.PullToRefreshLayout;
import com.user.quhua.R;
import com.user.quhua.adapter.ZuixinMessageAdapter;
import com.user.quhua.bean.MessageBean;
import com.user.quhua.constant.APP;
import com.user.quhua.utils.AppContent;
import com.user.quhua.utils.ConfigUrl;
import com.user.quhua.utils.TcUtilsTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZuixinMessageFragemnt extends Fragment{

	private Context mContext;
	/**
	 * Id of the content whose comments are listed and posted to; it is sent as contentid in both
	 * the list URL and the post body.
	 */
	private String contentid;

	private ListView listView;
	private ImageView empty_view;
	
	/**
	 * The adapter reads this list directly, so a change here shows up only after
	 * notifyDataSetChanged.
	 */
	private List<MessageBean> dataList = new ArrayList<MessageBean>();

	private RequestQueue mRequestQueue;
	/**
	 * 1-based number of the page last asked for. Refresh sets it to 1, load-more raises it before
	 * the request, and a failed load-more lowers it again.
	 */
	private int page = 1;
	private int pageSize = 10;

	private ZuixinMessageAdapter adapter;
	
	private EditText my_ed;
	private RelativeLayout send_btn;
	
	/**
	 * Sent only with a new comment, never with the list request.
	 */
	private String catid;

	public ZuixinMessageFragemnt(){
	}

	public ZuixinMessageFragemnt(String contentid,String catid){
		this.contentid = contentid;
		this.catid = catid;
		// Kept in the arguments too, so a fragment the system recreates gets them back.
		Bundle args = new Bundle();
		args.putString("contentid", contentid);
		args.putString("catid", catid);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments overwrite whatever the constructor set, so a constructed fragment and a
		// recreated one read the same values.
		contentid = getArguments().getString("contentid");
		catid = getArguments().getString("catid");
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		View view = inflater.inflate(R.layout.zuixin_message_fragment, null);
		
		// Uses the application's single Volley queue rather than one per fragment.
		mRequestQueue = ((APP)getActivity().getApplication()).mRequestQueue;
		
		listView = (ListView) view.findViewById(R.id.content_view);
		empty_view = (ImageView) view.findViewById(R.id.empty_view);
		
		//实例化下拉刷新控件
		PullToRefreshLayout mPullToRefreshLayout=(PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		mPullToRefreshLayout.setOnRefreshListener(new RefreshListener());
		
		adapter = new ZuixinMessageAdapter(getActivity(),dataList);
		listView.setAdapter(adapter);
		// Each new view starts again from page 1; null means there is no refresh indicator to
		// close for this first load.
		page = 1;
		getData(null);
		
		// 评论
		my_ed = (EditText) view.findViewById(R.id.my_ed);
		send_btn = (RelativeLayout) view.findViewById(R.id.send_btn);
		send_btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Without a logged-in user the login screen opens and nothing is sent.
						if (AppContent.LoginUserInfo == null) {
							Intent it = new Intent(mContext,
									LoginPageActivity.class);
							startActivity(it);
						} else {
							// Only texts of 5 to 50 characters are posted: "abc" (3) gets the
							// at-least-5 toast and a 60-character text the at-most-50 toast.
							// Length counts Java chars, so each Chinese character counts as one.
							if (my_ed.getText().toString().length() == 0) {
								Toast.makeText(mContext, "评论不能为空!", Toast.LENGTH_SHORT).show();
							} else if (my_ed.getText().toString().length() < 5) {
								Toast.makeText(mContext, "至少输入5个字!", Toast.LENGTH_SHORT).show();
							} else if (my_ed.getText().toString().length() > 50) {
								Toast.makeText(mContext, "不能超过50个字!", Toast.LENGTH_SHORT).show();
							} else {
								comment(my_ed.getText().toString());
							}
						}
					}
				});
		return view;
	}

	/**
	 * Fetches page number page with GET. For page 2 the URL ends in
	 * "&page=2&pageSize=10&contentid=" plus the id, and "&userid=" is added only when someone is
	 * logged in. The request times out after 20 seconds and is retried once; Volley grows the
	 * timeout by the multiplier of 1, so the retry waits 40 seconds.
	 */
	private void getData(final PullToRefreshLayout pullToRefreshLayout) {
		String url = ConfigUrl.MyMessageList + "&token="
				+ TcUtilsTools.getToken(ConfigUrl.MyMessageList) + "&page="
				+ page + "&pageSize=" + pageSize + "&contentid=" + contentid;
		if (AppContent.LoginUserInfo != null) {
			url = url+ "&userid="+ AppContent.LoginUserInfo.userid;
		}
		
		System.out.println("-------最新评论url-------->" + url);
		
		//创建一个StringRequest对象，传入参数，包括请求方法，请求地址等
		StringRequest mStringRequest=new StringRequest(
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println("----最新评论--->" + response);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(response);
							// optString gives an empty string when the key is missing, so an
							// answer without success takes the failure path below.
							String success = jsonObject.optString("success");
							if ("1".equals(success)) {
								parserData(response);
								if(pullToRefreshLayout != null){
									// page == 1 tells a pull-down refresh from a load-more,
									// because only those two paths pass an indicator and only
									// load-more leaves page above 1.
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
						// Any other success value, or text that is not JSON, closes the indicator
						// as failed.
						if(pullToRefreshLayout != null){
							if(page == 1){
								pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
							}else{
								pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
								// Stepping back lets the next load-more ask for the same page
								// again.
								page--;
							}
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("----最近更新失败--->");
						if(pullToRefreshLayout != null){
							if(page == 1){
								// FAIL closes the indicator, again choosing refresh
								// or load-more by the current page.
								pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
							}else{
								pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
								// The failed page is asked for again by the next load-more.
								page--;
							}
						}
					}
				});
		//设置超时重连机制
		mStringRequest.setRetryPolicy(new DefaultRetryPolicy(20*1000, 1, 1.f));
		//将请求加入消息队列
		mRequestQueue.add(mStringRequest);
	}
	
	/**
	 * Reads the data array of an answer already checked for success "1". Page 1 replaces the list,
	 * and a later page is appended after the rows already shown: with 20 rows shown, a page 3 of 4
	 * rows gives 24.
	 */
	private void parserData(String response){
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(response);
			JSONArray jsonArray = jsonObject.optJSONArray("data");
			// A success answer without a data array counts as an empty page.
			if(jsonArray == null){
				jsonArray = new JSONArray();
			}
			// An empty later page leaves the rows already shown in place of the placeholder.
			if(jsonArray.length() == 0 && (page == 1 || dataList.isEmpty())){
				// Example: page 1 with no rows shows the placeholder even though old rows are
				// about to be cleared, while page 2 with no rows and 10 rows shown keeps it
				// hidden.
				empty_view.setVisibility(View.VISIBLE);
			}else{
				empty_view.setVisibility(View.GONE);
			}
			if(page == 1){
				dataList.clear();
			}
			for(int i= 0;i < jsonArray.length();i++){
				JSONObject jsonObject2 = jsonArray.getJSONObject(i);
				String content=jsonObject2.optString("content");
				String inputtime=jsonObject2.optString("inputtime");
				String thumb=jsonObject2.optString("thumb");
				String nickname=jsonObject2.optString("nickname");
				String commentid=jsonObject2.optString("commentid");
				// optInt gives 0 when is_praise is missing or not a number.
				int  is_praise=jsonObject2.optInt("is_praise");

				MessageBean mb=new MessageBean(content, inputtime, nickname, thumb, is_praise, commentid);
				dataList.add(mb);
			}
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			// The error is only printed; the caller still closes the indicator as succeeded.
			e.printStackTrace();
		}
	}
	
	/**
	 * Both callbacks defer their work through a Handler message delayed by 1 ms. The page change
	 * and the request therefore run on the handler's looper thread after the gesture callback has
	 * returned.
	 */
	class RefreshListener implements PullToRefreshLayout.OnRefreshListener{
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新操作
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					page = 1;
					getData(pullToRefreshLayout);
				}
			}.sendEmptyMessageDelayed(0, 1);
		}
		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			// 上拉加载操作
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Raising page before getData makes the request ask for the next page; the
					// failure paths lower it again.
					page++;
					getData(pullToRefreshLayout);
				}
			}.sendEmptyMessageDelayed(0, 1);
		}
	}
	/**
	 * Posts commentStr for contentid and catid. Volley calls getParams when it builds the body, so
	 * the user id is read at that moment, not when send was pressed.
	 */
	protected void comment(final String commentStr) {
		StringRequest mStringRequest = new StringRequest(Request.Method.POST,ConfigUrl.myComment+ "&token="+ TcUtilsTools.getToken(ConfigUrl.myComment),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println("----评论---->" + response);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(response);
							String success = jsonObject.optString("success");
							String data = jsonObject.optString("data");
							if(success.equals("1")){
								Toast.makeText(mContext, "评论成功", Toast.LENGTH_SHORT).show();
								// A first comment on an empty list must remove the placeholder
								// that covers the list.
								if(empty_view.getVisibility() == View.VISIBLE){
									empty_view.setVisibility(View.GONE);
								}
								TcUtilsTools.hideInputMethod(mContext, my_ed);
								my_ed.setText("");
								
								// The data field is read as a string and parsed again as an
								// object. A value that is not an object throws JSONException after
								// the input has already been cleared, and no row is added.
								JSONObject json = new JSONObject(data);
								String content=json.optString("content");
								String inputtime=json.optString("inputtime");
								String thumb=json.optString("thumb");
								String nickname=json.optString("nickname");
								
								// This four-argument form carries no praise flag or comment id,
								// unlike rows loaded by parserData, and the row goes to the end of
								// the list.
								MessageBean mb=new MessageBean(content, inputtime, nickname, thumb);
								dataList.add(mb);
								adapter.notifyDataSetChanged();
							}else{
								Toast.makeText(mContext, "评论失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(mContext, "评论失败", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams()throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userid",AppContent.LoginUserInfo.userid);
				map.put("contentid", contentid);
				map.put("catid", catid);
				map.put("content", commentStr);
				return map;
			}
		};
		// 设置超时重连
		mStringRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 4000,
				1, 1.f));
		// 5 * 4000 gives the same 20000 ms timeout and single retry as list loading.
		mRequestQueue.add(mStringRequest);
	}
}
