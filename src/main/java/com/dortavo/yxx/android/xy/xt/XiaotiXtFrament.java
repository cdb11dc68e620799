/*
 * Shows a scored table of DataKmSt rows fetched for one DataKmZf record, taken from the launching
 * intent or, failing that, from ZnpcApplication. The table supports pull-to-refresh, two sortable
 * header columns and a row tap that opens CuotibenXqNewFragmentActivity. The view is inflated once
 * and cached. lazyLoad runs only once the view is prepared and the fragment is visible, and it
 * then wires the views, starts the fetch and attaches the listeners in that order. Each fetch
 * replaces xiaotiData. DataAdapter1, both sort handlers and gotoJiexi all read that list, so a
 * sort changes both what is shown and which row a tap position refers to.
 */
package com.dortavo.yxx.android.xy.xt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.ctb.xqv2.CuotibenXqNewFragmentActivity;
import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmSt;
import com.dortavo.znfx.xscx.shared.model.DataKmZf;
import com.dortavo.znfx.xscx.shared.model.ZsdBean;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;

import eb.android.AndroidUtils;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.pub.ListWrap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The InflateParams and UseValueOf suppressions match the inflate call with a null root in getView
 * and the new Double calls in PriceComparator.
 */
@SuppressLint({ "ValidFragment", "InflateParams", "UseValueOf" })
public class XiaotiXtFrament extends BaseFragment {

	private static final String ARG_POSITION = "position";
	private TextView tvZwqk;
	private TextView tvTh;
	private ListView mListView1;
	private DataAdapter1 adapter;
	private String ksh;
	private String kmhh;
	private int testh;
	// Supplies testh, ksh and kmh for the query and getMc for the title; if it stays null,
	// initData only shows a toast and stops the spinner.
	private DataKmZf kmzf;

	// Set in initListener and used by DataAdapter1.getView to inflate each new row.
	private LayoutInflater mInflater1;
	// Rows in display order: replaced on each fetch and reordered in place by the header clicks,
	// so adapter positions and tap positions both index this list.
	private List<DataKmSt> xiaotiData;
	private String xth;
	private String sth;
	private String dth;
	private SwipeRefreshLayout srlRefresh;
	// Passed to the next ComparatorXth sort and then flipped: the first click sorts with true and
	// shows select_up, the second sorts with false and shows select_down.
	private boolean thFlag = true;//题号true为升序，false为降序
	// initListener forces this to false because doResult already sorts ascending, so the first
	// click sorts descending and shows select_down.
	private boolean zwztFlag = true;//占位状态 true为升序，false为降序
	
	public static XiaotiXtFrament newInstance(int position) {

		XiaotiXtFrament f = new XiaotiXtFrament();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}
	
	private boolean isPrepared;// 标志位，标志已经初始化完成。
	// Set after the first full lazyLoad so that later visibility changes do not refetch;
	// pull-to-refresh calls initData directly instead.
	private boolean mHasLoadedOnce;

	// Reused across onCreateView calls so that the loaded rows and the listeners survive the view
	// being recreated.
	private View mFragmentView;

	/**
	 * 是否对用户可见
	 */
	@Override
	protected void onVisible() {
		// If the view was created while the fragment was hidden, lazyLoad returned early then, and
		// this call retries it.
		if (!mHasLoadedOnce) {
			lazyLoad();
		}
		super.onVisible();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mFragmentView == null) {
			mFragmentView = inflater.inflate(R.layout.xiaoti_fenxi, container,
					false);
			isPrepared = true;
			// Loads immediately only if the fragment is already visible; otherwise the call from
			// onVisible does the work.
			lazyLoad();
		}
		// 因为共用一个Fragment视图，所以当前这个视图已被加载到Activity中，必须先清除后再加入Activity
		ViewGroup parent = (ViewGroup) mFragmentView.getParent();
		// A View that still has a parent cannot be added to another ViewGroup, so the cached view
		// must be detached first.
		if (parent != null) {
			parent.removeView(mFragmentView);
		}
		return mFragmentView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 要实现延迟加载Fragment内的数据
	 */
	
	@Override
	protected void lazyLoad() {
		// All three conditions must hold: the view is inflated, the fragment is visible and no
		// earlier load has completed.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		Bundle bundle;
		// The record may arrive nested inside a launchBundle extra or directly among the intent
		// extras.
		if (getActivity().getIntent().hasExtra("launchBundle")) {
			bundle = getActivity().getIntent().getBundleExtra("launchBundle");
		} else {
			bundle = getActivity().getIntent().getExtras();
		}
		kmzf = bundle == null ? null : (DataKmZf) bundle.getSerializable("data");
		// Falls back to the application-held record when the intent carried none.
		if (kmzf == null) {
			ZnpcApplication znpc = (ZnpcApplication) this.getActivity()
					.getApplication();
			kmzf = znpc.getKmzf();
		}
		// initView must run first because initData uses srlRefresh and initListener uses
		// mListView1, tvTh and tvZwqk.
		initView();
		initData();
		initListener();
		mHasLoadedOnce = true;
	}

	private void initView() {
		mListView1 = (ListView) mFragmentView.findViewById(R.id.lv_xiaotifenxi);
		TextView tvTitle = (TextView) mFragmentView
				.findViewById(R.id.edTitleText);
		ImageButton ibBack = (ImageButton) mFragmentView
				.findViewById(R.id.btBack);
		if (kmzf != null) {
			tvTitle.setText(kmzf.getMc());
		}
		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		srlRefresh=(SwipeRefreshLayout) mFragmentView.findViewById(R.id.srl_xueye_xt);
		tvTh=(TextView) mFragmentView.findViewById(R.id.tv_th);
		tvZwqk=(TextView) mFragmentView.findViewById(R.id.tv_zwzt);
		
	}

	private void initData() {
		if (kmzf == null) {
			DialogUtils.showShortToast(getActivity(), "数据丢失，请重新获取数据或联系管理员");
			srlRefresh.setRefreshing(false);
		} else {
			testh = kmzf.getTesth();
			ksh = kmzf.getKsh();
			kmhh = kmzf.getKmh();
			// The spinner is cleared again on every outcome: in doResult and in doException.
			srlRefresh.setRefreshing(true);
			ProgressExecutor<ListWrap<DataKmSt>> peFenXi = new ProgressExecutor<ListWrap<DataKmSt>>(
					null, R.drawable.progress_bar_loading) {
				@Override
				public ListWrap<DataKmSt> execute() throws Exception {
					ListWrap<DataKmSt> lxiaoti = ClientFactory.createService(
							XscxService.class).queryKmst_M(testh, kmhh, ksh);
					return lxiaoti;

				}

				@Override
				public void doResult(ListWrap<DataKmSt> lxiaoti) {
					// A null wrapper becomes an empty list, so the adapter never reads a missing
					// list.
					if (lxiaoti != null) {
						xiaotiData = lxiaoti.getList();
						// The initial order is ascending by grdfl, the same order
						// PriceComparator(true) produces.
						Collections.sort(xiaotiData, new PriceComparator(true));
					} else {
						DialogUtils.showShortToast(getActivity(),
								"该科目没有小题分析");
						xiaotiData = new ArrayList<DataKmSt>();
					}
					// A non-empty result gets a fresh adapter; an empty one only notifies any
					// existing adapter, whose getCount then returns 0 and clears the rows.
					if (xiaotiData != null && xiaotiData.size() > 0) {
						adapter = new DataAdapter1();
						mListView1.setAdapter(adapter);
					} else {
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						DialogUtils.showShortToast(getActivity(),
								"该科目没有小题分析");
					}
					srlRefresh.setRefreshing(false);
				}

				@Override
				public void doException(Exception t) {
					DialogUtils.showShortToast(getActivity(), "获取小题数据出错，请刷新");
					srlRefresh.setRefreshing(false);
				}

			};
			peFenXi.start();
		}
	}

	private void initListener() {
		mListView1.setOnItemClickListener(new ItemClickEvent());
		mInflater1 = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		srlRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refetches with the same kmzf, bypassing the mHasLoadedOnce guard.
				initData();

			}
		});
		tvTh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 数据尚未加载时不排序
				if (xiaotiData == null || adapter == null) {
					return;
				}
				ComparatorXth sort=new ComparatorXth(thFlag);
				Collections.sort(xiaotiData, sort);
				adapter.notifyDataSetChanged();
				if(thFlag){
					setDrawableRight(tvTh, R.drawable.select_up);
					thFlag=false;
				}else{
					setDrawableRight(tvTh, R.drawable.select_down);
					thFlag=true;
				}
			}
		});
		// The initial icon reflects the ascending order that doResult applies.
		setDrawableRight(tvZwqk, R.drawable.select_up);
		zwztFlag=false;
		tvZwqk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 数据尚未加载时不排序
				if (xiaotiData == null || adapter == null) {
					return;
				}
				PriceComparator grdfl=new PriceComparator(zwztFlag);
				Collections.sort(xiaotiData, grdfl);
				adapter.notifyDataSetChanged();
				if(zwztFlag){
					setDrawableRight(tvZwqk, R.drawable.select_up);
					zwztFlag=false;
				}else{
					setDrawableRight(tvZwqk, R.drawable.select_down);
					zwztFlag=true;
				}
			}
		});
	}
	// setCompoundDrawables draws nothing until bounds are set, so the bounds are sized to the
	// drawable's minimum width and height.
	private void setDrawableRight(TextView myTextview,int drawables){
		Drawable drawable= getResources().getDrawable(drawables);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		myTextview.setCompoundDrawables(null, null, drawable, null);
	}

	private class DataAdapter1 extends BaseAdapter {

		@Override
		public int getCount() {
			// Read live, so each notifyDataSetChanged picks up the current list size.
			return xiaotiData.size();
		}

		@Override
		public Object getItem(int position) {
			// The click handler reads xiaotiData directly by position, so neither getItem nor
			// getItemId is used for lookups.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolderXiaoti holder;
			// Standard holder pattern: findViewById runs only when a row is first inflated, and
			// recycled rows reuse the holder from their tag.
			if (convertView == null) {
				convertView = mInflater1.inflate(R.layout.xiaoti_fenxi_item,
						null);
				holder = new ViewHolderXiaoti();
				holder.tvXth = (TextView) convertView
						.findViewById(R.id.tv_fenxi_xtfx_xth);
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
			if (position >= 0 && position < xiaotiData.size()) {
			DataKmSt row = xiaotiData.get(position);
			// The int cast drops any fraction, so a value of 3.0 shows as "3".
			xth = ""+(int) row.getXth();//boss题号字段类型不确定
			String cj = "";
			String bjf = "";
			String zwqk = "";
			if (row.getCj() == null) {
				cj = "";
			} else {
				cj = row.getCj().toString();
			}
			holder.tvXth.setText(xth + "");
			holder.tvMf.setText((row.getMf() == null ? "" : row.getMf()
					.toString()));
			double bpjf;
			// A missing or empty class average parses as 0.0, which avoids parsing an empty
			// string.
			if (row.getBpjf() == null||"".equals(row.getBpjf())) {
				bpjf = 0.0;
			}else {
				bpjf = Double.parseDouble(row.getBpjf());
			}
			
			// The cell reads "score / average". For example, cj 8 with bpjf "6.25" gives "8 / "
			// plus decimalDouble(6.25), while an empty bpjf gives "8 / -".
			if (row.getBpjf() == null || "".equals(row.getBpjf())) {
				bjf = "-";
				holder.tvBjf.setText(cj+" / "+bjf);
			} else {
				bjf = AndroidUtils.decimalDouble(bpjf) + "";
				holder.tvBjf.setText(cj+" / "+bjf);
			}
			if (row.getZwqk() == null) {
				zwqk = "";
			} else {
				zwqk = row.getZwqk().toString();
			}
			holder.tvZwqk.setText(zwqk);
			// Every branch sets a colour because recycled rows would otherwise keep the previous
			// row's colour.
			if (zwqk.equals("优秀")) {
				holder.tvZwqk.setTextColor(getActivity().getResources()
						.getColor(R.color.fuse_green));
			} else if (zwqk.equals("薄弱")) {
				holder.tvZwqk.setTextColor(getActivity().getResources()
						.getColor(R.color.fuse_red));
			} else if (zwqk.equals("良好")) {
				holder.tvZwqk.setTextColor(getActivity().getResources()
						.getColor(R.color.zhuse));
			} else if(zwqk.equals("有待加强")){
				// This status shows substitute text in place of the raw value.
				holder.tvZwqk.setText("加把劲");
				holder.tvZwqk.setTextColor(getActivity().getResources()
						.getColor(R.color.fuse_orange));
			}else{
				holder.tvZwqk.setTextColor(getActivity().getResources()
						.getColor(R.color.bl));
			}
			}
			// Set outside the bounds check so every returned row gets a background: odd positions
			// use listview_color_1 and even positions use listview_color_2.
			if (position % 2 != 0) {
				convertView.setBackgroundResource(R.drawable.listview_color_1);
			} else {
				convertView.setBackgroundResource(R.drawable.listview_color_2);
			}
			return convertView;
		}	
	}

	// Orders rows by the numeric grdfl value, ascending when flag is true and descending when it
	// is false.
	static class PriceComparator implements Comparator<DataKmSt> {
		private boolean flag;
		
		public PriceComparator(boolean flag) {
			this.flag=flag;
		}
		@Override
		public int compare(DataKmSt o1, DataKmSt o2) {
			if (flag) {
				return new Double(rate(o1)).compareTo(new Double(rate(o2)));
			} else {
				return new Double(rate(o2)).compareTo(new Double(rate(o1)));
			}
		}
		private static double rate(DataKmSt st) {
			String s = st.getGrdfl();
			// A null or empty grdfl counts as 0.0, so with "0.8" against an empty value the empty
			// row sorts first in ascending order.
			return (s == null || s.isEmpty()) ? 0.0 : Double.parseDouble(s);
		}
	}
	/**
	 * 
	 * 小题
	 * 
	 */
	class ViewHolderXiaoti {
		/**
		 * These row views are cached in the convertView tag by getView.
		 */
		TextView tvXth;
		TextView tvMf;
		TextView tvZwqk;
		TextView tvBjf;
	}
	

	// listview的点击事件
	class ItemClickEvent implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// The position is the row's current display position, after any sort has been applied.
			DataKmSt row = xiaotiData.get(position);
			xth = String.valueOf(row.getXth());
			sth = row.getSth()+ "";
			dth = row.getDth();
			gotoJiexi(position);
		}
	}
	
	private void gotoJiexi(int position) {
		Map<String, Object> map = new HashMap<String, Object>();
		List<Ts_Ctj> ctjDatas = new ArrayList<Ts_Ctj>();
		// Every row is converted, not just the tapped one, and in the current display order, so
		// the position passed on selects the tapped row in the target screen.
		for(DataKmSt st:xiaotiData){
			Ts_Ctj ts = new Ts_Ctj();
			ts.setKmh(st.getKmh());
			ts.setSth((int) st.getXth()+"");
			ts.setTk_sth(st.getSth());
			ts.setTk_mtsth(st.getMtsth());
			// Each empty or missing rate string becomes 0.0 rather than being parsed.
			if(st.getBdfl() != null && !st.getBdfl().isEmpty()){
				ts.setBdfl(Double.valueOf(st.getBdfl()));
			}else{
				ts.setBdfl(0.0);
			}
			if(st.getXdfl() != null && !st.getXdfl().isEmpty()){
				ts.setQtdfl(Double.valueOf(st.getXdfl()));
			}else{
				ts.setQtdfl(0.0);
			}
			if(st.getGrdfl() != null && !st.getGrdfl().isEmpty()){
				ts.setDfl(Double.valueOf(st.getGrdfl()));
			}else{
				ts.setDfl(0.0);
			}
			// A missing full-marks value is sent as "0".
			if (st.getMf() != null && !st.getMf().isEmpty()) {
				ts.setMfval(st.getMf());
			} else {
				ts.setMfval("0");
			}
			ts.setCwjb((short) 0);
			ts.setCwlx("");
			ts.setLylb((short) 1);
			ts.setLyh(st.getTesth()+"");
			// Rows with a kgda value get kgt 1 and carry that value as zdda; all others get kgt 2.
			if(st.getKgda() != null && !st.getKgda().isEmpty()){
				ts.setKgt((short) 1);
				ts.setZdda(st.getKgda());
			}else{
				ts.setKgt((short) 2);
			}
			List<ZsdBean> zsdBeans=st.getZsdList();
			List<String> zsdhs =st.getListZsdh();
			ts.setZsdList(zsdBeans);
			ts.setZsdhList(zsdhs);
			ctjDatas.add(ts);
		}
		map.put("ctjDatas", ctjDatas);
		map.put("zt", (short)0);
		// 跳转到解析页面
		Intent intent = new Intent(getActivity(), CuotibenXqNewFragmentActivity.class);
		intent.putExtra("title", "试题解析");
		// HashMap is Serializable, so the map can travel as a single intent extra.
		intent.putExtra("map", (Serializable) map);
		intent.putExtra("type", 1);
		intent.putExtra("kmh", kmzf.getKmh());
		intent.putExtra("testh", testh+"");
		intent.putExtra("isFromXueye", true);
		intent.putExtra("xueyePosition", position);
		// Launched with request code 111.
		startActivityForResult(intent,111);
	}
}
