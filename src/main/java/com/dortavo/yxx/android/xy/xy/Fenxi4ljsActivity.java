/*
 * Shows, for the class a head teacher manages, one row per student for a chosen exam: ID and name,
 * a percentage value, and the scores for each subject or total type, with a score line above the
 * table. On create it measures the screen, binds the views, loads up to testSize exams and queries
 * the first one; doResult turns the two result lists into rowdata, which DataAdapter draws through
 * the hang count. Choosing an exam from the popup menu sets testh and calls shuaXin, and
 * confirming the settings dialog reruns shuaXin with the percentage in etSxl. The add button
 * raises testSize by five, reloads the exam list and reopens the menu. Service calls sit in each
 * ProgressExecutor's execute, and view updates sit in its doResult.
 */
package com.dortavo.yxx.android.xy.xy;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.controls.popmenu.PopMenu;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.znfx.bzr.client.service.BzrcxService;
import com.dortavo.znfx.njz.client.service.NjzcxService;
import com.dortavo.znfx.xscx.shared.model.Tkm;
import com.dortavo.znfx.xscx.shared.model.Vbjks;
import com.dortavo.znfx.xscx.shared.model.Vkszf;
import com.dortavo.znpc.userParam.shared.model.TTeachLbSet;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;
import eb.pub.ListWrap;
import eb.pub.NumberFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The InflateParams lint warning is suppressed because both the settings view and each table row
 * are inflated with a null parent.
 */
@SuppressLint("InflateParams")
public class Fenxi4ljsActivity extends BaseActivity {
	private DisplayMetrics dm;// 用于分辨率
	private int w;// 列宽单位（屏幕宽度的七分之一）
	private ListView mListView1;// 主信息listView
	/**
	 * One map per student row, with the keys ksh, xm, bfw and fs; shuaXin clears it and each
	 * doResult refills it.
	 */
	private List<Map<String, String>> rowdata = new ArrayList<Map<String, String>>();
	private ViewHolder holder;
	/**
	 * Row count that the adapter reports; it is set to rowdata.size() only when a load finishes,
	 * so the list keeps its old length until then.
	 */
	private int hang;// 行
	private Button btnKs;// 切换考试
	private Button btnAddTest;// 加载更多
	private TextView tvFsx;// 显示分数线
	private Button btnMore;// 查看更多（分析设置）
	private EditText etSxl;// 上线比例（百分比）
	private View moreView;
	private Button btXialaCd;// 下拉菜单的按钮
	private DataAdapter mAdapter;// 数据适配器
	private LayoutInflater mInflater1;
	private AlertDialog dialog;// 分析设置
	private List<Vbjks> listTest;// 考试列表
	private String testMc;// 考试名称
	private String fenshuxian = "0.0";// 分数线
	private int testh;// 考试号
	/**
	 * Exam ids in the same order as listTest; the first one becomes the default testh, or testh is
	 * 0 when the list is empty.
	 */
	private List<Integer> listTesth;// 考试ids
	private List<String> vKmhZfty;// 科目号和总分类型
	/**
	 * Filled from kmList; when a subject code repeats, the first name is kept.
	 */
	private HashMap<String, String> hskm;// 学科数据的键值对
	private HashMap<String, String> hszf;// 总分类型名称的键值对
	private List<Vkszf> zfList;// 总分标识
	private List<Tkm> kmList;// 学科信息
	private short bjh;// 班级编号
	private int xxh;// 学校号
	private PopMenu menu;
	/**
	 * Popup menu entries, one map per exam holding its name under KEY, built in the same order as
	 * listTest so that index i in both lists refers to the same exam.
	 */
	private List<Map<String, Object>> testDatas = new ArrayList<Map<String, Object>>();
	private static final String KEY = "key";
	/**
	 * Raised by 5 on each tap of btnAddTest, so the second tap requests 15 exams.
	 */
	private int testSize = 5;// 加载的考试数目（默认5条）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bzr_fx_ljs_main);
		// fenbl runs first so that w is set before any row is sized, and initView must come before
		// initViewData because the dialog wraps moreView and the first query reads etSxl.
		fenbl();
		initView();
		initViewData();
		initListner();
	}

	private void initView() {
		ImageButton btnBack = (ImageButton) findViewById(R.id.xsjz_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		Button btnKm = (Button) findViewById(R.id.xsjz_km);
		// The subject button is hidden here; exams are chosen through btnKs instead.
		btnKm.setVisibility(View.GONE);
		mListView1 = (ListView) findViewById(android.R.id.list);
		btnKs = (Button) findViewById(R.id.bt_bzr_ljs_ks);
		btnAddTest = (Button) findViewById(R.id.bt_bzr_ljs_add);
		tvFsx = (TextView) findViewById(R.id.tv_bzr_ljs_fsx);
		btnMore = (Button) findViewById(R.id.bt_bzr_ljs_more);
		// The settings view is inflated once and reused as the dialog body for the life of the
		// screen.
		moreView = LayoutInflater.from(this).inflate(
				R.layout.bzr_fx_pjs_more, null);
		btXialaCd = (Button) moreView.findViewById(R.id.bt_bzr_bjs_cd);
		btXialaCd.setVisibility(View.GONE);
		etSxl = (EditText) moreView.findViewById(R.id.et_bzr_bjs_sxl);
		// The default 70 is a percentage, later parsed and divided to give 0.7.
		etSxl.setText("70");
	}

	private void initViewData() {

		// Confirming reloads through shuaXin, which rereads etSxl; cancelling only dismisses, so
		// an edited value still takes effect on the next refresh.
		dialog = new AlertDialog.Builder(this).setTitle("提示")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						shuaXin();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null) {
							dialog.dismiss();
						}

					}
				}).setView(moreView).create();
		// The class and school come from the teacher's head-teacher entries; if there are several,
		// the last one wins, and if there are none, bjh and xxh keep their default of 0.
		List<TTeachLbSet> lbSet = LoginUser.getTeacher().getTeachLbList();
		for (TTeachLbSet tTeachLbSet : lbSet) {
			if (TTeachLbSet.LB_BZR == tTeachLbSet.getLb().shortValue()) {
				bjh = tTeachLbSet.getBjh();
				xxh = LoginUser.getTeacher().getXxh();
			}
		}
		ProgressExecutor<ListWrap<Object[]>[]> initData = new ProgressExecutor<ListWrap<Object[]>[]>(
				this, R.drawable.progress_bar_loading) {

			@Override
			public ListWrap<Object[]>[] execute() throws Exception {
				hskm = new HashMap<String, String>();
				hszf = new HashMap<String, String>();
				listTest = new ArrayList<Vbjks>();
				testDatas.clear();
				listTest = ClientFactory.createService(NjzcxService.class)
						.getJsbjks(LoginUser.getUserid(), TTeachLbSet.LB_BZR, null, xxh, testSize);
				listTesth = new ArrayList<Integer>();
				for (Vbjks vxsks : listTest) {
					listTesth.add(vxsks.getTesth());
					Map<String, Object> map2 = new HashMap<String, Object>();
					map2.put(KEY, vxsks.getTestmc());
					testDatas.add(map2);
				}
				// With no exams, testh is 0 and the calls below are still made with that id.
				if (listTesth.size() > 0) {
					testh = listTesth.get(0);
				} else {
					testh = 0;
				}
				vKmhZfty = ClientFactory.createService(BzrcxService.class).getKmhZfty(testh);
				String sxlText = "" + etSxl.getText();
				zfList = ClientFactory.createService(BzrcxService.class).getVkszfs(testh);
				kmList = ClientFactory.createService(BzrcxService.class).getAllKm(testh);
				// A null list is replaced by an empty one so that the loops below can run.
				if (zfList == null) {
					zfList = new ArrayList<Vkszf>();
				}
				if (kmList == null) {
					kmList = new ArrayList<Tkm>();
				}
				for (Tkm km : kmList) {
					if (!hskm.containsKey(km.getKmh())) {
						hskm.put(km.getKmh(), km.getMc());
					}
				}
				for (Vkszf zf : zfList) {
					if (!hszf.containsKey(zf.getTy())) {
						hszf.put(zf.getTy(), zf.getTyname());
					}
				}
				// The entered text is a percentage, so "70" becomes 0.7; a blank or non-numeric
				// entry makes parseDouble throw.
				double sxbl = Double.parseDouble(sxlText) / 100;
				// As doResult reads it, index 0 holds the score line and index 1 holds one array
				// per student.
				ListWrap<Object[]>[] lpjs = ClientFactory.createService(BzrcxService.class)
						.queryLjs(xxh, bjh, testh, vKmhZfty, sxbl, null);
				return lpjs;
			}

			@Override
			public void doResult(ListWrap<Object[]>[] lpjs) {
				if (lpjs != null) {
					// Only the first column of the last row in lpjs[0] is kept in fenshuxian; an
					// empty list leaves the previous value, initially 0.0.
					List<Object[]> datadsx = lpjs[0].getList();
					for (Object[] objects : datadsx) {
						fenshuxian = objects[0] + "";
					}
					tvFsx.setText("分数线: " + fenshuxian);
					List<Object[]> data = lpjs[1].getList();
					for (Object[] objects : data) {
						Map<String, String> row = new HashMap<String, String>();
						// A line break follows the student ID so that the name prints beneath it
						// in the first cell.
						row.put("ksh", objects[0]
								+ "\n ");
						row.put("xm", objects[1] + "");
						// objects[2] is a fraction scaled by 100 before formatting with 2, so
						// 0.1234 becomes 12.34 and is shown as "12.34%".
						String bfw1 = NumberFormat.format(
								Double.parseDouble(objects[2].toString()) * 100,
								2);
						row.put("bfw", bfw1 + "%");
						String str = "";
						// Score columns start at index 3 and follow the order of vKmhZfty, so i
						// advances for every code, including codes found in neither map, which
						// keeps later columns aligned.
						int i = 3;
						for (String kmhzfty : vKmhZfty) {
							// A subject name from hskm takes precedence over a total type name
							// from hszf; a score of 88 adds "name:88 \n " to the text.
							if (hskm.containsKey(kmhzfty)) {
								if (null != objects[i]
										&& !"-1".equals(objects[i].toString())) {
									str += hskm.get(kmhzfty)
											+ ":" + objects[i] + " \n ";
								}
							} else if (hszf.containsKey(kmhzfty)) {
								if (null != objects[i]
										&& !"-1".equals(objects[i].toString())) {
									str += hszf
											.get(kmhzfty)
											+ ":"
											+ objects[i] + " \n ";
								}
							}
							// fs is rewritten on every pass and holds the full text after the last
							// code; an empty vKmhZfty leaves the row without an fs key.
							row.put("fs", str);
							i++;
						}
						rowdata.add(row);
					}
				} else {
					DialogUtils.showShortToast(Fenxi4ljsActivity.this, "该学段没有考试!");
				}
				mAdapter = new DataAdapter();
				mListView1.setAdapter(mAdapter);
				mListView1.setOnItemClickListener(new ItemClickEvent());
				mInflater1 = (LayoutInflater) Fenxi4ljsActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				hang = rowdata.size();
				// The caption shows the first exam, the one that was just queried.
				if (listTest.size() > 0) {
					btnKs.setText("" + listTest.get(0).getTestmc());
				} else {
					DialogUtils.showShortToast(Fenxi4ljsActivity.this, "该学段没有考试!");
				}
				mAdapter = new DataAdapter();
				mListView1.setAdapter(mAdapter);
				mListView1.setOnItemClickListener(new ItemClickEvent());
				mInflater1 = (LayoutInflater) Fenxi4ljsActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
		};
		initData.start();
	}

	private void initListner() {
		btnMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.show();
			}
		});

		btnKs.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The menu is rebuilt on every tap from the current testDatas, so entries added by
				// btnAddTest appear; its width is index 0 of AppMethod.getWidthandHeight.
				menu = new PopMenu(v, Fenxi4ljsActivity.this,
						testDatas, ksClickListener, AppMethod.getWidthandHeight(Fenxi4ljsActivity.this)[0]);
				menu.changPopState(v);
			}
			
			AdapterView.OnItemClickListener ksClickListener = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Map<String, Object> map = (Map<String, Object>) parent
							.getItemAtPosition(position);
					// The entry's name is read under "key", the same string as KEY.
					testMc = map.get("key") + "";
					// Exams are matched by the picked menu entry, so each entry selects its own
					// exam even when names repeat.
					for (int i = 0; i < listTest.size(); i++) {
						Vbjks test = listTest.get(i);
						if (testDatas.get(i) == map) {
							testh = test.getTesth();
						}
					}
					btnKs.setText(""+testMc);
					// The table reloads for the new testh before the menu window is dismissed.
					shuaXin();
					
					if(menu!=null){
						menu.window.dismiss();
					}
				}
			};
		});
		
		btnAddTest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// For example, 5 becomes 10, and the service is then asked for that many exams.
				testSize += 5;
				ProgressExecutor<Void> initData = new ProgressExecutor<Void>(
						Fenxi4ljsActivity.this,
						R.drawable.progress_bar_loading) {

					@Override
					public Void execute() throws Exception {
						if (listTest != null) {
							listTest.clear();
						}
						if (testDatas != null) {
							testDatas.clear();
						} else {
							testDatas = new ArrayList<Map<String, Object>>();
						}
						// The exam list and the menu entries are rebuilt together, so their
						// indices stay paired.
						listTest = ClientFactory.createService(NjzcxService.class)
								.getJsbjks(LoginUser.getUserid(), TTeachLbSet.LB_BZR, null, xxh, testSize);
						listTesth = new ArrayList<Integer>();
						for (Vbjks vxsks : listTest) {
							listTesth.add(vxsks.getTesth());
							Map<String, Object> map = new HashMap<String, Object>();
							map.put(KEY, vxsks.getTestmc());
							testDatas.add(map);
						}
						if (listTesth.size() > 0) {
							// testh returns to the first exam, although the table keeps showing
							// the exam queried earlier until a choice is made in the menu.
							testh = listTesth.get(0);
						} else {
							testh = 0;
						}
						vKmhZfty = ClientFactory.createService(BzrcxService.class).getKmhZfty(testh);
						zfList = ClientFactory.createService(BzrcxService.class).getVkszfs(testh);
						kmList = ClientFactory.createService(BzrcxService.class).getAllKm(testh);
						if (zfList == null) {
							zfList = new ArrayList<Vkszf>();
						}
						if (kmList == null) {
							kmList = new ArrayList<Tkm>();
						}
						// Unlike shuaXin, this step merges into the existing maps, so names from
						// earlier exams are kept.
						for (Tkm km : kmList) {
							if (!hskm.containsKey(km.getKmh())) {
								hskm.put(km.getKmh(), km.getMc());
							}
						}
						for (Vkszf zf : zfList) {
							if (!hszf.containsKey(zf.getTy())) {
								hszf.put(zf.getTy(), zf.getTyname());
							}
						}
						return null;

					}

					@Override
					public void doResult(Void t) {
						// Instead of refreshing the table, the menu opens straight away, anchored
						// to btnKs; this listener matches the btnKs one except that it reloads
						// before updating the caption.
						if (listTesth.size() > 0) {
							AdapterView.OnItemClickListener ksClickListener = new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									Map<String, Object> map = (Map<String, Object>) parent
											.getItemAtPosition(position);
									testMc = map.get("key") + "";
									for (int i = 0; i < listTest.size(); i++) {
										Vbjks test = listTest.get(i);
										if (testDatas.get(i) == map) {
											testh = test.getTesth();
										}
									}
									shuaXin();
									btnKs.setText(""+testMc);
									if(menu!=null){
										menu.window.dismiss();
									}
								}
							};
							menu = new PopMenu(
									btnKs, Fenxi4ljsActivity.this,
									testDatas, ksClickListener, AppMethod.getWidthandHeight(Fenxi4ljsActivity.this)[0]);
							menu.changPopState(btnKs);
						} else {
							DialogUtils.showShortToast(
									Fenxi4ljsActivity.this, "该学段没有考试!");
						}
					}
				};
				initData.start();

			}
		});

	}

	/**
	 * Row taps are accepted and ignored.
	 */
	class ItemClickEvent implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
		}
	}

	private void shuaXin() {
		mAdapter.notifyDataSetChanged();
		// rowdata is emptied at once while hang keeps the old count; doResult brings the two back
		// in line.
		rowdata.clear();
		ProgressExecutor<ListWrap<Object[]>[]> peJiaZai = new ProgressExecutor<ListWrap<Object[]>[]>(
				Fenxi4ljsActivity.this,
				R.drawable.progress_bar_loading) {

			@Override
			public ListWrap<Object[]>[] execute() throws Exception {
				String sxlText = "" + etSxl.getText();
				ListWrap<Object[]>[] lpjs = null;
				// A testh of 0 skips every call and returns null, which doResult reports with a
				// toast.
				if (testh != 0) {
					vKmhZfty = ClientFactory.createService(BzrcxService.class).getKmhZfty(testh);
					zfList = ClientFactory.createService(BzrcxService.class).getVkszfs(testh);
					kmList = ClientFactory.createService(BzrcxService.class).getAllKm(testh);
					if (zfList == null) {
						zfList = new ArrayList<Vkszf>();
					}
					if (kmList == null) {
						kmList = new ArrayList<Tkm>();
					}
					// New maps are built and swapped in, so names from a previously chosen exam do
					// not carry over.
					HashMap<String, String> newKm = new HashMap<String, String>();
					HashMap<String, String> newZf = new HashMap<String, String>();
					for (Tkm km : kmList) {
						if (!newKm.containsKey(km.getKmh())) {
							newKm.put(km.getKmh(), km.getMc());
						}
					}
					for (Vkszf zf : zfList) {
						if (!newZf.containsKey(zf.getTy())) {
							newZf.put(zf.getTy(), zf.getTyname());
						}
					}
					hskm = newKm;
					hszf = newZf;
					double sxbl = Double.parseDouble(sxlText) / 100;
					lpjs = ClientFactory.createService(BzrcxService.class)
							.queryLjs(xxh, bjh, testh, vKmhZfty, sxbl, null);
				}
				return lpjs;
			}

			@Override
			public void doResult(ListWrap<Object[]>[] lpjs) {
				if (lpjs != null) {
					List<Object[]> datadsx = lpjs[0].getList();
					for (Object[] objects : datadsx) {
						fenshuxian = objects[0] + "";
					}
					tvFsx.setText("分数线: " + fenshuxian);
					List<Object[]> data = lpjs[1].getList();
					for (Object[] objects : data) {
						Map<String, String> row = new HashMap<String, String>();
						row.put("ksh", objects[0]
								+ "\n ");
						row.put("xm", objects[1] + "");
						String bfw1 = NumberFormat.format(
								Double.parseDouble(objects[2].toString()) * 100,
								2);
						row.put("bfw", bfw1 + "%");
						String str = "";
						int i = 3;
						for (String kmhzfty : vKmhZfty) {
							if (hskm.containsKey(kmhzfty)) {
								// Cells that are null or "-1" are left out of the score text.
								if (null != objects[i]
										&& !"-1".equals(objects[i].toString())) {
									str += hskm.get(kmhzfty)
											+ ":" + objects[i] + " \n ";
								}
							} else if (hszf.containsKey(kmhzfty)) {
								if (null != objects[i]
										&& !"-1".equals(objects[i].toString())) {
									str += hszf
											.get(kmhzfty)
											+ ":"
											+ objects[i] + " \n ";
								}
							}
							row.put("fs", str);
							i++;
						}
						rowdata.add(row);
					}
				} else {
					DialogUtils.showLongToast(Fenxi4ljsActivity.this, "没有找到考试数据");
				}
				// hang catches up with rowdata before the views are redrawn.
				hang = rowdata.size();
					mListView1.invalidateViews();
				mAdapter.notifyDataSetChanged();
			}
		};
		peJiaZai.start();
	}

	// 分辨率
	private void fenbl() {
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// On a 1080-pixel-wide screen, w is 154, and the 2, 2 and 3 unit columns span 308, 308 and
		// 462 pixels.
		w = dm.widthPixels / 7;
	}

	// 适配器
	private class DataAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The count comes from hang, not from rowdata.size().
			return hang;
		}

		@Override
		public Object getItem(int position) {
			// No item objects are exposed, so getItemAtPosition on this list returns null.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater1.inflate(
						R.layout.bzr_fx_ljs_table_item, null);
				// holder is a single shared field, reassigned on every getView call.
				holder = new ViewHolder();
				holder.item1 = (TextView) convertView
						.findViewById(R.id.item1bzrljs);
				holder.item2 = (TextView) convertView
						.findViewById(R.id.item2bzrljs);
				holder.item3 = (TextView) convertView
						.findViewById(R.id.item3bzrljs);
				convertView.setTag(holder);
				// Widths are set only when a cell is first inflated; recycled cells keep them.
				holder.item1.setWidth(w * 2);
				holder.item2.setWidth(w * 2);
				holder.item3.setWidth(w * 3);
				holder.item1.setText("");
				holder.item2.setText("");
				holder.item3.setText("");
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Because the loop looks for a matching index, a position beyond rowdata, possible
			// while hang still holds the old count, leaves the recycled cell's text unchanged
			// instead of throwing.
			for (int i = 0; i < rowdata.size(); i++) {
				if (position == i) {
					Map<String, String> row = rowdata.get(position);
					holder.item1.setText(" " + row.get("ksh")
							+ row.get("xm"));
					holder.item2.setText(" " + row.get("bfw"));
					holder.item3.setText(" " + row.get("fs"));
				}
			}
			// Odd and even positions alternate between two background drawables.
			if (position % 2 != 0) {
				convertView.setBackgroundResource(R.drawable.listview_color_1);
			} else {
				convertView.setBackgroundResource(R.drawable.listview_color_2);
			}
			return convertView;
		}
	}

	class ViewHolder {
		TextView item1;// 学号、姓名
		TextView item2;// 百分位
		TextView item3;// 各科成绩
	}
}
