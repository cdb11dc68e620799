package eb.android.view.pulltorefresh.pulltorefreshmenuview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

/**
 * 可下拉刷新、上拉加载的滑动菜单列表（SwipeMenuListView）。开启滚动加载时，列表滚到底部即开始加载。
 */
public class PullToRefreshMenuView extends PullToRefreshBase<SwipeMenuListView> {

	public PullToRefreshMenuView(Context context) {
		super(context);
	}

	public PullToRefreshMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected SwipeMenuListView createRefreshableView(Context context, AttributeSet attrs) {
		SwipeMenuListView lv = new SwipeMenuListView(context);
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && isScrollLoadEnabled() && isReadyForPullUp()) {
					startScrollLoad();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		return lv;
	}

	@Override
	protected boolean isReadyForPullDown() {
		SwipeMenuListView lv = getRefreshableView();
		if (lv.getCount() == 0) {
			return true;
		}
		if (lv.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = lv.getChildAt(0);
		return first == null || first.getTop() >= lv.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		SwipeMenuListView lv = getRefreshableView();
		int count = lv.getCount();
		if (count == 0) {
			return true;
		}
		if (lv.getLastVisiblePosition() < count - 1) {
			return false;
		}
		View last = lv.getChildAt(lv.getChildCount() - 1);
		return last == null || last.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}
}
