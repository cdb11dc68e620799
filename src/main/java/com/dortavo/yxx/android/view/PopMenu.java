/*
 * Drop-down menu anchored under a title view, shown either as a flat list or as a fully expanded
 * grouped list. The two constructors that take data always leave data non-null, and the grouped
 * constructors leave it null, so data == null is what selects the grouped layout in popAwindow.
 * The PopupWindow is built once, on first show, and reused. Each show reapplies the background,
 * dims the host window and installs a dismiss listener that resets isOpenPop, clears the arrow and
 * restores full opacity. changPopState toggles between popAwindow and dismiss.
 */
package com.dortavo.yxx.android.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.android.controls.popmenu.PopApadter;
import com.dortavo.yxx.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PopMenu {

	private List<? extends Map<String, ?>> data;
	public static final String KEY = "key";
	private ListView listview;
	private AdapterView.OnItemClickListener itemClickListener;
	public PopupWindow window;
	/**
	 * Starts as the anchor view passed to the constructor and is replaced by the inflated menu
	 * content when the window is first built.
	 */
	private View view;
	private Context context;
	private ImageView mImageView;// 小箭头
	/**
	 * Popup width handed to the PopupWindow; the height wraps the content.
	 */
	private int width;

	private ExpandableListView exList;
	private List<Map<String, Object>> groupData;// 分组的数据集合
	private List<List<Map<String, Object>>> childData;// 分组的子孩子数据集合
	private ExpandableListView.OnChildClickListener childClickListener;

	/**
	 * True while the menu is open. changPopState flips it and the dismiss listener resets it to
	 * false, so after the window dismisses itself the next toggle opens the menu again.
	 */
	public boolean isOpenPop = false;

	public PopMenu(View title_right, Context context,
			List<Map<String, Object>> data, AdapterView.OnItemClickListener itemClickListener,
			ImageView mImageView, int width) {
		this.view = title_right;
		this.context = context;
		if (data != null) {
			this.data = data;
		} else {
			this.data = new ArrayList<Map<String, Object>>();
		}
		this.mImageView = mImageView;
		this.itemClickListener = itemClickListener;
		this.width = width;
	}

	public PopMenu(View title_right, Context context,
			List<Map<String, Object>> data, AdapterView.OnItemClickListener itemClickListener,
			int width) {
		this.view = title_right;
		this.context = context;
		if (data != null) {
			this.data = data;
		} else {
			this.data = new ArrayList<Map<String, Object>>();
		}
		this.itemClickListener = itemClickListener;
		this.width = width;
	}

	public PopMenu(View title_right, Context context,
			List<Map<String, Object>> groupData,
			List<List<Map<String, Object>>> childData, ExpandableListView.OnChildClickListener childClickListener,
			int width) {
		this.view = title_right;
		this.context = context;
		if (groupData != null) {
			this.groupData = groupData;
		} else {
			this.groupData = new ArrayList<Map<String, Object>>();
		}
		if (childData != null) {
			this.childData = childData;
		} else {
			this.childData = new ArrayList<List<Map<String, Object>>>();
		}
		this.childClickListener = childClickListener;
		this.width = width;
	}

	public PopMenu(View title_right, Context context,
			List<Map<String, Object>> groupData,
			List<List<Map<String, Object>>> childData, ExpandableListView.OnChildClickListener childClickListener,
			ImageView mImageView, int width) {
		this.view = title_right;
		this.context = context;
		if (groupData != null) {
			this.groupData = groupData;
		} else {
			this.groupData = new ArrayList<Map<String, Object>>();
		}
		if (childData != null) {
			this.childData = childData;
		} else {
			this.childData = new ArrayList<List<Map<String, Object>>>();
		}
		this.mImageView = mImageView;
		this.childClickListener = childClickListener;
		this.width = width;
	}

	/**
	 * 点击菜单后决定显示状态
	 * 
	 */
	public void changPopState(View title_right) {
		isOpenPop = !isOpenPop;
		if (isOpenPop) {// 展开

			popAwindow(title_right);
			if (mImageView != null) {
				mImageView.setBackgroundResource(R.drawable.black_arrow);// 展开时显示箭头
			}

		} else {// 关闭

			// window is null if the menu was never shown, so closing is skipped in that case.
			if (window != null) {
				window.dismiss();
				if (mImageView != null) {
					mImageView.setBackgroundResource(0);
				}

			}
		}
	}

	public void popAwindow(View title_right) {
		if (window == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (data == null) {

				view = inflater.inflate(R.layout.pop_exlist, null);
				System.out.println("VW:" + view.getWidth());
				exList = (ExpandableListView) view.findViewById(R.id.list);

				PopApadter apadter = new PopApadter(context, groupData,
						childData);
				exList.setAdapter(apadter);
				// 展开所有分组
				int NumGroup = exList.getCount();
				for (int i = 0; i < NumGroup; i++) {
					exList.expandGroup(i);
				}

				exList.setItemsCanFocus(false);
				exList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				exList.setOnChildClickListener(childClickListener);

			} else {

				view = inflater.inflate(R.layout.pop, null);
				System.out.println("VW2:" + view.getWidth());
				listview = (ListView) view.findViewById(R.id.js_pop_list);
				// Each row binds the map value stored under KEY to the title text view of
				// pop_list_item.
				SimpleAdapter adapter = new SimpleAdapter(context, data,
						R.layout.pop_list_item, new String[] { KEY },
						new int[] { R.id.title });
				listview.setAdapter(adapter);
				listview.setItemsCanFocus(false);
				listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				listview.setOnItemClickListener(itemClickListener);
			}

			window = new PopupWindow(view, width,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// These settings run on every show, not only on first build, so each show dims the window
		// again and installs a fresh dismiss listener.
		window.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.pop_bg_shape));// 设置背景图片
		backgroundAlpha(0.9f);
		window.setFocusable(true);
		window.setOutsideTouchable(false);// 在弹出式popwindow的范围外的事件，永远都不做处理。
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				isOpenPop = false;
				if (mImageView != null) {
					mImageView.setBackgroundResource(0);// 关闭时清除箭头背景
				}
				backgroundAlpha(1f);
			}
		});

		window.update();
		// Anchors the menu below title_right, shifted 20 pixels to the left.
		window.showAsDropDown(title_right, -20, 0);
	}

	/**
	 * 关闭弹出窗口
	 */
	public void closeMenu() {

		// Requires an earlier popAwindow call, since window is null until then.
		window.dismiss();
	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 *            0.f-1.f
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Only an Activity context has a window to dim; for an activity hosted in a parent, the
		// parent's window is changed instead.
		if (context instanceof Activity) {

			Activity activity = (Activity) context;
			if ((activity.getParent()) != null) {
				activity = activity.getParent();

			}

			WindowManager.LayoutParams lp = activity.getWindow()
					.getAttributes();
			lp.alpha = bgAlpha;
			activity.getWindow().setAttributes(lp);
		}

	}

}
