/*
 * Shows one comic chapter as a vertical list of image URLs and lets the reader flip to the
 * previous or next chapter, toggle a favorite and open the share, comment and message screens.
 * initView reads catid, id and finishTag from the launching Intent, binds the views and the
 * adapter, then calls getData, which loads the chapter through the shared Volley queue and fills
 * urlLists. flipManHua reloads the same views from a prev or next endpoint and replaces id, so
 * later flips and favorites use the new chapter. Both loaders also set is_prev, is_next and
 * biaotiBean, which the click handlers read.
 */
package com.user.quhua.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.user.quhua.R;
import com.user.quhua.adapter.ManhuaDetailAdapter;
import com.user.quhua.bean.BiaotiBean;
import com.user.quhua.constant.APP;
import com.user.quhua.customview.MyListView;
import com.user.quhua.dialog.CommentDialog;
import com.user.quhua.dialog.MyShareDialog;
import com.user.quhua.dialog.ShareDialog;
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

/**
 * Implements the dialog callback interfaces, but its callback methods have empty bodies; the
 * dialogs are created with a null listener.
 */
public class ManHuaTitleActivity extends BaseActivity implements ShareDialog.ShareClickListener,
		CommentDialog.ConmentOnClickListener, MyShareDialog.myShareClickListener {

	private RelativeLayout title_back;
	private TextView title_tv;
	private MyListView listview;
	private Activity mContext;
	private RequestQueue mRequestQueue;
	/**
	 * Backing list shared with ManhuaDetailAdapter; it is changed in place and never replaced, so
	 * notifyDataSetChanged on the adapter is enough to show new content.
	 */
	private List<String> urlLists = new ArrayList<String>();
	private TextView shoucang_tv;
	private ImageView prev_btn;
	private ImageView conlection_btn;
	private ImageView share_btn;
	private ImageView next_btn;
	private RelativeLayout title_opt;
	private ManhuaDetailAdapter adapter;
	private RelativeLayout collection_layout;
	private ImageView change_collection;
	private BiaotiBean biaotiBean;
	private RelativeLayout title_layout;
	private LinearLayout bottom_layout;
	private RelativeLayout luyixia;
	private String catid;
	private String id;
	private TextView comment_count;
	private RelativeLayout my_message, my_left, my_right;
	private RelativeLayout my_share;
	/**
	 * Becomes true on the first touch scroll and is never reset, so the bars follow
	 * AppContent.isUpOrDown only after the user has dragged the list once.
	 */
	private boolean scrollTag = false;
	/**
	 * From the Intent, default 0; when it is 1 the title_opt button opens ManHuaDetatilActivity
	 * instead of finishing.
	 */
	private int finishTag;
	private View footView;
	/**
	 * Hold the server's "is_next" and "is_prev" strings; they stay null until a load succeeds, so
	 * before that every flip request only shows the boundary toast.
	 */
	private String is_next;
	private String is_prev;
	IUiListener qqShareListener = new IUiListener() {

		public void onCancel() {
		}

		public void onComplete(Object response) {
		}

		public void onError(UiError e) {
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manhua_title_activity);
		initView();
		initListeners();
	}

	private void initView() {
		mContext = this;
		urlLists.clear();
		mRequestQueue = ((APP) mContext.getApplication()).mRequestQueue;
		title_back = (RelativeLayout) findViewById(R.id.title_back);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_opt = (RelativeLayout) findViewById(R.id.title_opt);
		title_opt.setVisibility(View.VISIBLE);
		listview = (MyListView) findViewById(R.id.listview);

		// The footer holds a second set of prev, favorite, share and next buttons at the end of
		// the image list; it must be inflated before the adapter is set, so its views are looked
		// up here.
		footView = LayoutInflater.from(ManHuaTitleActivity.this).inflate(
				R.layout.footview_item, null);
		prev_btn = (ImageView) footView.findViewById(R.id.prev_btn);
		conlection_btn = (ImageView) footView.findViewById(R.id.conlection_btn);
		share_btn = (ImageView) footView.findViewById(R.id.share_btn);
		next_btn = (ImageView) footView.findViewById(R.id.next_btn);
		listview.addFooterView(footView);
		collection_layout = (RelativeLayout) findViewById(R.id.collection_layout);
		change_collection = (ImageView) findViewById(R.id.change_collection);
		title_layout = (RelativeLayout) findViewById(R.id.title_layout);
		shoucang_tv = (TextView) findViewById(R.id.shoucang_tv);
		bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
		luyixia = (RelativeLayout) findViewById(R.id.luyixia);
		my_message = (RelativeLayout) findViewById(R.id.my_message);
		my_share = (RelativeLayout) findViewById(R.id.my_share);
		my_left = (RelativeLayout) findViewById(R.id.my_left);
		my_right = (RelativeLayout) findViewById(R.id.my_right);
		comment_count = (TextView) findViewById(R.id.comment_count);

		// The adapter gets title_layout and shoucang_tv as well as the list, so it can also act on
		// those views.
		adapter = new ManhuaDetailAdapter(urlLists, mContext, title_layout,
				shoucang_tv);
		listview.setAdapter(adapter);

		Intent intent = getIntent();
		catid = intent.getStringExtra("catid");
		id = intent.getStringExtra("id");
		// getData runs last because it builds its URL from catid and id, and its response writes
		// to views that must already be bound.
		finishTag = intent.getIntExtra("finishTag", 0);

		getData();
	}

	// 获取漫画标题内容数据
	private void getData() {
		// The token is computed from the base endpoint string, not from the full URL with catid
		// and id appended.
		String url = ConfigUrl.ManhuaDetail + "&token="
				+ TcUtilsTools.getToken(ConfigUrl.ManhuaDetail) + "&catid="
				+ catid + "&id=" + id;
		System.out.println("-------漫画标题内容url------->" + url);
		// Adding userid only when logged in lets the server fill is_favorite for that user;
		// anonymous requests leave it to optInt, which gives 0 when the key is missing.
		if (AppContent.LoginUserInfo != null) {
			url = url + "&userid=" + AppContent.LoginUserInfo.userid;
		}
		StringRequest mStringRequest = new StringRequest(url, 
				new Response.Listener<String>() {

					public void onResponse(String response) {
						System.out.println("----漫画标题内容--->" + response);

						try {
							JSONObject jsonObject = new JSONObject(response);

							String success = jsonObject.optString("success");

							// Any value other than "1", including a missing key (optString gives
							// ""), leaves the screen unchanged.
							if ("1".equals(success)) {
								is_next = jsonObject.optString("is_next");
								is_prev = jsonObject.optString("is_prev");
								JSONObject dataObject = jsonObject
										.optJSONObject("data");
								String title = dataObject.getString("title");
								title_tv.setText(title);
								JSONArray jsonArray = dataObject
										.getJSONArray("content");
								// Appends without clearing; this relies on initView having cleared
								// urlLists and on getData running once per activity.
								for (int i = 0; i < jsonArray.length(); i++) {
									urlLists.add(jsonArray.getString(i));
								}
								
								String comment_sum = dataObject.getString("comment_sum");
								comment_count.setText(comment_sum);

								int is_favorite = dataObject
										.optInt("is_favorite");
								
								// The favorite flag is kept in biaotiBean so the click handler can
								// flip it locally; 1 selects the filled icon and cancel label, any
								// other value the empty icon.
								biaotiBean = new BiaotiBean(
										is_favorite, urlLists);
								if (biaotiBean != null) {
									if (biaotiBean.getIs_favorite() == 1) {
										shoucang_tv.setText("取消收藏");
										change_collection
												.setImageResource(R.drawable.collection_yes);

									} else {
										shoucang_tv.setText("收藏");
										change_collection
												.setImageResource(R.drawable.collection_no);

									}
								}
								adapter.notifyDataSetChanged();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					public void onErrorResponse(VolleyError error) {
						System.out.println("----漫画标题内容--->");
					}
				});
		// Volley timeout policy: the first attempt waits 20000 ms and the one retry grows it by a
		// factor of 1.0, so the retry waits 40000 ms.
		mStringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		mRequestQueue.add(mStringRequest);
	}

	// 设置监听
	private void initListeners() {
		title_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mContext.finish();
			}
		});

		title_opt.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (finishTag == 1) {
					Intent intent = new Intent(mContext,
							ManHuaDetatilActivity.class);
					intent.putExtra("catid", catid);
					mContext.startActivity(intent);
				} else {
					mContext.finish();
				}
			}
		});
		prev_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Both this footer button and my_left use the same is_prev check and endpoint, so
				// the two controls always behave alike.
				if ("1".equals(is_prev)) {
					flipManHua(ConfigUrl.prevManHua);
				}else{
					Toast.makeText(mContext, "已经第一话啦!", Toast.LENGTH_SHORT).show();
				}
			}
		});

		conlection_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

			}
		});

		share_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				MyShareDialog myShareDialog = new MyShareDialog(mContext, null);
				myShareDialog.show();
				WindowManager wm = getWindowManager();
				Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用
				android.view.WindowManager.LayoutParams p = myShareDialog
						.getWindow().getAttributes(); // 获取对话框当前的参数值
				// For example, on a 1080 px wide screen the dialog becomes 864 px wide; the cast
				// truncates any fraction.
				p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕宽度的0.8
				myShareDialog.getWindow().setAttributes(p); // 设置生效
			}
		});

		next_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if ("1".equals(is_next)) {
					flipManHua(ConfigUrl.nextManHua);
				}else{
					Toast.makeText(mContext, "已经最后一话啦!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		collection_layout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// The bean, the icon and the label flip before the request is sent, so the UI shows
				// the new state at once; the response handler only shows a toast when success is "1".
				if (AppContent.LoginUserInfo != null) {
					// biaotiBean is null until the first successful load, so taps made earlier are
					// ignored rather than sending a request.
					if (biaotiBean == null) {
						return;
					}
					if (biaotiBean.getIs_favorite() == 1) {
						biaotiBean.setIs_favorite(0);
						change_collection
								.setImageResource(R.drawable.collection_no);
						shoucang_tv.setText("收藏");
						shoucang(false);
					} else {
						biaotiBean.setIs_favorite(1);
						change_collection
								.setImageResource(R.drawable.collection_yes);
						shoucang_tv.setText("取消收藏");
						shoucang(true);
					}
				} else {
					Intent intent = new Intent(mContext, LoginPageActivity.class);
					mContext.startActivity(intent);
				}

			}
		});
		// Tapping any row, footer included, toggles both bars together, so they are always either
		// both shown or both hidden.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (title_layout.getVisibility() == View.VISIBLE) {
					title_layout.setVisibility(View.GONE);
					bottom_layout.setVisibility(View.GONE);
				} else {
					title_layout.setVisibility(View.VISIBLE);
					bottom_layout.setVisibility(View.VISIBLE);
				}
			}
		});

		// Only SCROLL_STATE_TOUCH_SCROLL sets the flag; fling and idle states do not, and onScroll
		// calls made by layout before any drag leave the bars as they are.
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				  if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
                      
                      if(scrollTag == false){
                         
                      scrollTag=true;
                             
                      }
                  }
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				 System.out.println();
				 
				 
				 
				 // Bar visibility comes from the static AppContent.isUpOrDown flag: true hides
				 // both bars and false shows them.
				 if(scrollTag){
					 
					 if(AppContent.isUpOrDown){
						 title_layout.setVisibility(View.GONE);
							bottom_layout.setVisibility(View.GONE);
					 }else{
						 title_layout.setVisibility(View.VISIBLE);
						 bottom_layout.setVisibility(View.VISIBLE);
					 }
				 }
			}
			 
		});

		luyixia.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The input method is popped up from the tapped view before the dialog opens; the
				// dialog then spans the full screen width and sits at the bottom.
				TcUtilsTools.popupInputMethod(mContext, v);
				CommentDialog commentDialog = new CommentDialog(mContext, catid,
						id);
				commentDialog.show();
				WindowManager wm = getWindowManager();
				Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用
				android.view.WindowManager.LayoutParams p = commentDialog
						.getWindow().getAttributes(); // 获取对话框当前的参数值
				p.width = d.getWidth() * 1; // 宽度设置为屏幕宽度
				commentDialog.getWindow().setAttributes(p); // 设置生效
				commentDialog.getWindow().setGravity(Gravity.BOTTOM);

			}
		});

		my_message.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent it = new Intent(ManHuaTitleActivity.this,
						MyMessageListActivity.class);
				// The current id is sent as "contentid", so after a flip the messages screen opens
				// for the new chapter.
				it.putExtra("contentid", id);
				it.putExtra("catid", catid);
				startActivity(it);
			}
		});
		my_share.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				MyShareDialog myShareDialog = new MyShareDialog(mContext, null);
				myShareDialog.show();
				WindowManager wm = getWindowManager();
				Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用
				android.view.WindowManager.LayoutParams p = myShareDialog
						.getWindow().getAttributes(); // 获取对话框当前的参数值
				p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕宽度的0.8
				myShareDialog.getWindow().setAttributes(p); // 设置生效
			}
		});
		my_left.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if ("1".equals(is_prev)) {
					flipManHua(ConfigUrl.prevManHua);
				}else{
					Toast.makeText(mContext, "已经第一话啦!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		my_right.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if ("1".equals(is_next)) {
					flipManHua(ConfigUrl.nextManHua);
				}else{
					Toast.makeText(mContext, "已经最后一话啦!", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Sends an add or cancel favorite POST for the current catid and id; isShoucang picks the
	 * "_page" value and the toast text. The UI has already flipped by the time this runs, and only
	 * a "success" of "1" produces a toast.
	 */
	protected void shoucang(final boolean isShoucang) {
		StringRequest mStringRequest = new StringRequest(Request.Method.POST,
				ConfigUrl.ShouCang + "&token="
						+ TcUtilsTools.getToken(ConfigUrl.ShouCang),
				new Response.Listener<String>() {

					public void onResponse(String response) {
						System.out.println("----收藏response---->" + response);
						try {
							JSONObject jobj = new JSONObject(response);
							String success = jobj.optString("success");
							if ("1".equals(success)) {
								if (isShoucang) {
									TcUtilsTools.showToast(mContext, "收藏成功");
								} else {
									TcUtilsTools.showToast(mContext, "取消收藏成功");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					public void onErrorResponse(VolleyError error) {
						System.out.println("----收藏response---->");
					}
				}) {

			// Volley calls getParams when it builds the request body, so catid, id and the user
			// are read at send time, not when shoucang is called.
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				if (isShoucang) {
					map.put("_page", "add_favorite");
				} else {
					map.put("_page", "cancel_favorite");
				}
				map.put("catid", catid);
				// Needs a logged-in user; the only caller in this class sends this request only
				// after checking LoginUserInfo.
				map.put("userid", AppContent.LoginUserInfo.userid);
				map.put("contentid", id);
				return map;
			}
		};
		mStringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		mRequestQueue.add(mStringRequest);
	}

	public void getShareData() {

	}

	public void getConmentData(boolean isSuccess, int tag) {

	}

	public void getMyShareData() {

	}
	
	
	/**
	 * Loads the chapter next to or before the current id from titleUrl (prevManHua or nextManHua),
	 * using the same URL scheme and retry policy as getData. On success it replaces the list
	 * contents, title, comment count, favorite state and id.
	 */
	private void flipManHua(String titleUrl) {
		String url = titleUrl + "&token="
				+ TcUtilsTools.getToken(titleUrl) + "&catid="
				+ catid + "&id=" + id;
		System.out.println("-------翻页页url------->" + url);
		// As in getData, the user id makes is_favorite reflect that user.
		if (AppContent.LoginUserInfo != null) {
			url = url + "&userid=" + AppContent.LoginUserInfo.userid;
		}
		StringRequest mStringRequest = new StringRequest(url, 
				new Response.Listener<String>() {

					public void onResponse(String response) {
						System.out.println("----翻页页内容--->" + response);

						try {
							JSONObject jsonObject = new JSONObject(response);

							String success = jsonObject.optString("success");

							if ("1".equals(success)) {
								// Setting stackFromBottom on and then off again makes the list
								// request a new layout each time the flag changes, just before the
								// new content arrives.
								if(!listview.isStackFromBottom()){
									listview.setStackFromBottom(true);
								}
							  listview.setStackFromBottom(false);
								is_next = jsonObject.optString("is_next");
								is_prev = jsonObject.optString("is_prev");
								JSONObject dataObject = jsonObject
										.optJSONObject("data");
								String title = dataObject.getString("title");
								title_tv.setText(title);
								JSONArray jsonArray = dataObject
										.getJSONArray("content");
								// Unlike getData, the list is cleared first so the new chapter's
								// images replace the old ones instead of being added after them.
								urlLists.clear();
								for (int i = 0; i < jsonArray.length(); i++) {
									urlLists.add(jsonArray.getString(i));
								}
								
								String comment_sum = dataObject.getString("comment_sum");
								comment_count.setText(comment_sum);

								int is_favorite = dataObject
										.optInt("is_favorite");

								// id is taken from the response, so later flips, favorites,
								// comments and messages use the chapter now on screen; if the key
								// is missing optString gives "".
								id = dataObject.optString("id");
								
								biaotiBean = new BiaotiBean(
										is_favorite, urlLists);
								if (biaotiBean != null) {
									if (biaotiBean.getIs_favorite() == 1) {
										shoucang_tv.setText("取消收藏");
										change_collection
												.setImageResource(R.drawable.collection_yes);

									} else {
										shoucang_tv.setText("收藏");
										change_collection
												.setImageResource(R.drawable.collection_no);
									}
								}
								
								adapter.notifyDataSetChanged();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					public void onErrorResponse(VolleyError error) {

					}
				});
		mStringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		mRequestQueue.add(mStringRequest);
	}
	
	
}
