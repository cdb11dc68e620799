/*
 * Binds a fixed copy of category rows to a list, inflating each row once and caching its views in
 * a Holder; every bind sets the text, colour, icon and divider lines again, so a recycled row
 * never keeps another row's look.
 */
package com.dortavo.yxx.android.ctb.newv2;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.yxx.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 错题本首页“按考试 / 错误原因 / 错误级别”分类的列表：每行显示分类名称和“未掌握数/总数”。
 * 行的点击由列表的 OnItemClickListener 处理（CtbTabNewActivity 按当前分类查询该行的错题）。
 */
public class CtbTabNewAcivityOtherAdapter extends BaseAdapter {

	private final List<CtbTabBean> list = new ArrayList<CtbTabBean>();
	private final CtbTabNewActivity context;

	public CtbTabNewAcivityOtherAdapter(List<CtbTabBean> dataList, CtbTabNewActivity context) {
		// Copied, so later changes to the caller's list do not show without a new adapter; null
		// gives an empty list.
		if (dataList != null) {
			list.addAll(dataList);
		}
		this.context = context;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.cuotiben_new_main_zsd_item, null);
			holder = new Holder();
			holder.line = convertView.findViewById(R.id.view_ctb_main_zsd_line);
			holder.line2 = convertView.findViewById(R.id.view_ctb_main_zsd_line2);
			holder.ivImg = (ImageView) convertView.findViewById(R.id.iv_ctb_main_zsd_img);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_ctb_other_item_name);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tv_ctb_other_item_num);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		CtbTabBean item = list.get(position);
		holder.tvName.setText(item.getName());
		holder.tvName.setTextColor(Color.parseColor("#333333"));
		// Shown as unmastered over total, e.g. "3/10" for errorNum 3 and allNum 10.
		holder.tvNum.setText(item.getErrorNum() + "/" + item.getAllNum());
		holder.ivImg.setImageResource(R.drawable.yuan);
		// 第一行画顶部横线，其余行画底部横线
		holder.line.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		// Both lines are set on every bind, because a recycled first row reused further down would
		// otherwise keep the first row's lines.
		holder.line2.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private static class Holder {
		ImageView ivImg;
		View line;
		View line2;
		TextView tvName;
		TextView tvNum;
	}
}
