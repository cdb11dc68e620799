/*
 * Shows the items as a full-width dialog anchored to the bottom of the screen, with a cancel row
 * that dismisses it. setMenuItems should be called before the dialog is shown, because the adapter
 * reads menuItemList while drawing rows. Each row's tap goes straight to that item's own listener;
 * the fragment itself only handles cancel.
 */
package com.android.controls.bottompopmenu;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.controls.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 从屏幕底部弹出的菜单：列出 {@link #setMenuItems(List)} 给出的各项，最下面是"取消"。
 * 点击一项时由该项的 {@link MenuItemOnClickListener} 关闭菜单并处理。
 */
public class BottomMenuFragment extends DialogFragment {

	private List<MenuItem> menuItemList = new ArrayList<MenuItem>();

	public void setMenuItems(List<MenuItem> menuItems) {
		// A null list is replaced by an empty one so getCount never sees null. A non-null list is
		// kept by reference, so later changes to it reach the adapter.
		this.menuItemList = menuItems != null ? menuItems : new ArrayList<MenuItem>();
	}

	public List<MenuItem> getMenuItems() {
		return menuItemList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// STYLE_NO_TITLE removes the dialog's title area so only the menu layout shows.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public void onStart() {
		// Window settings are applied here because the dialog's window exists by onStart. The
		// transparent background leaves only the layout's own background visible, and the
		// MATCH_PARENT width spans the screen.
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null && dialog.getWindow() != null) {
			Window window = dialog.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bottom_menu_fragment, container, false);
		ListView lv = (ListView) view.findViewById(R.id.lv_bottom_menu);
		lv.setAdapter(new MenuItemAdapter(inflater));
		view.findViewById(R.id.tv_bottom_menu_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}

	/**
	 * The adapter reads menuItemList on every call instead of keeping a copy, so it always
	 * reflects the fragment's current list.
	 */
	private class MenuItemAdapter extends BaseAdapter {
		private final LayoutInflater inflater;

		MenuItemAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return menuItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return menuItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.bottom_menu_item, parent, false);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.tv_bottom_menu_item);
			MenuItem item = menuItemList.get(position);
			tv.setText(item.getText());
			// Every row is drawn in black, whatever the item's style.
			tv.setTextColor(Color.BLACK);
			// The listener is set on every bind, so a recycled row gets the listener of its new
			// position. An item with a null listener does nothing when tapped.
			tv.setOnClickListener(item.getMenuItemOnClickListener());
			return convertView;
		}
	}
}
