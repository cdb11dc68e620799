/*
 * Adapter that draws each payment row with its title, description, logo and a checkbox mirroring
 * the selection flag. It keeps the activity's list by reference, so the activity changes flags in
 * place and calls notifyDataSetChanged to redraw.
 */
package com.dortavo.yxx.android.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.yxx.android.R;

import java.util.List;

/**
 * @desc 支付方式列表适配器
 */
public class PayOrderAdapter extends BaseAdapter {

	private Context context;
	private List<PayListViewSelected> listSelected;

	public PayOrderAdapter(Context context,
			List<PayListViewSelected> listSelected) {
		this.context = context;
		this.listSelected = listSelected;
	}

	@Override
	public int getCount() {
		return listSelected.size();
	}

	@Override
	public Object getItem(int position) {
		return listSelected.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflation and the four lookups happen only for new views; recycled views carry their
		// ViewHolder in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent means the item root's own layout parameters are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.pay_make_order_listview_item, null);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_pay_name);
			holder.tvInfo = (TextView) convertView
					.findViewById(R.id.tv_pay_name_introduce);
			holder.ivIcon = (ImageView) convertView
					.findViewById(R.id.iv_icon_logo);
			holder.cbCheck = (CheckBox) convertView
					.findViewById(R.id.cb_pay_choose);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PayListViewSelected select = listSelected.get(position);
		// Each payment map must hold non-null title, info and icon values, otherwise toString
		// throws a NullPointerException.
		holder.tvTitle.setText(select.getPayOrderway().get("title").toString());
		holder.tvInfo.setText(select.getPayOrderway().get("info").toString());
		String flag = select.getPayOrderway().get("icon").toString();
		// An icon value other than wx or zfb leaves whatever image a recycled view last showed.
		if (flag.equals("wx")) {
			holder.ivIcon.setImageDrawable(context.getResources().getDrawable(
					R.drawable.wx_icon));
		} else if (flag.equals("zfb")) {
			holder.ivIcon.setImageDrawable(context.getResources().getDrawable(
					R.drawable.zfblogo));
		}

		// Both states are set explicitly because a recycled checkbox keeps the previous row's
		// check.
		if (select.isSelected()) {
			holder.cbCheck.setChecked(true);
		} else {
			holder.cbCheck.setChecked(false);
		}

		return convertView;
	}

	class ViewHolder {
		TextView tvTitle;
		TextView tvInfo;
		ImageView ivIcon;
		CheckBox cbCheck;
	}
}
