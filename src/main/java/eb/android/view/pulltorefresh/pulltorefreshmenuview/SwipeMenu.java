package eb.android.view.pulltorefresh.pulltorefreshmenuview;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的滑动菜单（向左滑出），由 SwipeMenuCreator 加入菜单项。
 */
public class SwipeMenu {
	private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	List<SwipeMenuItem> getMenuItems() {
		return items;
	}
}
