/*
 * Shows a score table for exams of the logged-in teacher's classes, with buttons to pick an exam,
 * narrow the table to one subject, or load five more exams. On start, upDate fetches the latest
 * exams, selects the first one and loads its rows for every subject column. After that, the exam
 * and subject menus call queryCjc, which reloads the subject list and column codes for the exam in
 * testh. The adapter then shows each row's fixed fields plus one label per column code in
 * vKmhZfty. The columns and rows share activity fields, so each load replaces them together.
 */
package com.dortavo.yxx.android.xy.xy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.dortavo.yxx.android.cache.KmClientCache;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.znfx.bzr.client.service.BzrcxService;
import com.dortavo.znfx.njz.client.service.NjzcxService;
import com.dortavo.znfx.xscx.shared.model.Vbjks;
import com.dortavo.znpc.userParam.shared.model.TTeachLbSet;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;
import eb.pub.ListWrap;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({ "InflateParams", "InflateParams" })
public class NjzFenxiCjcActivity extends NjzFenxiActivity {

	private ListView mListView;
	private PopMenu menu;
	private CjcAdapter adapter;
	// Exams returned by the last getJsbjks call; exam-menu positions index straight into this
	// list, so it must stay in the same order as the menu rows.
	private List<Vbjks> listTest;
	// Rows shown by the adapter: index 0 and 1 are text fields, 4 and 5 are fractions shown as
	// percentages, and index 6 onward holds one value per entry of vKmhZfty.
	private List<Object[]> cjcList;
	// Subjects of the current exam; a subject pick is resolved by matching names against this
	// list.
	private List<Vkscj> kmList;
	// Exam id used by every queryCjc call; set from the first exam on load and from each exam-menu
	// pick.
	private int testh;
	private String testmc;
	private int xxh;
	private Button btnKm;
	private Button btnAddTest;
	private Button btnKs;//考试选择按钮
	// Number of exams requested from getJsbjks; starts at 5 and grows by 5 on each press of
	// btnAddTest.
	private int testSize = 5;
	// Selected subject, where null means all subjects; it decides which column codes queryCjc
	// keeps and whether rows get filtered.
	private Vkscj kmVkscj;
	private static final String KEY = "key";
	// Exam-menu rows, one map per exam with its display name under KEY, in the same order as
	// listTest.
	private List<Map<String, Object>> testmcList;
	// Column codes for the rows in cjcList; a row's value for code i sits at index i + 6.
	private List<String> vKmhZfty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTop();
		initView();
		// initViewData starts the first load, whose doResult creates the adapter that queryCjc
		// later updates through notifyData.
		initViewData();
		initListener();
	}
	@Override
	protected int getLayoutResID(int layoutResId) {
		// Always the same layout, whatever id is passed in.
		return R.layout.njz_fx_njzb_main;
	}
	private void initTop() {
		// 返回按钮
		ImageButton btnBack = (ImageButton) this.findViewById(R.id.xsjz_back);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	private void initView() {
		btnKm = (Button) findViewById(R.id.xsjz_km);//科目按钮
		btnAddTest = (Button) findViewById(R.id.bt_add);//更多 扩展
		btnKs = (Button) findViewById(R.id.btnKs);//考试按钮
		mListView = (ListView) findViewById(android.R.id.list);
	}
	private void initViewData() {
		cjcList = new ArrayList<Object[]>();
		listTest = new ArrayList<Vbjks>();
		kmList = new ArrayList<Vkscj>();
		// 先执行一次查询成绩册操作
		upDate();
	}
	// execute fetches the exams, the first exam's subjects, its column codes and its rows;
	// doResult then sets the button texts and a new adapter from the returned wrap.
	private void upDate() {
		ProgressExecutor<ListWrap<Object[]>> initData = new ProgressExecutor<ListWrap<Object[]>>(this,
				R.drawable.progress_bar_loading) {
			@Override
			public ListWrap<Object[]> execute() throws Exception {
				// A fresh list on each run, so the exam menu shows only exams from this fetch.
				testmcList = new ArrayList<Map<String, Object>>();
				ListWrap<Object[]> wrap = null;
				// 获取学校号
				xxh = LoginUser.getTeacher().getXxh();
				// 查询老师班级的考试
				listTest = ClientFactory.createService(NjzcxService.class).getJsbjks(LoginUser.getUserid(),
						TTeachLbSet.LB_NJZ, null, xxh, testSize);

				// With no exams, wrap stays null, so doResult takes its reset branch.
				if (listTest != null && listTest.size() > 0) {
					// 将考试名称转换成map放入list
					for (Vbjks vks : listTest) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put(KEY, vks.getValueName());
						testmcList.add(map);
					}
					// 默认显示的是第一次考试的成绩
					testh = listTest.get(0).getTesth();
					testmc = listTest.get(0).getTestmc().toString();
					// 获取考试科目
					kmList = ClientFactory.createService(MKsXkCxService.class).getUserVkscj(testh, true,
							true, null);
					// 获取考试科目的枚举
					List<String> kmData = ClientFactory.createService(BzrcxService.class).getKmhZfty(testh);
					vKmhZfty = new ArrayList<String>();
					// The first load always shows all subjects, so every column code is kept.
					kmVkscj = null;
					for (String s : kmData) {
						vKmhZfty.add(s);
					}
					wrap = ClientFactory.createService(NjzcxService.class).queryCjc(xxh, testh, vKmhZfty);
				} else {
					//可能没有查到数据，所以要清空对象
					listTest = new ArrayList<Vbjks>();
					// An empty name makes doResult show the exam prompt text instead.
					testmc =  "" ;
				}
				return wrap;
			}

			@Override
			public void doResult(ListWrap<Object[]> t) {
				if(testmc != null && !"".equals(testmc)){
					btnKs.setText(testmc);
				}else{
					btnKs.setText("请选择考试");
				}
				if (t != null) {
					// A wrap with a null list is treated as no rows.
					cjcList = t.getList() != null ? t.getList() : new ArrayList<Object[]>();
					//初始化科目名称
					if(kmVkscj == null){
						btnKm.setText("全部");
					}else{
						btnKm.setText(kmVkscj.getMc());
					}
					// Both branches create the adapter, which queryCjc relies on; the empty case
					// passes null, which the adapter turns into an empty list.
					if (cjcList != null && cjcList.size() > 0) {
						adapter = new CjcAdapter(NjzFenxiCjcActivity.this, cjcList);
						 mListView.setAdapter(adapter);
					} else {
						 adapter = new CjcAdapter(NjzFenxiCjcActivity.this, null);
						mListView.setAdapter(adapter);
						DialogUtils.showShortToast(NjzFenxiCjcActivity.this, "没有找到该考试的成绩册信息！");
					}
				} else {
					// No result at all: the rows are emptied and both buttons return to their
					// default texts.
					if (cjcList != null) {
						cjcList.clear();  
					} else {
						if (kmList != null) {
							kmList.clear();
						}
					}
					//数据进行初始化
					btnKs.setText("请选择考试");
					btnKm.setText("全部");
					adapter = new CjcAdapter(NjzFenxiCjcActivity.this, null);
					mListView.setAdapter(adapter);
					DialogUtils.showShortToast(NjzFenxiCjcActivity.this, "没有找到该考试的成绩册信息！");
				}
			}

		};
		initData.start();
	}
	private void initListener() {
		// 选中科目监听事件
		OnClickListener kmClickListener = new OnClickListener() {
			private OnItemClickListener kmitemClickListener = new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
					// The picked row's KEY value is compared with each subject's name. Each
					// mismatch sets the selection to null until a match breaks out of the loop, so
					// an unknown name ends as "all". If kmList is empty, the loop never runs and
					// the previous selection stays.
					String key = (String) map.get(KEY);
					for (Vkscj v : kmList) {
						if (v.getMc().equals(key)) {
							kmVkscj = v;
							btnKm.setText(kmVkscj.getMc()); 
							break;
						} else {
							kmVkscj = null;
							btnKm.setText("全部");
						}
					}
					if (menu != null) {
						menu.window.dismiss();
					}
					// Reloads with the new subject; menu.window is dismissed first, so this must
					// stay after the null check on menu.
					queryCjc();
				}
			};

			@Override
			public void onClick(View view) {
				int[] widthandHeight = AppMethod.getWidthandHeight(NjzFenxiCjcActivity.this);
				// The subject menu uses half the screen width, e.g. 1080 px gives 540.
				int width = (int) (widthandHeight[0] * 0.5);
				menu = new PopMenu(view, NjzFenxiCjcActivity.this, getKmToPopData(kmList), kmitemClickListener, width);
				menu.changPopState(view);
			}
		};
		btnKm.setOnClickListener(kmClickListener);
		// 考试的选择监听事件
		btnKs.setOnClickListener(new OnClickListener() {
			private OnItemClickListener ksClickListener = new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
					testmc = map.get("key") + "";
					// Menu rows are built in the same order as listTest, so the picked row selects
					// its own exam even when names repeat.
					testh = listTest.get(position).getTesth();
					// A newly chosen exam starts with all subjects, and queryCjc reloads its subject list.
					kmVkscj = null;
					btnKm.setText("全部");
					btnKs.setText(""+testmc);
					// 改变显示的考试成绩
					queryCjc();
					if (menu != null) {
						menu.window.dismiss();
					}
				}
			};

			@Override
			public void onClick(View view) {
				// The exam menu spans the full screen width.
				int width = AppMethod.getWidthandHeight(NjzFenxiCjcActivity.this)[0];
				menu = new PopMenu(view, NjzFenxiCjcActivity.this, testmcList, ksClickListener, width);
				menu.changPopState(view);
			}
		});
		btnAddTest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each press asks for five more exams, e.g. 5 becomes 10, then 15.
				testSize += 5;
				ProgressExecutor<Void> addTest = new ProgressExecutor<Void>(NjzFenxiCjcActivity.this,
						R.drawable.progress_bar_loading) {
					@Override
					public Void execute() throws Exception {
						listTest = ClientFactory.createService(NjzcxService.class).getJsbjks(LoginUser.getUserid(),
								TTeachLbSet.LB_NJZ, null, xxh, testSize);
						if (testmcList != null) {
							// Cleared in place rather than replaced, so the exam menu shown by
							// btnKs uses the refreshed rows too.
							testmcList.clear();
						} else {
							testmcList = new ArrayList<Map<String, Object>>();
						}

						if (listTest != null && listTest.size() > 0) {
							// 将考试名称转换成map放入list
							for (Vbjks vks : listTest) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("key", vks.getValueName());
								testmcList.add(map);
							}
						}
						return null;
					}

					@Override
					public void doResult(Void t) {
						// 考试的选择监听事件
						OnItemClickListener ksClickListener = new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								@SuppressWarnings("unchecked")
								Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
								testmc = map.get("key") + "";
								testh = listTest.get(position).getTesth();
								kmVkscj = null;
								btnKm.setText("全部");
								btnKs.setText(""+testmc);
								// 改变显示的考试成绩
								queryCjc();
								if (menu != null) {
									menu.window.dismiss();
								}
							}
						};
						// The longer exam list opens directly under btnAddTest.
						menu = new PopMenu(btnAddTest, NjzFenxiCjcActivity.this, getTestToPopData(listTest), ksClickListener,
								AppMethod.getWidthandHeight(NjzFenxiCjcActivity.this)[0]);
						menu.changPopState(btnAddTest);
					}
				};
				addTest.start();
			}
		});
	}
	// Reloads the subjects, column codes and rows for testh, keeping only the columns that match
	// kmVkscj, and passes the rows to the existing adapter.
	public void queryCjc() {
		ProgressExecutor<ListWrap<Object[]>> queryNjzb = new ProgressExecutor<ListWrap<Object[]>>(this,
				R.drawable.progress_bar_loading) {
			// Columns built for this query. They replace the activity's list in doResult, on the
			// UI thread, together with the rows.
			private List<String> vKmhZfty;

			@Override
			public ListWrap<Object[]> execute() throws Exception {
				// 获取考试科目
				kmList = ClientFactory.createService(MKsXkCxService.class).getUserVkscj(testh, true,
						true, null);
				// 获取考试科目的枚举
				List<String> kmData = ClientFactory.createService(BzrcxService.class).getKmhZfty(testh);
				vKmhZfty = new ArrayList<String>();
				if (kmVkscj != null) {
					for (String s : kmData) {
						// && binds tighter than ||, so a code is kept when it equals the subject's
						// code, or when it is "zf" and the subject's code is "00". With subject
						// "00", codes ["zf","01","02"] keep only "zf"; with subject "01", only
						// "01" is kept.
						if (s.equals("zf") && kmVkscj.getKmh().equals("00") || s.equals(kmVkscj.getKmh())) {
							vKmhZfty.add(s);
						}
					}
				} else {
					for (String s : kmData) {
						vKmhZfty.add(s);
					}
				}
				// If no code matches, no row query is made, and doResult shows an empty table and
				// the toast.
				return vKmhZfty.size() > 0? 
						ClientFactory.createService(NjzcxService.class).queryCjc(xxh, testh, vKmhZfty):null;
			}

			@Override
			public void doResult(ListWrap<Object[]> t) {
				// The columns are swapped in before the rows reach the adapter, so getView reads
				// as many values per row as there are codes.
				NjzFenxiCjcActivity.this.vKmhZfty = vKmhZfty;
				// This also empties the list the adapter still holds, until notifyData hands it
				// the new one.
				cjcList.clear();		
				if (t != null && t.getList() != null && t.getList().size() >0 ) {
					if(kmVkscj !=null ){
						if (!"00".equals(kmVkscj.getKmh())) {
							List<Object[]> data = t.getList();
							if (data != null && !data.isEmpty()) {
								for (Object[] o : data) {
									// For a single subject other than "00", the kept column is at
									// index 6, and rows whose value there is "-1" are dropped;
									// e.g. rows with "85" and "-1" leave only the first.
									if (!"-1".equals(o[6].toString())) {
										cjcList.add(o);
									}
								}
							} else {
								cjcList.clear();
							}
						} else {
							// Subject "00", or all subjects: rows are shown as returned.
							cjcList = t.getList();
						}
					}else{
						cjcList = t.getList();
					}	
					adapter.notifyData(cjcList);
				} else {
					//数据更新为空
					cjcList.clear();
					adapter.notifyData(cjcList);
					DialogUtils.showShortToast(NjzFenxiCjcActivity.this, "没有找到该考试的成绩册信息！");
				}
			}
		};
		queryNjzb.start();
	}
	private class CjcAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Object[]> cjckList;

		/**
		 * A null list becomes empty, so getCount returns 0 rather than failing.
		 */
		public CjcAdapter(Context context, List<Object[]> cjckList) {
			if (cjckList != null) {
				this.cjckList = cjckList;
			} else {
				this.cjckList = new ArrayList<Object[]>();
			}
			this.mInflater = LayoutInflater.from(context);
		}
		public void notifyData(List<Object[]> cjckList) {
			this.cjckList = cjckList;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return this.cjckList.size();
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
			ViewHolder holder;
			// A new row view is inflated only when none is recycled; its child views are cached in
			// a ViewHolder tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.njz_fenxi_cjc_item, null);
				holder = new ViewHolder();
				holder.xh = (TextView) convertView.findViewById(R.id.tv_njz_fx_cjc_xh);
				holder.xm = (TextView) convertView.findViewById(R.id.tv_njz_fx_cjc_xm);

				holder.layoutKm = (LinearLayout) convertView.findViewById(R.id.layout_njz_fx_cjc_km);
				holder.xbfw = (TextView) convertView.findViewById(R.id.tv_njz_fx_cjc_xbfw);
				holder.bbfw = (TextView) convertView.findViewById(R.id.tv_njz_fx_cjc_bbfw);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// DecimalFormat "0.0" rounds to one decimal place.
			DecimalFormat df = new DecimalFormat("0.0");
			Object[] data = this.cjckList.get(position);
			holder.xh.setText(data[0] == null ? "" : data[0].toString());
			holder.xm.setText(data[1] == null ? "未知" : data[1].toString());

			String bbfw = "0";
			if (data[4] != null && !"".equals(data[4].toString())) {
				// The value is a fraction shown as a percentage with one decimal, e.g. 0.1234
				// becomes "12.3%", and 0.004 becomes "0.4%". A null or empty value shows "0" with
				// no percent sign.
				bbfw = df.format(Double.parseDouble(data[4].toString()) * 100) + "%";
			}
			holder.bbfw.setText(bbfw);

			String xbfw = "0";
			// Same rule as data[4]: a null or empty value shows "0", anything else shows a
			// one-decimal percentage.
			if (data[5] != null && !"".equals(data[5].toString())) {
				xbfw = df.format(Double.parseDouble(data[5].toString()) * 100) + "%";
			}
			holder.xbfw.setText(xbfw);

			// 移除线性布局下所有视图
			holder.layoutKm.removeAllViews();
			LinearLayout item = null;
			// Labels are rebuilt on every bind because the column count changes with the selected
			// exam and subject. Column i reads data[i + 6], so each row must hold at least 6 +
			// vKmhZfty.size() values.
			for (int i = 0; i < vKmhZfty.size(); i++) {
				item = (LinearLayout) mInflater.inflate(R.layout.njz_fenxi_item_item, null);
				TextView tvKm = (TextView) item.findViewById(R.id.tv_njz_fx_km_km);
				TextView tvKmMc = (TextView) item.findViewById(R.id.tv_njz_fx_km_km_mc);
				// Codes found in KmClientCache are labelled with the cached subject name.
				if(KmClientCache.cache.get(vKmhZfty.get(i)) != null){
					String kmmc = KmClientCache.cache.get(vKmhZfty.get(i)).getMc();
					if (data != null) {
						item.setVisibility(View.VISIBLE);
						// A null value leaves the label visible with the layout's default texts.
						if (data[i + 6] != null) {
							if (!"-1".equals(data[i + 6].toString())) {
								tvKm.setText(kmmc);
								tvKmMc.setText(data[i + 6].toString());
							} else {
								// "-1" hides this column for this row.
								item.setVisibility(View.GONE);
							}
						}
					}
					holder.layoutKm.addView(item);
				}else{
					// Codes missing from KmClientCache, such as "zf", are labelled "总分".
					String kmmc = "总分";
					if (data != null && data[i + 6] != null) {
						if (!"-1".equals(data[i + 6].toString())) {
							tvKm.setText(kmmc);
							tvKmMc.setText(data[i + 6].toString());
						} else {
							item.setVisibility(View.GONE);
						}
					}
					holder.layoutKm.addView(item);
				}	
			}
			return convertView;
		}

		/**
		 * Holds the views found once per inflated row, so a recycled row skips the findViewById
		 * calls.
		 */
		class ViewHolder {
			TextView xh;
			TextView xm;
			private LinearLayout layoutKm;
			TextView xbfw;
			TextView bbfw;
		}
	}

}
