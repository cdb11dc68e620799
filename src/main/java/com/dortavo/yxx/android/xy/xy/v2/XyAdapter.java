/*
 * Binds a list of DataKmZf subject records to list rows, each showing a short subject label, the
 * full mark, three ratio bars, a score or grade, two averages and a percentage change with an
 * arrow. A row is inflated once and its child views are cached in a ViewHolder stored as the
 * view's tag, so recycled rows skip the lookups. Button taps in a row are passed, with that row's
 * record, to the ItemButtonClickListener given to the constructor. setData swaps in a new list and
 * triggers a redraw.
 */
package com.dortavo.yxx.android.xy.xy.v2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.znfx.xscx.shared.model.DataKmZf;

import java.util.ArrayList;
import java.util.List;

// 学业状态列表项Adapter
public class XyAdapter extends BaseAdapter {
	/**
	 * Replaced as a whole by setData; getCount, getItem and getView all read it directly.
	 */
	private List<DataKmZf> lwsData; // 列表的数据
	private LayoutInflater minflater;
	private Context mContext;
	private ItemButtonClickListener mItemButtonClickListener;
	/**
	 * A change of at least this fraction, up or down, gets a coloured arrow; anything smaller is
	 * shown as neutral.
	 */
	public static final double JTU = 0.01; // 进退步浮动值

	// 通过构造传入的列表，初始化列表数据
	public XyAdapter(Context c, List<DataKmZf> lws,
			ItemButtonClickListener itemButtonClickListener) {
		mContext = c;
		minflater = LayoutInflater.from(c);
		mItemButtonClickListener = itemButtonClickListener;
		// A null list becomes an empty one, so getCount returns 0 and the list shows no rows.
		if (lws != null) {
			lwsData = lws;
		} else {
			lwsData = new ArrayList<DataKmZf>();
		}
	}

	/**
	 * Keeps the caller's list by reference, then asks the attached view to rebind the visible
	 * rows.
	 */
	public void setData(List<DataKmZf> lws) {
		lwsData = lws;
		notifyDataSetChanged();
	}

	public List<DataKmZf> getListData() {
		return lwsData;
	}

	@Override
	public int getCount() {
		return lwsData.size();
	}

	@Override
	public Object getItem(int position) {
		return lwsData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id names a slot rather than a record.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// On first use of a row, inflate the layout and look up each child once; recycled rows
		// reuse the holder stored in their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = minflater.inflate(R.layout.xueye_item, null);
			holder.tvKmmc = (TextView) convertView
					.findViewById(R.id.tv_xy_km);
			holder.pbDfl = (ProgressBar) convertView
					.findViewById(R.id.pb_xy_grpoint);
			holder.pbBdfl = (ProgressBar) convertView
					.findViewById(R.id.pb_xy_bjfpoint);
			holder.pbXdfl = (ProgressBar) convertView
					.findViewById(R.id.pb_xy_xjfpoint);
			holder.tvDf = (TextView) convertView
					.findViewById(R.id.tv_xy_grpoint);
			holder.tvBjf = (TextView) convertView
					.findViewById(R.id.tv_xy_bjfpoint);
			holder.tvXjf = (TextView) convertView
					.findViewById(R.id.tv_xy_xjfpoint);
			holder.tvJtb = (TextView) convertView.findViewById(R.id.tv_xy_jtb);
			holder.tvMf = (TextView) convertView.findViewById(R.id.tv_xy_zf);
			holder.tvFs = (TextView) convertView.findViewById(R.id.tv_xy_item_fs);
			holder.btnDtk = (Button) convertView.findViewById(R.id.btn_xy_dtk);
			holder.btnStjx = (Button) convertView.findViewById(R.id.btn_xy_stjx);
			holder.btnZz = (Button) convertView.findViewById(R.id.btn_xy_zz);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Known long subject names map to short labels, and any name containing a fixed marker
		// becomes that marker; other names pass through unchanged.
		final DataKmZf kmData = lwsData.get(position);
		String kmmc = "";
		if (kmData.getMc() == null) {
			kmmc = "";
		} else if ("理科综合".equals(kmData.getMc())) {
			kmmc = "理综";
		} else if ("理科总分".equals(kmData.getMc())) {
			kmmc = "总分";
		} else if ("理科数学".equals(kmData.getMc())) {
			kmmc = "理数";
		} else if ("文科综合".equals(kmData.getMc())) {
			kmmc = "文综";
		} else if ("文科总分".equals(kmData.getMc())) {
			kmmc = "总分";
		} else if ("文科数学".equals(kmData.getMc())) {
			kmmc = "文数";
		} else if (kmData.getMc().contains("三科"))
			kmmc = "三科";
		else {
			kmmc = kmData.getMc();
		}
		holder.tvKmmc.setText(kmmc);
		holder.tvMf.setText("满分"+kmData.getMf());
		// Ratios arrive as strings and become bar progress in hundredths, truncated: "0.427" gives
		// 42. A missing ratio leaves its bar at 0.
		double dfgl = 0.0;
		double bjpgl = 0.0;
		double xjfgl = 0;
		if (kmData.getGrdfl() != null) {
			dfgl = Double.parseDouble(kmData.getGrdfl());
		}
		if (kmData.getBdfl() != null) {
			bjpgl = Double.parseDouble(kmData.getBdfl());
		}
		if (kmData.getXdfl() != null) {
			xjfgl = Double.parseDouble(kmData.getXdfl());
		}

		int grprogress = (int) (dfgl * 100);
		int bprogress = (int) (bjpgl * 100);
		int xprogress = (int) (xjfgl * 100);
		holder.pbDfl.setProgress(grprogress);
		holder.pbBdfl.setProgress(bprogress);
		holder.pbXdfl.setProgress(xprogress);

		// 设置“分数”或“等级”，以及相应的分数或等级
		if (kmData.getCj() != null && (kmData.getCj().equals("a") || kmData.getCj().equals("A")
				|| kmData.getCj().equals("b") || kmData.getCj().equals("B")
				|| kmData.getCj().equals("c") || kmData.getCj().equals("C")
				|| kmData.getCj().equals("e") || kmData.getCj().equals("E")
				|| kmData.getCj().equals("d") || kmData.getCj().equals("D"))) {
			// A single letter from A to E, in either case, counts as a grade: the label switches
			// and btnZz is hidden.
			holder.tvFs.setText("等    级");
			holder.btnZz.setVisibility(View.GONE);
			holder.tvDf.setText(kmData.getCj());
		} else {
			holder.tvFs.setText("分    数");
			holder.btnZz.setVisibility(View.VISIBLE);
			// Anything else is treated as a score; a missing one shows as 0 with the unit suffix.
			holder.tvDf.setText(kmData.getCj() == null ? "0分" : kmData.getCj() + "分");
		}

		// A missing average shows a dash rather than 0.
		holder.tvBjf.setText(kmData.getBpjf() == null ? "-分" : kmData.getBpjf()
				+ "分");
		holder.tvXjf.setText(kmData.getXpjf() == null ? "-分" : kmData.getXpjf()
				+ "分");

		Double scjtb = kmData.getScjtb();
		// Keeps only the magnitude, truncated to a whole percent; the sign picks the branch below.
		// For example, 0.035 gives 3 and, being at least JTU, a green up arrow, while -0.005 gives
		// 0 and falls to the neutral branch.
		int fudu = (int) Math.abs(scjtb * 100);

		String jtb;
		if (scjtb >= JTU) {
			jtb = "<font color=\"#00FF00\">↑ </font><font color=\"#666\">"
					+ fudu + "%</font>";
			holder.tvJtb.setText(Html.fromHtml(jtb));
		} else if (scjtb <= -JTU) {
			jtb = "<font color=\"#FF0000\">↓ </font><font color=\"#666\">"
					+ fudu + "%</font>";
			holder.tvJtb.setText(Html.fromHtml(jtb));
		} else {
			// Inside the threshold there is no arrow, only plain text in the bl colour.
			holder.tvJtb.setTextColor(ContextCompat.getColor(mContext, R.color.bl));
			holder.tvJtb.setText(fudu + "%");
		}

		// 总分不显示答题卡和试题解析
		if ("总分".equals(kmmc)) {
			holder.btnDtk.setVisibility(View.GONE);
			holder.btnStjx.setVisibility(View.GONE);
		} else {
			holder.btnDtk.setVisibility(View.VISIBLE);
			holder.btnStjx.setVisibility(View.VISIBLE);
		}
		// Listeners are reattached on every bind so a recycled row reports its current record, not
		// the one it was first built for.
		holder.btnDtk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mItemButtonClickListener.datikaButtonClick(kmData);
			}
		});
		holder.btnStjx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mItemButtonClickListener.shitijiexiButtonClick(kmData);
			}
		});
		holder.btnZz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mItemButtonClickListener.zhuizongButtonClick(kmData);
			}
		});
		return convertView;
	}

	/**
	 * Holds a row's child views so findViewById runs only when the row is first inflated.
	 */
	class ViewHolder {
		private TextView tvKmmc, tvDf, tvBjf, tvXjf, tvJtb, tvMf, tvFs;
		private Button btnDtk, btnStjx, btnZz;
		private ProgressBar pbDfl, pbBdfl, pbXdfl;
	}

	/**
	 * Receives the three row button taps, each with that row's record.
	 */
	public interface ItemButtonClickListener {
		void shitijiexiButtonClick(DataKmZf kmData);

		void datikaButtonClick(DataKmZf kmData);

		void zhuizongButtonClick(DataKmZf kmData);
	}
}
