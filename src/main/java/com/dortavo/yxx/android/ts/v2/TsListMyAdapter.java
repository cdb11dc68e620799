/*
 * Feeds a list of Ts_xxb records into row views: notifyDate swaps in a new list and asks for a
 * redraw, and getView fills one row per position. A row is inflated from ts_tab_activity_item only
 * when no recycled view is passed in, and its child views are cached in a Holder kept as the
 * view's tag. The icon URL is the app base URL plus the item's icon path, passed with the
 * logged-in user's token to Utils.genSsoUrl.
 */
package com.dortavo.yxx.android.ts.v2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.controls.fresco.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;

import eb.client.ClientLoginUser;
import eb.client.ParamProviderFactory;
import eb.pub.Utils;

import java.util.ArrayList;
import java.util.List;

public class TsListMyAdapter extends BaseAdapter {

	/**
	 * Starts empty, so getCount returns 0 until notifyDate is called.
	 */
	private List<Ts_xxb> adapterList = new ArrayList<Ts_xxb>();
	private Activity context;
	private class Holder {
		SimpleDraweeView ivShowVideoPic;
		TextView tvTitle,tvSchool,tvTeacher,tvUsersNum,tvMoney;
	}
	
	public TsListMyAdapter(Activity context) {
		this.context = context;
	}

	

	@Override
	public int getCount() {
		return adapterList.size();
	}

	public void notifyDate(List<Ts_xxb> adapterList){
	    // Keeps the caller's list object itself, so later edits to that list show on the next
	    // redraw.
	    this.adapterList = adapterList;
	    notifyDataSetChanged();
	}
	@Override
	public Object getItem(int position) {
		return adapterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = (LinearLayout) View.inflate(context, R.layout.ts_tab_activity_item, null);
			
			holder.ivShowVideoPic = (SimpleDraweeView) convertView.findViewById(R.id.iv_ts_tb_activity_item_show);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_ts_tb_activity_item_title);
			holder.tvSchool =  (TextView) convertView.findViewById(R.id.tv_ts_tb_activity_item_school);
			holder.tvTeacher =  (TextView) convertView.findViewById(R.id.tv_ts_tb_activity_item_teacher);
			holder.tvUsersNum =  (TextView) convertView.findViewById(R.id.tv_ts_tb_activity_item_people_num);
			holder.tvMoney =  (TextView) convertView.findViewById(R.id.tv_ts_tb_activity_item_money);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// Skips binding when the position is past the end of the list, and the row is returned as
		// it was.
		if (adapterList.size()>position) {
			Ts_xxb xxb = adapterList.get(position);
			String url = Utils.genSsoUrl(ParamProviderFactory.getParamProvider().getAppURL()+xxb.getIconUrl(), ClientLoginUser.user.getUser().getToken());
            ImageLoader.loadImage(holder.ivShowVideoPic, url);
			// String concatenation turns a null field into the text "null" instead of failing.
			holder.tvTitle.setText(""+xxb.getName());
			holder.tvSchool.setText(""+xxb.getXxName());
			holder.tvTeacher.setText(""+xxb.getTeacherName());
			holder.tvUsersNum.setText(xxb.getXxrs()+"人在学");
			holder.tvMoney.setText("￥"+xxb.getPrice());
			  // The image width is a third of index 0 of getWidthandHeight and its height is three
			  // quarters of that, so 1080 gives 360 by 270, with 10-pixel margins on each side.
			  int windowWidth = AppMethod.getWidthandHeight(context)[0] / 3;
		      LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(windowWidth, windowWidth * 3 / 4);
		      params.setMargins(10, 10, 10, 10);
			  holder.ivShowVideoPic.setLayoutParams(params);
			  holder.ivShowVideoPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}

		return convertView;
	}

	
}
