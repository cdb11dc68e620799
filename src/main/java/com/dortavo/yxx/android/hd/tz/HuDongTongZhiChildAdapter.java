package com.dortavo.yxx.android.hd.tz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.jsxx.imc.msg.SysMsg;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.view.BadgeView;
import com.dortavo.yxx.im.entity.YXXPushMessage;

import eb.pub.Utils;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class HuDongTongZhiChildAdapter extends BaseAdapter {

	// 区分 系统、公告、新闻
	public static String[] titles = {"系统","公告","新闻","紧急通知","作业","成绩","答案","任务","资源","讲评报告","请假审批"};
	public static int[] icons = {R.drawable.tz_sys,R.drawable.tz_gg,R.drawable.tz_news,R.drawable.tz_notice,R.drawable.tz_zy,R.drawable.tz_cj,R.drawable.tz_da,R.drawable.tz_rw,R.drawable.tz_ziyuan,R.drawable.tz_jpbg,R.drawable.tz_qjsp};

	private CheckBox cbTz;
	private boolean isShowDel;
	private Context mContext;
	private LayoutInflater minflater;
	private List<YXXPushMessage> pmag;
	private Map<Integer, Boolean> checkMap;
	private Map<Integer, Integer> checkStates;
	
	/**
	 * A null list becomes an empty one. Checkbox visibility is taken once per position at
	 * construction: visible in delete mode, gone otherwise. The activity therefore builds a new
	 * adapter after the list changes.
	 */
	public HuDongTongZhiChildAdapter(Context context,
			List<YXXPushMessage> pmag,boolean isShowDel,Map<Integer, Boolean> checkMap) {
		mContext = context;
		minflater = LayoutInflater.from(context);
		if (pmag != null) {
			this.pmag = pmag;
		} else {
			this.pmag = new ArrayList<YXXPushMessage>();
		}
		
		this.isShowDel = isShowDel;
		this.checkMap = checkMap;
		checkStates = new HashMap<Integer, Integer>();
		if(this.isShowDel){
			if (pmag == null) {
				this.pmag = new ArrayList<YXXPushMessage>();
			}
			for (int j = 0; j < this.pmag.size(); j++) {
				checkStates.put(j, View.VISIBLE);
			}
			
		}else{
			if (pmag == null) {
				this.pmag = new ArrayList<YXXPushMessage>();
			}
			for (int j = 0; j < this.pmag.size(); j++) {
				checkStates.put(j, View.GONE);
			}
		}
	}

	@Override
	public int getCount() {
		return pmag.size();
	}

	@Override
	public Object getItem(int position) {
		return pmag.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		viewHolder holder;
		if (convertView == null) {
			holder = new viewHolder();
			convertView = minflater.inflate(R.layout.hudong_tongzhi_childlist_item, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_tz_item_title);
			holder.tvNr = (TextView) convertView.findViewById(R.id.tv_tz_item_nr);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_tz_item_time);
			holder.imgTzType = (ImageView) convertView.findViewById(R.id.img_hudong_tongzhi_type);
			holder.bgNoReadMsg = new BadgeView(mContext, holder.tvTitle);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}

		// The checkbox is looked up on every call instead of being kept in the holder.
		cbTz = (CheckBox) convertView.findViewById(R.id.cb_hudong_tongzhi);
		if(isShowDel){
			// In delete mode checkMap must hold an entry for every position, because the value is
			// unboxed.
			cbTz.setChecked(checkMap.get(position));
		}
		// Positions missing from the snapshot hide the checkbox.
		if(null!=checkStates.get(position)){
			cbTz.setVisibility(checkStates.get(position));
		}else{
			cbTz.setVisibility(View.GONE);
		}
		YXXPushMessage pm = pmag.get(position);
		
		holder.imgTzType.setVisibility(View.VISIBLE);
		holder.bgNoReadMsg.setText("未读");
		// The first matching type decides the icon, and the notice check comes first.
		if (pm.isNotice()) {
			holder.imgTzType.setImageResource(R.drawable.tz_notice);
		} else if (pm.isSys()) {
			holder.imgTzType.setImageResource(R.drawable.tz_sys);
		} else if (pm.isGg()) {
			holder.imgTzType.setImageResource(R.drawable.tz_gg);
		} else if (pm.isNews()) {
			holder.imgTzType.setImageResource(R.drawable.tz_news);
		} else if (pm.isCj()) {
			holder.imgTzType.setImageResource(R.drawable.tz_cj);
		} else if (pm.isZy()) {
			holder.imgTzType.setImageResource(R.drawable.tz_zy);
		} else if (pm.isTishen()){
			holder.imgTzType.setImageResource(R.drawable.tz_zy);
		} else if (pm.isFuxi()){
			holder.imgTzType.setImageResource(R.drawable.tz_rw);
		}else if (pm.isWeike()){
			holder.imgTzType.setImageResource(R.drawable.tz_ziyuan);
		}else if (pm.isShijuan()){
			holder.imgTzType.setImageResource(R.drawable.tz_ziyuan);
		}else if (pm.isJpbg()){
			    holder.imgTzType.setImageResource(R.drawable.tz_jpbg);
			}
		// System messages never show the unread badge.
		if (pm.isRead()||pm.isSys()) {
			holder.bgNoReadMsg.hide();
		} else {
			holder.bgNoReadMsg.show();
		}
		String title = pm.getTitle();

		// When the title is null or empty, the body is shown in its place.
		if(title == null) {
			title = pm.getNr();
		} else if (title.equals("")) {
			title = pm.getNr();
		}
		
		holder.tvTitle.setText(title);
		
		Timestamp tt = pm.getPushTime();
		// Formats the time as year/month/day hour:minute on a 24-hour clock.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	    String tsStr = sdf.format(tt);
		holder.tvTime.setText(tsStr);
		
		String msg = pm.getNr();
		if(msg==null){
			msg="";
		}
		msg = AppMethod.delHTMLTag(msg);
		// Bodies are hidden for messages SysMsg.isMe accepts. Type 2 shows its description, or a
		// placeholder when the description is empty.
		if (!SysMsg.isMe(pm)) {
			if (pm.getTy() != YXXPushMessage.TY_NEWS) {
				holder.tvNr.setText(msg);
			} else {
				if (Utils.isEmpty(pm.getDes())) {
					holder.tvNr.setText("点击查看详情...");
				} else {
					holder.tvNr.setText(pm.getDes());
				}
			}
		} else {
			holder.tvNr.setVisibility(View.GONE);
		}


		return convertView;
	}

	/**
	 * Holds one row's views so recycled rows skip the findViewById lookups.
	 */
	class viewHolder {

		private TextView tvTitle;
		private TextView tvNr;
		private TextView tvTime;
		private BadgeView bgNoReadMsg;
		private ImageView imgTzType;

	}
}
