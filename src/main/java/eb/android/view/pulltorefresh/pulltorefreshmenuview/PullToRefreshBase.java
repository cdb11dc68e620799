package eb.android.view.pulltorefresh.pulltorefreshmenuview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 可下拉刷新、上拉加载的容器：包着一个视图 T，在其顶部继续下拉并松开时回调 onPullDownToRefresh，
 * 在其底部继续上拉（或开启滚动加载后滚到底）时回调 onPullUpToRefresh；完成后调用 onRefreshComplete。
 * 拖动与提示区由 eb.android.view.pulltorefresh.library.PullToRefreshBase 完成，这里只给出本包的开关与回调形式。
 */
public abstract class PullToRefreshBase<T extends View> extends eb.android.view.pulltorefresh.library.PullToRefreshBase<T> {

	/** 刷新/加载回调 */
	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private boolean pullRefreshEnabled = true;
	private boolean pullLoadEnabled = true;
	private boolean scrollLoadEnabled;
	private OnRefreshListener<T> listener;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMode(Mode.BOTH);
		super.setOnRefreshListener(new eb.android.view.pulltorefresh.library.PullToRefreshBase.OnRefreshListener<T>() {
			@Override
			public void onRefresh(eb.android.view.pulltorefresh.library.PullToRefreshBase<T> refreshView) {
				if (listener == null) {
					onRefreshComplete();
				} else if (isShownHeader()) {
					listener.onPullDownToRefresh(PullToRefreshBase.this);
				} else {
					listener.onPullUpToRefresh(PullToRefreshBase.this);
				}
			}
		});
	}

	/** 视图已在顶部 */
	protected abstract boolean isReadyForPullDown();

	/** 视图已在底部 */
	protected abstract boolean isReadyForPullUp();

	@Override
	protected final boolean isReadyForPullStart() {
		return isReadyForPullDown();
	}

	@Override
	protected final boolean isReadyForPullEnd() {
		return isReadyForPullUp();
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	/** 是否允许下拉刷新 */
	public void setPullRefreshEnabled(boolean enabled) {
		this.pullRefreshEnabled = enabled;
		updateMode();
	}

	/** 是否允许上拉加载 */
	public void setPullLoadEnabled(boolean enabled) {
		this.pullLoadEnabled = enabled;
		updateMode();
	}

	private void updateMode() {
		setMode(pullRefreshEnabled ? (pullLoadEnabled ? Mode.BOTH : Mode.PULL_FROM_START)
				: (pullLoadEnabled ? Mode.PULL_FROM_END : Mode.DISABLED));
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
		if (scrollLoadEnabled && listener != null) {
			refreshFromEnd();
		}
	}
}
