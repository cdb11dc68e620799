/*
 * Renders a tree of knowledge points flattened into a list. Each row shows a name and a selected
 * or normal mark, and outside search mode it also shows a level-specific expand icon and divider.
 * Selection state and expand/collapse live in the owning CtbZsdActivity: rows ask it through
 * checkSelected and report icon taps through showHideZSD. In search mode the tree icons are hidden
 * and every row gets the same divider.
 */
package com.dortavo.yxx.android.ctb.zipaiguileiv2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.ctb.newv2.CtbTabBean;

import java.util.List;

public class CtbZSDAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied; setList only swaps the reference.
	 */
	private List<CtbTabBean> list;

	private CtbZsdActivity context;
	/**
	 * Defaults to false, so rows draw as the tree until setFromSearch(true) is called.
	 */
	private boolean fromSearch;

	public CtbZSDAdapter(List<CtbTabBean> zsdShowList, CtbZsdActivity context) {
		super();
		this.list = zsdShowList;
		this.context = context;
	}

	public void setList(List<CtbTabBean> zsdShowList) {
		this.list = zsdShowList;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Views are reused: a new row is inflated and its children cached in a Holder tag only
		// when convertView is null.
		Holder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.cuotiben_new_zipai_zsd_item, null);
			holder = new Holder();
			holder.line = convertView
					.findViewById(R.id.view_ctb_zipai_zsd_line);
			holder.line2 = convertView
					.findViewById(R.id.view_ctb_zipai_zsd_line2);
			holder.ivImg = (ImageView) convertView
					.findViewById(R.id.iv_ctb_zipai_zsd_img);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_ctb_name);
			holder.tvNum = (ImageView) convertView
					.findViewById(R.id.iv_ctb_state);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final CtbTabBean item = list.get(position);

		holder.tvName.setText(item.getName());
		// Checked against the activity on every bind, so a changed selection shows once the row is
		// drawn again.
		if (context.checkSelected(item.getId())) {
			holder.tvNum.setImageResource(R.drawable.ctj_zsd_selected);
		} else {
			holder.tvNum.setImageResource(R.drawable.ctj_zsd_normal);
		}

		if (fromSearch) {
			holder.line.setVisibility(View.GONE);
			holder.line2.setVisibility(View.VISIBLE);
			holder.ivImg.setVisibility(View.GONE);
		} else {
			holder.ivImg.setVisibility(View.VISIBLE);
			// Clears any listener left from a recycled row, so level-2 rows without children and
			// level-3 rows end up with no tap handler.
			holder.ivImg.setOnClickListener(null);
			// Level 1 is the top of the tree. Its icon shows the expand or collapse state when it
			// has children and a plain dot otherwise, and it always takes taps.
			if (item.getZsdJb() == 1) {
				if (item.isHasChiled()) {
					if (item.isHide()) {
						holder.ivImg
								.setImageResource(R.drawable.ctb_main_zsd_show);
					} else {
						holder.ivImg
								.setImageResource(R.drawable.ctb_main_zsd_hide);
					}
				} else {
					holder.ivImg.setImageResource(R.drawable.yuan);
				}
				// The first row shows line2 instead of the top divider line; later level-1 rows
				// show line.
				if (position == 0) {
					holder.line.setVisibility(View.GONE);
					holder.line2.setVisibility(View.VISIBLE);
				} else {
					holder.line.setVisibility(View.VISIBLE);
					holder.line2.setVisibility(View.GONE);
				}
				holder.ivImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Level-1 taps pass the bare id as the key.
						context.showHideZSD(item.getId(), position,
								item.getZsdJb());
					}
				});
			} else if (item.getZsdJb() == 2) {
				holder.line.setVisibility(View.GONE);
				holder.line2.setVisibility(View.GONE);
				if (item.isHasChiled()) {
					if (item.isHide()) {
						holder.ivImg
								.setImageResource(R.drawable.ctb_main_zsd_show_2);
					} else {
						holder.ivImg
								.setImageResource(R.drawable.ctb_main_zsd_hide_2);
					}
					holder.ivImg.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Level-2 taps key on the parent id and own id joined by a colon, e.g.
							// "12:34" for id 34 under parent 12.
							context.showHideZSD(
									item.getParentId() + ":" + item.getId(),
									position, item.getZsdJb());
						}
					});
				} else {
					holder.ivImg
							.setImageResource(R.drawable.ctb_main_zsd_child);
				}
			} else if (item.getZsdJb() == 3) {
				// Level 3 shows only the leaf icon and takes no taps.
				holder.line.setVisibility(View.GONE);
				holder.line2.setVisibility(View.GONE);
				holder.ivImg.setImageResource(R.drawable.ctb_main_zsd_child);
			}
		}
		// A zsdJb other than 1, 2 or 3 keeps the icon image and dividers the reused row last had.
		return convertView;
	}

	public boolean isFromSearch() {
		return fromSearch;
	}

	public void setFromSearch(boolean fromSearch) {
		this.fromSearch = fromSearch;
	}

	/**
	 * Per-row cache of child views; tvNum is an ImageView carrying the selected or normal mark.
	 */
	private class Holder {
		View line;
		View line2;
		ImageView ivImg;
		TextView tvName;
		ImageView tvNum;
	}
}
