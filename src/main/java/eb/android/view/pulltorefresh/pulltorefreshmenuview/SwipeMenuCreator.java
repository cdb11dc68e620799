package eb.android.view.pulltorefresh.pulltorefreshmenuview;

/**
 * 为每一行建立滑动菜单。
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
