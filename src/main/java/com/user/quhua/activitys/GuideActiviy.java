/*
 * Guide screen: a ViewPager shows the guide drawables one per page through an inner PagerAdapter
 * that builds a full-size ImageView per position. Tapping the last page opens PageActivity and
 * finishes this screen.
 */
package com.user.quhua.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.user.quhua.R;

/**
 * 引导页：首次启动时显示，点击最后一页进入主页
 */
public class GuideActiviy extends BaseActivity {
	private ViewPager viewPager;
	/**
	 * The page count comes from this array, so adding an image adds a page and moves the exit tap
	 * to the new last page.
	 */
	private int[] guideImages = { R.drawable.new_index_page_guide_0,
			R.drawable.new_index_page_guide_1, R.drawable.new_index_page_guide_2,
			R.drawable.new_index_page_guide_3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_activity);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new GuidePagerAdapter());
	}

	class GuidePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return guideImages.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(GuideActiviy.this);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageResource(guideImages[position]);
			// Only the last page gets a click listener; the others just swipe.
			if (position == guideImages.length - 1) {
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(GuideActiviy.this, PageActivity.class));
						finish();
					}
				});
			}
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are the ImageViews returned by instantiateItem and matched by identity in
			// isViewFromObject, so the object can be removed directly.
			container.removeView((View) object);
		}
	}
}
