/*
 * Endless, auto-rolling banner carousel. pictureList, tagList and bblist are parallel lists read
 * by the same index, and dotList holds the page indicators. The adapter reports Integer.MAX_VALUE
 * pages and maps each page to a picture with position % size; startRoll() must be called to attach
 * it and jump near the middle. Auto-scroll is a chain of Handler messages: each message advances
 * one page, and returning to idle schedules the next one 3.5 s later, while a drag or settle
 * cancels it. Tapping a page opens a screen chosen by the banner tag and, if a URL is present, a
 * browser.
 */
package com.user.quhua.customview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.user.quhua.R;
import com.user.quhua.activitys.ManHuaDetatilActivity;
import com.user.quhua.activitys.ManHuaTitleActivity;
import com.user.quhua.bean.BunnerBean;
import com.user.quhua.utils.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class AdViewPager extends ViewPager {
	private Context context;
	private List<View> dotList;
	private List<String> pictureList;
	private List<String> tagList;
	private List<BunnerBean> bblist;
	/**
	 * Only its size is used, as the picture count in startRoll; the adapter makes fresh ImageViews
	 * per page.
	 */
	private ArrayList<ImageView> imageViews;
	private float mDownX;
	private float mDownY;
	// 初始页面
	private int lastPosition = 0;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Each message moves one page forward; the resulting settle and idle states schedule
			// the next message, which keeps the roll going.
			setCurrentItem(getCurrentItem() + 1);
		};
	};

	public AdViewPager(Context context, List<View> dotList,
			List<String> pictureList, List<String> tagList ,List<BunnerBean> bblist) {
		super(context);
		this.context = context;
		this.dotList = dotList;
		this.tagList = tagList;
		this.bblist= bblist;
		this.pictureList = pictureList;
		imageViews = new ArrayList<ImageView>();
		for (int i = 0; i < pictureList.size(); i++) {
			ImageView imageView = new ImageView(context);
			imageViews.add(imageView);
		}

		// With a single picture no listener is registered, so the dots never change and no
		// auto-scroll is scheduled.
		if (pictureList.size() > 1) {
			this.setOnPageChangeListener(new OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {// 当前的.position一直增加，要模除.
					// Page positions keep growing, so the modulo maps them onto the dots, e.g.
					// position 1073741825 with 3 dots gives dot 1073741825 % 3 = 2.
					int index = position % dotList.size();
					dotList.get(index).setBackgroundResource(R.drawable.new_point);
					dotList.get(lastPosition).setBackgroundResource(R.drawable.new_npoint);
					lastPosition = index;
				}

				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					switch (state) {
					case ViewPager.SCROLL_STATE_IDLE:
						handler.sendEmptyMessageDelayed(0, 3500);
						break;
					case ViewPager.SCROLL_STATE_DRAGGING:
						handler.removeMessages(0);
						break;
					case ViewPager.SCROLL_STATE_SETTLING:
						handler.removeMessages(0);
						break;
					}
				}
			});
		}
	}

	public void startRoll() {
		MyPagerAdapter myPagerAdapter = new MyPagerAdapter();
		setAdapter(myPagerAdapter);
		// Because % binds tighter than -, this is MAX/2 minus (MAX/2 % count), a multiple of the
		// count, so the start page shows picture 0 with room to swipe both ways; with 4 pictures
		// 1073741823 % 4 = 3 gives 1073741820. At least one picture is required.
		int item = Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2
				% imageViews.size();
		setCurrentItem(item);
		dotList.get(0).setBackgroundResource(R.drawable.new_point);
		if (pictureList.size() > 1) {
			// Starts the first auto-advance; later ones come from the idle-state branch of the
			// page listener.
			handler.sendEmptyMessageDelayed(0, 3500);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// A closed banner screen stops the timer, so no pending message keeps it alive.
		handler.removeMessages(0);
		super.onDetachedFromWindow();
	}

	class MyPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {// container,viewpager实例,position,判断当前的视图
			// Each page builds a new ImageView that is added to the container here and removed in
			// destroyItem.
			ImageView iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);

			ImageLoaderUtil.loadImage(pictureList.get(position % pictureList.size()), iv);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The same modulo used for the image picks the matching banner bean and URL.
					int pos= position % pictureList.size();
					BunnerBean bbean= bblist.get(pos);
					int intentTAG = bbean.getTag();
					if (intentTAG==1) { //专题
						Intent intent = new Intent(context,ManHuaDetatilActivity.class);
						intent.putExtra("catid", bbean.getCatid());
						context.startActivity(intent);
					} else if (intentTAG==2) { //具体漫画
						Intent intent = new Intent(context,ManHuaTitleActivity.class);
						intent.putExtra("catid", bbean.getCatid());
						intent.putExtra("id", bbean.getContentid());
						intent.putExtra("finishTag", 1);
						context.startActivity(intent);
					} 
					
					// This check runs after the tag branches, so a banner with tag 1 or 2 and a
					// URL longer than 5 characters opens both screens.
					String tagerurl = tagList.get(pos);
					if (tagerurl.length()>5) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(tagerurl));
						context.startActivity(intent);
					}
					
				}
			});

			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	// 滑动冲突
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			// Claims the gesture from the parent at touch down, before the swipe direction is
			// known.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		case MotionEvent.ACTION_MOVE:
			float moveX = ev.getX();
			float moveY = ev.getY();
			// A mostly horizontal move keeps the gesture for paging; a mostly vertical one hands
			// it back so the parent can scroll.
			if (Math.abs(moveX - mDownX) > Math.abs(moveY - mDownY)) {
				getParent().requestDisallowInterceptTouchEvent(true);
			} else {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
