/*
 * Renders each jyhd map from the list screen as a row with a cover image, topic, creator line,
 * status label and time range. getView recycles row views through ViewHolder tags and reads each
 * value from the map by key, falling back to defaults for some missing keys and printing "null"
 * for others. Item ids are plain positions, and getItem returns the map itself, which the list
 * screen's click handler reads for the record id.
 */
package com.dortavo.yxx.android.jiaoyan.jiaoyanlist;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.controls.allutils.DisplayUtils;
import com.android.controls.fresco.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.utils.AppMethod;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JiaoyanListAdapter extends BaseAdapter {

	private List<Map<String, Object>> mDataLists;
	private Activity mContext;

	/**
	 * A null list is replaced by an empty one, so getCount and getItem never work on null.
	 */
	public JiaoyanListAdapter(Activity context, List<Map<String, Object>> dataLists) {
		this.mContext = context;
		this.mDataLists = dataLists;
		if (mDataLists == null) {
			mDataLists = new ArrayList<Map<String, Object>>();
		}
	}

	@Override
	public int getCount() {
		return mDataLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A new row is inflated only when no recycled view is offered; the holder stored as its
		// tag saves repeating findViewById when the row is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(this.mContext, R.layout.activity_myjiaoyan_item, null);
			holder.imgPic = (SimpleDraweeView) convertView.findViewById(R.id.img_jiaoyan_pic);
			holder.tvJymc = (TextView) convertView.findViewById(R.id.tv_jiaoyan_mc);
			holder.tvCjrxx = (TextView) convertView.findViewById(R.id.tv_jiaoyan_cjrxx);
			holder.tvJyzt = (TextView) convertView.findViewById(R.id.tv_jiaoyan_zt);
			holder.tvJykssj = (TextView) convertView.findViewById(R.id.tv_jiaoyan_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = mDataLists.get(position);

		/** 加载封面 */
		String fmUrl = null;
		// One leading slash is stripped before AppMethod.resdoImageURL builds the address, so
		// "/a/b.jpg" is passed on as "a/b.jpg"; a null or empty fmUrl skips the network image.
		if ((map.get("fmUrl") != null) && !"".equals(map.get("fmUrl").toString())) {
			fmUrl = map.get("fmUrl").toString();
			if (fmUrl.startsWith("/")) {
				fmUrl = fmUrl.substring(1, fmUrl.length());
			}
			fmUrl = AppMethod.resdoImageURL(fmUrl);
		}
		if ((fmUrl != null) && !fmUrl.isEmpty()) {
			ViewGroup.LayoutParams lvp = holder.imgPic.getLayoutParams();
			lvp.width = DisplayUtils.getDisplayWidth(mContext);
			holder.imgPic.setAspectRatio(1.33f);
			ImageLoader.loadImage(holder.imgPic, fmUrl);
		} else {
			// Without a cover, the kmh code picks a bundled drawable: "02", "18" and "19" share
			// one image, as do "08" and "09", and a null or unknown code gets the default.
			String kmh = null;
			if (map.get("kmh") != null) {
				kmh = map.get("kmh").toString();
			}
			if ("01".equals(kmh)) {
				ImageLoader.loadDrawable(holder.imgPic, R.drawable.icon_yuwen);
			} else if ("02".equals(kmh) || "18".equals(kmh) || "19".equals(kmh)) {
				ImageLoader.loadDrawable(holder.imgPic, R.drawable.icon_suxue);
			} else if ("03".equals(kmh)) {
				ImageLoader.loadDrawable(holder.imgPic, R.drawable.icon_yingyu);
			} else if ("04".equals(kmh)) {
				ImageLoader.loadDrawable(holder.imgPic, R.drawable.icon_zhengzhi);
			} else if ("05".equals(kmh)) {
				ImageLoader.loadDrawable(holder.imgPic, R.drawable.icon_wuli);
			} else if ("06".equals(kmh)) {
				ImageLoader.loadDrawable(holder.imgPic, R.drawable.icon_huaxue);
			} else if ("07".equals(kmh)) {
				ImageLoader.loadDrawable(holder.imgPic, R.drawable.icon_lishi);
			} else if ("08".equals(kmh)) {
				ImageLoader.loadDrawable(holder.imgPic, R.drawable.icon_dianwotifen);
			} else if ("09".equals(kmh)) {
				ImageLoader.loadDrawable(holder.imgPic, R.drawable.icon_dianwotifen);
			} else {// 默认封面
				ImageLoader.loadDrawable(holder.imgPic, R.drawable.ts_xxb_list_item_img_loading);
			}
		}
		String jymc = map.get("topic") + "";
		holder.tvJymc.setText(jymc);
		// Missing creater, kmhmc or njhmc values show as "null" in this line.
		String cjrxx = map.get("creater") + " / " + map.get("kmhmc") + " / " + map.get("njhmc");
		holder.tvCjrxx.setText(cjrxx);

		// zt falls back to 0 when it is absent or empty, so such rows show the state-0 label.
		// Values outside 0 to 3 get the fallback label in orange, and text that is not a short
		// number makes Short.valueOf throw NumberFormatException.
		short zt = 0;
		if (!("null".equals(String.valueOf(map.get("zt"))))
				&& !(String.valueOf(map.get("zt")).isEmpty())) {
			zt = Short.valueOf(String.valueOf(map.get("zt")));
		}
		switch (zt) {
		case 0:
			holder.tvJyzt.setText("报名中");
			holder.tvJyzt.setTextColor(ContextCompat.getColor(mContext, R.color.fuse_red));
			break;
		case 1:
			holder.tvJyzt.setText("即将开始");
			holder.tvJyzt.setTextColor(ContextCompat.getColor(mContext, R.color.zhuse));
			break;
		case 2:
			holder.tvJyzt.setText("直播中");
			holder.tvJyzt.setTextColor(ContextCompat.getColor(mContext, R.color.fuse_red));
			break;
		case 3:
			holder.tvJyzt.setText("已结束");
			holder.tvJyzt.setTextColor(ContextCompat.getColor(mContext, R.color.gray_aaa));
			break;
		default:
			holder.tvJyzt.setText("异常状态");
			holder.tvJyzt.setTextColor(ContextCompat.getColor(mContext, R.color.fuse_orange));
			break;
		}

		String kssj = "";
		String jssj = "";
		// Both times are needed before either is formatted, just as in the list screen's detail
		// request; otherwise the row shows only "~".
		if (map.get("kssj") != null && map.get("jssj") != null) {
			Timestamp kssjTimestamp = Timestamp.valueOf(String.valueOf(map.get("kssj")));
			kssj = AppMethod.timestamValueOf(kssjTimestamp, "yyyy-MM-dd HH:mm");
			Timestamp jssjTimestamp = Timestamp.valueOf(String.valueOf(map.get("jssj")));
			jssj = AppMethod.timestamValueOf(jssjTimestamp, "HH:mm");
		}
		String time = kssj + "~" + jssj;
		holder.tvJykssj.setText(time);

		// These params replace the layout params adjusted above, so each image ends up a third of
		// the first value from getWidthandHeight wide, at 4:3 with integer division: for 1080 that
		// gives 360 by 270, with 10-pixel margins.
		int imgWidth = AppMethod.getWidthandHeight(mContext)[0] / 3;
		LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(imgWidth, imgWidth * 3 / 4);
		ivParams.setMargins(10, 10, 10, 10);
		holder.imgPic.setLayoutParams(ivParams);
		holder.imgPic.setScaleType(ImageView.ScaleType.CENTER_CROP);

		return convertView;
	}

	/**
	 * Holds the five child views of one row and is stored as that row's tag.
	 */
	private class ViewHolder{
		private SimpleDraweeView imgPic;
		private TextView tvJymc;
		private TextView tvCjrxx;
		private TextView tvJyzt;
		private TextView tvJykssj;
	}
}
