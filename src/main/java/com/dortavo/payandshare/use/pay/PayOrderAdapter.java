/*
 * Binds a list of PayListViewSelected entries to rows that each show a payment method's title,
 * description and icon, plus a checkbox that mirrors the entry's selected flag. Each entry's
 * payOrderway map must hold "title", "info" and "icon" values.
 */
package com.dortavo.payandshare.use.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.payandshare.R;

import java.util.List;

public class PayOrderAdapter extends BaseAdapter {
	
	private Context context;
	private List<PayListViewSelected>  listSelected;

	public PayOrderAdapter(Context context,
			List<PayListViewSelected> listSelected) {
		super();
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
		ViewHolder holder;
		// Inflates and caches the child views only for a new row. Recycled rows reuse the
		// ViewHolder stored in the tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.pay_make_order_listview_item,null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_pay_name);
			holder.tvInfo = (TextView) convertView.findViewById(R.id.tv_pay_name_introduce);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon_logo);
			holder.cbCheck = (CheckBox) convertView.findViewById(R.id.cb_pay_choose);
			holder.line =  convertView.findViewById(R.id.view_line);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		PayListViewSelected select = listSelected.get(position);
		// toString on a missing map key throws NullPointerException, so every entry needs all
		// three keys.
		holder.tvTitle.setText(select.getPayOrderway().get("title").toString());
		holder.tvInfo.setText(select.getPayOrderway().get("info").toString());
		String flag = select.getPayOrderway().get("icon").toString();
		// "wx" hides the divider line and "zfb" shows it. Any other icon value leaves the icon and
		// line as the recycled view had them.
		if(flag.equals("wx")){
			holder.ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.wx_icon));
			holder.line.setVisibility(View.GONE);
		}else if(flag.equals("zfb")){
			holder.ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.zfblogo));
			holder.line.setVisibility(View.VISIBLE);
		}
		// Both states are set explicitly because a recycled row may carry another entry's check.
		if(select.isSelected()){
			holder.cbCheck.setChecked(true);
		}else{
			holder.cbCheck.setChecked(false);
		}
		return convertView;
	}
	
	class ViewHolder{
		TextView tvTitle;
		TextView tvInfo;
		ImageView ivIcon;
		CheckBox cbCheck;
		View line;
	}

}
