/*
 * A vertical LinearLayout holding a header tip, the refreshable view built by the subclass, and a
 * footer tip, with both tips at zero height when idle. onInterceptTouchEvent claims a drag only
 * when it passes the touch slop in an allowed direction while the subclass reports the matching
 * edge. onTouchEvent then grows the tip by half the finger travel and, on release past the
 * threshold, enters the refreshing state and calls the listener. While refreshing, no new drag is
 * claimed until onRefreshComplete collapses both tips.
 */
package eb.android.view.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可下拉（从头部）/上拉（从尾部）刷新的容器：包着一个可刷新的视图 T，拖动到底/顶继续拉时显示提示区，
 * 拉过一定距离松开即进入刷新状态并回调 OnRefreshListener.onRefresh，刷新完调用 onRefreshComplete 收起。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 允许的刷新方向 */
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean allowStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean allowEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/** 刷新回调 */
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Tip height is finger travel divided by this, so 240 px of drag shows a 120 px tip.
	 */
	private static final float FRICTION = 2.0f;
	private final T refreshableView;
	private final TextView header;
	private final TextView footer;
	private final int touchSlop;
	/**
	 * 60dp in pixels, for example 120 px at density 2.0. A pull of at least this much after
	 * friction refreshes on release, and the refreshing tip is held at this height.
	 */
	private final int threshold;
	/**
	 * By default only the header side refreshes, and setMode(null) is treated as DISABLED.
	 */
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> listener;
	private CharSequence lastUpdated;
	private float downY;
	private boolean dragging;
	private boolean pullingStart;
	private boolean refreshing;
	private boolean shownHeader;
	private boolean shownFooter;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = tip(context);
		footer = tip(context);
		// Built after the tips but added between them, so the child order is header, content,
		// footer. The content takes all remaining height through weight 1.
		refreshableView = createRefreshableView(context, attrs);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	private static TextView tip(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.GRAY);
		return tv;
	}

	/** 建立被包装的可刷新视图 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新视图已滚到顶部（可开始下拉） */
	protected abstract boolean isReadyForPullStart();

	/** 可刷新视图已滚到底部（可开始上拉） */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode != null ? mode : Mode.DISABLED;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	/** 提示区文字 */
	public ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				// Only stored. The label appears in tip text the next time a tip updates, and
				// every proxy writes the same field.
				lastUpdated = label;
			}
		};
	}

	/** 当前（或最近一次）刷新是否由下拉头部触发 */
	public boolean isShownHeader() {
		return shownHeader;
	}

	/** 当前（或最近一次）刷新是否由上拉尾部触发 */
	public boolean isShownFooter() {
		return shownFooter;
	}

	/** 刷新完成，收起提示区 */
	public void onRefreshComplete() {
		refreshing = false;
		setTipHeight(header, 0);
		setTipHeight(footer, 0);
	}

	/** 不经拖动即从尾部开始刷新（如滚到底部自动加载），已在刷新中则不做 */
	protected void refreshFromEnd() {
		if (refreshing) {
			return;
		}
		refreshing = true;
		shownHeader = false;
		shownFooter = true;
		footer.setText(text("正在加载…"));
		// An automatic load shows the footer at half the threshold height, whereas a dragged
		// refresh uses the full threshold.
		setTipHeight(footer, threshold / 2);
		if (listener != null) {
			listener.onRefresh(this);
		}
	}

	private String text(String state) {
		// A null or empty label leaves the state text alone. Otherwise the label follows on a
		// second line.
		return lastUpdated != null && lastUpdated.length() > 0 ? state + "\n最后更新：" + lastUpdated : state;
	}

	private void setTipHeight(TextView tip, int h) {
		LayoutParams lp = (LayoutParams) tip.getLayoutParams();
		// A negative height, from dragging back past the starting point, is clamped to 0.
		lp.height = Math.max(h, 0);
		tip.setLayoutParams(lp);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing, every gesture goes to the children untouched.
		if (mode == Mode.DISABLED || refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			// A positive dy is a downward drag toward the header. With a 16 px slop, for example,
			// a 20 px downward move at the top starts a header pull.
			if (dy > touchSlop && mode.allowStart() && isReadyForPullStart()) {
				dragging = true;
				pullingStart = true;
			} else if (-dy > touchSlop && mode.allowEnd() && isReadyForPullEnd()) {
				dragging = true;
				pullingStart = false;
			}
			break;
		// An UP or CANCEL before a drag is claimed resets the flag, so the child keeps the
		// gesture.
		default:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without a claimed drag, events fall through to the normal LinearLayout handling.
		if (!dragging) {
			return super.onTouchEvent(ev);
		}
		// Measured from the ACTION_DOWN point in the pull direction. For example, 200 px down in a
		// header pull gives 100, which is below a 120 px threshold.
		int pulled = (int) ((pullingStart ? ev.getY() - downY : downY - ev.getY()) / FRICTION);
		TextView tip = pullingStart ? header : footer;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			tip.setText(text(pulled >= threshold ? "松开刷新" : (pullingStart ? "下拉刷新" : "上拉加载更多")));
			setTipHeight(tip, pulled);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			// CANCEL never starts a refresh, even past the threshold.
			if (pulled >= threshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				refreshing = true;
				shownHeader = pullingStart;
				shownFooter = !pullingStart;
				tip.setText(text(pullingStart ? "正在刷新…" : "正在加载…"));
				// Held at the full threshold height until onRefreshComplete.
				setTipHeight(tip, threshold);
				if (listener != null) {
					listener.onRefresh(this);
				}
			} else {
				setTipHeight(tip, 0);
			}
			return true;
		default:
			return true;
		}
	}
}
