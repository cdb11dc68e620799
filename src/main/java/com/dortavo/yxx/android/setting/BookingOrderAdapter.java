/*
 * Renders each PayListViewSelected as a row with a name, a period, a price, an optional
 * struck-through second price and a check box that mirrors its selected flag. Rows are recycled
 * through a tagged ViewHolder, so getView resets every view state it touches on each call. The
 * list is held by reference, so changes made by the owning activity show after
 * notifyDataSetChanged.
 */
package com.dortavo.yxx.android.setting;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dortavo.payandshare.use.pay.PayListViewSelected;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.dy.model.Dy_tc;

import java.math.BigDecimal;
import java.util.List;

public class BookingOrderAdapter extends BaseAdapter {
	private Context context;
	private List<PayListViewSelected>  listSelected;

	public BookingOrderAdapter(Context c,List<PayListViewSelected> listSelected){
		this.context = c;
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
		
		// The position doubles as the id; no ids are derived from the items.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its child views cached in the tag once; recycled rows reuse
		// the cached holder instead of calling findViewById again.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.pay_booking_listview_item, null);
			holder.tvTcName = (TextView)convertView.findViewById(R.id.tv_tc_name);
			holder.tvTcPrice = (TextView)convertView.findViewById(R.id.tv_tc_price);
			holder.tvTcDiscount = (TextView)convertView.findViewById(R.id.tv_tc_discount);
			holder.cbCheck = (CheckBox)convertView.findViewById(R.id.cb_tc_choose);
			holder.tvTcDiscountPrice = (TextView)convertView.findViewById(R.id.tv_tc_discount_price);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		PayListViewSelected select = listSelected.get(position);
		Dy_tc tc = select.getDytc();
		holder.tvTcName.setText(tc.getMc());
		holder.tvTcDiscount.setText("套餐使用期:"+tc.getQx()+"个月");
		
		// Both branches set visibility explicitly because a recycled row may come from the other
		// branch; the period text is always set but is visible only when getTczk() is present.
		if(tc.getTczk()!=null){
			holder.tvTcDiscountPrice.setVisibility(View.VISIBLE);
			holder.tvTcDiscount.setVisibility(View.VISIBLE);
    	    holder.tvTcPrice.setText("￥"+m2(tc.getTczk().getZkl()*tc.getJg())+"元");
    	    // The strike-through flag is ORed into the existing paint flags and never cleared,
    	    // which has no visible effect because this view is GONE in the other branch.
    	    holder.tvTcDiscountPrice.getPaint().setFlags(holder.tvTcDiscountPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG ); 
    	    holder.tvTcDiscountPrice.setText("原价:￥"+m2(tc.getJg())+"元");
    	}else{
    		holder.tvTcDiscountPrice.setVisibility(View.GONE);
    		holder.tvTcDiscount.setVisibility(View.GONE);
    		holder.tvTcPrice.setText("￥"+m2(tc.getJg())+"元");
    		
    	}
	
		// Set in both directions so a recycled row never keeps the previous item's check.
		if(select.isSelected()){
			holder.cbCheck.setChecked(true);
		}else{
			holder.cbCheck.setChecked(false);
		}
		
		return convertView;
	}
	
	
	
	class ViewHolder{
		TextView tvTcName;
		TextView tvTcPrice;
		TextView tvTcDiscount;
		TextView tvTcDiscountPrice;
		CheckBox cbCheck;
		
	}
	
	public String m2(Double price){
		BigDecimal b = new BigDecimal(price.doubleValue());  
		double f1 = b.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
		return String.valueOf(f1);
	}
}
