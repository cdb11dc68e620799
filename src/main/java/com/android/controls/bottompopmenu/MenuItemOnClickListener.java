/*
 * Click listener for bottom-menu entries that closes the menu fragment given at construction, then
 * passes the clicked view and its bound menu item to the subclass.
 */
package com.android.controls.bottompopmenu;

import android.view.View;

/**
 * 菜单项的点击监听：点击时先关闭所在的 {@link BottomMenuFragment}，再调用
 * {@link #onClickMenuItem(View, MenuItem)}。
 */
public abstract class MenuItemOnClickListener implements View.OnClickListener {

	private final BottomMenuFragment bottomMenuFragment;
	private final MenuItem menuItem;

	public MenuItemOnClickListener(BottomMenuFragment bottomMenuFragment, MenuItem menuItem) {
		this.bottomMenuFragment = bottomMenuFragment;
		this.menuItem = menuItem;
	}

	@Override
	public void onClick(View v) {
		// Only an attached fragment is dismissed; the item callback below runs either way.
		if (bottomMenuFragment != null && bottomMenuFragment.isAdded()) {
			bottomMenuFragment.dismiss();
		}
		onClickMenuItem(v, menuItem);
	}

	public abstract void onClickMenuItem(View v, MenuItem menuItem);
}
