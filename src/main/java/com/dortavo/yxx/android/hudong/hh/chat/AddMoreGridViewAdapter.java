/*
 * Feeds a grid from a list of maps the caller owns and does not copy. getCount treats a null list
 * as empty, and getView reuses the cell the grid passes back when there is one, then fills its
 * icon and label from the map at that position.
 */
package com.dortavo.yxx.android.hudong.hh.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.im.android.R;

import java.util.List;
import java.util.Map;

/**
 * The chat's "more" panel (图库 / 文件 / 照相): one cell per map with key "img" (a Bitmap or a drawable
 * id) and key "title".
 */
public class AddMoreGridViewAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<Map<String, Object>> data;

	public AddMoreGridViewAdapter(Context context, List<Map<String, Object>> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		// There is no bounds check, so a position outside the list throws from List.get.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// attachToRoot false keeps the cell's layout params from parent without adding it,
			// because the grid adds the returned view itself.
			convertView = inflater.inflate(R.layout.hudong_chat_addmore_item, parent, false);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.iv_chat_addmore_img);
		TextView title = (TextView) convertView.findViewById(R.id.tv_chat_addmore_title);
		Map<String, Object> item = data.get(position);
		Object image = item.get("img");
		// Only a Bitmap or an Integer resource id sets the icon; a value of any other type, or
		// none, sets nothing.
		if (image instanceof Bitmap) {
			img.setImageBitmap((Bitmap) image);
		} else if (image instanceof Integer) {
			img.setImageResource((Integer) image);
		}
		Object t = item.get("title");
		// A missing title shows as empty text rather than "null", and non-String values go through
		// toString.
		title.setText(t == null ? "" : t.toString());
		return convertView;
	}
}
