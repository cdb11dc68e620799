/*
 * Builds an Android screen that lists per-class exam statistics for a grade group. upDate loads
 * the teacher's exams, picks the first one, and fetches its subjects and class rows. The exam
 * menu, the subject menu and the button that loads more exams change testh, kmVkscj or testSize.
 * Each choice then re-runs queryGbqk, which fetches the rows again and hands them to GbqkAdapter.
 * Each task does its service calls in execute and touches views only in doResult. Shared fields
 * carry the selection between tasks, and lsKmh tells the adapter which subject columns to draw,
 * starting at row index 10.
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
import com.dortavo.znfx.xscx.shared.model.Tkm;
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

/**
 * 年级组分析_各班情况统计
 */

public class NjzFenxiGbqkActivity extends NjzFenxiActivity {
	/**
	 * Created either by upDate or, when that left none, by the first queryGbqk result.
	 */
	private GbqkAdapter adapter;
	/**
	 * Each row is read by position: 0 name, 1 class, 2 average, 3 rank, 4 rate, then one subject
	 * value per lsKmh entry from index 10 on.
	 */
	private List<Object[]> gbqkList;
	private List<Vkscj> kmList;
	private Button btnKm;
	private Button btnAddTest;
	private Button btnKs;
	/**
	 * Exam menus map a clicked row to an exam by its position in this list, so it must stay in the
	 * same order as testmcList.
	 */
	private List<Vbjks> listTest;
	private PopMenu menu;
	/**
	 * Null means every subject of the exam is queried and the subject button shows "全部".
	 */
	private Vkscj kmVkscj;
	/**
	 * Subject codes in column order; the adapter reads data[10 + i] for lsKmh.get(i), so this must
	 * match the rows it was queried with.
	 */
	private ArrayList<String> lsKmh;
	private ListView mListView;
	private static final String KEY = "key";
	/**
	 * Menu rows for the exam popup, each a map holding only the exam name under KEY.
	 */
	private List<Map<String, Object>> testmcList;
	/**
	 * Exam id passed to every subject and class query; upDate sets it to the first exam, and the
	 * exam menus change it.
	 */
	private int testh;
	private String testmc;
	/**
	 * Stays 0 until upDate's execute reads it from the logged-in teacher.
	 */
	private int xxh;
	/**
	 * Number of exams requested; starts at 5 and each add click raises it by 5, so the requests
	 * ask for 10, 15 and so on.
	 */
	private int testSize=5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are looked up before upDate starts, because its doResult writes to btnKs and
		// btnKm.
		initTop();
		initView();
		initViewData();
		initListener();
	}

	@Override
	protected int getLayoutResID(int layoutResId) {
		return R.layout.njz_fx_njzb_main;
	}

	private void initTop() {
		ImageButton btnBack = (ImageButton) findViewById(R.id.xsjz_back);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * 默认加载页面
	 */
	private void initView() {
		btnKm = (Button) findViewById(R.id.xsjz_km);
		btnAddTest =  (Button) findViewById(R.id.bt_add);
		btnKs = (Button) findViewById(R.id.btnKs);
		mListView = (ListView) findViewById(android.R.id.list);
	}

	private void initViewData() {
		listTest = new ArrayList<Vbjks>();
		kmList = new ArrayList<Vkscj>();
		gbqkList = new ArrayList<Object[]>();
		// 请求数据
		upDate();
	}

	private void initListener() {
		btnAddTest.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Raised before the request, so even the first click asks for a longer list than
				// the one already shown.
				testSize+=5;
				ProgressExecutor<Void> pe = new ProgressExecutor<Void>(
						NjzFenxiGbqkActivity.this,
						R.drawable.progress_bar_loading) {

					@Override
					public Void execute() throws Exception {
						listTest = ClientFactory.createService(
								NjzcxService.class).getJsbjks(
								LoginUser.getUserid(), TTeachLbSet.LB_NJZ, null,
								xxh,testSize);
						// The old names are removed first so the rebuilt menu does not repeat
						// exams already listed.
						if (testmcList != null) {
							testmcList.clear();
						} else {
							testmcList = new ArrayList<Map<String, Object>>();
						}
						if (listTest != null && listTest.size() > 0) {
							for (Vbjks vbjks : listTest) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put(KEY, vbjks.getValueName());
								testmcList.add(map);
							}
						}
						return null;
					}

					@Override
					public void doResult(Void result) {
						OnItemClickListener listener = new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								@SuppressWarnings("unchecked")
								Map<String, Object> map = (Map<String, Object>) parent
										.getItemAtPosition(position);
								// A null name becomes the text "null" here.
								testmc = map.get(KEY) + "";
								// Menu rows are built in the same order as listTest, so the
								// picked row selects its own exam even when names repeat.
								testh = listTest.get(position).getTesth();
								btnKs.setText(testmc + "");// 显示点击的考试名称
								queryGbqk();
								if (menu != null) {
									menu.window.dismiss();
								}
							}
						};
						// The popup is anchored to the add button at full screen width and is
						// opened as soon as the longer list arrives.
						menu = new PopMenu(btnAddTest, NjzFenxiGbqkActivity.this,
								getTestToPopData(listTest), listener, AppMethod
										.getWidthandHeight(NjzFenxiGbqkActivity.this)[0]);
						menu.changPopState(btnAddTest);
					}
				};
				pe.start();
			}
		});

		// 弹出科目列表
		btnKm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int screenWidth = AppMethod
						.getWidthandHeight(NjzFenxiGbqkActivity.this)[0];
				menu = new PopMenu(v, NjzFenxiGbqkActivity.this,
						getKmToPopData(kmList), kmitemClickListener,
						(int) (screenWidth * 0.5));
				menu.changPopState(v);
			}

			// 科目列表项点击事件
			private OnItemClickListener kmitemClickListener = new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String kmmc;
					@SuppressWarnings("unchecked")
					Map<String, Object> m = (Map<String, Object>) parent
							.getItemAtPosition(position);
					kmmc = (String) m.get(KEY);
					// The match is by display name, and each mismatch before a match resets the
					// selection to all. Example: with [语文, 数学] and 数学 picked, the first pass sets
					// null and the second sets 数学. If none match, it stays null; if kmList is
					// empty, nothing changes.
					for (Vkscj km : kmList) {
						if (km.getMc().equals(kmmc)) {
							kmVkscj = km;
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
					// Runs after the dismiss so the new subject filter is queried at once.
					queryGbqk();
				}
			};

		});

		/** 弹出考试列表 */
		btnKs.setOnClickListener(new OnClickListener() {

			AdapterView.OnItemClickListener ksClickListener = new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) parent
							.getItemAtPosition(position);
					testmc = map.get(KEY) + "";
					// Works only while testmcList rows follow listTest order, which both builders
					// keep by adding one row per exam in turn.
					testh = listTest.get(position).getTesth();
					btnKs.setText(testmc + "");// 显示点击的考试名称
					queryGbqk();
					if (menu != null) {
						menu.window.dismiss();
					}
				}
			};

			@Override
			public void onClick(View v) {
				int screenWidth = AppMethod
						.getWidthandHeight(NjzFenxiGbqkActivity.this)[0];
				// Shows whatever testmcList holds now, so the menu is empty until upDate or an add
				// click has filled it.
				menu = new PopMenu(v, NjzFenxiGbqkActivity.this, testmcList,
						ksClickListener, screenWidth);
				menu.changPopState(v);
			}

		});
	}

	public void queryGbqk() {

		ProgressExecutor<ListWrap<Object[]>> pe = new ProgressExecutor<ListWrap<Object[]>>(
				NjzFenxiGbqkActivity.this, R.drawable.progress_bar_loading) {

			private ArrayList<String> queryKmh;

			@Override
			public ListWrap<Object[]> execute() throws Exception {
				// The subject list is refreshed for the chosen exam, so the subject menu then
				// offers only that exam's subjects.
				kmList = ClientFactory.createService(MKsXkCxService.class)
						.getUserVkscj(testh, true, true, null);
				List<Tkm> lsKm = ClientFactory.createService(BzrcxService.class)
						.getAllKm(testh);
				queryKmh = new ArrayList<String>();
				// With a subject chosen, only its code is kept; if the new exam lacks that
				// subject, queryKmh ends up empty.
				if (kmVkscj != null) {
					for (Tkm km : lsKm) {
						if (km.getKmh().equals(kmVkscj.getKmh())) {
							queryKmh.add(km.getKmh());
						}
					}
				} else {
					for (Tkm km : lsKm) {
						queryKmh.add(km.getKmh());
					}
				}
				return ClientFactory.createService(NjzcxService.class)
						.queryGbqk(testh, xxh, 30, queryKmh);
			}

			@Override
			public void doResult(ListWrap<Object[]> result) {
				// lsKmh is swapped only here, together with the rows, so the adapter never pairs
				// new columns with old rows.
				lsKmh = queryKmh;
				// 首次加载无数据时尚未创建适配器
				if (adapter == null) {
					adapter = new GbqkAdapter(NjzFenxiGbqkActivity.this, null);
					mListView.setAdapter(adapter);
				}
				if (result != null && result.getList() != null && result.getList().size() > 0) {
					gbqkList.clear();
					if (kmVkscj != null) {
						// When one subject other than code "00" is chosen, queryKmh holds one
						// code, so os[10] is that subject's value. Rows whose value is "-1" are
						// dropped, and rows too short to have index 10 are kept.
						if (!"00".equals(kmVkscj.getKmh())) {
							List<Object[]> data = result.getList();
							if (data != null && !data.isEmpty()) {
								for (Object[] os : data) {
									if (os.length <= 10 || !"-1".equals(String.valueOf(os[10])))
										gbqkList.add(os);
								}
							} else {
								gbqkList.clear();
							}
						} else {
							// The adapter then shares this list object with the field, so later
							// clear calls empty both.
							gbqkList = result.getList();
						}
					} else {
						gbqkList = result.getList();
					}
					adapter.notifyData(gbqkList);
				} else {
					gbqkList.clear();
					adapter.notifyData(gbqkList);
					DialogUtils.showShortToast(NjzFenxiGbqkActivity.this,
							"没有找到该科目的各班情况信息！");
				}
			}

		};

		pe.start();
	}

	private void upDate() {
		ProgressExecutor<ListWrap<Object[]>> pe = new ProgressExecutor<ListWrap<Object[]>>(
				NjzFenxiGbqkActivity.this, R.drawable.progress_bar_loading) {

			@Override
			public ListWrap<Object[]> execute() throws Exception {
				// 后台加载数据
				ListWrap<Object[]> result = null;
				// A fresh list replaces any menu rows from before.
				testmcList = new ArrayList<Map<String, Object>>();
				xxh = LoginUser.getTeacher().getXxh();
				listTest = ClientFactory.createService(NjzcxService.class)
						.getJsbjks(
								LoginUser.getUserid(), TTeachLbSet.LB_NJZ, null,
								xxh,testSize);
				if (listTest != null && listTest.size() > 0) {
					for (Vbjks vbjks : listTest) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put(KEY, vbjks.getValueName());
						testmcList.add(map);
					}
					// The first exam returned is the default selection.
					testh = listTest.get(0).getTesth();
					testmc = listTest.get(0).getTestmc().toString();
					kmList = ClientFactory.createService(MKsXkCxService.class)
							.getUserVkscj(testh, true, true, null);
					List<Tkm> lsKm = ClientFactory.createService(BzrcxService.class)
							.getAllKm(testh);
					lsKmh = new ArrayList<String>();
					for (Tkm km : lsKm) {
						lsKmh.add(km.getKmh());
					}
					// At startup no subject is chosen, so every code of the exam is queried and no
					// "-1" rows are filtered out.
					result = ClientFactory.createService(NjzcxService.class)
							.queryGbqk(testh, xxh, 30, lsKmh);
				} else {
					// With no exams, result stays null and testmc is empty, so doResult asks the
					// user to choose an exam.
					if (listTest != null) {
						listTest.clear();
					}
					testmc = "";
				}
				return result;
			}

			@Override
			public void doResult(ListWrap<Object[]> result) {
				if (testmc != null && !"".equals(testmc)) {
					btnKs.setText(testmc);// 显示默认的考试名称
				} else {
					btnKs.setText("请选择考试");
				}
				if (result != null) {
					gbqkList = result.getList();
					if (kmVkscj == null) {
						btnKm.setText("全部");
					} else {
						btnKm.setText(kmVkscj.getMc());
					}
					if (gbqkList != null && gbqkList.size() > 0) {
						adapter = new GbqkAdapter(NjzFenxiGbqkActivity.this,
								gbqkList);
						mListView.setAdapter(adapter);
					} else {
						gbqkList = new ArrayList<Object[]>();
						adapter = new GbqkAdapter(NjzFenxiGbqkActivity.this, null);
						mListView.setAdapter(adapter);
						DialogUtils.showShortToast(NjzFenxiGbqkActivity.this,
								"没有找到该考试的各班情况信息！");
					}
				} else {
					// Clearing kmList also empties the subject menu until an exam is chosen.
					gbqkList.clear();
					kmList.clear();
					btnKs.setText("请选择考试");
					btnKm.setText("全部");
					DialogUtils.showShortToast(NjzFenxiGbqkActivity.this,
							"没有找到该考试的各班情况信息！");
				}
			}

		};

		pe.start();
	}

	/**
	 * 各班情况统计适配数据
	 */
	private class GbqkAdapter extends BaseAdapter {
		class ViewHolder {
			TextView xm;
			TextView bj;
			TextView zf;
			private LinearLayout layoutKm;// 动态生成
			TextView pm;
			TextView pjf;
			TextView cjl;
			private LinearLayout layoutBzrandBj;
		}

		private LayoutInflater mInflater;

		private List<Object[]> gbqkList;

		/**
		 * A null list becomes an empty one so getCount works before any data has arrived.
		 */
		public GbqkAdapter(Context context, List<Object[]> list) {
			if (list != null) {
				this.gbqkList = list;
			} else {
				this.gbqkList = new ArrayList<Object[]>();
			}
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Replaces the list reference instead of copying it, so later changes made by the caller
		 * show on the next redraw.
		 */
		public void notifyData(List<Object[]> gbqkList) { // 定义一个刷新数组的方法
			this.gbqkList = gbqkList;
			this.notifyDataSetChanged();
		}

		public int getCount() {
			return this.gbqkList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated once and reused through the holder kept in the view tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.njz_fenxi_gbqk_item,
						null);
				holder = new ViewHolder();
				holder.xm = (TextView) convertView
						.findViewById(R.id.tv_njz_fx_gbqk_xm);
				holder.bj = (TextView) convertView
						.findViewById(R.id.tv_njz_fx_gbqk_bj);
				holder.zf = (TextView) convertView
						.findViewById(R.id.tv_njz_fx_gbqk_pjf);
				holder.layoutKm = (LinearLayout) convertView
						.findViewById(R.id.layout_njz_fx_gbqk_km);
				holder.pm = (TextView) convertView
						.findViewById(R.id.tv_njz_fx_gbqk_pm);
				holder.pjf = (TextView) convertView
						.findViewById(R.id.tv_njz_fx_gbqk_pjf);
				holder.cjl = (TextView) convertView
						.findViewById(R.id.tv_njz_fx_gbqk_cjl);
				holder.layoutBzrandBj = (LinearLayout) convertView
						.findViewById(R.id.tv_njz_fx_gbqk_bzr_bj);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// "0.0" keeps one decimal: 85.27 gives "85.3", 0.5 gives "0.5".
			DecimalFormat df = new DecimalFormat("0.0");
			Object[] data = gbqkList.get(position);
			holder.xm.setText(data[0] == null ? "" : data[0].toString());
			holder.bj.setText(data[1] == null ? "" : data[1].toString());
			// The row whose class column reads "年级" is the grade total, so it hides the
			// head-teacher and class block and shows "年级统计".
			if (data[1] != null && "年级".equals(data[1].toString())) {
				holder.layoutBzrandBj.setVisibility(View.GONE);
				holder.xm.setText("年级统计");
			} else {
				holder.layoutBzrandBj.setVisibility(View.VISIBLE);
			}
			String pjfStr = "";
			// A value such as "78.456" shows as "78.5"; null or empty shows "0".
			if (data[2] != null && !"".equals(data[2].toString())) {
				pjfStr += df.format(Double.parseDouble(data[2].toString()));
			} else {
				pjfStr = "0";
			}
			holder.pjf.setText(pjfStr);
			holder.zf.setText(pjfStr);
			holder.pm.setText(data[3] == null ? "" : data[3].toString() + "");
			String cjlStr = "";
			// The value is a fraction shown as a percent: 0.8567 becomes "85.7%", and null or
			// empty gives "0%".
			if (data[4] != null && !"".equals(data[4].toString())) {
				cjlStr = df.format(Double.parseDouble(data[4].toString()) * 100)
						+ "%";
			} else {
				cjlStr = "0%";
			}
			holder.cjl.setText(cjlStr);
			// Reused rows still hold the previous row's subject views, so they are removed before
			// new ones are added.
			holder.layoutKm.removeAllViews();
			// One sub-item is drawn per subject column. Example: with lsKmh [A, B] it reads
			// data[10] and data[11] and looks up each subject's name in KmClientCache by its code.
			for (int i = 0; i < lsKmh.size(); i++) {
				LinearLayout layoutItem = (LinearLayout) mInflater.inflate(
						R.layout.njz_fenxi_item_item, null);
				TextView tvKmdj = (TextView) layoutItem
						.findViewById(R.id.tv_njz_fx_km_km);
				TextView tvKmdjmc = (TextView) layoutItem
						.findViewById(R.id.tv_njz_fx_km_km_mc);
				if (data != null) {
					layoutItem.setVisibility(View.VISIBLE);
					double mcddj = 0.0;
					if (data[i + 10] != null
							&& !data[i + 10].toString().isEmpty()) {
						mcddj = Double.parseDouble(data[i + 10].toString());
					}
					// A missing value counts as 0 and shows the subject name with empty text,
					// while a negative value such as -1 hides the item.
					if (mcddj >= 0) {
						tvKmdj.setText(KmClientCache.cache.get(lsKmh.get(i))
								.getMc());
						tvKmdjmc.setText(data[i + 10] == null ? "" : data[i + 10].toString());
					} else {
						layoutItem.setVisibility(View.GONE);
					}
					holder.layoutKm.addView(layoutItem);
				}
			}
			return convertView;
		}

	}
}
