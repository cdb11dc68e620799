/*
 * Shows a score table for one school and one exam: it reads the exam, school, subject code and
 * school name from the launching intent, fetches subjects and score-column codes from remote
 * services, and lists one row per student. upDate runs once from onCreate; it loads subjects,
 * picks the one matching the intent's code, and creates the adapter. queryCjc reruns the fetch
 * after a subject is picked from the pop-up menu and refreshes that adapter. The vKmhZfty field
 * holds the codes of the shown score columns, and the adapter reads it to label each row's
 * per-subject entries, so it must match the columns of cjcList.
 */
package com.dortavo.yxx.android.xy.xy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.controls.popmenu.PopMenu;
import com.dortavo.xmfx.jxzljc.kszlfx.xk.client.service.MKsXkCxService;
import com.dortavo.xmfx.jxzljc.kszlfx.xk.shared.model.Vkscj;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.cache.KmClientCache;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.znfx.bzr.client.service.BzrcxService;
import com.dortavo.znfx.njz.client.service.NjzcxService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.pub.ListWrap;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 成绩册
 */
@SuppressLint("InflateParams")
public class JyjFenxiCjcActivity extends BaseActivity {
	private int testh;
	private int xxh;
	private String kmh;
	private String xxmc;
	private ListView mListView;
	private Button btnKm;
	private List<Vkscj> kmList;
	/**
	 * Codes of the score columns in the current result, in column order; code i maps to row
	 * element i + 6 in getView.
	 */
	private List<String> vKmhZfty;
	/**
	 * Result rows: elements 0 and 1 are shown as text, 4 and 5 are ratios shown as percentages,
	 * and 6 onward are per-subject scores where "-1" marks a student who did not take part.
	 */
	private List<Object[]> cjcList;
	private PopMenu menu;
	/**
	 * Map key under which each pop-up menu item holds a subject name, read back in the item
	 * listener.
	 */
	private static final String KEY = "key";
	private CjcAdapter adapter;
	/**
	 * Selected subject, or null for all subjects; its name is shown on btnKm.
	 */
	private Vkscj kmVkscj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.njz_fx_njzb_main);
		// Order matters: initData reads the extras that initView uses for the title, and initView
		// binds btnKm and mListView before upDate's result reaches them.
		initData();
		initView();
		initViewData();
		initListener();
	}

	private void initData() {
		// The intent must carry extras, and kmh must be present because upDate calls kmh.equals on
		// it.
		testh =getIntent().getExtras().getInt("testh");
		xxh =getIntent().getExtras().getInt("xxh");
		kmh = getIntent().getExtras().getString("kmh");
		xxmc = getIntent().getExtras().getString("xxmc");
	}

	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(xxmc);
		ImageButton btnBack = (ImageButton) findViewById(R.id.xsjz_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		btnKm = (Button) findViewById(R.id.xsjz_km);
		LinearLayout layoutNjzFxTop = (LinearLayout) findViewById(R.id.layout_njz_fx_top);
		layoutNjzFxTop.setVisibility(View.GONE);
		mListView = (ListView) findViewById(android.R.id.list);
	}

	private void initViewData() {
		kmList = new ArrayList<Vkscj>();
		// cjcList starts empty because upDate's doResult may append filtered rows to it rather
		// than replace it.
		cjcList = new ArrayList<Object[]>();
		//查询年级科目
		upDate();
	}

	private void upDate() {
		ProgressExecutor<ListWrap<Object[]>> initData = new ProgressExecutor<ListWrap<Object[]>>(
				this, R.drawable.progress_bar_loading) {

			@Override
			public ListWrap<Object[]> execute() throws Exception {
				//查询科目
				kmList = ClientFactory.createService(MKsXkCxService.class).getUserVkscj(testh, true, true, null);
				List<String> kmData= ClientFactory.createService(BzrcxService.class).getKmhZfty(testh);
				vKmhZfty = new ArrayList<String>();
				// Keeps the last subject whose code equals the intent's kmh; if none matches,
				// kmVkscj stays null and every code is queried.
				for (Vkscj vkscj : kmList) {
					if(kmh.equals(vkscj.getKmh())){
						kmVkscj = vkscj;
					}
				}
				if(kmVkscj != null){
					for (String s : kmData) {
						// With a subject chosen, only its own code is kept, plus "zf" when its
						// code is "00", since && binds before ||; codes ["zf", "01", "02"] give
						// ["zf"] for subject "00" and ["01"] for subject "01".
						if(s.equals("zf") && kmVkscj.getKmh().equals("00") || s.equals(kmVkscj.getKmh())){
							vKmhZfty.add(s);
						}
					}
				}else{
					for (String s : kmData) {
						vKmhZfty.add(s);
					}
				}
				// Unlike queryCjc, this sends the query even when the code list is empty.
				return ClientFactory.createService(NjzcxService.class).queryCjc(xxh, testh, vKmhZfty);
			}

			@Override
			public void doResult(ListWrap<Object[]> t) {
				if (t != null) {
					if (kmVkscj == null) {
						btnKm.setText("全部");
						cjcList = t.getList();
					} else{
						btnKm.setText(kmVkscj.getMc());
						// For a single subject other than "00", rows whose first score column
						// (index 6) is "-1" are dropped; the "00" view keeps every row.
						if(!"00".equals(kmVkscj.getKmh())){
							List<Object[]> data = t.getList();
							if(data == null || data.isEmpty()){
								cjcList.clear();
							}else{
								for (Object[] objects : data) {
									if(!"-1".equals(objects[6].toString())){
										cjcList.add(objects);
									}
								}
							}
						}else{
							cjcList = t.getList();
						}
					}
					// An empty or null result still gets an adapter over an empty list, so
					// queryCjc can later call notifyData on it.
					if (cjcList != null && cjcList.size() > 0) {
						adapter = new CjcAdapter(JyjFenxiCjcActivity.this, cjcList);
						mListView.setAdapter(adapter);
					} else {
						cjcList = new ArrayList<Object[]>();
						adapter = new CjcAdapter(JyjFenxiCjcActivity.this, null);
						mListView.setAdapter(adapter);
						DialogUtils.showShortToast(JyjFenxiCjcActivity.this, "没有找到该考试的成绩册信息！");
					}
				} else {
					// A null result also empties kmList, which the subject menu is built from.
					cjcList.clear();
					kmList.clear();
					btnKm.setText("全部");
					adapter = new CjcAdapter(JyjFenxiCjcActivity.this, null);
					mListView.setAdapter(adapter);
					DialogUtils.showShortToast(JyjFenxiCjcActivity.this, "没有找到该考试的成绩册信息！");
				}
			}
		};
		initData.start();
	}

	private void initListener() {
		btnKm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Menu width is half of the first value from getWidthandHeight; for example, 720
				// gives 360.
				int width = (int) (AppMethod
						.getWidthandHeight(JyjFenxiCjcActivity.this)[0] * 0.5);
				menu = new PopMenu(v, JyjFenxiCjcActivity.this, JyjFenxiNjzbActivity.getKmToPopData(kmList),
						kmitemClickListener, width);
				menu.changPopState(v);
			}

			private AdapterView.OnItemClickListener kmitemClickListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View arg1,
						int position, long arg3) {
					// Each menu item is a map; the chosen name is read under KEY and matched
					// against kmList by name.
					String kmMc = (String) ((Map<String, Object>) parent
							.getItemAtPosition(position)).get(KEY);
					// The loop stops at the first name match, while each earlier non-matching
					// entry resets kmVkscj to null and the label to "全部", so a name found nowhere
					// leaves all subjects selected.
					for (Vkscj vkscj : kmList) {
						if (vkscj.getMc().equals(kmMc)) {
							kmVkscj = vkscj;
							btnKm.setText(kmVkscj.getMc());
							break;
						}
						else{
							kmVkscj=null;//未匹配的科目赋值null
							btnKm.setText("全部");
						}
					}
					if (menu != null) {
						menu.window.dismiss();
					}
					// Reloads with the new selection and relies on the adapter that upDate's
					// doResult created.
					queryCjc();
				}
			};
		});
	}

	public void queryCjc() {
		ProgressExecutor<ListWrap<Object[]>> queryNjzb = new ProgressExecutor<ListWrap<Object[]>>(
				this, R.drawable.progress_bar_loading) {
			// Codes built in execute; the activity field is replaced only in doResult, on the UI thread.
			private List<String> vKmhZfty;

			@Override
			public ListWrap<Object[]> execute() throws Exception {
				List<String> kmData = ClientFactory.createService(BzrcxService.class).getKmhZfty(testh);
				vKmhZfty = new ArrayList<String>();
				if(kmVkscj !=null){
					for (String s : kmData) {
						if(s.equals("zf") && kmVkscj.getKmh().equals("00") || s.equals(kmVkscj.getKmh())){
							vKmhZfty.add(s);
						}
					}
				}else{//所有科目
					for (String s : kmData) {
						vKmhZfty.add(s);
					}
				}
				// With no codes, no query is sent, and the null result leads to the not-found
				// toast.
				if(vKmhZfty.size()>0){
					return ClientFactory.createService(NjzcxService.class).queryCjc(xxh, testh, vKmhZfty);
				}else{
					return null;
				}
			}

			@Override
			public void doResult(ListWrap<Object[]> t) {
				// Published before the adapter is notified, so getView lays out rows with the new
				// column codes.
				JyjFenxiCjcActivity.this.vKmhZfty = vKmhZfty;
				// Cleared first because the single-subject branch appends to cjcList; the adapter
				// may hold this same list, so it empties as well.
				cjcList.clear();
				if (t != null && t.getList() != null && t.getList().size()>0) {
					if(kmVkscj !=null){
						//非总分科目：去除掉result=-1的记录（不参加）,重新赋值
						if(!"00".equals(kmVkscj.getKmh())){
							List<Object[]> data = t.getList();
							if(data == null || data.isEmpty()){
								cjcList.clear();
							}else{
								for (Object[] objects : data) {
									if(!"-1".equals(objects[6].toString())){
										cjcList.add(objects);
									}
								}
							}
						}else{
							cjcList = t.getList();
						}
					}else{
						cjcList = t.getList();
					}
					adapter.notifyData(cjcList);
				} else {
					cjcList.clear();
					adapter.notifyData(cjcList);
					DialogUtils.showShortToast(JyjFenxiCjcActivity.this, "没有找到该考试的成绩册信息！");
				}
			}
		};
		queryNjzb.start();
	}

	/**
	 * Adapter over the result rows; a null list becomes an empty one so getCount always has a
	 * list, and getItem and getItemId return null and 0 for every position.
	 */
	private class CjcAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Object[]> cjckList;

		public CjcAdapter(Context context, List<Object[]> cjckList) {
			if (cjckList != null) {
				this.cjckList = cjckList;
			} else {
				this.cjckList = new ArrayList<Object[]>();
			}
			mInflater = LayoutInflater.from(context);
		}

		public void notifyData(List<Object[]> cjckList) {
			// Keeps the given list by reference and redraws, so later changes to that list appear
			// on the next redraw.
			this.cjckList = cjckList;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return cjckList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Holds the row's views in the convertView tag so recycled rows skip the lookups.
		 */
		class ViewHolder {
			TextView xh;
			TextView xm;
			TextView xbfw;
			TextView bbfw;
			private LinearLayout layoutKm;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.njz_fenxi_cjc_item,
						null);
				holder = new ViewHolder();
				holder.xh = (TextView) convertView.findViewById(R.id.tv_njz_fx_cjc_xh);
				holder.xm = (TextView) convertView.findViewById(R.id.tv_njz_fx_cjc_xm);
				holder.layoutKm = (LinearLayout) convertView
						.findViewById(R.id.layout_njz_fx_cjc_km);
				holder.xbfw = (TextView) convertView.findViewById(R.id.tv_njz_fx_cjc_xbfw);
				holder.bbfw = (TextView) convertView.findViewById(R.id.tv_njz_fx_cjc_bbfw);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// One decimal place; ratios are multiplied by 100 before formatting.
			DecimalFormat df = new DecimalFormat("0.0");
			Object[] data = cjckList.get(position);
			holder.xh.setText(data[0] == null ? "" : data[0].toString());
			holder.xm.setText(data[1] == null ? "未知" : data[1].toString());
			// Elements 4 and 5 each show as "0", without a percent sign, when null or empty.
			String bbfw = "0";
			if (data[4] != null && !"".equals(data[4].toString())) {
				// The value is a ratio shown as a percentage: 0.853 becomes "85.3%", and 0.005
				// becomes "0.5%".
				bbfw = df.format(Double.parseDouble(data[4].toString())*100) + "%";
			}
			holder.bbfw.setText(bbfw);
			String xbfw = "0";
			if (data[5] != null && !"".equals(data[5].toString())) {
				xbfw = df.format(Double.parseDouble(data[5].toString())*100) + "%";
			}
			holder.xbfw.setText(xbfw);
			// A recycled row still holds the previous student's subject entries, so they are
			// removed before rebuilding.
			holder.layoutKm.removeAllViews();
			LinearLayout rowLayout;
			// Builds one entry per code in vKmhZfty, reading element i + 6; codes ["01", "02"]
			// read elements 6 and 7.
			for (int i = 0; i < vKmhZfty.size(); i++) {
				rowLayout =(LinearLayout)mInflater.inflate(R.layout.njz_fenxi_item_item, null);
				TextView tvKm =(TextView)rowLayout.findViewById(R.id.tv_njz_fx_km_km);
				TextView tvKmMc =(TextView)rowLayout.findViewById(R.id.tv_njz_fx_km_km_mc);
				// Codes with no KmClientCache entry keep this label.
				String kmmc = "总分";
				if(KmClientCache.cache.get(vKmhZfty.get(i))!=null){
					kmmc = KmClientCache.cache.get(vKmhZfty.get(i)).getMc();
					if(data!=null){
						rowLayout.setVisibility(View.VISIBLE);
						// A null score adds the entry with its text left as inflated, while "-1"
						// adds it hidden.
						if(data[i+6] != null){
							if(!"-1".equals(data[i+6].toString())){
								tvKm.setText(kmmc);
								tvKmMc.setText(data[i+6].toString());
							}else{
							    rowLayout.setVisibility(View.GONE);
							}
						}
					}
					holder.layoutKm.addView(rowLayout);
				}else {
                    // Same display rules as the cached branch, but with the default label.
                    if(data!=null && data[i+6] != null){
	                    if(!"-1".equals(data[i+6].toString())){
	                        tvKm.setText(kmmc);
	                        tvKmMc.setText(data[i+6].toString());
	                    }else{
	                        rowLayout.setVisibility(View.GONE);
	                    }
	                }
                    holder.layoutKm.addView(rowLayout);
                }
			}
			return convertView;
		}

	}
}
