/*
 * A vertical container that turns a drag past the content's top or bottom into a refresh or
 * load-more request. onInterceptTouchEvent takes over a move only when the content cannot scroll
 * further that way. onTouchEvent then grows the head or foot tip to half the finger travel, and a
 * release past triggerDistance enters REFRESHING or LOADING and calls the listener. The caller
 * ends the request with refreshFinish or loadmoreFinish, which show the result and collapse after
 * RESULT_SHOW_MS. The state field gates all of this, so new drags are ignored while a request
 * runs.
 */
package com.dortavo.yxx.android.view.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的容器。内容（如列表）到顶时下拉、到底时上拉，拉过一定距离松手即回调
 * {@link OnRefreshListener}，顶部/底部显示“正在刷新…”“正在加载…”；调用者取完数据后用
 * {@link #refreshFinish(int)} / {@link #loadmoreFinish(int)} 结束（{@link #SUCCEED} 成功，{@link #FAIL} 失败），
 * 提示结果片刻后收起。
 */
public class PullToRefreshLayout extends LinearLayout {

	/** 结果：成功。 */
	public static final int SUCCEED = 0;
	/** 结果：失败。 */
	public static final int FAIL = 1;

	/**
	 * INIT is idle, PULLING means a tip follows the finger, REFRESHING and LOADING mean the
	 * listener's request is running, and DONE means the result text is shown; only INIT and DONE
	 * accept a new pull.
	 */
	private static final int INIT = 0;
	private static final int PULLING = 1;
	private static final int REFRESHING = 2;
	private static final int LOADING = 3;
	private static final int DONE = 4;

	private static final long RESULT_SHOW_MS = 800;

	private int state = INIT;
	private OnRefreshListener mListener;
	private TextView headView;
	private TextView footView;
	private final int touchSlop;
	private final int triggerDistance;
	private float downY;
	private boolean pullDown;
	private boolean dragging;

	/** 刷新与加载的回调。 */
	public interface OnRefreshListener {
		/** 下拉刷新。 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/** 上拉加载更多。 */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Tips grow by half the finger travel, so at 60 dp (180 px at density 3) the finger must
		// move 360 px to trigger.
		triggerDistance = dip(60);
		headView = newTip(context);
		footView = newTip(context);
		// Both tips start at zero height. The head is child 0, and the foot is moved after any
		// children added later.
		addView(headView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addView(footView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
	}

	private int dip(int v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	private static TextView newTip(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.GRAY);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		return tv;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		placeFoot();
	}

	/** 底部提示放到最后（布局中的内容在构造之后才加入）。 */
	private void placeFoot() {
		if (footView.getParent() == this) {
			if (indexOfChild(footView) == getChildCount() - 1) {
				return;
			}
			removeView(footView);
		}
		addView(footView, getChildCount(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		// 代码中后加的内容放在底部提示之前
		if (child != footView && child != headView && footView.getParent() == this
				&& indexOfChild(child) > indexOfChild(footView)) {
			// placeFoot re-adds the foot, which fires onViewAdded again; the check above excludes
			// the foot itself, so this does not repeat.
			placeFoot();
		}
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/** 内容控件：头尾提示之外的第一个子控件，没有时为 null。 */
	private View content() {
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v != headView && v != footView) {
				return v;
			}
		}
		return null;
	}

	private boolean canContentScroll(int direction) {
		View c = content();
		// Direction −1 asks whether the content can still scroll toward its top, 1 toward its
		// bottom; with no content view, a pull either way is allowed.
		return c != null && c.canScrollVertically(direction);
	}

	private void setTipHeight(TextView tip, int height) {
		ViewGroup.LayoutParams lp = tip.getLayoutParams();
		// Negative heights are clamped to 0.
		lp.height = Math.max(0, height);
		tip.setLayoutParams(lp);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// While a request runs, the content keeps its own touches.
			if (state != INIT && state != DONE) {
				return false;
			}
			float dy = ev.getY() - downY;
			// A move past touch slop is taken only if the content is already at that end;
			// returning true sends the rest of the gesture to onTouchEvent.
			if (dy > touchSlop && !canContentScroll(-1)) {
				pullDown = true;
				dragging = true;
			} else if (dy < -touchSlop && !canContentScroll(1)) {
				pullDown = false;
				dragging = true;
			}
			return dragging;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			// Consuming DOWN keeps later moves coming here when no child took the touch.
			return true;
		case MotionEvent.ACTION_MOVE: {
			if (state != INIT && state != DONE && state != PULLING) {
				return true;
			}
			float dy = ev.getY() - downY;
			// Reached without interception, for example when no child took the touch, the
			// direction is fixed by the first move beyond slop.
			if (!dragging) {
				if (Math.abs(dy) <= touchSlop) {
					return true;
				}
				pullDown = dy > 0;
				dragging = true;
			}
			state = PULLING;
			// Example: 420 px of finger travel gives dist 210, and with a trigger of 180 the text
			// switches to the release prompt.
			int dist = (int) (Math.abs(dy) / 2);
			if (pullDown && dy > 0) {
				headView.setText(dist >= triggerDistance ? "释放立即刷新" : "下拉刷新");
				setTipHeight(headView, dist);
			} else if (!pullDown && dy < 0) {
				footView.setText(dist >= triggerDistance ? "释放立即加载" : "上拉加载更多");
				setTipHeight(footView, dist);
			}
			return true;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			if (state == PULLING) {
				// Recomputes the final distance in the pull direction; a CANCEL, or a release
				// short of the trigger, collapses both tips.
				int dist = (int) ((pullDown ? ev.getY() - downY : downY - ev.getY()) / 2);
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && dist >= triggerDistance) {
					if (pullDown) {
						startRefresh();
					} else {
						startLoadMore();
					}
				} else {
					collapse();
				}
			}
			dragging = false;
			return true;
		}
		default:
			return super.onTouchEvent(ev);
		}
	}

	private void startRefresh() {
		state = REFRESHING;
		headView.setText("正在刷新...");
		setTipHeight(headView, triggerDistance);
		if (mListener != null) {
			mListener.onRefresh(this);
		}
	}

	private void startLoadMore() {
		state = LOADING;
		footView.setText("正在加载...");
		setTipHeight(footView, triggerDistance);
		if (mListener != null) {
			mListener.onLoadMore(this);
		}
	}

	private void collapse() {
		setTipHeight(headView, 0);
		setTipHeight(footView, 0);
		state = INIT;
	}

	/** 不用下拉，直接进入刷新并回调 onRefresh。 */
	public void autoRefresh() {
		startRefresh();
	}

	/** 刷新结束：result 为 {@link #SUCCEED} 或 {@link #FAIL}，提示结果片刻后收起。 */
	public void refreshFinish(int result) {
		finish(headView, result == SUCCEED ? "刷新成功" : "刷新失败");
	}

	/** 加载更多结束：result 为 {@link #SUCCEED} 或 {@link #FAIL}，提示结果片刻后收起。 */
	public void loadmoreFinish(int result) {
		finish(footView, result == SUCCEED ? "加载成功" : "加载失败");
	}

	private void finish(TextView tip, String text) {
		if (tip.getLayoutParams().height == 0) {
			// 不是由拉动触发的（如首次加载），没有提示要收起
			state = INIT;
			return;
		}
		// DONE lets a new pull start while the result is shown; the delayed collapse then resets
		// both tips and the state.
		state = DONE;
		tip.setText(text);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				collapse();
			}
		}, RESULT_SHOW_MS);
	}
}
