/*
 * Shows the detail screen for one comic category, whose id comes in as the "catid" intent extra.
 * It sends two GET requests on the application's shared Volley queue: one fills the header (name,
 * views, description, cover image, favorite state) and one loads the chapter list. The chapters
 * are kept three ways: neirongLists backs the adapter, neirongListsTag holds them in server order,
 * and neirongListsDaoxun holds them reversed. The tab buttons and the sort toggle clear
 * neirongLists and copy one of the other two into it. A scroll listener switches the top bar
 * between transparent and solid as the in-list tab bar nears it, and the favorite icon updates the
 * screen at once and then posts the change to the server.
 */
package com.user.quhua.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.user.quhua.R;
import com.user.quhua.adapter.ManHuaNeirongAdapter;
import com.user.quhua.bean.ManhuaBgBean;
import com.user.quhua.bean.ManhuaNeirongBean;
import com.user.quhua.constant.APP;
import com.user.quhua.dialog.MyShareDialog;
import com.user.quhua.dialog.ShareDialog;
import com.user.quhua.utils.AppContent;
import com.user.quhua.utils.ConfigUrl;
import com.user.quhua.utils.ImageLoaderUtil;
import com.user.quhua.utils.TcUtilsTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 漫画详情
 */
public class ManHuaDetatilActivity extends BaseActivity implements
		ShareDialog.ShareClickListener, MyShareDialog.myShareClickListener {
	private Activity mContext;
	private RequestQueue mRequestQueue;
	/**
	 * Set once from the intent in initView and sent with all three requests: header, chapter list
	 * and favorite change.
	 */
	private String catid;
	private RelativeLayout zhuanti_layout,title_back, titleLayout, topTitleBar,
			shareLayout;
	private TextView daoxu_tv,title_tv;
	private ImageView image_bg, guangzhu_tv;
	private ListView listView;
	private ManHuaNeirongAdapter adapter;
	/**
	 * This is the list the adapter displays. It is cleared and refilled from the two lists below,
	 * which keep their contents for the life of the screen.
	 */
	private List<ManhuaNeirongBean> neirongLists = new ArrayList<ManhuaNeirongBean>();
	private List<ManhuaNeirongBean> neirongListsTag = new ArrayList<ManhuaNeirongBean>();
	/**
	 * Built by parsing the same JSON a second time in reverse, so it holds separate bean objects
	 * from neirongListsTag.
	 */
	private List<ManhuaNeirongBean> neirongListsDaoxun = new ArrayList<ManhuaNeirongBean>();
	/**
	 * Remembers the chosen order so that setNeirong restores the same order after the intro tab
	 * has emptied the list.
	 */
	private boolean isDaoxun = false;
	private View manhuaBgHeader;
	/**
	 * The tab bar inside the list header. Its screen position is compared with titleLayout on
	 * every scroll.
	 */
	private View titleBarInList;
	private TextView manhua_nick_tv, liulan_count_tv, jianjie_tv1, jianjie_tv2,
			neirong_tv1, neirong_tv2,jianjie_tv;
	/**
	 * view1 and view2 underline the tabs in the activity layout, and view3 and view4 underline the
	 * copy of the tabs in the header. Both copies are updated together.
	 */
	private View view1, view2, view3, view4;
	private int color_grey, color_base;
	private LinearLayout neirong_layout,daoxu_layout;
	public static Activity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manhua_detatil_activity);
		// initView must run first because the listeners use the views it looks up and the adapter
		// it creates.
		initView();
		initListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The closed screen is no longer held through the static field.
		if (instance == this) {
			// The identity check lets a newer instance that has already overwritten the field keep
			// its reference.
			instance = null;
		}
	}

	private void initView() {
		mContext = this;
		instance = this;
		mRequestQueue = ((APP) mContext.getApplication()).mRequestQueue;
		catid = getIntent().getStringExtra("catid");
		title_back = (RelativeLayout) findViewById(R.id.title_back);
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		topTitleBar = (RelativeLayout) findViewById(R.id.topTitleBar);
		listView = (ListView) findViewById(R.id.list_main);
		// The header is inflated with no parent and added as list position 0, which shifts every
		// chapter's position by one.
		manhuaBgHeader = LayoutInflater.from(this).inflate(
				R.layout.manhua_bg_item, null);
		titleBarInList = manhuaBgHeader.findViewById(R.id.neirong_layout2);

		// The header is added here, before initListView calls setAdapter, which follows the older
		// ListView rule that headers must be added first.
		listView.addHeaderView(manhuaBgHeader);

		image_bg = (ImageView) manhuaBgHeader.findViewById(R.id.image_bg);
		manhua_nick_tv = (TextView) manhuaBgHeader.findViewById(R.id.manhua_nick_tv);
		liulan_count_tv = (TextView) manhuaBgHeader.findViewById(R.id.liulan_count_tv);
		guangzhu_tv = (ImageView) findViewById(R.id.guangzhu_tv);
		jianjie_tv1 = (TextView) findViewById(R.id.jianjie_tv1);
		jianjie_tv2 = (TextView) manhuaBgHeader.findViewById(R.id.jianjie_tv2);
		neirong_tv1 = (TextView) findViewById(R.id.neirong_tv1);
		neirong_tv2 = (TextView) manhuaBgHeader.findViewById(R.id.neirong_tv2);
		view1 = (View) findViewById(R.id.view1);
		view2 = (View) findViewById(R.id.view2);
		view3 = (View) manhuaBgHeader.findViewById(R.id.view3);
		view4 = (View) manhuaBgHeader.findViewById(R.id.view4);
		title_tv = (TextView) findViewById(R.id.title_tv);
		color_grey = getResources().getColor(R.color.grey);
		color_base = getResources().getColor(R.color.base_color);
		neirong_layout = (LinearLayout) findViewById(R.id.neirong_layout);
		jianjie_tv = (TextView) manhuaBgHeader.findViewById(R.id.jianjie_tv);
		zhuanti_layout = (RelativeLayout) manhuaBgHeader.findViewById(R.id.zhuanti_layout);
		daoxu_layout = (LinearLayout) manhuaBgHeader.findViewById(R.id.daoxu_layout);
		daoxu_tv = (TextView) manhuaBgHeader.findViewById(R.id.daoxu_tv);
		shareLayout = (RelativeLayout) findViewById(R.id.share_layout);
		// The adapter is created before the requests are queued, so it exists when their callbacks
		// call notifyDataSetChanged.
		initListView();
		getManhuaBgData();
		getNeiRongData();
	}

	private void initListeners() {
		// 返回
		title_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.finish();
			}
		});
		jianjie_tv1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setJianjie();
			}
		});
		neirong_tv1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setNeirong();
			}
		});
		jianjie_tv2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setJianjie();
			}
		});
		neirong_tv2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setNeirong();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Position 0 is the header, so list position p maps to neirongLists index p - 1.
				// For example, position 3 opens the chapter at index 2.
				if (position > 0) {
					Intent intent = new Intent(mContext,
							ManHuaTitleActivity.class);
					ManhuaNeirongBean manhuaNeirongBean = neirongLists
							.get(position - 1);
					intent.putExtra("catid", manhuaNeirongBean.getCatid());
					intent.putExtra("id", manhuaNeirongBean.getId());
					startActivity(intent);
				}

			}
		});
		// The tag starts as true, so the first tap selects the reversed order. Each tap flips the
		// tag: true loads neirongListsDaoxun and false loads neirongListsTag.
		daoxu_layout.setTag(true);
		daoxu_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Boolean b =  (Boolean) v.getTag();
				if(!b){
					isDaoxun = false;
					daoxu_tv.setText("正序");
					neirongLists.clear();
					neirongLists.addAll(neirongListsTag);
					adapter.notifyDataSetChanged();
				}else {
					isDaoxun = true;
					daoxu_tv.setText("倒序");
					neirongLists.clear();
					neirongLists.addAll(neirongListsDaoxun);
					adapter.notifyDataSetChanged();
				}
				v.setTag(!b);
				
			}
		});
	}

	/**
	 * Highlights the first tab in both tab bars, shows the description and empties the displayed
	 * list so only the header remains. The two source lists are left intact for setNeirong.
	 */
	protected void setJianjie() {
		view1.setBackgroundColor(color_base);
		view2.setBackgroundColor(color_grey);
		view3.setBackgroundColor(color_base);
		view4.setBackgroundColor(color_grey);
		jianjie_tv.setVisibility(View.VISIBLE);
		zhuanti_layout.setVisibility(View.GONE);
		neirongLists.clear();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Highlights the second tab in both bars and refills the displayed list in the order isDaoxun
	 * records.
	 */
	protected void setNeirong() {
		view1.setBackgroundColor(color_grey);
		view2.setBackgroundColor(color_base);
		view3.setBackgroundColor(color_grey);
		view4.setBackgroundColor(color_base);
		neirongLists.clear();
		if(isDaoxun){			
			neirongLists.addAll(neirongListsDaoxun);
		}else {			
		neirongLists.addAll(neirongListsTag);
		}
		adapter.notifyDataSetChanged();
		jianjie_tv.setVisibility(View.GONE);
		zhuanti_layout.setVisibility(View.VISIBLE);
	}
	/**
	 * 获取漫画背景信息
	 */
	private void getManhuaBgData() {
		// The token is computed from the same base URL it is appended to. The user id is added
		// only when someone is logged in, so the server can report is_favorite for that user.
		String url = ConfigUrl.ManhuaBgData + "&token="
				+ TcUtilsTools.getToken(ConfigUrl.ManhuaBgData) + "&catid="
				+ catid ;
		if(AppContent.LoginUserInfo!=null){
			url+="&userid="+AppContent.LoginUserInfo.userid;
		}
		StringRequest mStringRequest = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						System.out.println("---漫画背景信息---->" + response);
						setBgData(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the response is only logged, and the header keeps its layout
						// defaults.
						System.out.println("----漫画背景信息失败---");

					}
				});

		// A 20-second timeout, one retry and a backoff multiplier of 1, so the retry uses the same
		// 20-second timeout.
		mStringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		mRequestQueue.add(mStringRequest);

	}

	/**
	 * 处理背景信息
	 * 
	 * @param response
	 */
	@SuppressLint("ResourceAsColor")
	protected void setBgData(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			String success = jsonObject.optString("success");
			// optString turns a numeric success value into text, so both 1 and "1" pass this
			// check.
			if ("1".equals(success)) {
				JSONObject jsonObject2 = jsonObject.optJSONObject("data");
				// All five fields are read before any view is set. A missing key throws
				// JSONException here, before the header is partly filled.
				String catname = jsonObject2.getString("catname");
				String description = jsonObject2.getString("description");
				String image = jsonObject2.getString("image");
				int is_favorite = jsonObject2.getInt("is_favorite");
				String views = jsonObject2.getString("views");
				manhua_nick_tv.setText(catname);
				liulan_count_tv.setText(views);
				title_tv.setText(catname);
				jianjie_tv.setText(description);

				// This bean is captured by the favorite click listener, and its is_favorite flag
				// is the state each tap toggles.
				final ManhuaBgBean manhuaBgBean = new ManhuaBgBean(catname,
						description, image, is_favorite, views);
				setGuanzhuData(guangzhu_tv, manhuaBgBean);
				ImageLoaderUtil.loadImageManhua(image, image_bg);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@SuppressLint("ResourceAsColor")
	private void setGuanzhuData(ImageView guangzhu_tv2,
			final ManhuaBgBean manhuaBgBean) {
		// An is_favorite value of 1 means the category is already favorited, and any other value
		// is treated as not favorited.
		if (manhuaBgBean.getIs_favorite() == 1) {
			guangzhu_tv.setImageResource(R.drawable.icon_zuiai1);
		} else {
			guangzhu_tv.setImageResource(R.drawable.icon_zuiai);
		}
		guangzhu_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When no one is logged in, a tap opens the login screen and leaves the favorite
				// state unchanged.
				if(AppContent.LoginUserInfo!=null){
					// The flag, icon and toast change before the request is sent. The response is
					// only logged, so the icon follows the local flag, not the server's reply.
					if (manhuaBgBean.getIs_favorite() == 1) {
						TcUtilsTools.showToast(mContext, "取消关注成功");
						manhuaBgBean.setIs_favorite(0);
						guangzhu_tv.setImageResource(R.drawable.icon_zuiai);
						SendGuan("cancel_favorite_category");
						
					} else {
						manhuaBgBean.setIs_favorite(1);
						TcUtilsTools.showToast(mContext, "添加关注成功");
						guangzhu_tv.setImageResource(R.drawable.icon_zuiai1);
						SendGuan("add_favorite_category");
					}	
				}else {
					Intent intent = new Intent(mContext, LoginPageActivity.class);
					mContext.startActivity(intent);
				}

				
			}
		});
	}

	/**
	 * Posts a favorite change as form parameters, with tag naming the action, for example
	 * "add_favorite_category". The caller must make sure a user is logged in, because getParams
	 * reads LoginUserInfo.userid.
	 */
	public void SendGuan(final String tag) {
		StringRequest mStringRequest = new StringRequest(Request.Method.POST,
				ConfigUrl.GuanZhu + "&token="
						+ TcUtilsTools.getToken(ConfigUrl.GuanZhu),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						System.out.println(tag + "----关注response---->"
								+ response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("----关注response---->");

					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("_page", tag);
				map.put("catid", catid);
				map.put("userid", AppContent.LoginUserInfo.userid);
				return map;

			}

		};
		mStringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		mRequestQueue.add(mStringRequest);
	}

	private void initListView() {
		// The adapter is built over neirongLists, which the other methods clear and refill before
		// they call notifyDataSetChanged.
		adapter = new ManHuaNeirongAdapter(neirongLists, mContext);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Compares screen Y positions on each scroll callback. For example, with the title
				// bar at y=50 and 100 px tall, a tab bar at y=400 gives 350 > 100, so the bar
				// stays transparent. At y=120 the gap is 70, which is ≤ 100, so the solid bar and
				// topTitleBar appear.
				final int[] locs = new int[2];
				// 顶部导航栏
				titleLayout.getLocationOnScreen(locs);

				final int[] locs1 = new int[2];
				titleBarInList.getLocationOnScreen(locs1);

				if (locs1[1] - locs[1] > titleLayout.getHeight()) {
					topTitleBar.setVisibility(View.GONE);
					title_tv.setVisibility(View.GONE);
					guangzhu_tv.setVisibility(View.VISIBLE);
					titleLayout.setBackgroundColor(getResources().getColor(
							R.color.transparent));
				} else {
					topTitleBar.setVisibility(View.VISIBLE);
					title_tv.setVisibility(View.VISIBLE);
					guangzhu_tv.setVisibility(View.GONE);
					titleLayout.setBackgroundColor(getResources().getColor(
							R.color.base_color));
				}

			}

		});
		shareLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// After the dialog is shown its width is set to 80% of the display. For example, a
				// 1080 px screen gives a width of 864 px.
				final MyShareDialog myShareDialog = new MyShareDialog(mContext,
						null);
				myShareDialog.show();
				WindowManager windowManager = getWindowManager();
				Display display = windowManager.getDefaultDisplay();
				WindowManager.LayoutParams lp = myShareDialog.getWindow()
						.getAttributes();
				lp.width = (int) (display.getWidth() * 0.8);
				myShareDialog.getWindow().setAttributes(lp);

			}
		});
	}

	/**
	 * 获取内容列表
	 */
	private void getNeiRongData() {
		// Unlike the header request, this URL carries no user id.
		String url = ConfigUrl.ManHuaNeirong + "&token="
				+ TcUtilsTools.getToken(ConfigUrl.ManHuaNeirong) + "&catid="
				+ catid;
		System.out.println("----漫画内容url--->" + url);
		StringRequest mStringRequest = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						System.out.println("----漫画内容--->" + response);
						dealwithData(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("----漫画内容失败---");

					}
				});

		mStringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		mRequestQueue.add(mStringRequest);

	}

	/**
	 * Appends to the lists without clearing them first, and it runs once from initView. For
	 * example, a server list A,B,C gives A,B,C in neirongListsTag and the displayed list, and
	 * C,B,A in neirongListsDaoxun. An element that is not an object throws and stops the loop,
	 * leaving the items already added.
	 */
	protected void dealwithData(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			String success = jsonObject.optString("success");
			if ("1".equals(success)) {
				JSONArray jsonArray = jsonObject.optJSONArray("data");
				Gson gson = new Gson();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject2 = jsonArray.getJSONObject(i);
					ManhuaNeirongBean manhuaNeirongBean = gson.fromJson(
							jsonObject2.toString(), ManhuaNeirongBean.class);

					neirongLists.add(manhuaNeirongBean);
					neirongListsTag.add(manhuaNeirongBean);
				}
				// Only the displayed list needs a refresh here. The reversed list is shown only
				// after the sort toggle copies it in.
				adapter.notifyDataSetChanged();
				for (int i = jsonArray.length() - 1; i >= 0; i--) {
					JSONObject jsonObject2 = jsonArray.getJSONObject(i);
					ManhuaNeirongBean manhuaNeirongBean = gson.fromJson(
							jsonObject2.toString(), ManhuaNeirongBean.class);
					neirongListsDaoxun.add(manhuaNeirongBean);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Required by ShareDialog.ShareClickListener. No work is done here.
	 */
	@Override
	public void getShareData() {

	}

	/**
	 * Required by MyShareDialog.myShareClickListener. No work is done here.
	 */
	@Override
	public void getMyShareData() {

	}

	// =========================================QQ==============================================================

	IUiListener qqShareListener = new IUiListener() {

		// All three callbacks of this QQ share listener are empty, so share results cause no
		// change on this screen.
		@Override
		public void onComplete(Object response) {

		}

		@Override
		public void onError(UiError e) {

		}

		@Override
		public void onCancel() {

		}
	};
}
