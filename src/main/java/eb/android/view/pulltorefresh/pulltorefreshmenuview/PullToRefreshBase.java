package eb.android.view.pulltorefresh.pulltorefreshmenuview;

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
 * 可下拉刷新、上拉加载的容器：包着一个视图 T，在其顶部继续下拉并松开时回调 onPullDownToRefresh，
 * 在其底部继续上拉（或开启滚动加载后滚到底）时回调 onPullUpToRefresh；完成后调用 onRefreshComplete。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 刷新/加载回调 */
	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final float FRICTION = 2.0f;
	private final T refreshableView;
	private final TextView header;
	private final TextView footer;
	private final int touchSlop;
	private final int threshold;
	private boolean pullRefreshEnabled = true;
	private boolean pullLoadEnabled = true;
	private boolean scrollLoadEnabled;
	private OnRefreshListener<T> listener;
	private float downY;
	private boolean dragging;
	private boolean pullingDown;
	private boolean refreshing;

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

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 视图已在顶部 */
	protected abstract boolean isReadyForPullDown();

	/** 视图已在底部 */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	/** 是否允许下拉刷新 */
	public void setPullRefreshEnabled(boolean enabled) {
		this.pullRefreshEnabled = enabled;
	}

	/** 是否允许上拉加载 */
	public void setPullLoadEnabled(boolean enabled) {
		this.pullLoadEnabled = enabled;
	}

	/** 是否在滚动到底部时自动加载 */
	public void setScrollLoadEnabled(boolean enabled) {
		this.scrollLoadEnabled = enabled;
	}

	protected boolean isScrollLoadEnabled() {
		return scrollLoadEnabled;
	}

	/** 滚到底部时由子类调用：开启了滚动加载且不在刷新中则开始加载 */
	protected void startScrollLoad() {
		if (scrollLoadEnabled && !refreshing && listener != null) {
			refreshing = true;
			footer.setText("正在加载…");
			setTipHeight(footer, threshold / 2);
			listener.onPullUpToRefresh(this);
		}
	}

	public void onRefreshComplete() {
		refreshing = false;
		setTipHeight(header, 0);
		setTipHeight(footer, 0);
	}

	private void setTipHeight(TextView tip, int h) {
		LayoutParams lp = (LayoutParams) tip.getLayoutParams();
		lp.height = Math.max(h, 0);
		tip.setLayoutParams(lp);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			if (dy > touchSlop && pullRefreshEnabled && isReadyForPullDown()) {
				dragging = true;
				pullingDown = true;
			} else if (-dy > touchSlop && pullLoadEnabled && isReadyForPullUp()) {
				dragging = true;
				pullingDown = false;
			}
			break;
		default:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragging) {
			return super.onTouchEvent(ev);
		}
		int pulled = (int) (Math.abs(ev.getY() - downY) / FRICTION);
		TextView tip = pullingDown ? header : footer;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			tip.setText(pulled >= threshold ? "松开刷新" : (pullingDown ? "下拉刷新" : "上拉加载更多"));
			setTipHeight(tip, pulled);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			if (pulled >= threshold && ev.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
				refreshing = true;
				tip.setText(pullingDown ? "正在刷新…" : "正在加载…");
				setTipHeight(tip, threshold);
				if (pullingDown) {
					listener.onPullDownToRefresh(this);
				} else {
					listener.onPullUpToRefresh(this);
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
