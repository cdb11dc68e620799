/*
 * Dialog that shows a title row, with an optional icon and a close mark, above a list of strings.
 * Tapping a row passes that row's text to doListSelect without dismissing; the close mark calls
 * doClose, or dismisses when no listener is set. The layout is built in code in onCreate, and the
 * window is 80% of the screen width with wrapped height.
 */
package com.dortavo.yxx.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.yxx.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表选择对话框：图标、标题、关闭按钮和一列选项，点一项即回调所选文字。
 */
public class ListSelectDialog extends Dialog {

	private final Context context;
	private final int icon;
	private final String title;
	/**
	 * Kept by reference: the adapter and the click handler both read this list, so row positions
	 * line up with its entries. A null argument becomes an empty list, so no rows are shown.
	 */
	private final List<String> dataList;
	private ListenerInterface listenerInterface;

	public ListSelectDialog(Context context, int icon, String title, List<String> dataList) {
		super(context, R.style.MyDialog);
		this.context = context;
		this.icon = icon;
		this.title = title;
		this.dataList = dataList == null ? new ArrayList<String>() : dataList;
	}

	/** 选择与关闭的回调。 */
	public interface ListenerInterface {
		public void doListSelect(String selectString);

		public void doClose();
	}

	public void setListener(ListenerInterface listenerInterface) {
		this.listenerInterface = listenerInterface;
	}

	private int dip(int v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
				context.getResources().getDisplayMetrics());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, as it is here; it removes the
		// dialog's own title bar, since the title row is part of the layout.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(dip(12), dip(10), dip(12), dip(10));

		LinearLayout head = new LinearLayout(context);
		head.setOrientation(LinearLayout.HORIZONTAL);
		head.setGravity(Gravity.CENTER_VERTICAL);
		if (icon != 0) {
			ImageView iv = new ImageView(context);
			iv.setImageResource(icon);
			head.addView(iv, new LinearLayout.LayoutParams(dip(24), dip(24)));
		}
		TextView tvTitle = new TextView(context);
		tvTitle.setText(title);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tvTitle.setTextColor(Color.BLACK);
		tvTitle.setPadding(dip(8), 0, 0, 0);
		// Weight 1 lets the title take the remaining width, which pushes the close mark to the
		// right edge.
		head.addView(tvTitle, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		TextView close = new TextView(context);
		close.setText("×");
		close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		close.setPadding(dip(8), 0, dip(4), 0);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listenerInterface != null) {
					listenerInterface.doClose();
				} else {
					// Without a listener, the close mark still dismisses the dialog.
					dismiss();
				}
			}
		});
		head.addView(close);
		root.addView(head);

		ListView list = new ListView(context);
		// simple_list_item_1 shows each string in a single TextView.
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, dataList));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listenerInterface != null) {
					// The position indexes dataList directly because the adapter shows the same
					// list in the same order.
					listenerInterface.doListSelect(dataList.get(position));
				}
			}
		});
		root.addView(list, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setContentView(root);
		// For example, a 720-pixel-wide screen gives a 576-pixel dialog.
		int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
		getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
	}
}
