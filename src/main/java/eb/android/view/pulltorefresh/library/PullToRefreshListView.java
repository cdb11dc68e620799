package eb.android.view.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉/上拉刷新的 ListView；列表的常用方法直接转给内部的 ListView。按下列表时通知 hideKeyBorderListener
 * （用于收起软键盘）。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	/** 按下列表时回调，用于隐藏键盘等输入面板 */
	public interface hideKeyBorderListener {
		void hide();
	}

	private hideKeyBorderListener hideBorderListener;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context);
		lv.setId(android.R.id.list);
		// as in the list this stands in for, the first row is the (folded) pull header: the callers' item
		// positions count it (position - 1)
		lv.addHeaderView(new View(context), null, false);
		return lv;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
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
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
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

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && hideBorderListener != null) {
			hideBorderListener.hide();
		}
		return super.dispatchTouchEvent(ev);
	}

	public void setHideBorderListener(hideKeyBorderListener listener) {
		this.hideBorderListener = listener;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setSelection(int position) {
		getRefreshableView().setSelection(position);
	}

	public int getCount() {
		return getRefreshableView().getCount();
	}

	public int getFirstVisiblePosition() {
		return getRefreshableView().getFirstVisiblePosition();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		getRefreshableView().setOnItemLongClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}

	/** 触摸监听装在内部列表上 */
	@Override
	public void setOnTouchListener(OnTouchListener listener) {
		getRefreshableView().setOnTouchListener(listener);
	}

	public void setHeaderDividerEnable(boolean enable) {
		getRefreshableView().setHeaderDividersEnabled(enable);
	}

	public void setFooterDividerEnable(boolean enable) {
		getRefreshableView().setFooterDividersEnabled(enable);
	}

	/** 去掉列表滚动和点击时的黑色背景 */
	public void setRemoveBlackBg() {
		ListView lv = getRefreshableView();
		lv.setCacheColorHint(Color.TRANSPARENT);
		lv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		lv.setBackgroundColor(Color.TRANSPARENT);
	}
}
