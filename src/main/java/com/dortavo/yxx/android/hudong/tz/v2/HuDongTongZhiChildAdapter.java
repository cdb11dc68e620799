/*
 * Lists the notices of one type as an Android BaseAdapter over YXXPushMessage rows. Row views are
 * recycled through a Holder, and getView sets every view on each call (check box, icon, badge,
 * title, time, text), so a recycled row keeps nothing from its last notice. The check states live
 * in the caller's checkMap, keyed by list position.
 */
package com.dortavo.yxx.android.hudong.tz.v2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.msg.SysMsg;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.utils.BadgeView;
import com.dortavo.yxx.im.entity.YXXPushMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The notices of one type: icon of the type, title (or the text when there is none), text, time and an
 * "未读" mark; in delete mode each row shows its check box (checkMap: position -> checked).
 */
public class HuDongTongZhiChildAdapter extends BaseAdapter {

	/** Titles of the notice types, indexed as HuDongTongZhiChildActivity uses them. */
	public static String[] titles = { "系统", "公告", "新闻", "紧急通知", "作业", "成绩", "答案", "任务", "资源", "讲评报告", "请假审批",
			"临界通知", "答题卡", "微信通知", "OA审批" };

	private final Context mContext;
	private final LayoutInflater mInflater;
	private final List<YXXPushMessage> pmag;
	private final boolean isShowDel;
	private final Map<Integer, Boolean> checkMap;

	public HuDongTongZhiChildAdapter(Context context, List<YXXPushMessage> pmag, boolean isShowDel,
			Map<Integer, Boolean> checkMap) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// A null list becomes an empty one, so getCount returns 0; a given list is kept as the
		// same object, which getPmag returns.
		this.pmag = pmag != null ? pmag : new ArrayList<YXXPushMessage>();
		this.isShowDel = isShowDel;
		this.checkMap = checkMap;
	}

	/** The notices shown. */
	public List<YXXPushMessage> getPmag() {
		return pmag;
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
		// Views are found once per inflated row and kept in its tag; recycled rows skip the
		// lookups.
		Holder h;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.hudong_tongzhi_childlist_item, parent, false);
			h = new Holder();
			h.tvTitle = (TextView) convertView.findViewById(R.id.tv_tz_item_title);
			h.tvNr = (TextView) convertView.findViewById(R.id.tv_tz_item_nr);
			h.tvTime = (TextView) convertView.findViewById(R.id.tv_tz_item_time);
			h.imgTzType = (ImageView) convertView.findViewById(R.id.img_hudong_tongzhi_type);
			h.cbTz = (CheckBox) convertView.findViewById(R.id.cb_hudong_tongzhi);
			// The badge sits on the title view and is created once per inflated row.
			h.badge = new BadgeView(mContext, h.tvTitle);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		YXXPushMessage pm = pmag.get(position);
		if (isShowDel) {
			// A null map, a missing key or a null value all leave the box unchecked; keys are
			// positions, so they follow the current list order.
			Boolean checked = checkMap == null ? null : checkMap.get(position);
			h.cbTz.setVisibility(View.VISIBLE);
			h.cbTz.setChecked(checked != null && checked);
		} else {
			h.cbTz.setVisibility(View.GONE);
		}
		h.imgTzType.setImageResource(icon(pm));
		h.badge.setText("未读");
		// System notices never show the "未读" badge, even when unread.
		if (pm.isRead() || pm.isSys()) {
			h.badge.hide();
		} else {
			h.badge.show();
		}
		// An empty or null title falls back to the notice text; if both are missing the title is
		// blank.
		String title = pm.getTitle();
		if (title == null || title.length() == 0) {
			title = pm.getNr();
		}
		h.tvTitle.setText(title == null ? "" : title);
		h.tvTime.setText(pm.getPushTime() == null ? "" : new SimpleDateFormat("yyyy/MM/dd HH:mm").format(pm.getPushTime()));
		// System notices hide the text line; other rows show the description with HTML tags
		// removed, or "点击查看详情..." when it is empty.
		if (SysMsg.isMe(pm)) {
			h.tvNr.setVisibility(View.GONE);
		} else {
			h.tvNr.setVisibility(View.VISIBLE);
			String nr = pm.getDes();
			h.tvNr.setText(nr == null || nr.length() == 0 ? "点击查看详情..." : AppMethod.delHTMLTag(nr));
		}
		return convertView;
	}

	/**
	 * The first check that matches wins, so a notice that is both isNotice and isSys gets
	 * tz_notice; a notice that matches none also gets tz_notice.
	 */
	private static int icon(YXXPushMessage pm) {
		if (pm.isNotice()) return R.drawable.tz_notice;
		if (pm.isSys()) return R.drawable.tz_sys;
		if (pm.isGg()) return R.drawable.tz_gg;
		if (pm.isNews()) return R.drawable.tz_news;
		if (pm.isCj()) return R.drawable.tz_cj;
		if (pm.isZy()) return R.drawable.tz_zy;
		if (pm.isDajx()) return R.drawable.tz_da;
		if (pm.isRw()) return R.drawable.tz_rw;
		if (pm.isZiyuan()) return R.drawable.tz_ziyuan;
		if (pm.isJpbg()) return R.drawable.tz_jpbg;
		if (pm.isQjsp()) return R.drawable.tz_qjsp;
		if (pm.isOA()) return R.drawable.tz_oa;
		return R.drawable.tz_notice;
	}

	private static class Holder {
		TextView tvTitle;
		TextView tvNr;
		TextView tvTime;
		ImageView imgTzType;
		CheckBox cbTz;
		BadgeView badge;
	}
}
