/*
 * Shows the grade group's list of students weak in particular subjects for one exam and lets the
 * user change the exam, subject, degree and pass-line filters. onCreate wires the views, fills the
 * degree choices and runs upDate, which loads recent exams, picks the first as default, loads its
 * subjects and fetches the first result. Later picks change shared fields (testh, kmVkscj, cdNum,
 * the pass-line text) and call queryPks, which repeats the query and refreshes the same adapter.
 * vKmhZfty ties each query to the adapter, because row i of the score list reads column i + 4 of
 * each student array.
 */
package com.dortavo.yxx.android.xy.xy;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 年级组分析 -- 偏科生
 */
@SuppressLint("InflateParams")
public class NjzFenxiPksActivity extends NjzFenxiActivity {

	/**
	 * Map key under which every pop-menu row stores its display text; the degree rows use the same
	 * literal "key".
	 */
	private static final String KEY = "key";

	/**
	 * Subjects of the current exam, searched by name when a subject row is picked.
	 */
	private List<Vkscj> kmList;
	/**
	 * Selected subject; null means all subjects, and a code of "00" is paired with the "zf" code
	 * when filtering.
	 */
	private Vkscj kmVkscj;
	
	private Button btnMore;// 更多
	private AlertDialog dialog;// 更多dialog
	private View moreView;// 更多dialog view
	private Button btnKs;// 考试按钮
	private Button btnAddTest;// 添加考试
	private Button btnKm;// 选择科目按钮
	private Button btXialaCd;// 选择程度 下拉菜单
	private EditText etSxl;
	private PopMenu menu;

	/**
	 * Exams from the last fetch, in the same order as testmcList, so a menu position indexes both.
	 */
	private List<Vbjks> listTest;
	private List<Map<String, Object>> testmcList;

	/**
	 * Passed as the last argument of getJsbjks and grown by 5 on each press of the add button,
	 * e.g. 5, 10, 15.
	 */
	private int testSize = 5;
	/**
	 * Degree value sent to queryPjs; starts at 0.6, the value of the highest choice.
	 */
	private double cdNum = 0.6;// 程度线
	private String cdMc; // 程度名称

	private int testh;
	private String testmc;
	private int xxh;

	/**
	 * Subject codes shown as score columns; entry i matches element i + 4 of each student array.
	 */
	private List<String> vKmhZfty;
	private ListView mListView;// 显示list
	

	/** 选择程度 */
	private List<String> listCd;
	/**
	 * Degree values parallel to listCd, so a menu position picks both label and value.
	 */
	private List<Double> listCdd;
	private List<Map<String, Object>> cdDatas = new ArrayList<Map<String, Object>>();

	/**
	 * Rows shown by the adapter; each array holds a number at 0, a name at 1, weak subjects at 3
	 * and scores from 4 on.
	 */
	private List<Object[]> pksList;
	private PksAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initViewData();
		initListener();
	}

	@Override
	protected int getLayoutResID(int layoutResID) {
		// The argument is ignored; this screen always uses the same layout.
		return R.layout.njz_fx_pks_main;
	}

	private void initView() {
		ImageButton btnBack = (ImageButton) findViewById(R.id.xsjz_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		btnKm = (Button) findViewById(R.id.xsjz_km);
		btnAddTest = (Button) findViewById(R.id.bt_add);
		btnKs = (Button) findViewById(R.id.btnKs);
		mListView = (ListView)findViewById(android.R.id.list);

		btnMore = (Button) findViewById(R.id.bt_bzr_bjs_more);

		// The "more" panel is inflated once and reused by the dialog, so its degree and pass-line
		// values last between openings.
		moreView = LayoutInflater.from(this).inflate(R.layout.bzr_fx_pjs_more, null);
		btXialaCd = (Button) moreView.findViewById(R.id.bt_bzr_bjs_cd);
		etSxl = (EditText) moreView.findViewById(R.id.et_bzr_bjs_sxl);
		// Default pass line as a percent; the queries divide it by 100, so "70" becomes 0.7.
		etSxl.setText("70");
		// Confirming the dialog is what applies a new degree or pass line, since picking a degree
		// alone does not query.
		dialog = new AlertDialog.Builder(NjzFenxiPksActivity.this).setTitle("提示").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				queryPks();
			}

		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// This dialog is the callback parameter, which hides the field of the same name.
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		}).setView(moreView).create();

	}

	/**
	 * Must run before any listener fires, because the degree listener indexes listCdd and upDate
	 * creates the adapter that queryPks refreshes.
	 */
	private void initViewData() {
		listCd = new ArrayList<String>();
		listCdd = new ArrayList<Double>();

		listCd.add("程度低");
		listCdd.add(0.2);
		listCd.add("程度中");
		listCdd.add(0.4);
		listCd.add("程度高");
		listCdd.add(0.6);

		// One map per label in listCd order, so row positions line up with listCdd.
		for (String string : listCd) {
			Map<String, Object> mapcd = new HashMap<String, Object>();
			mapcd.put("key", string);
			cdDatas.add(mapcd);
		}
		
		pksList = new ArrayList<Object[]>();
		kmList = new ArrayList<Vkscj>();

		upDate();
	}

	private void initListener() {
		btnAddTest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Each press widens the exam fetch by five before the list is reloaded in the
				// background.
				testSize = testSize+5;
				ProgressExecutor<Void> addTest = new ProgressExecutor<Void>(NjzFenxiPksActivity.this, R.drawable.progress_bar_loading) {

					@Override
					public Void execute() throws Exception {
						listTest = ClientFactory.createService(NjzcxService.class).getJsbjks(LoginUser.getUserid(), TTeachLbSet.LB_NJZ, null, xxh, testSize);
						// Reuses the list the exam menu may already hold, so that menu sees the
						// new names.
						if (testmcList != null) {
							testmcList.clear();
						} else {
							testmcList = new ArrayList<Map<String, Object>>();
						}
						if (listTest != null && listTest.size() > 0) {
							for (Vbjks ks : listTest) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put(KEY, ks.getValueName());
								testmcList.add(map);
							}
						} 
						return null;
					}
					
					@Override
					public void doResult(Void t) {
						AdapterView.OnItemClickListener ksClickListener = new AdapterView.OnItemClickListener() {

							@SuppressWarnings("unchecked")
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								
								Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
								testmc = "" + map.get(KEY);
								// Menu rows are built in the same order as listTest, so the picked row selects
								// its own test even when names repeat.
								testh = listTest.get(position).getTesth();
								
								btnKs.setText("" + testmc);
								queryPks();
								if (menu != null) {
									menu.window.dismiss();
								}
							}
						};
						// The menu opens only after the fetch, anchored to the add button and as
						// wide as the screen.
						menu = new PopMenu(btnAddTest, NjzFenxiPksActivity.this, getTestToPopData(listTest), ksClickListener, AppMethod.getWidthandHeight(NjzFenxiPksActivity.this)[0]);
						menu.changPopState(btnAddTest);
					}
				};
				addTest.start();
				
			}
		});
		// 选择科目
		btnKm.setOnClickListener(new View.OnClickListener() {

			// Built once per button and reused by every menu this button opens.
			private AdapterView.OnItemClickListener kmitemClickListener = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);

					String kmMc = (String) map.get(KEY);
					// Each miss resets the choice to all subjects until a match sets it and stops
					// the loop; e.g. with [A, B] and B picked, A's pass sets null, then B's pass
					// sets B. An empty kmList leaves the earlier choice as it was.
					for (Vkscj vkscj : kmList) {
						if (vkscj.getMc().equals(kmMc)) {
							kmVkscj = vkscj;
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
					
					queryPks();
				}
			};

			@Override
			public void onClick(View v) {
				// The subject menu is half the screen width; the other menus use the full width.
				int width = (int) (AppMethod.getWidthandHeight(NjzFenxiPksActivity.this)[0] * 0.5);
				menu = new PopMenu(v, NjzFenxiPksActivity.this, getKmToPopData(kmList), kmitemClickListener, width);
				menu.changPopState(v);
			}
		});
		
		btXialaCd.setOnClickListener(new View.OnClickListener() {
			AdapterView.OnItemClickListener cdClickListener = new AdapterView.OnItemClickListener() {

				@SuppressWarnings("unchecked")
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Position indexes listCdd because cdDatas was built in listCd order; e.g.
					// position 1 gives 0.4.
					cdNum = listCdd.get(position);
					Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
					cdMc = map.get(KEY) + "";

					btXialaCd.setText(cdMc + "");
					if (menu != null) {
						menu.window.dismiss();
					}
				}
			};

			@Override
			public void onClick(View v) {
				int width = AppMethod.getWidthandHeight(NjzFenxiPksActivity.this)[0];
				menu = new PopMenu(v, NjzFenxiPksActivity.this, cdDatas, cdClickListener, width);
				menu.changPopState(v);
			}
		});
		
		// 更多
		btnMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog was built once in initView, so showing it keeps the last-entered
				// values.
				dialog.show();
			}
		});
		
		btnKs.setOnClickListener(new View.OnClickListener() {

			AdapterView.OnItemClickListener ksClickListener = new AdapterView.OnItemClickListener() {

				@SuppressWarnings("unchecked")
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
					testmc = "" + map.get(KEY);
					// Position indexes listTest because testmcList is filled in the same order as
					// listTest by both upDate and the add button.
					testh = listTest.get(position).getTesth();
					
					btnKs.setText("" + testmc);
					queryPks();
					if (menu != null) {
						menu.window.dismiss();
					}
				}
			};

			@Override
			public void onClick(View v) {
				menu = new PopMenu(v, NjzFenxiPksActivity.this, testmcList, ksClickListener, AppMethod.getWidthandHeight(NjzFenxiPksActivity.this)[0]);
				menu.changPopState(v);
			}
		});
	}

	/**
	 * Background step loads exams, defaults to the first, loads its subjects and runs the first
	 * query; the result step sets the button text and creates the adapter.
	 */
	private void upDate() {
		// 获取班级考试
		ProgressExecutor<ListWrap<Object[]>[]> initData = new ProgressExecutor<ListWrap<Object[]>[]>(this, R.drawable.progress_bar_loading) {

			@Override
			public ListWrap<Object[]>[] execute() throws Exception {
				// A fresh list each load, so names from an earlier load never mix in.
				testmcList = new ArrayList<Map<String, Object>>();
				xxh = LoginUser.getTeacher().getXxh();
				listTest = ClientFactory.createService(NjzcxService.class).getJsbjks(LoginUser.getUserid(), TTeachLbSet.LB_NJZ, null, xxh, testSize);
				if (listTest != null && listTest.size() > 0) {
					for (Vbjks ks : listTest) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put(KEY, ks.getValueName());
						testmcList.add(map);
					}
					// Defaults to the first exam returned.
					testh = listTest.get(0).getTesth();
					testmc = listTest.get(0).getTestmc().toString();
				} else {
					// With no exams it returns null, which sends the result step to its reset
					// branch.
					if (listTest != null) {
						listTest.clear();
					}
					testmc = "";
					return null;
				}
				
				// Subject codes for the exam; filtered below into the score columns.
				List<String> kmData = ClientFactory.createService(BzrcxService.class).getKmhZfty(testh);
				kmList = ClientFactory.createService(MKsXkCxService.class).getUserVkscj(testh, true, true, null);// 科目of当前考试

				vKmhZfty = new ArrayList<String>();
				if (kmVkscj != null) {
					for (String s1 : kmData) {
						// && binds tighter than ||, so "zf" is kept only when the subject is "00",
						// and any code equal to the subject's code is kept.
						if (s1.equals("zf")&&kmVkscj.getKmh().equals("00")||s1.equals(kmVkscj.getKmh())) {
							vKmhZfty.add(s1);
						}
					}
				} else {
					for (String s1 : kmData) {
						vKmhZfty.add(s1);
					}
				}
				
				String sxlText = ""+etSxl.getText();
				// Percent text to a fraction; text that is not a number makes parseDouble throw.
				double sxbl = Double.parseDouble(sxlText)/100;
				return ClientFactory.createService(NjzcxService.class).queryPjs(xxh, testh, vKmhZfty, cdNum, sxbl);
				
			}

			@Override
            public void doResult(ListWrap<Object[]>[] t) {
				if (testmc != null && !"".equals(testmc)) {
					btnKs.setText(testmc);
				} else {
					btnKs.setText("请选择考试");
				}
				if (t != null) {
					if (kmVkscj == null) {
						btnKm.setText("全部");//全部初始化一下
					} else {
						btnKm.setText(kmVkscj.getMc());
					}
					// Index 1 of the result holds the student rows; a null list becomes empty.
					pksList = t[1].getList() != null ? t[1].getList() : new ArrayList<Object[]>();
					if (pksList != null && pksList.size() > 0) {
						adapter = new PksAdapter(NjzFenxiPksActivity.this, pksList);
						mListView.setAdapter(adapter);
					} else {
						// A null list gives the adapter an empty list, so later queryPks calls can
						// still refresh it.
						adapter =new PksAdapter(NjzFenxiPksActivity.this, null);
						mListView.setAdapter(adapter);
						DialogUtils.showShortToast(NjzFenxiPksActivity.this, "没有找到该考试的偏科生信息！");
					}
				} else {
					// Reached when no exam was found or the result was null; the old rows and
					// subjects are dropped.
					pksList.clear();
					kmList.clear();
					btnKs.setText("请选择考试");
					btnKm.setText("全部");
					adapter =new PksAdapter(NjzFenxiPksActivity.this, null);
					mListView.setAdapter(adapter);
					DialogUtils.showShortToast(NjzFenxiPksActivity.this, "没有找到该考试的偏科生信息！");
				}
            }
		};
		initData.start();
	}

	/**
	 * Runs the query again with the current exam, subject, degree and pass line, then refreshes
	 * the adapter made in upDate.
	 */
	public void queryPks() {
		// 查询偏科生
		ProgressExecutor<ListWrap<Object[]>[]> queryNjzb = new ProgressExecutor<ListWrap<Object[]>[]>(this, R.drawable.progress_bar_loading) {

			// Codes of this query, held until the result step so columns and rows change together.
			private List<String> queryKmh;

			@Override
			public ListWrap<Object[]>[] execute() throws Exception {
				List<String> kmData = ClientFactory.createService(BzrcxService.class).getKmhZfty(testh);
				queryKmh = new ArrayList<String>();
				if (kmVkscj != null) {
					for (String s : kmData) {
						if (s.equals("zf")&&kmVkscj.getKmh().equals("00")||s.equals(kmVkscj.getKmh())) {
							queryKmh.add(s);
						}
					}
				} else {
					for (String s : kmData) {
						queryKmh.add(s);
					}
				}
				
				String sxlText = ""+etSxl.getText();
				double sxbl = Double.parseDouble(sxlText)/100;
				return ClientFactory.createService(NjzcxService.class).queryPjs(xxh, testh, queryKmh, cdNum, sxbl);
			}

			@Override
			public void doResult(ListWrap<Object[]>[] t) {
				vKmhZfty = queryKmh;
				// Rows are replaced only when the result has at least one row; otherwise the list
				// is emptied and a toast is shown.
				if (t != null && t[1].getList() != null && t[1].getList().size() > 0) {
					pksList.clear();
					List<Object[]> data = t[1].getList();
					// With all subjects or the "00" subject the server rows are used as they are.
					if (kmVkscj == null) {
						pksList = t[1].getList();
					}else {
						if (kmVkscj.getKmh().equals("00")) {
							pksList = t[1].getList();
						} else {
							// Otherwise rows are kept only when the weak-subject text at index 3
							// contains the chosen subject's name.
							for (Object[] objects : data) {
								String km = objects[3].toString();
								if (km.contains(kmVkscj.getMc())) {
									pksList.add(objects);
								}
							}
						}
					}
					adapter.notifyData(pksList);
				} else {
					pksList.clear();
					adapter.notifyData(pksList);
					DialogUtils.showShortToast(NjzFenxiPksActivity.this, "没有找到该考试的偏科生信息！");
				}

			}
		};
		queryNjzb.start();
	}
	
	
	/**
	 * adapter
	 */
	private class PksAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<Object[]> pkskList;

		/**
		 * A null list is swapped for an empty one so getCount never sees null.
		 */
		public PksAdapter(Context context, List<Object[]> pksList) {
			if (pksList != null) {
				this.pkskList = pksList;
			} else {
				this.pkskList = new ArrayList<Object[]>();
			}
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Replaces the list in place of making a new adapter, keeping the list view's adapter.
		 */
		public void notifyData(List<Object[]> cjckList) {
			this.pkskList = cjckList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return pkskList.size();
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
		 * Builds one row: number, name, weak-subject text and one score line per code in vKmhZfty.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// New rows are inflated and their child views kept in a holder tag; recycled rows
			// reuse the holder.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.njz_fenxi_pks_item, null);
				holder = new ViewHolder();
				holder.xh = (TextView) convertView.findViewById(R.id.tv_njz_fx_pks_xh); //序号
				holder.xm = (TextView) convertView.findViewById(R.id.tv_njz_fx_pks_xm);// 姓名
				holder.layoutFs = (LinearLayout) convertView.findViewById(R.id.layout_njz_fx_pks_fs);
				holder.km = (TextView) convertView.findViewById(R.id.tv_njz_fx_pks_pkkm);//科目
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Object[] data = pkskList.get(position);
			holder.xh.setText(data[0] == null ? "" : data[0].toString());// 序号
			holder.xm.setText(data[1] == null ? "未知" : data[1].toString());// 姓名
			
			// A null subject field shows "无".
			String km;
			if (data[3] == null) {
				km = "无";
			} else {
				km = data[3].toString();
			}
			
			// Drops one trailing comma, e.g. "A,B," becomes "A,B".
			if (",".equals(km.substring(km.length()-1, km.length()))) {
				km = km.substring(0,km.length()-1);
			}
			
			holder.km.setText(km);
			// Recycled rows still hold the previous student's score lines, so they are cleared
			// first.
			holder.layoutFs.removeAllViews();
			for (int i = 0; i < vKmhZfty.size(); i++) {
				// Codes found in KmClientCache show the subject name; any other code, such as
				// "zf", falls to the total-score label below.
				if (KmClientCache.cache.get(vKmhZfty.get(i)) != null) {
					String kmmc = KmClientCache.cache.get(vKmhZfty.get(i)).getMc();
	
					LinearLayout rowLayout = (LinearLayout) mInflater.inflate(R.layout.njz_fenxi_item_item, null);
					TextView tvKm = (TextView) rowLayout.findViewById(R.id.tv_njz_fx_km_km);
					TextView tvKmMc = (TextView) rowLayout.findViewById(R.id.tv_njz_fx_km_km_mc);
	
					// Score i sits at index i + 4; a null value leaves the line blank and "-1"
					// hides it.
					if (data != null && data[i + 4] != null) {
						if (!"-1".equals(data[(i+4)].toString())) {
							tvKm.setText(kmmc);
							tvKmMc.setText(data[i + 4].toString());
						}else {
							rowLayout.setVisibility(View.GONE);
						}
					}
					holder.layoutFs.addView(rowLayout);
				} else {
					// Same layout as the branch above, but the label is always the total-score
					// text.
					String kmmc = "总分";
					LinearLayout rowLayout = (LinearLayout) mInflater.inflate(R.layout.njz_fenxi_item_item, null);
					TextView tvKm = (TextView) rowLayout.findViewById(R.id.tv_njz_fx_km_km);
					TextView tvKmMc = (TextView) rowLayout.findViewById(R.id.tv_njz_fx_km_km_mc);
	
					if (data != null && data[i + 4] != null) {
						if (!"-1".equals(data[(i+4)].toString())) {
							tvKm.setText(kmmc);
							tvKmMc.setText(data[i + 4].toString());
						}else {
							rowLayout.setVisibility(View.GONE);
						}
					}
					holder.layoutFs.addView(rowLayout);
				}
			}
			
			return convertView;
		}

		class ViewHolder {
			TextView xh;
			TextView xm;
			private LinearLayout layoutFs;
			TextView km;
		}

	}
}
