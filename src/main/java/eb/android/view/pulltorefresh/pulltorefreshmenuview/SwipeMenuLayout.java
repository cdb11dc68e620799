package eb.android.view.pulltorefresh.pulltorefreshmenuview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 一行的容器：左边是原来的行视图，右边（屏幕外）是菜单；横向滚动露出菜单。
 */
class SwipeMenuLayout extends ViewGroup {
	private View content;
	private final ViewGroup menuView;
	private final int menuWidth;
	int position;

	SwipeMenuLayout(Context context, View content, final SwipeMenu menu, final SwipeMenuListView listView) {
		super(context);
		this.content = content;
		addView(content);
		menuView = new android.widget.LinearLayout(context);
		int w = 0;
		for (int i = 0; i < menu.getMenuItems().size(); i++) {
			SwipeMenuItem item = menu.getMenuItems().get(i);
			TextView tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setText(item.getTitle());
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
			tv.setTextColor(item.getTitleColor());
			if (item.getBackground() != null) {
				tv.setBackgroundDrawable(item.getBackground());
			}
			final int index = i;
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listView.menuItemClicked(SwipeMenuLayout.this, menu, index);
				}
			});
			menuView.addView(tv, new android.widget.LinearLayout.LayoutParams(item.getWidth(),
					LayoutParams.MATCH_PARENT));
			w += item.getWidth();
		}
		menuWidth = w;
		addView(menuView);
	}

	View getContentView() {
		return content;
	}

	void setContentView(View v) {
		if (v != content) {
			removeView(content);
			content = v;
			addView(v, 0);
		}
	}

	int getMenuWidth() {
		return menuWidth;
	}

	boolean isOpen() {
		return getScrollX() > 0;
	}

	void swipeTo(int x) {
		scrollTo(Math.max(0, Math.min(x, menuWidth)), 0);
	}

	void close() {
		scrollTo(0, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		int h = content.getMeasuredHeight();
		menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		content.layout(0, 0, w, content.getMeasuredHeight());
		menuView.layout(w, 0, w + menuWidth, content.getMeasuredHeight());
	}
}
