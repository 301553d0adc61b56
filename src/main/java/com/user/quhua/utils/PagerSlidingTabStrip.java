/*
 * Draws a scrollable row of text tabs bound to a ViewPager. setViewPager installs a page listener
 * and builds one TextView per adapter page, and that listener then drives everything:
 * onPageScrolled stores the page and fraction for onDraw's sliding indicator and scrolls the strip
 * to follow, while onPageSelected recolours the tabs. A tap on a tab calls setCurrentItem, which
 * comes back through the same listener. notifyDataSetChanged needs setViewPager to have run first,
 * since it reads the pager's adapter; the style setters can run at any time because they loop over
 * tabCount, which is 0 until then.
 */
package com.user.quhua.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.user.quhua.R;

/**
 * ViewPager 的标签条：标题取自 adapter 的 getPageTitle，选中的标签用 selectedTextColor，
 * 下方画指示条，点击标签切换页面
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private LinearLayout tabsContainer;
	private ViewPager pager;
	/**
	 * One instance, so each setViewPager call hands the pager the same listener, which reads this
	 * strip's state.
	 */
	private final PageListener pageListener = new PageListener();

	private int tabCount;
	private int currentPosition = 0;
	private float currentPositionOffset = 0f;
	private int selectedPosition = 0;
	/**
	 * The last state the pager reported; onPageSelected uses it to tell a drag or settle apart
	 * from a jump with no scrolling.
	 */
	private int scrollState = ViewPager.SCROLL_STATE_IDLE;
	/**
	 * The last x passed to scrollTo, kept so scrollToChild skips calls that would not move the
	 * strip.
	 */
	private int lastScrollX = 0;

	private Paint rectPaint;
	private Paint dividerPaint;

	private int indicatorColor = 0xFF666666;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;
	private boolean shouldExpand = false;
	private boolean textAllCaps = true;
	private int scrollOffset = 52;
	private int indicatorHeight = 8;
	private int underlineHeight = 2;
	private int dividerPadding = 12;
	private int tabPadding = 24;
	private int dividerWidth = 1;
	private int tabTextSize = 12;
	private int tabTextColor = 0xFF666666;
	private int selectedTabTextColor = 0xFF666666;
	private int tabBackgroundResId = 0;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Lets the tab container stretch to the strip's full width when the tabs are narrower,
		// which the shouldExpand weights need in order to share out the space.
		setFillViewport(true);
		// HorizontalScrollView is a ViewGroup, which skips onDraw by default; without this the
		// indicator, underline and dividers would never appear.
		setWillNotDraw(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The defaults above are dp (sp for text size) and become pixels here; e.g. scrollOffset
		// 52 at density 2.0 becomes 104 px, before the XML attributes can replace it.
		scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollOffset, dm);
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorHeight, dm);
		underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, underlineHeight, dm);
		dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerPadding, dm);
		tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPadding, dm);
		dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerWidth, dm);
		tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, tabTextSize, dm);

		// Attributes read next override the converted defaults; getDimensionPixelSize already
		// returns pixels, so no second conversion applies. Text size and the tab text colours have
		// no attribute here and come only from the defaults or the setters.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
		indicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, indicatorColor);
		underlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, underlineColor);
		dividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsDividerColor, dividerColor);
		indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, indicatorHeight);
		underlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, underlineHeight);
		dividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsDividerPadding, dividerPadding);
		tabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, tabPadding);
		tabBackgroundResId = a.getResourceId(R.styleable.PagerSlidingTabStrip_pstsTabBackground, tabBackgroundResId);
		shouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, shouldExpand);
		scrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsScrollOffset, scrollOffset);
		textAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsTextAllCaps, textAllCaps);
		a.recycle();

		rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL);
		dividerPaint = new Paint();
		dividerPaint.setAntiAlias(true);
		dividerPaint.setStrokeWidth(dividerWidth);
	}

	/**
	 * The pager's adapter must already be set; the strip builds its tabs from that adapter at
	 * once.
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		// setOnPageChangeListener keeps a single listener, so this replaces any set before it, and
		// a later call elsewhere would cut this strip off from page changes.
		pager.setOnPageChangeListener(pageListener);
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		// Rebuilds every tab from scratch, so call it whenever the adapter's count or titles
		// change; tabCount must match the container's children for the loops in updateTabStyles
		// and onDraw.
		tabCount = pager.getAdapter().getCount();
		for (int i = 0; i < tabCount; i++) {
			CharSequence title = pager.getAdapter().getPageTitle(i);
			// A null page title becomes an empty tab instead of throwing.
			addTab(i, title == null ? "" : title.toString());
		}
		// Puts the indicator back on the pager's current page with no partial offset, so it
		// matches the rebuilt tabs.
		currentPosition = pager.getCurrentItem();
		selectedPosition = currentPosition;
		currentPositionOffset = 0f;
		updateTabStyles();
	}

	private void addTab(final int position, String title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through the pager, not the strip; the onPageScrolled and onPageSelected
				// calls that follow move the indicator and recolour the tabs.
				pager.setCurrentItem(position);
			}
		});
		tabsContainer.addView(tab, position);
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabCount; i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			// With shouldExpand each tab gets width 0 and weight 1, so n tabs split the strip
			// equally; otherwise each tab is as wide as its text plus padding.
			tab.setLayoutParams(shouldExpand
					? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f)
					: new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			if (tabBackgroundResId != 0) {
				tab.setBackgroundResource(tabBackgroundResId);
			} else {
				// Cleared explicitly so a tab keeps no background left over from an earlier
				// setTabBackground.
				tab.setBackgroundDrawable(null);
			}
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			// tabTextSize is already in pixels, so the unit given is pixels to avoid scaling it a
			// second time.
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
			tab.setAllCaps(textAllCaps);
			// Only the tab at selectedPosition gets selectedTabTextColor; every call repaints all
			// tabs, so the previously selected tab reverts.
			tab.setTextColor(i == selectedPosition ? selectedTabTextColor : tabTextColor);
		}
		invalidate();
	}

	private void scrollToChild(int position, int offset) {
		if (tabCount == 0) {
			return;
		}
		// The target scroll is the tab's left edge plus the drag offset in pixels.
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		// scrollOffset leaves part of the previous tab in view, except for the first tab at rest,
		// which stays at x 0. E.g. tab left 300 px, offset 0, scrollOffset 104 gives
		// scrollTo(196).
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInEditMode() || tabCount == 0) {
			return;
		}
		final int height = getHeight();

		// 指示条，滑动时在两个标签之间插值
		rectPaint.setColor(indicatorColor);
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// Blends from the current tab toward the next one by the drag fraction. E.g. current tab
		// 0–100, next 100–220, offset 0.25: left 0.25*100+0.75*0 = 25, right 0.25*220+0.75*100 =
		// 130. The last tab has no next tab, so it is never blended.
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
			lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
		}
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

		// 底线
		rectPaint.setColor(underlineColor);
		// Spans the whole container width, not only the visible part, so the line stays unbroken
		// while the strip scrolls.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

		// 分隔线
		dividerPaint.setColor(dividerColor);
		// Draws tabCount-1 lines, one at each tab's right edge except the last, inset by
		// dividerPadding at top and bottom.
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
		}
	}

	private class PageListener implements OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Skips positions that have no tab, as when the adapter grew but notifyDataSetChanged
			// has not yet rebuilt the strip.
			if (position >= tabCount) {
				return;
			}
			currentPosition = position;
			currentPositionOffset = positionOffset;
			// Turns the fraction into pixels of the current tab's width; e.g. 0.5 of a 120 px tab
			// scrolls 60 px past its left edge, so the strip tracks the finger.
			scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
			invalidate();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			scrollState = state;
			// Once scrolling stops, snaps the strip to the settled page with no partial offset.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				scrollToChild(pager.getCurrentItem(), 0);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// The selected colour switches as soon as the pager picks a page, before the indicator
			// finishes sliding.
			selectedPosition = position;
			if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
				// 未经滑动的切换（如布局前 setCurrentItem）直接把指示条放到该标签
				currentPosition = position;
				currentPositionOffset = 0f;
			}
			updateTabStyles();
		}
	}

	/**
	 * Setters that change the tab views restyle every tab; sizes here are in pixels, not dp,
	 * unlike the constructor's defaults.
	 */
	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		updateTabStyles();
	}

	/**
	 * The colour and height setters only need a redraw, since onDraw reads these values every time
	 * it runs.
	 */
	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
		invalidate();
	}

	public void setTabBackground(int resId) {
		this.tabBackgroundResId = resId;
		updateTabStyles();
	}

	public void setTextColor(int textColor) {
		this.tabTextColor = textColor;
		updateTabStyles();
	}

	public void setSelectedTextColor(int textColor) {
		this.selectedTabTextColor = textColor;
		updateTabStyles();
	}

	public void setUnderlineHeight(int underlineHeightPx) {
		this.underlineHeight = underlineHeightPx;
		invalidate();
	}

	public void setIndicatorHeight(int indicatorLineHeightPx) {
		this.indicatorHeight = indicatorLineHeightPx;
		invalidate();
	}

	public void setTextSize(int textSizePx) {
		this.tabTextSize = textSizePx;
		updateTabStyles();
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		invalidate();
	}
}
