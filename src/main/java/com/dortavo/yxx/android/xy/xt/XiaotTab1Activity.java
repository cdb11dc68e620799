/*
 * Loads per-question records for the exam named by the "testh", "ksh" and "kmhh" extras through
 * XscxService.queryKmst_M. It sorts them by getGrdfl and lists them, showing the score fields and
 * a badge for the zwqk text. Tapping either header text sorts the shared xiaotiData list in place,
 * alternating direction, and shows an arrow. The adapter reads xiaotiData directly, so an in-place
 * sort followed by notifyDataSetChanged is what updates the rows. Tapping a row opens
 * XiaotiDtkActivity with that row's values, its position and the whole list in its current order.
 */
package com.dortavo.yxx.android.xy.xt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmSt;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.pub.ListWrap;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint({ "ValidFragment", "InflateParams", "UseValueOf" })
public class XiaotTab1Activity extends BaseActivity {

	private LayoutInflater mInflater1;
	private DataAdapter1 adapter;
	private ListView mListView1;
	// A single shared holder that every getView call reassigns to the row it is binding.
	private ViewHolderXiaoti holder;
	// Null until doResult runs; the adapter, the sorters and the row clicks all read this one
	// list.
	private List<DataKmSt> xiaotiData; // 测试考试的小题列表数据
	private boolean thFlag = true;// true为升序,false为降序，题号排序
	// Also sets the direction of the initial load sort. Starting from true, the load sorts
	// ascending, the first tap sorts ascending again and shows the up arrow, and the second tap
	// sorts descending.
	private boolean zwztFlag = true;// true为升序,false为降序，掌握状态排序
	private TextView tvTh;// 题号
	private TextView tvZwzt;// 掌握状态

	private String kmhh;
	private int testh;
	private String ksh;
	// Written both by row clicks and by every getView call, so it holds whichever of those ran
	// last.
	private String xth;
	private String sth;
	private String dth;


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xsjz_hv_list_xiaoti);

		mListView1 = (ListView) findViewById(R.id.lv_xiaotifenxi);
		initTitle();
		initData();
		initListener();
	}

	private void initTitle(){
		TextView tv = (TextView) findViewById(R.id.edTitleText);
		ImageButton ib = (ImageButton) findViewById(R.id.btBack);
    	tv.setText("小题分析");
    	tvTh = (TextView) findViewById(R.id.tv_th);// 题号
		tvZwzt = (TextView) findViewById(R.id.tv_zwzt);// 掌握状态
		ib.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void initData() {
		// getInt returns 0 when the "testh" extra is absent.
		testh = getIntent().getExtras().getInt("testh");
		ksh = getIntent().getExtras().getString("ksh");
		kmhh = getIntent().getExtras().getString("kmhh");
		mListView1.setOnItemClickListener(new ItemClickEvent());
		mInflater1=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// execute performs the service query, and doResult receives the ListWrap it returns;
		// start() on the next lines launches it.
		ProgressExecutor<ListWrap<DataKmSt>> peFenXi = new ProgressExecutor<ListWrap<DataKmSt>>(
				this,R.drawable.progress_bar_loading) {

			public ListWrap<DataKmSt> execute() throws Exception {
				ListWrap<DataKmSt> lxiaoti = ClientFactory.createService(
						XscxService.class).queryKmst_M(testh,
						kmhh, ksh);
				return lxiaoti;
			}

			public void doResult(ListWrap<DataKmSt> lxiaoti) {
				if (lxiaoti != null) {
					xiaotiData = lxiaoti.getList();
					// The initial sort uses zwztFlag without flipping it.
					Collections.sort(xiaotiData, new PriceComparator(
							zwztFlag));
				} else {
					DialogUtils.showShortToast(XiaotTab1Activity.this, "该科目没有小题分析");
					// An empty list replaces the null result, and the adapter stays null, so
					// header taps do nothing.
					xiaotiData = new ArrayList<DataKmSt>();
				}
				if (xiaotiData != null && xiaotiData.size() > 0) {
					adapter = new DataAdapter1();
					mListView1.setAdapter(adapter);
				} else if (lxiaoti != null) {
					DialogUtils.showShortToast(XiaotTab1Activity.this, "该科目没有小题分析");
				}
			}
		};
		peFenXi.start();
	}

	
	// Returns null for null or blank input; otherwise it parses the text and rounds it to two
	// decimals, so "3.456" becomes "3.46". Text that is not a number throws NumberFormatException.
	public  String saveTwoDotted(String shu){     
        if (shu == null || shu.trim().length() == 0) return null;
        DecimalFormat   fnum  =   new  DecimalFormat("0.00");         
        return  fnum.format(Double.parseDouble(shu)); 
    }
	
	class ItemClickEvent implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			DataKmSt xt = xiaotiData.get(position);
			xth = String.valueOf(xt.getXth());
			sth =   xt.getSth()+"";
			dth = xt.getDth();
			
			Intent intent = new Intent(XiaotTab1Activity.this,XiaotiDtkActivity.class);
			intent.putExtra("xth", xth);
			intent.putExtra("sth", sth);
			intent.putExtra("dth", dth);
			intent.putExtra("testh", testh);
			intent.putExtra("kmhh", kmhh);
			intent.putExtra("ksh", ksh);
			intent.putExtra("position", position);
			intent.putExtra("isDtk", false);
			// The list is sent in its current sorted order, so "position" indexes into the same
			// order the user saw.
			intent.putExtra("list", (Serializable) xiaotiData);
			startActivity(intent);
		}
	}

	private class DataAdapter1 extends BaseAdapter {

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public int getCount() {
			return xiaotiData.size();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater1.inflate(R.layout.xsjz_fx_xt_item, null);
				holder = new ViewHolderXiaoti();
				holder.tvXth = (TextView) convertView
						.findViewById(R.id.tv_fenxi_xtfx_xth);
				holder.tvCj = (TextView) convertView
						.findViewById(R.id.tv_fenxi_xtfx_cj);
				holder.tvMf = (TextView) convertView
						.findViewById(R.id.tv_fenxi_xtfx_mf);
				holder.tvBjf = (TextView) convertView
						.findViewById(R.id.tv_fenxi_xtfx_bjf);
				holder.tvZwqk = (TextView) convertView
						.findViewById(R.id.tv_fenxi_xtfx_zwqk);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderXiaoti) convertView.getTag();
			}
			// 当前行问题数据
			if (position >= 0 && position < xiaotiData.size()) {
				DataKmSt xt = xiaotiData.get(position);
								   
				xth=xt.getXth()+"";
				holder.tvXth.setText(xth);
				holder.tvCj.setText(xt.getCj()==null?"":xt.getCj().toString());
				holder.tvMf.setText(xt.getMf()==null?"":xt.getMf().toString());
				// A null or blank bpjf shows as an empty cell.
				holder.tvBjf.setText(saveTwoDotted(xt.getBpjf())==null?"":saveTwoDotted(xt.getBpjf()));
				String str = xt.getZwqk() == null ? "" : xt.getZwqk().toString();
				holder.tvZwqk.setText(str);
				if (str.equals("优秀")) {
					holder.tvZwqk
							.setBackgroundResource(R.drawable.youxiu_style);
					holder.tvZwqk.setPadding(15, 5, 15, 5);
				} else if (str.equals("薄弱")) {
					holder.tvZwqk
							.setBackgroundResource(R.drawable.boruo_style);
					holder.tvZwqk.setPadding(15, 5, 15, 5);
				} else if (str.equals("良好")) {
					holder.tvZwqk
							.setBackgroundResource(R.drawable.lianghao_style);
					holder.tvZwqk.setPadding(15, 5, 15, 5);
				} else if (str.equals("有待 加强")) {
					holder.tvZwqk.setText("加把劲");
					holder.tvZwqk.setPadding(5, 5, 5, 5);
					holder.tvZwqk
							.setBackgroundResource(R.drawable.jiabajin_style);
				} else {
					// Resets the background so that a recycled row does not keep the badge from
					// its previous value.
					holder.tvZwqk.setBackgroundResource(R.color.wh);
				}
			}

			// 给不同背景
			if (position % 2 != 0) {
				convertView.setBackgroundResource(R.drawable.listview_color_1);
			} else {
				convertView.setBackgroundResource(R.drawable.listview_color_2);
			}
			return convertView;
		}
	}

	// Inside this class the unqualified name PriceComparator refers to this nested class, not to
	// the one at package level.
	static class PriceComparator implements Comparator<DataKmSt> {
		// true为升序,false为降序
		private boolean flag;

		public PriceComparator(boolean flag) {
			this.flag = flag;
		}

		@Override
		public int compare(DataKmSt o1, DataKmSt o2) {
			if (flag) {// 升
				return new Double(o1.getGrdfl()).compareTo(new Double(o2
						.getGrdfl()));
			} else {// 降
				return new Double(o2.getGrdfl()).compareTo(new Double(o1
						.getGrdfl()));
			}

		}
	}

	// Also shadows the package-level class of the same name for code inside this activity.
	public static class ComparatorXth implements Comparator<DataKmSt> {
		// true为升序,false为降序
		private boolean flag;

		public ComparatorXth(boolean flag) {
			this.flag = flag;
		}

		@Override
		public int compare(DataKmSt lhs, DataKmSt rhs) {
			short a = lhs.getXth();
			short b = rhs.getXth();
			if (flag)// 升
				return a > b ? 1 : (a < b ? -1 : 0);
			else
				// 降
				return a > b ? -1 : (a < b ? 1 : 0);
		}

	}

	// setCompoundDrawables draws the drawable using its own bounds, so setting them first from its
	// minimum size is what makes it appear.
	private void setDrawableRight(TextView myTextview, int whichDrawable) {
		// 获取资源图片
		Drawable nowDrawable = getResources().getDrawable(whichDrawable);
		// / 这一步必须要做,否则不会显示.
		nowDrawable.setBounds(0, 0, nowDrawable.getMinimumWidth(),
				nowDrawable.getMinimumHeight());
		// 绘制在右边
		myTextview.setCompoundDrawables(null, null, nowDrawable, null);
	}

	private void initListener() {

		tvTh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 数据未加载或为空时不排序
				if (adapter == null) {
					// A null adapter means no rows were loaded, so there is nothing to sort.
					return;
				}
				Comparator<DataKmSt> comparatorXth = new ComparatorXth(thFlag);// 默认升序排序
				// Sorts the same list object the adapter reads, so the notify call on the next
				// line shows the new order.
				Collections.sort(xiaotiData, comparatorXth);
				adapter.notifyDataSetChanged();
				// The arrow shows the direction just applied; then the flag flips so the next tap
				// sorts the other way.
				if (thFlag) {// 升序
					setDrawableRight(tvTh, R.drawable.select_up);
					thFlag = false;
				} else {// 降序
					setDrawableRight(tvTh, R.drawable.select_down);
					thFlag = true;
				}

			}

		});

		tvZwzt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 数据未加载或为空时不排序
				if (adapter == null) {
					return;
				}
				Comparator<DataKmSt> grdflComparator = new PriceComparator(
						zwztFlag);
				Collections.sort(xiaotiData, grdflComparator);
				adapter.notifyDataSetChanged();
				if (zwztFlag) {// 升序
					setDrawableRight(tvZwzt, R.drawable.select_up);
					zwztFlag = false;
				} else {// 降序
					setDrawableRight(tvZwzt, R.drawable.select_down);
					zwztFlag = true;
				}

			}

		});
	}

	class ViewHolderXiaoti {
		TextView tvXth;
		TextView tvCj;
		TextView tvMf;
		TextView tvBjf;
		TextView tvZwqk;
	}

}
