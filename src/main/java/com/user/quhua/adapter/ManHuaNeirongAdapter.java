/*
 * Fills each row with one ManhuaNeirongBean: its title, input time, view count and a thumbnail
 * loaded through ImageLoaderUtil. Rows are recycled with a holder kept in the view tag. No click
 * handling is set here, so taps are left to the list that hosts the adapter.
 */
package com.user.quhua.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.user.quhua.R;
import com.user.quhua.bean.ManhuaNeirongBean;
import com.user.quhua.utils.ImageLoaderUtil;

import java.util.List;

/**
 * 漫画分页内容adapter
 */
public class ManHuaNeirongAdapter extends BaseAdapter {
	private List<ManhuaNeirongBean> neirongLists;
	private Activity mContext;
	private ViewHoldler vh = null;

	public ManHuaNeirongAdapter(List<ManhuaNeirongBean> neirongLists, Activity context) {
		this.neirongLists = neirongLists;
		mContext = context;
	}

	@Override
	public int getCount() {
		return neirongLists.size();
	}

	@Override
	public Object getItem(int position) {
		return neirongLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			vh = new ViewHoldler();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.neirong_adapter_item, null);
			vh.manhua_iv = (ImageView) convertView.findViewById(R.id.manhua_iv);
			vh.nick_tv = (TextView) convertView.findViewById(R.id.nick_tv);
			vh.updatetime_tv = (TextView) convertView.findViewById(R.id.updatetime_tv);
			vh.liulan_tv = (TextView) convertView.findViewById(R.id.liulan_tv);
			convertView.setTag(vh);
		} else {
			// Recycled rows reuse the holder from the tag instead of repeating findViewById.
			vh = (ViewHoldler) convertView.getTag();
		}
		ManhuaNeirongBean manhuaNeirongBean = neirongLists.get(position);
		vh.nick_tv.setText(manhuaNeirongBean.getTitle());
		vh.updatetime_tv.setText(manhuaNeirongBean.getInputtime());
		vh.liulan_tv.setText(manhuaNeirongBean.getViews());
		String url = manhuaNeirongBean.getThumb();
		// The thumbnail is requested on every bind, so a recycled row has its image replaced with
		// the current item's.
		ImageLoaderUtil.loadImage1(url, vh.manhua_iv);
		return convertView;
	}

	class ViewHoldler {
		ImageView manhua_iv;
		TextView nick_tv, updatetime_tv, liulan_tv;
	}
}
