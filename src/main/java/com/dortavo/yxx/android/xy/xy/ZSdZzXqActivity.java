/*
 * Shows detail for one entry named in the launching intent's extras. It queries the matching
 * records through XscxService, groups them by the test number testh, and averages the grdfl values
 * of each group. The averages are drawn as a line chart with one point per test, and the groups
 * fill a list; tapping a row opens ZSdZzXqTestXqActivity with that group. In onCreate, initData
 * must read the extras before initViewData sends them in the query. The list adapter starts empty
 * and is refilled only from doResult.
 */
package com.dortavo.yxx.android.xy.xy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmZsd;

import eb.android.ProgressExecutor;
import eb.android.view.ChartView;
import eb.client.ClientFactory;
import eb.ichartjs.ChartData;
import eb.ichartjs.Coordinate2D;
import eb.ichartjs.LineBasic2D;
import eb.ichartjs.LineData;
import eb.ichartjs.Scale;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressLint({ "UseSparseArrays", "InflateParams" })
public class ZSdZzXqActivity extends BaseActivity {
	
	private String ksh, zsdmc;
	private short xdh;
	private String keyid;
	protected List<DataKmZsd> zsdList;
	private ListView mListView;
	private DataAdapter mAdapter;
	private ChartView chartView;

	class ViewHolderCtjXq
	{
		TextView tvKs;
		TextView tvTh;
		TextView tvDfl;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the custom-title feature to be requested before setContentView;
		// setFeatureInt can set the title layout only after the content view exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.xsjz_zhuizong_zsd_xq_1);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.xy_top);
		initData();
		initView();
		initViewData();
		initListener();
	}

	private void initData()
	{
		// The extras bundle must be present. getShort returns 0 when "xdh" is missing.
		Bundle bundle = this.getIntent().getExtras();
		ksh=bundle.getString("ksh");
		keyid = bundle.getString("zsdid");
		xdh = bundle.getShort("xdh");
		zsdmc = bundle.getString("zsdmc");
	}

	private void initView()
	{
		TextView edTitle=(TextView)findViewById(R.id.xsjz_center);
		edTitle.setText(zsdmc);
		ImageButton btBack=(ImageButton)findViewById(R.id.xsjz_back);
		btBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mListView = (ListView) findViewById(android.R.id.list);
		chartView = (ChartView) findViewById(R.id.chartviewxq);
	}
	
	private void initViewData(){
		// The list is given an empty adapter first, so it shows no rows until the query result
		// arrives.
		mAdapter = new DataAdapter(this, null);
		mListView.setAdapter(mAdapter);
		// execute builds a service client and returns the query result for the keys read in
		// initData. doResult then receives that list and fills both the chart and the adapter.
		ProgressExecutor<List<DataKmZsd>> peCuotijiXq = new ProgressExecutor<List<DataKmZsd>>(this,
				R.drawable.progress_bar_loading) {

			@Override
			public List<DataKmZsd> execute() throws Exception {
				XscxService xscxService = ClientFactory.createService(XscxService.class);
				return xscxService.queryZsdmx(ksh, xdh, keyid, null, null, true);
			}

			@Override
			public void doResult(List<DataKmZsd> t) {
				zsdList = t;
				List<String> listlab = new ArrayList<String>();
				List<Float> listnum = new ArrayList<Float>();
				// Records are bucketed by testh; for example, three records with testh 5, 5 and 7
				// give {5=[a,b], 7=[c]}.
				Map<Integer, List<DataKmZsd>> resultZsd = new HashMap<Integer, List<DataKmZsd>>();//<testh，zsd> 按考试分类
				for(int i = 0;i<t.size();i++){
					DataKmZsd zsdItem = t.get(i);
					Log.e("push","zsdzzxq->Grdfl:"+zsdItem.getGrdfl()+",bdfl:"+zsdItem.getBdfl()+",xdfl:"+zsdItem.getXdfl()+",sdfl:"+zsdItem.getSdfl());
					if(resultZsd.containsKey(zsdItem.getTesth())){
						resultZsd.get(zsdItem.getTesth()).add(zsdItem);
					}else{
						List<DataKmZsd> list = new ArrayList<DataKmZsd>();
						list.add(zsdItem);
						resultZsd.put(zsdItem.getTesth(), list);
					}
				}
				List<DataKmZsdInTest> dataList = new ArrayList<DataKmZsdInTest>();
				// HashMap iteration order is not sorted by key, so chart points and list rows
				// follow the map's order rather than ascending test numbers.
				Iterator<Integer> iter = resultZsd.keySet().iterator();
				while(iter.hasNext()){
					DataKmZsdInTest dataKmZsdInTest = new DataKmZsdInTest();
					Integer key = iter.next();
					dataKmZsdInTest.setTesth(key);
					dataKmZsdInTest.setZsdList(resultZsd.get(key));
					List<DataKmZsd> zsdList = dataKmZsdInTest.getZsdList();
					String testMc = "";
					double testDfl = 0;
					for (DataKmZsd dataKmZsd : zsdList) {
						// Every record in a group shares its testh, so testMc ends up as the last
						// record's test name.
						if(key.intValue() == dataKmZsd.getTesth()){
							testMc = dataKmZsd.getTestmc();
						}
						// Null or empty grdfl values add nothing to the sum, but the divisor below
						// still counts them; for "0.6", "0.8" and "" the average is 1.4 / 3 ≈
						// 0.4667.
						if(dataKmZsd.getGrdfl()!=null && !"".equals(dataKmZsd.getGrdfl())){
							testDfl = testDfl + Double.parseDouble(dataKmZsd.getGrdfl());
						}
					}
					dataKmZsdInTest.setTestMc(testMc);
					// Each group is created holding its first record, so the list here is never
					// empty.
					if(zsdList.size() > 0){
						testDfl = testDfl / zsdList.size();
					}
					// Stored as the double's full text, for example "0.4666666666666667"; it is
					// rounded only when read back for display.
					dataKmZsdInTest.setTestDfl(testDfl+"");
					dataList.add(dataKmZsdInTest);
				}
				for (DataKmZsdInTest dataKmZsdInTest : dataList) {
					// Rounded to two decimals before being charted, so "0.4666666666666667"
					// becomes "0.47" and then 0.47f.
					String dfl = saveTwoDotted(dataKmZsdInTest.getTestDfl()) ;
					float dflf = Float.parseFloat(dfl);
					listnum.add(dflf);
					listlab.add(dataKmZsdInTest.getTesth()+"考试");
				}
				// With one test the series has a single point, so that point and its label are
				// doubled to draw a flat two-point line; for example, [0.47] with ["5考试"] becomes
				// [0.47, 0.47] with the label twice.
				if(listnum.size()==1){
					listnum.add(listnum.get(0));
					listlab.add(listlab.get(0));
				}
				Float[] nums = listnum.toArray(new Float[0]);
				String[] labels = listlab.toArray(new String[0]);
				showZhexian(labels, nums);
				mAdapter.dataChange(dataList);
			}
		};
		peCuotijiXq.start();
	}
	private void showZhexian(String[] labels,Float[] nums) {
		LineData data = new LineData();
		data.addData(nums);
		data.setColor("#1f7e92");
		data.setLineWidth(1);
		ChartData cd = new ChartData();
		cd.addData(data);
		LineBasic2D chart = new LineBasic2D();
		chart.setDefault();
		chart.setChartData(cd);
		chart.setTitle("得分率");
		Scale scale = new Scale(0, 1, 0.2);
		Coordinate2D coor = new Coordinate2D();
		Scale x = new Scale();
		x.setLabels(labels);
		x.setPosition("bottom");
		coor.setScale(x, scale);
		chart.setCoordinate(coor);
		chart.setDefaultLineSegment();
		chartView.showChart(chart);
	}

	private void initListener()
	{
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				// The clicked row's group object is handed to the next screen as an intent extra.
				// putExtra accepts it, so its class is Serializable or Parcelable.
				DataKmZsdInTest dataKmZsdInTest = (DataKmZsdInTest)parent.getItemAtPosition(position);
				Intent intent = new Intent(ZSdZzXqActivity.this,ZSdZzXqTestXqActivity.class);
				intent.putExtra("dataKmZsdInTest", dataKmZsdInTest);
				startActivity(intent);
			}
		});
	}

	// Holds the grouped rows shown in the list. dataChange swaps in a new list and refreshes the
	// view.
	private class DataAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater1;
		private List<DataKmZsdInTest> dataList;

		public DataAdapter(Context context, List<DataKmZsdInTest> zsdList)
		{
			mInflater1 = LayoutInflater.from(context);
			if (zsdList != null) {
				dataList = zsdList;
			} else {
				dataList = new ArrayList<DataKmZsdInTest>();
			}
		}

		/**
		 * A null list is replaced by an empty one, so getCount returns 0 instead of failing.
		 */
		private void dataChange(List<DataKmZsdInTest> zsdList) {
			if (zsdList != null) {
				dataList = zsdList;
			} else {
				dataList = new ArrayList<DataKmZsdInTest>();
			}
			this.notifyDataSetChanged();
		}

		public int getCount()
		{
			return dataList.size();
		}

		public Object getItem(int position)
		{
			return dataList.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolderCtjXq holder;
			// Row views are recycled: a new row is inflated and its TextViews are cached in a
			// holder only when there is no view to reuse.
			if (convertView == null) {
				convertView = mInflater1.inflate(R.layout.xsjz_zsdzhuizong_xq_item, null);
				holder = new ViewHolderCtjXq();
				holder.tvKs = (TextView) convertView.findViewById(R.id.tv_fenxi_zsdzz_ks);
				holder.tvTh = (TextView) convertView.findViewById(R.id.tv_fenxi_zsdzz_th);
				holder.tvDfl = (TextView) convertView.findViewById(R.id.tv_fenxi_zsdzz_dfl);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderCtjXq) convertView.getTag();
			}
			DataKmZsdInTest zsdInTest = dataList.get(position);
			if (zsdInTest != null) {
				holder.tvKs.setText(zsdInTest.getTestMc()==null?"":zsdInTest.getTestMc());
				List<DataKmZsd> zsdList = zsdInTest.getZsdList();
				String thString = "";
				// Joins the question numbers as "3、5、" and then drops the trailing separator,
				// giving "3、5". The groups built in doResult are never empty, so the substring
				// always has a character to remove.
				for (DataKmZsd dataKmZsd : zsdList) {
					thString = thString + (int) dataKmZsd.getXth()+"、";
				}
				thString = thString.substring(0,thString.length()-1);
				holder.tvTh.setText(thString);
				holder.tvDfl.setText(saveTwoDotted(zsdInTest.getTestDfl()));
			}
			// Odd and even rows get different background drawables, giving the list alternating
			// row shading.
			if (position % 2 != 0) {
				convertView.setBackgroundResource(R.drawable.listview_color_1);
			} else {
				convertView.setBackgroundResource(R.drawable.listview_color_2);
			}

			return convertView;
		}
	}

	// Formats a numeric string to exactly two decimals, for example "0.4666666666666667" to
	// "0.47". US symbols keep '.' as the decimal separator on every device locale, which the
	// Float.parseFloat call in doResult depends on.
	public String saveTwoDotted(String str){
		 DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		 return df.format(Double.parseDouble(str));
	}

}
