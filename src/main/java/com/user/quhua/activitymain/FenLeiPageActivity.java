/*
 * Shows a grid of comic categories and a row of shortcut buttons to other screens. getData
 * requests the category list through the app-wide Volley queue, then keeps only the eight catids
 * that setNameAndIconOrder knows. That method supplies a fixed label and drawable for each of
 * those eight. Tapping a grid cell opens the chosen category with its catid and label. The back
 * key needs two presses within two seconds to clear image caches and finish.
 */
package com.user.quhua.activitymain;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.user.quhua.R;
import com.user.quhua.activitys.BaseActivity;
import com.user.quhua.activitys.EndListActivity;
import com.user.quhua.activitys.OneFenleiActivity;
import com.user.quhua.activitys.SeachManHuaActivity;
import com.user.quhua.activitys.ZuixinUpdateActivity;
import com.user.quhua.adapter.FenLeiAdapter;
import com.user.quhua.constant.APP;
import com.user.quhua.dialog.MyShareDialog;
import com.user.quhua.utils.ConfigUrl;
import com.user.quhua.utils.TcUtilsTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FenLeiPageActivity extends BaseActivity implements MyShareDialog.myShareClickListener {

	private Activity mContext;
	private RequestQueue mRequestQueue;
	private GridView mGv;
	private RelativeLayout include1;
	/**
	 * mList, nameList and iconList must stay the same length and in the same order, because grid
	 * position p reads entry p from each of them.
	 */
	private List<Map<String,String>> mList =new ArrayList<>();
	private FenLeiAdapter adapter;
	private List<String>nameList =new ArrayList<>();
	private List<Integer>iconList =new ArrayList<>();
	private ImageView gengxin,remen,wanjie,juedui;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fenlei_page_activity);
		mContext=this;
		mRequestQueue = ((APP) mContext.getApplication()).mRequestQueue;
		mGv = (GridView) findViewById(R.id.gv);
		mGv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mList.clear();
		 // The adapter receives the activity's lists while they are still empty; getData fills
		 // them later and then calls notifyDataSetChanged.
		 adapter = new FenLeiAdapter(mContext,mList,nameList,iconList);
		mGv.setAdapter(adapter);
		mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent=new Intent(mContext,OneFenleiActivity.class);
				// The catid comes from mList and the label from nameList at the same position,
				// which is correct only while the two lists stay aligned.
				intent.putExtra("catid", mList.get(position).get("catid"));
				intent.putExtra("catname", nameList.get(position));
				mContext.startActivity(intent);
			}
		});
		getData();
		gengxin=(ImageView) findViewById(R.id.gengxin);
		remen=(ImageView) findViewById(R.id.remen);
		wanjie=(ImageView) findViewById(R.id.wanjie);
		juedui=(ImageView)findViewById(R.id.juedui);
		gengxin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,ZuixinUpdateActivity.class);
				mContext.startActivity(intent);
			}
		});
		remen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,ZuixinUpdateActivity.class);
				intent.putExtra("remen", 1);
				mContext.startActivity(intent);
			}
		});
		wanjie.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,EndListActivity.class);
				mContext.startActivity(intent);
			}
		});
		juedui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyShareDialog myShareDialog=new MyShareDialog(mContext, null);
				myShareDialog.show();
			    WindowManager windowManager = getWindowManager();  
		        Display display = windowManager.getDefaultDisplay();  
		        WindowManager.LayoutParams lp = myShareDialog.getWindow().getAttributes();  
		        // The width is set after show(), to 80% of the display width; on a 1080 px wide
		        // display that is (int)(1080 * 0.8) = 864 px. The height keeps the dialog's own
		        // value.
		        lp.width = (int) (display.getWidth() * 0.8);   //设置宽度  
		        myShareDialog.getWindow().setAttributes(lp);
			}
		});
		
		include1 = (RelativeLayout) findViewById(R.id.include1);  
		include1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SeachManHuaActivity.class);
				mContext.startActivity(intent);
			}
		});
	}

	private void getData() {
		// The token is computed from the same base URL it is appended to.
		StringRequest mStringRequest=new StringRequest(ConfigUrl.FenLei+"&token="
				+ TcUtilsTools.getToken(ConfigUrl.FenLei), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				System.out.println("----分类成功--->"+response);
				try {
					JSONObject jsonObject =new JSONObject(response);
					String success = jsonObject.optString("success");
					// Any success value other than "1" leaves all three lists unchanged, so the
					// grid stays empty. Volley errors are only logged.
					if("1".equals(success)){
					JSONArray jsonArray = jsonObject.optJSONArray("data");
					for(int i=0;i<jsonArray.length();i++){
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						String catname = jsonObject2.optString("catname");
						String thumb = jsonObject2.optString("thumb");
						String catid = jsonObject2.optString("catid");
						// Called in response order, so names and icons line up with the mList
						// entries added below. It adds only for the eight listed catids, so only
						// those go into mList.
						setNameAndIconOrder(catid);
						Map<String, String>map=new HashMap<>();
						map.put("catname", catname);
						map.put("thumb", thumb);
						map.put("catid", catid);
						// The new map is added only if setNameAndIconOrder has just grown nameList
						// past mList. For example, with both sizes at 3, a known catid makes
						// nameList 4 and the map is added; an unknown catid keeps it at 3 and the
						// map is dropped.
						if(nameList.size() > mList.size()) mList.add(map);
					}
					adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("---分类失败--->");
			}
		});
		mRequestQueue.add(mStringRequest);
	}

	/**
	 * timefirst holds the time of the last back press that only showed the toast; it starts at 0,
	 * so the first press always falls into the toast branch.
	 */
	long timefirst=0;
	long timesecond=0;
	boolean isKeyBack=false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean stop = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				timesecond = System.currentTimeMillis();
				// With timefirst = 10000, a press at 11500 gives 1500 < 2000 and finishes the
				// activity. A press at 13000 gives 3000, so the toast is shown and timefirst
				// becomes 13000.
				if(timesecond-timefirst<2000){
					ImageLoader mImageLoader = ImageLoader.getInstance();
					mImageLoader.clearMemoryCache();
					mImageLoader.clearDiskCache();
					MobclickAgent.onKillProcess(mContext);
					mContext.finish();
				}
				else{
					Toast.makeText(mContext, "再按一次退出程序", Toast.LENGTH_LONG).show();
					timefirst=timesecond;
				}
			}
		} else {
			// Only non-back keys reach the default handling; for the back key the method returns
			// true, so the system's own back action never runs.
			stop = super.onKeyDown(keyCode, event);
		}
		return stop;
	};
	@Override
	public void getMyShareData() {
		
	}
	
	/**
	 * Each matching catid appends one label and one drawable together, keeping nameList and
	 * iconList the same length. Any catid outside the eight listed here adds nothing.
	 */
	public void setNameAndIconOrder(String catid){
		if(catid.equals("7")){
			nameList.add("剧情");
			iconList.add(R.drawable.feilei_7);
		}
		else if(catid.equals("30")){
			nameList.add("奇幻");
			iconList.add(R.drawable.feilei_30);
		}
		else if(catid.equals("1")){
			nameList.add("日常");
			iconList.add(R.drawable.feilei_1);
		}else if(catid.equals("19")){
			nameList.add("浪漫");
			iconList.add(R.drawable.feilei_19);
		}else if(catid.equals("18")){
			nameList.add("恐怖");
			iconList.add(R.drawable.fenlei_18);
		}else if(catid.equals("32")){
			nameList.add("邪恶");
			iconList.add(R.drawable.fenlei_32);
		}else if(catid.equals("98")){
			nameList.add("搞笑");
			iconList.add(R.drawable.fenlei_98);
		}else if(catid.equals("99")){
			nameList.add("动作");
			iconList.add(R.drawable.fenlei_99);
		}
	}
}
