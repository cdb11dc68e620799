/*
 * Holds one bottom-menu row: its label, a style that defaults to COMMON, and the click listener
 * that BottomMenuFragment attaches to the row.
 */
package com.android.controls.bottompopmenu;

/**
 * 底部弹出菜单的一项：文字、样式与点击监听。
 */
public class MenuItem {

	/** 菜单项样式 */
	public enum MenuItemStyle {
		/** 普通文字 */
		COMMON
	}

	private String text;
	private MenuItemStyle style = MenuItemStyle.COMMON;
	/**
	 * Null by default; a row whose item has none does nothing when tapped.
	 */
	private MenuItemOnClickListener menuItemOnClickListener;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public MenuItemStyle getStyle() {
		return style;
	}

	public void setStyle(MenuItemStyle style) {
		this.style = style;
	}

	public MenuItemOnClickListener getMenuItemOnClickListener() {
		return menuItemOnClickListener;
	}

	public void setMenuItemOnClickListener(MenuItemOnClickListener menuItemOnClickListener) {
		this.menuItemOnClickListener = menuItemOnClickListener;
	}
}
