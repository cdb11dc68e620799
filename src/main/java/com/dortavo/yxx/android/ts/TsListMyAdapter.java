/*
 * Shows a list of Ts_xxb records, one row per record. The activity hands a list to notifyDate,
 * which keeps that same list object and redraws, so later changes the caller makes to it appear on
 * the next redraw. getView inflates the row layout only for a new row, keeps its child views in a
 * Holder stored as the view's tag, and fills them from the record at that position.
 */
package com.dortavo.yxx.android.ts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
	 * Starts empty, so getCount is 0 until notifyDate supplies a list.
	 */
	private List<Ts_xxb> adapterList = new ArrayList<>();
	private Activity context ;
	
	public TsListMyAdapter(Activity context) {
		this.context = context ;
	}

	@Override
	public int getCount() {
		return adapterList.size();
	}
	
	/**
	 * Keeps the reference without copying. The argument must not be null, since getCount calls
	 * size on it.
	 */
	public void notifyDate(List<Ts_xxb> adapterList){
		this.adapterList = adapterList ;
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
			convertView =  (LinearLayout) View.inflate(context, R.layout.ts_tab_activity_item,null);
			
			holder.ivShowVideoPic = (SimpleDraweeView) convertView.findViewById(R.id.iv_ts_tb_activity_item_show);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_ts_tb_activity_item_title);
			holder.tvSchool = (TextView) convertView.findViewById(R.id.tv_ts_tb_activity_item_school);
			holder.tvTeacher = (TextView) convertView.findViewById(R.id.tv_ts_tb_activity_item_teacher);
			holder.tvUsersNum = (TextView) convertView.findViewById(R.id.tv_ts_tb_activity_item_people_num);
			holder.tvMoney	= (TextView) convertView.findViewById(R.id.tv_ts_tb_activity_item_money);
		
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// Guards a position past the end of the list; such a row is returned as inflated or
		// recycled, with no new data.
		if(adapterList.size() > position){
			Ts_xxb xxb = adapterList.get(position);
			// The image address is the app base URL followed by the record's icon path, passed
			// with the logged-in user's token to Utils.genSsoUrl, so a logged-in user is needed
			// here.
			String url = Utils.genSsoUrl(ParamProviderFactory.getParamProvider().getAppURL()+xxb.getIconUrl(),
					ClientLoginUser.user.getUser().getToken());
			// The picture is one third of the screen width, and its height follows from the 1.33
			// aspect ratio. For a 1080-pixel-wide screen that is 360 wide and about 271 high.
			int windowWidth = AppMethod.getWidthandHeight(context)[0]/3;
			ViewGroup.LayoutParams lvp = holder.ivShowVideoPic.getLayoutParams();
			lvp.width = windowWidth;
			holder.ivShowVideoPic.setAspectRatio(1.33F);
			ImageLoader.loadImage(holder.ivShowVideoPic, url);
			holder.tvTitle.setText(""+xxb.getName());
			holder.tvSchool.setText(""+xxb.getXxName());
			holder.tvTeacher.setText(""+xxb.getTeacherName());
			holder.tvUsersNum.setText(xxb.getXxrs()+"人在学");
			holder.tvMoney.setText("￥"+xxb.getPrice());
		}
		return convertView;
	}
	private class Holder {
		SimpleDraweeView  ivShowVideoPic ;
		TextView tvTitle ;
		TextView tvSchool;
		TextView tvTeacher;
		TextView tvUsersNum;
		TextView tvMoney;
	}
}
