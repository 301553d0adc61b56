/*
 * Pull-down-to-refresh and pull-up-to-load layout whose three children (header, content
 * implementing Pullable, footer) are stacked vertically and all shifted by the drag offset.
 * dispatchTouchEvent turns finger movement into pullDownY or pullUpY, drives the state from INIT
 * through RELEASE_TO_* and REFRESHING/LOADING to DONE, and requests a layout. onLayout then places
 * the children at that offset. After the listener's work, the owner calls refreshFinish or
 * loadmoreFinish, which shows the result and later posts hideTask on the main-thread Handler to
 * shrink the offset step by step.
 */
package com.tc.pulltorefresh;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.user.quhua.R;

/**
 * 下拉刷新、上拉加载的布局。子view按顺序为：刷新头(refresh_head)、内容(实现Pullable)、加载尾(load_more)
 */
public class PullToRefreshLayout extends RelativeLayout {

	// 状态
	private static final int INIT = 0;
	/**
	 * RELEASE_TO_* means the drag has passed the header or footer height; REFRESHING/LOADING wait
	 * for the matching *Finish call; DONE keeps the result shown until hideTask closes everything
	 * and returns to INIT.
	 */
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	private static final int DONE = 5;

	// 刷新、加载结果
	public static final int SUCCEED = 0;
	/**
	 * Any value other than SUCCEED is shown as a failure by refreshFinish and loadmoreFinish.
	 */
	public static final int FAIL = 1;

	/** 手指移动距离与下拉距离之比 */
	private static final float RADIO = 2;
	/** 结果显示多久后收起 */
	private static final int RESULT_DELAY = 1000;
	/**
	 * Milliseconds between two hideTask steps.
	 */
	private static final int HIDE_STEP_TIME = 10;

	private int state = INIT;
	private OnRefreshListener mListener;

	/**
	 * Y of the previous event; each MOVE is measured against it, not against the DOWN point.
	 */
	private float lastY;
	/** 下拉距离（>=0） */
	private float pullDownY = 0;
	/** 上拉距离（<=0） */
	private float pullUpY = 0;
	/**
	 * Measured header and footer heights, re-read on every onLayout; reaching them switches to
	 * RELEASE_TO_*, and hideTask parks the offset there while REFRESHING or LOADING.
	 */
	private float refreshDist = 0;
	private float loadmoreDist = 0;
	/**
	 * Both are reset on every DOWN. When a drag returns to zero its flag is cleared, so further
	 * movement in that gesture scrolls the content instead of reopening the same header or footer.
	 */
	private boolean canPullDown = true;
	private boolean canPullUp = true;

	private View refreshView;
	private View pullableView;
	private View loadmoreView;

	/**
	 * Found by id in onFinishInflate and null before it, so changeState and the *Finish methods
	 * must not run earlier.
	 */
	private View pullView, refreshingView, pullUpView, loadingView;
	private ImageView refreshStateImageView, loadStateImageView;
	private TextView refreshStateTextView, loadStateTextView;

	/**
	 * rotateAnimation is started on the arrow when the threshold is crossed and stays at its end
	 * by setFillAfter; refreshingAnimation runs on the progress icon with a linear interpolator.
	 */
	private Animation rotateAnimation;
	private Animation refreshingAnimation;

	/**
	 * Created on the constructing thread; hideTask and the delayed finish runnable both run on it.
	 */
	private Handler handler = new Handler();

	/** 逐步收起头或尾，刷新/加载中停在头/尾的高度 */
	private Runnable hideTask = new Runnable() {
		@Override
		public void run() {
			boolean finished;
			if (pullDownY > 0) {
				// While REFRESHING the header shrinks only to its own height and stays visible;
				// otherwise it closes fully.
				float target = state == REFRESHING ? refreshDist : 0;
				// Each step removes a quarter of the remaining gap, but at least 8px. Example: 100
				// → 75 → 56.25; once the gap is under 32 the step is 8, and overshoot is clamped
				// to target.
				pullDownY -= Math.max(8, (pullDownY - target) / 4);
				finished = pullDownY <= target;
				if (finished) {
					pullDownY = target;
				}
			} else if (pullUpY < 0) {
				float target = state == LOADING ? -loadmoreDist : 0;
				pullUpY += Math.max(8, (target - pullUpY) / 4);
				finished = pullUpY >= target;
				if (finished) {
					pullUpY = target;
				}
			} else {
				finished = true;
			}
			// Return to INIT only when fully closed and not waiting on a refresh or load, so the
			// header labels reset once they are off screen.
			if (finished && pullDownY == 0 && pullUpY == 0 && state != REFRESHING && state != LOADING) {
				changeState(INIT);
			}
			requestLayout();
			// Reposts itself every HIDE_STEP_TIME ms until the target is reached.
			if (!finished) {
				handler.postDelayed(this, HIDE_STEP_TIME);
			}
		}
	};

	public PullToRefreshLayout(Context context) {
		super(context);
		initAnimation(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAnimation(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAnimation(context);
	}

	private void initAnimation(Context context) {
		rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.reverse_anim);
		rotateAnimation.setFillAfter(true);
		refreshingAnimation = AnimationUtils.loadAnimation(context, R.anim.rotating);
		refreshingAnimation.setInterpolator(new LinearInterpolator());
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	private void hide() {
		// Removing first keeps a single collapse chain running, even when hide is called again
		// mid-animation.
		handler.removeCallbacks(hideTask);
		handler.post(hideTask);
	}

	/**
	 * 刷新结束，显示结果后收起头部
	 *
	 * @param refreshResult SUCCEED 或 FAIL
	 */
	public void refreshFinish(int refreshResult) {
		// Expected after onRefresh; swaps the spinning icon for a result icon and text, which stay
		// until changeState(INIT).
		refreshingView.clearAnimation();
		refreshingView.setVisibility(View.GONE);
		refreshStateImageView.setVisibility(View.VISIBLE);
		if (refreshResult == SUCCEED) {
			refreshStateTextView.setText(R.string.refresh_succeed);
			refreshStateImageView.setImageResource(R.drawable.refresh_succeed);
		} else {
			refreshStateTextView.setText(R.string.refresh_fail);
			refreshStateImageView.setImageResource(R.drawable.refresh_failed);
		}
		finishLater();
	}

	/**
	 * 加载结束，显示结果后收起尾部
	 *
	 * @param loadResult SUCCEED 或 FAIL
	 */
	public void loadmoreFinish(int loadResult) {
		loadingView.clearAnimation();
		loadingView.setVisibility(View.GONE);
		loadStateImageView.setVisibility(View.VISIBLE);
		if (loadResult == SUCCEED) {
			loadStateTextView.setText(R.string.load_succeed);
			loadStateImageView.setImageResource(R.drawable.load_succeed);
		} else {
			loadStateTextView.setText(R.string.load_fail);
			loadStateImageView.setImageResource(R.drawable.load_failed);
		}
		finishLater();
	}

	private void finishLater() {
		// If the header or footer is still open, the result stays visible for RESULT_DELAY ms
		// before collapsing. If not, DONE is set at once, and hideTask sees zero offsets and goes
		// straight to INIT.
		if (pullDownY > 0 || pullUpY < 0) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					changeState(DONE);
					hide();
				}
			}, RESULT_DELAY);
		} else {
			changeState(DONE);
			hide();
		}
	}

	private void changeState(int to) {
		state = to;
		switch (state) {
		case INIT:
			// INIT resets both header and footer, whichever one was used.
			refreshStateImageView.setVisibility(View.GONE);
			refreshStateTextView.setText(R.string.pull_to_refresh);
			refreshingView.clearAnimation();
			refreshingView.setVisibility(View.GONE);
			pullView.clearAnimation();
			pullView.setVisibility(View.VISIBLE);
			loadStateImageView.setVisibility(View.GONE);
			loadStateTextView.setText(R.string.pullup_to_load);
			loadingView.clearAnimation();
			loadingView.setVisibility(View.GONE);
			pullUpView.clearAnimation();
			pullUpView.setVisibility(View.VISIBLE);
			break;
		case RELEASE_TO_REFRESH:
			refreshStateTextView.setText(R.string.release_to_refresh);
			pullView.startAnimation(rotateAnimation);
			break;
		case REFRESHING:
			pullView.clearAnimation();
			pullView.setVisibility(View.GONE);
			refreshingView.setVisibility(View.VISIBLE);
			refreshingView.startAnimation(refreshingAnimation);
			refreshStateTextView.setText(R.string.refreshing);
			break;
		case RELEASE_TO_LOAD:
			loadStateTextView.setText(R.string.release_to_load);
			pullUpView.startAnimation(rotateAnimation);
			break;
		case LOADING:
			pullUpView.clearAnimation();
			pullUpView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			loadingView.startAnimation(refreshingAnimation);
			loadStateTextView.setText(R.string.loading);
			break;
		case DONE:
			// DONE changes no views, so the result set by *Finish stays shown during the collapse.
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			// Stops a running collapse so the finger can grab a half-closed header.
			handler.removeCallbacks(hideTask);
			canPullDown = true;
			canPullUp = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// Movement is halved by RADIO: a 60px finger move changes the offset by 30px.
			float dy = (ev.getY() - lastY) / RADIO;
			lastY = ev.getY();
			Pullable pullable = (Pullable) pullableView;
			// Once the header is open it keeps following the finger even if the content has
			// scrolled off its top. A refresh cannot start during LOADING, and a load cannot start
			// during REFRESHING.
			if (pullDownY > 0 || (canPullDown && state != LOADING && pullable.canPullDown())) {
				// 下拉
				pullDownY = Math.min(Math.max(pullDownY + dy, 0), getMeasuredHeight());
				if (pullDownY == 0) {
					canPullDown = false;
					canPullUp = true;
				}
			} else if (pullUpY < 0 || (canPullUp && state != REFRESHING && pullable.canPullUp())) {
				// 上拉
				pullUpY = Math.max(Math.min(pullUpY + dy, 0), -getMeasuredHeight());
				if (pullUpY == 0) {
					canPullDown = true;
					canPullUp = false;
				}
			}
			if (pullDownY > 0) {
				// DONE is included so a new drag while a result is still showing resets the labels
				// when it is below the threshold.
				if (pullDownY < refreshDist && (state == RELEASE_TO_REFRESH || state == DONE)) {
					changeState(INIT);
				} else if (pullDownY >= refreshDist && state == INIT) {
					changeState(RELEASE_TO_REFRESH);
				}
			} else if (pullUpY < 0) {
				if (-pullUpY < loadmoreDist && (state == RELEASE_TO_LOAD || state == DONE)) {
					changeState(INIT);
				} else if (-pullUpY >= loadmoreDist && state == INIT) {
					changeState(RELEASE_TO_LOAD);
				}
			}
			// Turning the event into a CANCEL before passing it on keeps the content from
			// scrolling or clicking while the layout moves.
			if (pullDownY > 0 || pullUpY < 0) {
				requestLayout();
				// 拉动时内容view不再处理这次触摸
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			hide();
			break;
		case MotionEvent.ACTION_UP:
			// The listener is called after the state switch, so refreshFinish called from inside
			// onRefresh sees REFRESHING views. The hide below then parks the header at
			// refreshDist.
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD) {
				changeState(LOADING);
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			}
			hide();
			break;
		}
		super.dispatchTouchEvent(ev);
		// Always true, so this layout keeps getting MOVE and UP events even when no child handles
		// them.
		return true;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Child order is fixed: header, content, footer. The content must implement Pullable or
		// the first MOVE fails on the cast.
		refreshView = getChildAt(0);
		pullableView = getChildAt(1);
		loadmoreView = getChildAt(2);
		pullView = refreshView.findViewById(R.id.pull_icon);
		refreshingView = refreshView.findViewById(R.id.refreshing_icon);
		refreshStateTextView = (TextView) refreshView.findViewById(R.id.state_tv);
		refreshStateImageView = (ImageView) refreshView.findViewById(R.id.state_iv);
		pullUpView = loadmoreView.findViewById(R.id.pullup_icon);
		loadingView = loadmoreView.findViewById(R.id.loading_icon);
		loadStateTextView = (TextView) loadmoreView.findViewById(R.id.loadstate_tv);
		loadStateImageView = (ImageView) loadmoreView.findViewById(R.id.loadstate_iv);
		// Sets the initial labels and icon visibility.
		changeState(INIT);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		refreshDist = refreshView.getMeasuredHeight();
		loadmoreDist = loadmoreView.getMeasuredHeight();
		// Positions ignore l/t/r/b. Example: pullDownY 50 and header height 60 put the header at
		// −10..50 and the content at 50..50+contentHeight, with the footer just below the content.
		int offset = (int) (pullDownY + pullUpY);
		int contentHeight = pullableView.getMeasuredHeight();
		refreshView.layout(0, offset - refreshView.getMeasuredHeight(),
				refreshView.getMeasuredWidth(), offset);
		pullableView.layout(0, offset, pullableView.getMeasuredWidth(), offset + contentHeight);
		loadmoreView.layout(0, offset + contentHeight, loadmoreView.getMeasuredWidth(),
				offset + contentHeight + loadmoreView.getMeasuredHeight());
	}

	/**
	 * 刷新、加载回调
	 */
	public interface OnRefreshListener {
		/**
		 * Each callback must be followed by refreshFinish or loadmoreFinish; otherwise the state
		 * stays REFRESHING or LOADING and the header or footer stays parked open.
		 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
