/*
 * Category grid adapter: each cell shows the name and icon at the same index in the parallel local
 * lists, while getItem returns the map from mList. Each inflated cell is tagged with a ViewHoldler
 * so recycled views skip the id lookups.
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

import java.util.List;
import java.util.Map;

/**
 * 分类宫格：第i格显示本地的图标和名称
 */
public class FenLeiAdapter extends BaseAdapter {
	private Activity mContext;
	private List<Map<String, String>> mList;
	private List<String> nameList;
	private List<Integer> iconList;

	public FenLeiAdapter(Activity context, List<Map<String, String>> list,
			List<String> nameList, List<Integer> iconList) {
		this.mContext = context;
		this.mList = list;
		this.nameList = nameList;
		this.iconList = iconList;
	}

	@Override
	public int getCount() {
		// 名称和图标只有已知分类才有，不能超出
		return Math.min(mList.size(), Math.min(nameList.size(), iconList.size()));
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoldler vh;
		if (convertView == null) {
			vh = new ViewHoldler();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_view_item, null);
			vh.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(vh);
		} else {
			vh = (ViewHoldler) convertView.getTag();
		}
		// All three lists are indexed by the same position; getCount keeps it in range. Example:
		// 12 maps, 10 names and 10 icons give 10 cells.
		vh.iv_logo.setImageResource(iconList.get(position));
		vh.tv_name.setText(nameList.get(position));
		return convertView;
	}

	class ViewHoldler {
		ImageView iv_logo;
		TextView tv_name;
	}
}
