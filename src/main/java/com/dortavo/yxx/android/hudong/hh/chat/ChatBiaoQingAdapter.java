/*
 * Adapter for a grid of emoticon cells in which each entry of coll is a bracketed name. The
 * brackets are stripped to find a drawable of that name, which becomes the cell background.
 * Tapping a cell inserts, at the cursor of the given EditText, the text that Expressions.replace
 * builds from that entry, the coll names and the drawable ids.
 */
package com.dortavo.yxx.android.hudong.hh.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.dortavo.im.android.R;

import java.lang.reflect.Field;

public class ChatBiaoQingAdapter extends BaseAdapter {
	private String[] coll;
	private int[] drawable;
	private LayoutInflater mInflater;
	private Context ctx;
	public EditText editText;
	public int style;

	public ChatBiaoQingAdapter(Context context, String[] coll,int[] drawable,
			EditText editText) {
		this.ctx = context;
		this.coll = coll;
		this.editText = editText;
		this.drawable = drawable;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return coll.length;
	}

	@Override
	public Object getItem(int position) {
		return coll[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * All cells share one layout, so any recycled view can be reused for any position.
	 */
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.singleexpression, null);
			viewHolder = new ViewHolder();
			viewHolder.tvTextView = (TextView) convertView
					.findViewById(R.id.tv_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvTextView.setBackgroundResource(getResource(coll[position]));
		// The listener is set again on every bind, so it captures the current position and not the
		// one the recycled view first showed.
		viewHolder.tvTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The insertion goes at the selection start, so text after the cursor is kept.
				editText.getText().insert(editText.getSelectionStart(),
						Expressions.replace(ctx, coll[position],coll,drawable));
			}
		});

		return convertView;
	}

	/** 动画ID,资源ID **/
	public int getResource(String imageName) {
		// 此处必须将[]去掉
		String s = imageName.replaceAll("\\[", "").replaceAll("\\]", "");
		/** 表情资源来自于drawable文件下 **/
		return ctx.getResources().getIdentifier(s, "drawable",
				ctx.getPackageName());
	}

	/**
	 * Does the same lookup as getResource but through reflection on the R.drawable fields; for
	 * example, "[abc]" is looked up as the field abc.
	 */
	public int getResource2(String imageName) {
		// 此处必须将[]去掉
		String s = imageName.replaceAll("\\[", "").replaceAll("\\]", "");
		// Stays 0 when no field matches or the field can't be read, the same value getIdentifier
		// gives for an unknown name.
		int resId = 0;
		/** 表情资源来自于drawable文件下 **/
		Class<R.drawable> drawableClass = R.drawable.class;
		try {
			Field field = drawableClass.getField(s);
			resId = field.getInt(s);
		} catch (NoSuchFieldException e) {

		} // 获得资源ID的方法
		catch (IllegalAccessException e) {

		}
		return resId;
	}

	static class ViewHolder {
		public TextView tvTextView;
	}
}
