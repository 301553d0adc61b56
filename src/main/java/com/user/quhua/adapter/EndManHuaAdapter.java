/*
 * Binds EndManHuaBean items to rows that show a cover, the parent category label and the category
 * name. Tapping the cover opens ManHuaDetatilActivity with the item's catid. getView finds or
 * creates the row's holder in the shared vh field, and setData then fills that holder, so setData
 * relies on being called right after.
 */
package com.user.quhua.adapter;

import android.annotation.SuppressLint;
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
import com.user.quhua.bean.EndManHuaBean;
import com.user.quhua.utils.ImageLoaderUtil;
import com.user.quhua.utils.TcUtilsTools;

import java.util.List;

public class EndManHuaAdapter extends BaseAdapter{
	private Activity mContext;
	private List<EndManHuaBean> dataList;
	private ViewHoldler vh=null;
	public EndManHuaAdapter(Activity activity,List<EndManHuaBean> list){
		this.mContext=activity;
		this.dataList=list;
	}
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			vh=new ViewHoldler();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.end_manhua_item, null);
			vh.image1=(ImageView) convertView.findViewById(R.id.image1);
			vh.nick_tv1=(TextView) convertView.findViewById(R.id.nick_tv1);
			vh.parent_tv1=(TextView) convertView.findViewById(R.id.parent_tv1);
			// The holder is stored as the tag so that recycled rows skip the view lookups.
			convertView.setTag(vh);
		}else{
			vh=(ViewHoldler) convertView.getTag();
		}
		setData(position);
		return convertView;
	}
	@SuppressLint("ResourceAsColor")
	private void setData(int position) {
		final EndManHuaBean eBean=dataList.get(position);
		
		ImageLoaderUtil.loadImage1(eBean.getThumb(), vh.image1);
		vh.nick_tv1.setText(eBean.getParent_catname());
		vh.parent_tv1.setText(eBean.getCatname());
		TcUtilsTools.setcolor(eBean.getParent_catname(), vh.nick_tv1);
		// A fresh listener per bind captures this row's bean, so a recycled cover opens the item
		// it now shows.
		vh.image1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,ManHuaDetatilActivity.class);
				intent.putExtra("catid", eBean.getCatid());
				mContext.startActivity(intent);
			}
		});
	}
	
	
	/**
	 * Child views of one row, looked up once per inflation.
	 */
	class ViewHoldler{
		ImageView image1;
		TextView nick_tv1,parent_tv1;
	}
}
