/*
 * Shows a pen-option popup above an anchor view. The popup holds either a flat list of stroke
 * sizes or colors, or an expandable list of groups, depending on which constructor filled data or
 * groupData. changPopState toggles isOpenPop, then either builds and shows the window through
 * popAwindow or dismisses it. The dismiss listener resets isOpenPop, the optional arrow image and
 * the dimmed background, so the state stays in step however the popup closes.
 */
package com.dortavo.yxx.android.renrador.show;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.dortavo.yxx.android.R;

public class BoardPenPopMenu {
	private ListView listview;
	private ExpandableListView exList;
	private View v;
	private Context context;
	/**
	 * Each constructor sets only one of data and groupData; popAwindow treats a null data as the
	 * expandable-list mode.
	 */
	private String[] data;
	private String[] groupData;
	public static final String KEY = "key";
	public PopupWindow window;
	/**
	 * Tracks whether the popup is shown; changPopState flips it and the dismiss listener clears
	 * it.
	 */
	public boolean isOpenPop = false;
	/**
	 * Popup width, passed straight to the PopupWindow; the height wraps its content.
	 */
	private int width;
	private ExpandableListView.OnChildClickListener childClickListener;
	private AdapterView.OnItemClickListener itemClickListener;
	/**
	 * Optional arrow indicator that gets black_arrow while open and no background once closed.
	 */
	public ImageView mImageView; 

	public BoardPenPopMenu(View v, Context context, String[] data, OnItemClickListener itemClickListener, int width) {
		this.v = v;
		this.context = context;
		// A null array becomes empty, so the row count used for positioning in popAwindow is zero
		// instead of failing.
		if (data != null) {
			this.data = data;
		} else {
			this.data = new String[0];
		}
		this.itemClickListener = itemClickListener;
		this.width = width;
	}
	
	public BoardPenPopMenu(View v, Context context, String[] data, OnItemClickListener itemClickListener, ImageView child, int width) {
		this.v = v;
		this.context = context;
		if (data != null) {
			this.data = data;
		} else {
			this.data = new String[0];
		}
		this.mImageView = child;
		this.itemClickListener = itemClickListener;
		this.width = width;
	}

	/**
	 * Expandable-list variant: data stays null, and that is what makes popAwindow inflate
	 * pop_exlist.
	 */
	public BoardPenPopMenu(View v, Context context, String[] data, OnChildClickListener childClickListener, int width) {
		this.v = v;
		this.context = context;
		if (data != null) {
			this.groupData = data;
		} else {
			this.groupData = new String[0];
		}
		this.childClickListener = childClickListener;
		this.width = width;
	}
	
	public BoardPenPopMenu(View v, Context context, String[] data, OnChildClickListener childClickListener, ImageView child, int width) {
		this.v = v;
		this.context = context;
		if (data != null) {
			this.groupData = data;
		} else {
			this.groupData = new String[0];
		}
		this.mImageView = child;
		this.childClickListener = childClickListener;
		this.width = width;
	}
	
	/**
	 * 改变菜单显示状态 
	 * @param parent 相对于哪个组件显示
	 * @param index 0 显示笔触列表，否则显示颜色列表
	 * @param selectItem 哪个项被选中
	 */
	public void changPopState(View parent, int index, int selectItem) {
		// The flag is flipped first so the branch below reflects the new state: a call while
		// closed opens, and a call while open closes.
		isOpenPop = !isOpenPop;
		if (isOpenPop) {
			popAwindow(parent, index, selectItem);
			if (mImageView != null) {
				mImageView.setBackgroundResource(R.drawable.black_arrow);
			}
		} else {
			// window is null if popAwindow never ran, and then closing only clears the flag.
			if (window != null) {
				window.dismiss();
				if (mImageView != null) {
					mImageView.setBackgroundResource(0);
				}
			}
		}
	}
	
	/**
	 * 显示菜单
	 * @param parent 相对于哪个组件显示
	 * @param index 0 显示笔触列表，否则显示颜色列表
	 * @param selectItem 哪一项被选中
	 */
	@SuppressLint("InflateParams")
	public void popAwindow(View parent, int index, int selectItem) {
		// The content and adapter are built once and the window is reused afterwards, so index and
		// selectItem only shape the list on the first call; later calls just reshow it.
		if (window == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (data == null) {
				// The inflated layout replaces the view given to the constructor, and v is later
				// used for the horizontal offset.
				v = inflater.inflate(R.layout.pop_exlist, null);
				System.out.println("VW:" + v.getWidth());
				exList = (ExpandableListView) v.findViewById(R.id.list);
				PenPopApadter apadter = new PenPopApadter(context, groupData);
				exList.setAdapter(apadter);
				int groupCount = exList.getCount();
				// Every group is expanded up front, so children are visible without tapping a
				// group.
				for (int i = 0; i < groupCount; i++) {
					exList.expandGroup(i);
				}
				exList.setItemsCanFocus(false);
				exList.setChoiceMode(ExpandableListView.CHOICE_MODE_MULTIPLE);
				exList.setOnChildClickListener(childClickListener);
			} else {
				v = inflater.inflate(R.layout.pen_pop, null);
				System.out.println("VW2:" + v.getWidth());
				listview = (ListView) v.findViewById(R.id.js_pop_list);
				// Index 0 gives the stroke-size adapter, which reads selectItem as a size value;
				// any other index gives the color adapter, which reads it as a color int.
				if (index == 0) {
					PenButAdapter adapter = new PenButAdapter(context, data, selectItem);
					listview.setAdapter(adapter);
				} else {
					PenColorAdapter adapter = new PenColorAdapter(context, data, selectItem);
					listview.setAdapter(adapter);
				}
				listview.setItemsCanFocus(false);
				listview.setChoiceMode(ExpandableListView.CHOICE_MODE_MULTIPLE);
				listview.setOnItemClickListener(itemClickListener);
			}
			window = new PopupWindow(v, width, LayoutParams.WRAP_CONTENT);
		}
		// 设置背景颜色
		window.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pen_pop_shape));
		//设置背景半透明
		backgroundAlpha(0.9f);
		window.setFocusable(true);
		window.setOutsideTouchable(false);
		window.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				//当popwindow消失时要切换背景图片
				isOpenPop = false;
				if (mImageView != null) {
					mImageView.setBackgroundResource(0);
				}
				backgroundAlpha(1f);
			} 
		});

		window.update();
		int[] location = new int[2];
		parent.getLocationOnScreen(location);
		
		// The height is one d53 dimension per row, and the popup's top-left corner is placed that
		// far above the anchor. With four rows, its top edge sits four d53 heights above the
		// anchor's top and is shifted right by half the content view's width.
		int itemCount = data != null ? data.length : groupData.length;
		int height = (int) context.getResources().getDimension(R.dimen.d53) * itemCount;
		window.showAtLocation(parent, Gravity.NO_GRAVITY, location[0] + v.getWidth() / 2, location[1] - height);
	}
	
	/**
	 * Needs the window that popAwindow builds; dismissing fires the listener that resets
	 * isOpenPop.
	 */
	public void closeMenu(){
		window.dismiss();
	}
	
	/**
	 * 设置背景半透明
	 * @param bgAlpha 透明度
	 */
	public void backgroundAlpha(float bgAlpha){
		if (context instanceof Activity) {
			// When the activity is embedded in a parent, the parent's window is dimmed instead; a
			// context that is not an Activity leaves the alpha unchanged.
			Activity activity = ((Activity) context).getParent() != null ?
					((Activity) context).getParent(): (Activity) context;
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			lp.alpha = bgAlpha; //0.0-1.0  
			activity.getWindow().setAttributes(lp);
		}
	}

}
