/*
 * Shows a drop-down PopupWindow holding either a flat list of single-text rows or an expandable
 * group/child list, chosen by which constructor built the object: the list constructors set data,
 * while the group constructors leave data null. The window is built lazily on the first popAwindow
 * and reused after that. isOpenPop, the optional arrow image and the host activity's window alpha
 * are kept in step by changPopState and by the dismiss listener, so a dismissal from any source
 * resets all three.
 */
package com.dortavo.yxx.android.view;

import android.annotation.SuppressLint;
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

/**
 * 下拉菜单
 */
public class TsPopMenu {
	/**
	 * Map key whose value each row of the flat list shows in R.id.title.
	 */
	public static final String KEY = "key";
	/**
	 * Null only when a group constructor was used, and popAwindow uses that to pick the expandable
	 * layout.
	 */
	private List<? extends Map<String, ?>> data;
	private int width;
	/**
	 * Created once by popAwindow and then reused, so later changes to data or listeners do not
	 * reach an open menu's views.
	 */
	public PopupWindow window;
	public ImageView mImageView;
	private AdapterView.OnItemClickListener itemClickListener;
	private View v;
	private Context context;
	private ListView listview;
	// 是否打开弹窗
	public boolean isOpenPop = false;
	private List<Map<String, Object>> groupData;
	private List<List<Map<String, Object>>> childData;
	private ExpandableListView exList;
	private ExpandableListView.OnChildClickListener childClickListener;

	/**
	 * Flat-list form: a null data list becomes an empty list, so the menu still opens in list
	 * mode, just with no rows.
	 */
	public TsPopMenu(View v, Context context, List<Map<String, Object>> data,
                     AdapterView.OnItemClickListener itemClickListener, int width) {
		this.v = v;
		this.context = context;
		if (data != null) {
			this.data = data;
		} else {
			this.data = new ArrayList<Map<String, Object>>();
		}
		this.itemClickListener = itemClickListener;
		this.width = width;
	}

	public TsPopMenu(View v, Context context, List<Map<String, Object>> data,
                     AdapterView.OnItemClickListener itemClickListener, ImageView mImageView, int width) {
		this.v = v;
		this.context = context;
		if (data != null) {
			this.data = data;
		} else {
			this.data = new ArrayList<Map<String, Object>>();
		}
		this.mImageView=mImageView;
		this.itemClickListener = itemClickListener;
		this.width = width;
	}

	/**
	 * Expandable form: data stays null, and null group or child lists become empty lists so the
	 * adapter never gets null.
	 */
	public TsPopMenu(View v, Context context,
                     List<Map<String, Object>> groupData,
                     List<List<Map<String, Object>>> childData,
                     ExpandableListView.OnChildClickListener childClickListener, int width) {
		this.v = v;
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

	public TsPopMenu(View v, Context context,
                     List<Map<String, Object>> groupData,
                     List<List<Map<String, Object>>> childData,
                     ExpandableListView.OnChildClickListener childClickListener,ImageView mImageView, int width) {
		this.v = v;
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
		this.mImageView=mImageView;
		this.childClickListener = childClickListener;
		this.width = width;
	}

	/**
	 * 打开、关闭弹窗切换
	 * 
	 * @param mv
	 */
	public void changPopState(View mv) {
		// Flips the flag first, so a call while open closes the menu and a call while closed opens
		// it.
		isOpenPop = isOpenPop ? false : true;
		if (isOpenPop) {
			popAwindow(mv);
			if(mImageView!=null){
				mImageView.setBackgroundResource(R.drawable.black_arrow);
			}
		} else {
			// If the window was never built there is nothing to dismiss, and the arrow is left
			// unchanged.
			if (window != null) {
				window.dismiss();
				if(mImageView!=null){
					mImageView.setBackgroundResource(0);
				}
			}
		}
	}

	/**
	 * 打开窗体
	 * 
	 */
	@SuppressLint("InflateParams")
	public void popAwindow(View rl_qp_title) {
		// Views and adapter are built only on the first call; later calls skip this block and only
		// re-show the same window.
		if (window == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (data != null) {
				v = inflater.inflate(R.layout.pop, null);
				//宽度
				System.out.println("VW2:"+v.getWidth());
				listview = (ListView) v.findViewById(R.id.js_pop_list);
				SimpleAdapter adapter = new SimpleAdapter(context, data,
						R.layout.ts_pop_list_item, new String[] { KEY },new int[]{ R.id.title });
				listview.setAdapter(adapter);
				listview.setItemsCanFocus(false);
				listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				listview.setOnItemClickListener(itemClickListener);
			} else {
				v = inflater.inflate(R.layout.pop_exlist, null);
				//宽度
				System.out.println("VW:"+v.getWidth());
				exList = (ExpandableListView) v.findViewById(R.id.list);
				PopApadter apadter = new PopApadter(context, groupData,
						childData);
				exList.setAdapter(apadter);
				// On a list with every group collapsed the flat count equals the group count, so
				// three groups give 3 and groups 0 to 2 are expanded; the bound is read once,
				// before expanding adds child rows.
				int groupCount = exList.getCount();
				for (int i = 0; i < groupCount; i++) {
					exList.expandGroup(i);
				}
				exList.setItemsCanFocus(false);
				exList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				//点击事件
				exList.setOnChildClickListener(childClickListener);
			}
			// 设置窗体宽高
			window = new PopupWindow(v, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		window.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pop_bg_shape));
		// Dims the host screen while the menu is up; the dismiss listener restores alpha 1.
		backgroundAlpha(0.9f);
		window.setFocusable(true);
		window.setOutsideTouchable(false);
		// Reset on every show, so dismissals by touch or back key also clear isOpenPop and undo
		// the dim and the arrow.
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				isOpenPop = false;
				if (mImageView != null) {
					mImageView.setBackgroundResource(0);
				}
				backgroundAlpha(1f);
			}
		});
		// 刷新状态
		window.update();
		// 显示弹窗位置
		window.showAsDropDown(rl_qp_title,-20,0);
	}

	/**
	 * Needs a prior popAwindow, since window is null until then.
	 */
	public void closeMenu() {
		window.dismiss();
	}

	/**
	 * Sets the window alpha of the context's parent activity when there is one, otherwise of the
	 * activity itself; a non-Activity context is left unchanged.
	 */
	public void backgroundAlpha(float bgAlpha)
	{
		if (context instanceof Activity) {
			Activity activity ;
			if(((Activity)context).getParent()!=null){
				activity=((Activity)context).getParent();
			}else{
				activity = ((Activity)context);
			}
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			lp.alpha = bgAlpha; //0.0-1.0
			activity.getWindow().setAttributes(lp);
		}
	}
}
