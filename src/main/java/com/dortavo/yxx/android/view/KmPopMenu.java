/*
 * Shows a drop-down grid of Tkmbase items under an anchor view as soon as the object is
 * constructed, and dims the host window while it is open. popAwindow inflates pop_km, fills its
 * GridView through PopAdapter and passes item clicks to the caller's listener. PopAdapter shows
 * each item's getMc() text and an icon from AsyncBitmapLoader. backgroundAlpha dims the activity's
 * parent window when there is one and the activity's own window otherwise, and the dismiss
 * listener restores full opacity.
 */
package com.dortavo.yxx.android.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.PaintDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class KmPopMenu {
	private List<Tkmbase> kmDatas;
	private Context context;
	private AdapterView.OnItemClickListener itemClickListener;
	/** 显示View */
	private View v;
	public PopupWindow window;
	private GridView gridview;
	/**
	 * Popup width in pixels or a LayoutParams constant, passed straight to the PopupWindow; the
	 * height is always wrap_content.
	 */
	private int width;

	/**
	 * Construction shows the popup at once, and context must be an Activity because
	 * backgroundAlpha casts it. A null kmDatas gives an empty grid.
	 */
	public KmPopMenu(View v, Context context, List<Tkmbase> kmDatas, AdapterView.OnItemClickListener itemClickListener, int width) {
		// Holds the anchor only until popAwindow replaces it with the inflated pop_km content
		// view.
		this.v = v;
		this.context = context;
		if (kmDatas != null) {
			this.kmDatas = kmDatas;
		} else {
			this.kmDatas = new ArrayList<Tkmbase>();
		}
		this.itemClickListener = itemClickListener;
		this.width = width;
		popAwindow(this.v);
	}

	private void popAwindow(View parent) {
		// The guard skips inflation when window already exists. The settings below, the dimming
		// and showAsDropDown at offset (-20, 16) px from the anchor run on every call.
		if (window == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 引入窗口配置文件
			v = inflater.inflate(R.layout.pop_km, null);

			gridview = (GridView) v.findViewById(R.id.gv_pop_km);
			// 设置视图
			PopAdapter adapter = new PopAdapter(context, kmDatas);
			gridview.setAdapter(adapter);
			gridview.setOnItemClickListener(itemClickListener);
			// 创建PopupWindow对象
			window = new PopupWindow(v, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// 设置输入法模式
		window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		// 软键盘弹出时调整窗体大小
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		window.setFocusable(true);
		// A background drawable, here an empty PaintDrawable, together with setOutsideTouchable
		// lets a tap outside the popup dismiss it.
		window.setBackgroundDrawable(new PaintDrawable());
		window.setTouchable(true); // 设置popupwindow可点击
		window.setOutsideTouchable(true); // 设置popupwindow外部可点击
		window.update(); // 刷新状态
		// 背景半透明
		backgroundAlpha(0.5f);
		gridview.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				// The back key arrives as a down and an up event: the first dismisses and returns
				// true, and the second finds the window closed and returns false.
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					if (window != null && window.isShowing()) {
						window.dismiss();
						result = true;
					}
				}
				return result;
			}
		});
		// 窗口关闭事件
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			// Undoes the backgroundAlpha(0.5f) applied before showing.
			public void onDismiss() {
				// 背景恢复不透明
				backgroundAlpha(1f);
			}
		});
		// 设置好参数之后再show
		window.showAsDropDown(parent, -20, 16);
	}


	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 *            透明度
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp;
		// When the activity has a parent, the parent's window is dimmed instead of the activity's
		// own. Example: bgAlpha 0.5 makes it half transparent, and 1 makes it opaque.
		if (((Activity) (context)).getParent() != null) {
			lp = ((Activity) (context)).getParent().getWindow()
					.getAttributes();
			if (bgAlpha == 1) {
				lp.alpha = bgAlpha; // 不是透明
			} else {
				lp.alpha = bgAlpha; // 半透明
			}
			((Activity) (context)).getParent().getWindow()
					.setAttributes(lp);
		} else {
			lp = ((Activity) (context)).getWindow().getAttributes();
			if (bgAlpha == 1) {

				lp.alpha = bgAlpha; // 不是透明
			} else {
				lp.alpha = bgAlpha; // 半透明
			}
			((Activity) (context)).getWindow().setAttributes(lp);
		}
	}

	/**
	 * window is created in the constructor, so this can be called right after construction;
	 * dismissing runs the listener that restores alpha 1.
	 */
	public void closeMenu() {
		window.dismiss();
	}

	class PopAdapter extends BaseAdapter {
		private List<Tkmbase> kmDatas;
		private LayoutInflater inflater;
		private AsyncBitmapLoader asyncBitmapLoader;

		public PopAdapter(Context context, List<Tkmbase> data) {
			// 打气管
			this.inflater = LayoutInflater.from(context);
			// 数据
			if (data != null) {
				this.kmDatas = data;
			} else {
				this.kmDatas = new ArrayList<Tkmbase>();
			}
			asyncBitmapLoader = new AsyncBitmapLoader();
		}

		public int getCount() {
			return kmDatas.size();
		}

		public Object getItem(int position) {
			return kmDatas.get(position);
		}

		public long getItemId(int position) {
			// Every row reports id 0, so ids do not tell items apart.
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row is inflated and its ImageView and TextView are cached
			// in a ViewHolder tag, and a reused row gets them back from that tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.pop_list_km_item, null);
				holder = new ViewHolder();
				holder.imgIcon = (ImageView) convertView.findViewById(R.id.iv_pop_list_item_kmicon);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_pop_list_item_kmtitle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 设置数据
			Tkmbase bean = kmDatas.get(position);
			// 其它选择异步加载本地/网络图片
			String iconHtml = "http://www.icons.example/public/kmicon/" + bean.getKmh()
					+ ".png";
			// The icon address is built from the item's getKmh() value plus ".png"; the callback
			// sets the loaded bitmap on the ImageView it receives.
			Bitmap bitmap = asyncBitmapLoader.loadBitmap(holder.imgIcon,
					iconHtml, new AsyncBitmapLoader.ImageCallBack() {
						public void imageLoad(ImageView imageView, Bitmap bitmap) {
							imageView.setImageBitmap(bitmap);
						}
					});
			// A null return shows ic_launcher as a placeholder; otherwise the returned bitmap is
			// used directly.
			if (bitmap == null) {
				holder.imgIcon.setImageResource(R.drawable.ic_launcher);
			} else {
				holder.imgIcon.setImageBitmap(bitmap);
			}
			// 文本
			holder.tvName.setText(bean.getMc());
			return convertView;
		}

		class ViewHolder {
			ImageView imgIcon;
			TextView tvName;
		}

	}
}
