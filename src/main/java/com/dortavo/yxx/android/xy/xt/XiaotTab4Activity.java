/*
 * Shows one student's per-knowledge-block results for one subject as a striped list. initData
 * attaches an adapter whose row count comes from the field hang, which starts at 0, so the list is
 * empty at first. A ProgressExecutor then reads the exam, student and subject identifiers from the
 * intent extras and queries XscxService. doResult sorts the returned rows ascending, stores them
 * and their count, and refreshes the list. getView fills each row from zhishikuaiData by position
 * and styles the grade badge by its text.
 */
package com.dortavo.yxx.android.xy.xt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmZsk;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.pub.ListWrap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/***
 * 这是分析界面下知识块等级
 * 
 * 
 */
@SuppressLint({ "ValidFragment", "InflateParams", "UseValueOf" })
public class XiaotTab4Activity extends BaseActivity {
	/**
	 * 考试号
	 */
	private int testh;
	/**
	 * 考生号
	 */
	private String ksh;
	/**
	 * 科目号
	 */
	private String kmhh;
	/**
	 * 得所有知识块信息
	 */
	private List<DataKmZsk> zhishikuaiData;

	/**
	 * 第四个列表视图
	 */
	private ListView mListView1;
	/**
	 * 知识块信息的绑定
	 */
	private ViewHolderZSK holder;

	/**
	 * 得到当前的视图器
	 */
	private LayoutInflater mInflater1;
	/**
	 * 更改后的行数
	 */
	private int hang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, because initTitle and initData both look up views by id in
		// it.
		setContentView(R.layout.xsjz_hv_list_zhishikuai);
		//此界面标题栏
		initTitle();
		//查询数据
		initData();

	}
	//此界面标题栏的方法
	private void initTitle() {
		TextView tvTitle = (TextView) findViewById(R.id.edTitleText);
		ImageButton ibBack = (ImageButton) findViewById(R.id.btBack);
		tvTitle.setText("知识块分析");

		ibBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				XiaotTab4Activity.this.onBackPressed();
			}
		});
	}

	private void initData() {
		// The adapter is attached before any data exists; with hang still 0, getCount reports no
		// rows until doResult sets it.
		mListView1 = (ListView) findViewById(android.R.id.list);
		// 用于将一个xml文件转换成相应的视图对象
		mInflater1 = (LayoutInflater) XiaotTab4Activity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mListView1.setAdapter(new DataAdapter4());
		// 数据查询方法
		ProgressExecutor<ListWrap<DataKmZsk>> peFenXi = new ProgressExecutor<ListWrap<DataKmZsk>>(
				this, R.drawable.progress_bar_loading) {

			@Override
			public ListWrap<DataKmZsk> execute() throws Exception {
				// The intent must carry extras: testh as an int, and ksh and kmhh as strings, all
				// passed to queryKmzsk_M.
				testh = getIntent().getExtras().getInt("testh");
				ksh = getIntent().getExtras().getString("ksh");
				kmhh = getIntent().getExtras().getString("kmhh");
				ListWrap<DataKmZsk> lzhishikuai = ClientFactory.createService(
						XscxService.class).queryKmzsk_M(testh, kmhh, ksh);
				return lzhishikuai;
			}

			@Override
			public void doResult(ListWrap<DataKmZsk> lzhishikuai) {
				// 排序
				if (lzhishikuai != null) {
					zhishikuaiData = lzhishikuai.getList();
					Collections.sort(zhishikuaiData, new PriceComparator());
				} else {

					zhishikuaiData = new ArrayList<DataKmZsk>();
				}
				// hang is the adapter's row count, so it must be updated before invalidateViews
				// for the new rows to be drawn.
				hang = zhishikuaiData.size();
				mListView1.invalidateViews();
				if (zhishikuaiData == null || zhishikuaiData.size() <= 0) {
					DialogUtils.showShortToast(XiaotTab4Activity.this, "该科目没有知识块分析");
				}

			}

		};
		peFenXi.start();
	}

	/**
	 * 知识块排序比较器（升序）
	 */
	static class PriceComparator implements Comparator<DataKmZsk> {
		@Override
		public int compare(DataKmZsk o1, DataKmZsk o2) {
			return new Double(o1.getGrdfl()).compareTo(new Double(o2
					.getGrdfl()));
		}
	}

	/**
	 * 列表项视图缓存
	 */
	class ViewHolderZSK {
		TextView tvZsk;
		TextView tvCj;
		/**
		 * 满分
		 */

		TextView tvMf;
		/**
		 * 班均
		 */
		TextView tvBjf;
		/**
		 * 知识块等级
		 */
		TextView tvZwqk;
	}

	// getItem and getItemId return placeholders; rows are read straight from zhishikuaiData by
	// position.
	private class DataAdapter4 extends BaseAdapter {

		@Override
		public int getCount() {
			return hang;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A holder is built once per inflated row and kept as its tag, so recycled rows skip
			// the findViewById calls; the shared holder field only ever points at the row
			// currently being bound.
			if (convertView == null) {
				convertView = mInflater1.inflate(R.layout.xsjz_fx_zsk_item, null);
				holder = new ViewHolderZSK();
				holder.tvZsk = (TextView) convertView.findViewById(R.id.tv_fenxi_zskfx_zsk);
				holder.tvCj = (TextView) convertView.findViewById(R.id.tv_fenxi_zskfx_cj);
				holder.tvMf = (TextView) convertView.findViewById(R.id.tv_fenxi_zskfx_mf);
				holder.tvBjf = (TextView) convertView.findViewById(R.id.tv_fenxi_zskfx_bjf);
				holder.tvZwqk = (TextView) convertView.findViewById(R.id.tv_fenxi_zskfx_zwqk);
                convertView.setTag(holder);
			} else {
				holder = (ViewHolderZSK) convertView.getTag();
			}

			// 防止越界
			if (position >= 0 && position < hang) {

				// The bounds check above keeps this get within the list even if hang and the list
				// size differ.
				DataKmZsk row = zhishikuaiData.get(position);
				// A null field is shown as an empty string rather than the text "null".
				holder.tvZsk.setText(row.getMc() == null ? "" : row.getMc()
						.toString());
				holder.tvCj.setText(row.getCj() == null ? "" : row.getCj()
						.toString());
				holder.tvMf.setText(row.getMf() == null ? "" : row.getMf()
						.toString());
				holder.tvBjf.setText(row.getBpjf() == null ? "" : row.getBpjf()
						.toString());

				holder.tvZwqk.setText(row.getZwqk() == null ? "" : row
						.getZwqk().toString());

				// The badge is chosen from the text just set: the three known grades get their own
				// drawable with 15px side padding, any other four-character text is replaced by
				// 加把劲 with its own badge, and everything else gets a plain white background.
				if (holder.tvZwqk.getText().equals("优秀")) {
					holder.tvZwqk.setBackgroundResource(R.drawable.youxiu_style);
					holder.tvZwqk.setPadding(15, 5, 15, 5);

				} else if (holder.tvZwqk.getText().equals("薄弱")) {
					holder.tvZwqk.setBackgroundResource(R.drawable.boruo_style);
					holder.tvZwqk.setPadding(15, 5, 15, 5);
				} else if (holder.tvZwqk.getText().equals("良好")) {
					holder.tvZwqk.setBackgroundResource(R.drawable.lianghao_style);
					holder.tvZwqk.setPadding(15, 5, 15, 5);
				} else if (holder.tvZwqk.getText().length() == 4) {
					holder.tvZwqk.setText("加把劲");
					holder.tvZwqk.setPadding(5, 5, 5, 5);
					holder.tvZwqk.setBackgroundResource(R.drawable.jiabajin_style);
				} else {
					holder.tvZwqk.setBackgroundColor(Color.parseColor("#ffffff"));
				}
			}
			// 隔行变色
			if (position % 2 != 0) {
				// Odd positions use listview_color_1 and even ones, including the first row at 0,
				// use listview_color_2.
				convertView.setBackgroundResource(R.drawable.listview_color_1);
			} else {
				convertView.setBackgroundResource(R.drawable.listview_color_2);
			}
			return convertView;
		}
	}

}
