/*
 * Shows WeekBean comics in rows with a cover, a title, a count, a parent category label and a
 * category name, with two of the labels drawn bold. Tapping the cover opens ManHuaDetatilActivity
 * with the comic's catid. All binding happens inside getView after the row's holder is found or
 * created, and the holder sits in the shared vh field only for that call.
 */
package com.user.quhua.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.user.quhua.R;
import com.user.quhua.activitys.ManHuaDetatilActivity;
import com.user.quhua.bean.WeekBean;
import com.user.quhua.utils.ImageLoaderUtil;
import com.user.quhua.utils.TcUtilsTools;

import java.util.List;

public class MondayAdapter extends BaseAdapter {
	private List<WeekBean> mondayList;
	private Activity mContext;
	private ViewHoldler vh = null;

	public MondayAdapter(Activity context, List<WeekBean> week_list) {
		mondayList = week_list;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mondayList.size();
	}

	@Override
	public Object getItem(int position) {
		return mondayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			vh = new ViewHoldler();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.monday_item_layout, null);
			vh.image_bg=(ImageView) convertView.findViewById(R.id.image_bg);
			vh.manhua_nick_tv=(TextView) convertView.findViewById(R.id.manhua_nick_tv);
			vh.kind_name=(TextView) convertView.findViewById(R.id.kind_name);
			vh.liulan_count_tv=(TextView) convertView.findViewById(R.id.liulan_count_tv);
			vh.manhua_title=(TextView) convertView.findViewById(R.id.manhua_title);
			// The holder is kept as the row tag so that recycled rows skip findViewById.
			convertView.setTag(vh);
		} else {
			vh = (ViewHoldler) convertView.getTag();
		}
		final WeekBean weekBean = mondayList.get(position);
		ImageLoaderUtil.loadImageManhua(weekBean.getThumb(), vh.image_bg);
		vh.manhua_nick_tv.setText(weekBean.getTitle());
		vh.liulan_count_tv.setText(weekBean.getSum());
		vh.kind_name.setText(weekBean.getParent_catname());
		vh.manhua_title.setText(weekBean.getCatname());
		// Fake bold draws a simulated bold stroke on the current typeface. It is set on every bind
		// because the paint belongs to the reused TextView.
		vh.manhua_title.getPaint().setFakeBoldText(true);
		vh.kind_name.getPaint().setFakeBoldText(true);
		TcUtilsTools.setcolor(weekBean.getParent_catname(), vh.kind_name);
		// A fresh listener captures this call's weekBean, so a recycled row opens the item it now
		// shows.
		vh.image_bg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,ManHuaDetatilActivity.class);
				intent.putExtra("catid", weekBean.getCatid());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHoldler {
		ImageView image_bg;
		TextView manhua_nick_tv,kind_name,liulan_count_tv,manhua_title;
	}

}
