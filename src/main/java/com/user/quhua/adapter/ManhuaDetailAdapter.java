/*
 * Backs the reader list with one row per page url. getView reuses or inflates a row, asks
 * ImageLoaderUtil to load that page's image, and gives the image a click handler that switches the
 * shared title bar between visible and gone. The url list and the views passed in are kept by
 * reference, not copied, so changes to urlList show only after notifyDataSetChanged.
 */
package com.user.quhua.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.user.quhua.R;
import com.user.quhua.utils.ImageLoaderUtil;

import java.util.List;

/**
 * 漫画阅读：每行一页图片，点图片显示/隐藏标题栏
 */
public class ManhuaDetailAdapter extends BaseAdapter {
	private List<String> urlList;
	private Activity mContext;
	private RelativeLayout title_layout;
	private TextView shoucang_tv;

	public ManhuaDetailAdapter(List<String> urlList, Activity context,
			RelativeLayout title_layout, TextView shoucang_tv) {
		this.urlList = urlList;
		this.mContext = context;
		this.title_layout = title_layout;
		this.shoucang_tv = shoucang_tv;
	}

	@Override
	public int getCount() {
		// Count and item lookup read urlList as it is now, so the list must not shrink without
		// notifyDataSetChanged, or getItem can go past its end.
		return urlList.size();
	}

	@Override
	public Object getItem(int position) {
		return urlList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoldler vh;
		// Only a new row inflates the layout; a recycled row keeps its holder in the tag, so
		// findViewById runs once per row view.
		if (convertView == null) {
			vh = new ViewHoldler();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.detaile_item, null);
			vh.imageview = (ImageView) convertView.findViewById(R.id.imageview);
			convertView.setTag(vh);
		} else {
			vh = (ViewHoldler) convertView.getTag();
		}
		// Runs on every bind, recycled or not, so a reused row shows the page for its new position
		// and not the one it last held.
		ImageLoaderUtil.loadImageManhua(urlList.get(position), vh.imageview);
		vh.imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the bar's current state each time, so every page image acts as the same
				// on/off switch.
				if (title_layout.getVisibility() == View.VISIBLE) {
					title_layout.setVisibility(View.GONE);
				} else {
					title_layout.setVisibility(View.VISIBLE);
				}
			}
		});
		return convertView;
	}

	class ViewHoldler {
		ImageView imageview;
	}
}
