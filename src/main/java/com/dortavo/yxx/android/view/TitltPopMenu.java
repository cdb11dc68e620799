/*
 * Title-bar drop-down menu that opens as soon as it is constructed. Each item is a TitleMenuBean
 * that the inner PopAdapter draws as an icon plus a name, and clicks go to the listener supplied
 * by the caller. While the menu is shown, the host window is dimmed to half opacity, and the
 * dismiss listener restores it.
 */
package com.dortavo.yxx.android.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.controls.popmenu.TitleMenuBean;
import com.dortavo.yxx.android.R;

import java.util.ArrayList;
import java.util.List;

public class TitltPopMenu {

	private List<TitleMenuBean> datas;
	public static final String KEY = "key";
	private ListView listview;
	private AdapterView.OnItemClickListener itemClickListener;
	public PopupWindow window;
	private View view;
	private Context context;
	private int width;

	/**
	 * The context must be an Activity, because backgroundAlpha casts it without a check.
	 */
	public TitltPopMenu(View title_right, Context context,
			List<TitleMenuBean> data, AdapterView.OnItemClickListener itemClickListener,
			int width) {
		this.view = title_right;
		this.context = context;
		if (data != null) {
			this.datas = data;
		} else {
			this.datas = new ArrayList<TitleMenuBean>();
		}
		this.itemClickListener = itemClickListener;
		this.width = width;
		// Showing here means the menu appears on construction; callers only need closeMenu to hide
		// it.
		popAwindow(view);
	}

	private void popAwindow(View title_right) {
		if (window == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The anchor held in view is replaced by the inflated menu content.
			view = inflater.inflate(R.layout.pop, null);
			listview = (ListView) view.findViewById(R.id.js_pop_list);
			PopAdapter adapter = new PopAdapter(context, datas);
			listview.setAdapter(adapter);
			listview.setItemsCanFocus(false);
			listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			listview.setOnItemClickListener(itemClickListener);

			window = new PopupWindow(view, width,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		window.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.titlemenu_bg));// 设置背景图片
		// Lets the popup interact with the soft keyboard, and the window resizes when the keyboard
		// shows.
		window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		window.setFocusable(true);
		window.setOutsideTouchable(false);// 在弹出式popwindow的范围外的事件，永远都不做处理。
		backgroundAlpha(0.5f);
		//设置setOnDismissListener,关闭的时候调用的方法，
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		window.update();
		// Drops the menu under title_right, 20 pixels to the left and 16 pixels down.
		window.showAsDropDown(title_right, -20, 16);
		
	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 *            0.f-1.f
	 */
	public void backgroundAlpha(float bgAlpha) {
		Activity activity = (Activity) context;
		// For an activity embedded in a parent, the parent's window is the one dimmed.
		if ((activity.getParent()) != null) {
			activity = activity.getParent();
		}
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		activity.getWindow().setAttributes(lp);
	}

	class PopAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<TitleMenuBean> titleMenuBeans;

		public PopAdapter(Context context, List<TitleMenuBean> datas) {
			inflater = LayoutInflater.from(context);
			if (datas != null) {
				this.titleMenuBeans = datas;
			} else {
				this.titleMenuBeans = new ArrayList<TitleMenuBean>();
			}
		}

		@Override
		public int getCount() {
			return titleMenuBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return titleMenuBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so only the position distinguishes rows.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are inflated once and reused, and the ViewHolder in the tag saves the
			// findViewById lookups on reuse.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.title_menu_item, null);
				holder = new ViewHolder();
				holder.imgIcon = (ImageView) convertView
						.findViewById(R.id.iv_title_menu_icon);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_title_menu_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			TitleMenuBean mBean = titleMenuBeans.get(position);
			// getIcon must return a drawable resource id, since it is passed to getDrawable.
			holder.imgIcon.setImageDrawable(context.getResources().getDrawable(
					mBean.getIcon()));
			holder.tvName.setText(mBean.getName());
			return convertView;
		}

		class ViewHolder {
			ImageView imgIcon;// 图片
			TextView tvName;// 名字
		}

	}

	/**
	 * 关闭弹出窗口
	 */
	public void closeMenu() {
		// Dismissing runs the listener that restores full opacity.
		window.dismiss();
	}
}
