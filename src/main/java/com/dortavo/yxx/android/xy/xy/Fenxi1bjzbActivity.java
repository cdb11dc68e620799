/*
 * Shows, for the teacher's LB_BZR entry, one list row per subject with the class rank,
 * above-average rate, low and excellent counts, class and school means and pass rates for a chosen
 * test. On start the class and school ids come from that entry. A background load then fetches the
 * latest tests, selects the first and calls shuaXin, which fetches the per-subject figures and
 * refills listDatas for DataAdapter1. The test button pops a menu of test names whose choice sets
 * testh and reloads; the add button widens the fetch by five tests and reopens that menu. listTest
 * and testDatas are filled in the same order, so index i in one matches index i in the other.
 */
package com.dortavo.yxx.android.xy.xy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.controls.popmenu.PopMenu;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.znfx.bzr.client.service.BzrcxService;
import com.dortavo.znfx.njz.client.service.NjzcxService;
import com.dortavo.znfx.xscx.shared.model.DataBjKmZf;
import com.dortavo.znfx.xscx.shared.model.Vbjks;
import com.dortavo.znpc.userParam.shared.model.TTeachLbSet;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class Fenxi1bjzbActivity extends BaseActivity {
	private Button btnKs;
	private Button btnAddTest;
	/**
	 * Subject rows keyed by strings such as "km" and "banjgl"; each shuaXin result rebuilds them,
	 * and getView reads them by position.
	 */
	private List<Map<String, Object>> listDatas = new ArrayList<Map<String, Object>>();
	private List<DataBjKmZf> lws;
	private ListView mListView;
	private DataAdapter1 mAdapter;
	/**
	 * Row count the adapter reports; it is set only after listDatas is refilled, so the ListView
	 * sees the new count together with the new rows.
	 */
	private int hang;
	private static final String KEY = "key";
	/**
	 * Menu entries, one map per test holding its name under KEY, in the same order as listTest;
	 * the menu handlers match entries by identity against this list.
	 */
	private List<Map<String, Object>> testDatas = new ArrayList<Map<String, Object>>();
	private List<Vbjks> listTest;
	private List<Integer> listTesth;
	private int testh; // 考试id
	private int xxh; // 学校id
	/**
	 * Scratch map shared by the loaders; each loop assigns a fresh HashMap before filling it, so
	 * no two rows or entries share one instance.
	 */
	private Map<String, Object> map;
	private String testMc;
	private ViewHolderbjzb holder;
	private LayoutInflater mInflater1;
	/**
	 * How many recent tests to request; it starts at 5 and grows by 5 per add-button press, e.g.
	 * 5, 10, 15.
	 */
	private int testSize = 5;
	private PopMenu menu;
	/**
	 * Class id taken from the teacher's LB_BZR entry; like xxh it stays 0 when there is no such
	 * entry.
	 */
	private short bjh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bzr_fx_bjzb_main);
		initView();
		initViewData();
	}

	private void initView() {
		ImageButton btnBack = (ImageButton) findViewById(R.id.xsjz_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Fenxi1bjzbActivity.this.onBackPressed();
			}
		});
		Button btnKm = (Button) findViewById(R.id.xsjz_km);
		btnKm.setVisibility(View.GONE);
		btnKs = (Button) findViewById(R.id.btKs);
		btnAddTest = (Button) findViewById(R.id.bt_add);
		mListView = (ListView) findViewById(android.R.id.list);
	}

	private void initViewData() {
		Log.i("TAG", "Fenxi1bjzbActivity");
		if (LoginUser.getTeacher() != null) {
			List<TTeachLbSet> lbSet = LoginUser.getTeacher().getTeachLbList();
			// With several LB_BZR entries the last one in the list wins, since each match
			// overwrites bjh and xxh.
			for (TTeachLbSet tTeachLbSet : lbSet) {
				if (TTeachLbSet.LB_BZR == tTeachLbSet.getLb().shortValue()) {
					bjh = tTeachLbSet.getBjh();
					xxh = LoginUser.getTeacher().getXxh();
				}
			}
		}

		// The loader fills the test lists in execute, and only doResult then touches views.
		ProgressExecutor<Void> initData = new ProgressExecutor<Void>(this,
				R.drawable.progress_bar_loading) {
			@Override
			public Void execute() throws Exception {
				listTest = new ArrayList<Vbjks>();
				testDatas.clear();
				listTest = ClientFactory
						.createService(NjzcxService.class)
						.getJsbjks(LoginUser.getUserid(), TTeachLbSet.LB_BZR, null, xxh,
								testSize);
				listTesth = new ArrayList<Integer>();
				for (Vbjks vxsks : listTest) {
					listTesth.add(vxsks.getTesth());
					map = new HashMap<String, Object>();
					map.put(KEY, vxsks.getTestmc());
					testDatas.add(map);
				}
				// Without tests, testh falls back to 0 so later queries still get a defined id.
				if (listTesth.size() > 0) {
					testh = listTesth.get(0);
				} else {
					testh = 0;
				}
				return null;
			}

			@Override
			public void doResult(Void t) {
				Log.i("TAG", "listTesth.size=" + listTesth.size());
				if (listTesth.size() > 0) {
					btnKs.setText("" + listTest.get(0).getTestmc());
					Log.i("TAG",
							"listTest.get(0).getTestmc()="
									+ listTest.get(0).getTestmc());

					// Adapter and inflater are created only once tests exist; shuaXin and getView
					// both depend on them.
					mAdapter = new DataAdapter1();
					mListView.setAdapter(mAdapter);
					mInflater1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// hang is still 0 here because listDatas is empty; shuaXin sets the real
					// count.
					hang = listDatas.size();
					shuaXin();
				} else {
					DialogUtils.showShortToast(Fenxi1bjzbActivity.this,
							"该学段没有考试!");
				}
			}
		};
		initData.start();

		btnKs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The menu is built anew on each click over the current testDatas, so tests added
				// by the add button show up.
				menu = new PopMenu(v,
						Fenxi1bjzbActivity.this, testDatas,
						ksClickListener, AppMethod
								.getWidthandHeight(Fenxi1bjzbActivity.this)[0]);
				menu.changPopState(v);
			}

			AdapterView.OnItemClickListener ksClickListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) parent
							.getItemAtPosition(position);
					testMc = map.get(KEY) + "";
					// The test is found by the picked menu entry, so each entry selects its own test
					// even when names repeat.
					for (int i = 0; i < listTest.size(); i++) {
						Vbjks test = listTest.get(i);
						if (testDatas.get(i) == map) {
							testh = test.getTesth(); // 考试id
						}
					}
					// Reloads the rows for the new testh before the button is relabelled with the
					// chosen name.
					shuaXin();
					btnKs.setText("" + testMc);
					if (menu != null)
						menu.window.dismiss();
				}
			};

		});

		btnAddTest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The request grows before the reload, e.g. from 5 to 10 tests.
				testSize = testSize + 5;
				ProgressExecutor<Void> initData = new ProgressExecutor<Void>(
						Fenxi1bjzbActivity.this, R.drawable.progress_bar_loading) {
					@Override
					public Void execute() throws Exception {
						if (listTest != null) {
							listTest.clear();
						}
						// testDatas and listTesth are cleared in place and refilled, so the same
						// list instances stay in use.
						if (testDatas != null) {
							testDatas.clear();
						} else {
							testDatas = new ArrayList<Map<String, Object>>();
						}
						listTest = ClientFactory
								.createService(NjzcxService.class)
								.getJsbjks(LoginUser.getUserid(), TTeachLbSet.LB_BZR, null, xxh, testSize);

						if (listTesth != null) {
							listTesth.clear();
						} else {
							listTesth = new ArrayList<Integer>();
						}
						for (Vbjks vxsks : listTest) {
							listTesth.add(vxsks.getTesth());
							map = new HashMap<String, Object>();
							map.put(KEY, vxsks.getTestmc());
							testDatas.add(map);
						}
						// As on first load, testh resets to the first test; the rows reload only
						// when an entry is picked from the menu opened below.
						if (listTesth.size() > 0) {
							testh = listTesth.get(0);
						} else {
							testh = 0;
						}
						return null;
					}

					@Override
					public void doResult(Void t) {
						if (listTesth.size() > 0) {
							// Same handler as the test button's: it matches the picked entry by
							// identity in testDatas to find its testh.
							AdapterView.OnItemClickListener ksClickListener = new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									@SuppressWarnings("unchecked")
									Map<String, Object> map = (Map<String, Object>) parent
											.getItemAtPosition(position);
									testMc = map.get(KEY) + "";
									for (int i = 0; i < listTest.size(); i++) {
										Vbjks test = listTest.get(i);
										if (testDatas.get(i) == map) {
											testh = test.getTesth(); // 考试id
										}
									}
									shuaXin();
									btnKs.setText("" + testMc);
									if (menu != null)
										menu.window.dismiss();
								}
							};

							// Anchored on btnKs, so the menu opens as if the test button had been
							// pressed.
							menu = new PopMenu(btnKs,
									Fenxi1bjzbActivity.this, testDatas,
									ksClickListener, AppMethod
									.getWidthandHeight(Fenxi1bjzbActivity.this)[0]);
							menu.changPopState(btnKs);
						} else {
							DialogUtils.showShortToast(Fenxi1bjzbActivity.this,
									"该学段没有考试!");
						}
					}
				};
				initData.start();
			}
		});

	}

	/**
	 * Reloads the subject rows for testh, xxh and bjh. listDatas is cleared at once, but hang
	 * keeps the old count until the result arrives; the rows are then rebuilt, hang is reset and
	 * the list is redrawn.
	 */
	public void shuaXin() {
		mAdapter.notifyDataSetChanged();
		listDatas.clear();
		ProgressExecutor<List<DataBjKmZf>> peFenXi = new ProgressExecutor<List<DataBjKmZf>>(
				this, R.drawable.progress_bar_loading) {
			@Override
			public List<DataBjKmZf> execute() throws Exception {
				// The lws field is assigned too, but doResult works on the returned list.
				lws = ClientFactory.createService(BzrcxService.class)
						.queryBjzb(testh, xxh, bjh);
				return lws;
			}

			@Override
			public void doResult(List<DataBjKmZf> lws) {
				// A null result shows a toast and leaves listDatas empty; an empty list simply
				// shows no rows.
				if (lws != null) {
					for (DataBjKmZf km : lws) {
						map = new HashMap<String, Object>();
						// Each value is stored as its string form, so getView must parse the three
						// rate fields back to double.
						map.put("km", km.getMc() + "");
						map.put("paiming", km.getBpm() + "");
						map.put("chaojunlv", km.getCjl() + ""); // 超均率
						map.put("difenrenshu", km.getDfrs() + "");
						map.put("gaofenrenshu", km.getYxrs() + "");
						map.put("banjf", km.getBpjf() + ""); // 班平均分
						map.put("xiaojf", km.getXpjf() + ""); // 校平均分
						map.put("banjgl", km.getBjgl() + "");
						map.put("xiaojgl", km.getXjgl() + "");
						// kmh is stored as returned, not as a string; getView does not read it.
						map.put("kmh", km.getKmh());

						listDatas.add(map);
					}
				} else {
					DialogUtils.showLongToast(Fenxi1bjzbActivity.this, "返回空");
				}

				hang = listDatas.size();
				// invalidateViews forces the visible rows to be redrawn from the refilled
				// listDatas.
				mListView.invalidateViews();
				mAdapter.notifyDataSetChanged();
			}
		};
		peFenXi.start();
	}

	/**
	 * Binds listDatas to the rows; the count comes from hang, and getItem and getItemId are not
	 * used for lookups.
	 */
	private class DataAdapter1 extends BaseAdapter {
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
			// A row is inflated only when no recycled view is offered; a recycled view carries its
			// holder in the tag.
			if (convertView == null) {
				convertView = mInflater1.inflate(
						R.layout.bzr_fenxi_bjzb_item, null);
				holder = new ViewHolderbjzb();
				holder.km = (TextView) convertView
						.findViewById(R.id.tv_bzr_fx_bjzb_km);
				holder.pm = (TextView) convertView
						.findViewById(R.id.tv_bzr_fx_bjzb_paiming);
				holder.cjl = (TextView) convertView
						.findViewById(R.id.tv_bzr_fx_bjzb_caojunlv);
				holder.dfrs = (TextView) convertView
						.findViewById(R.id.tv_bzr_fx_bjzb_difenrenshu);
				holder.gfrs = (TextView) convertView
						.findViewById(R.id.tv_bzr_fx_bjzb_gaofenrenshu);
				holder.bjf = (TextView) convertView
						.findViewById(R.id.tv_bzr_fx_bjzb_banjunfen);
				holder.xjf = (TextView) convertView
						.findViewById(R.id.tv_bzr_fx_bjzb_xiaojunfen);
				holder.bjgl = (TextView) convertView
						.findViewById(R.id.tv_bzr_fx_bjzb_banjigelv);
				holder.xjgl = (TextView) convertView
						.findViewById(R.id.tv_bzr_fx_bjzb_xiaojigelv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderbjzb) convertView.getTag();
			}
			// The loop writes text at most once, and only when position is a valid index into
			// listDatas.
			for (int i = 0; i < listDatas.size(); i++) {
				if (position == i) {
					// The rates are fractions scaled to percent with one decimal, e.g. 0.8567 ×
					// 100 = 85.67 → "85.7", and 0.005 × 100 = 0.5 → "0.5".
					DecimalFormat df = new DecimalFormat("0.0");
					Map<String, Object> map = listDatas.get(position);
					holder.km.setText("" + map.get("km"));
					holder.pm.setText("排名：" + map.get("paiming"));
					double cjl = Double.parseDouble(map.get("chaojunlv")
							.toString());
					holder.cjl.setText("超均率：" + df.format(cjl * 100) + "%");
					holder.dfrs.setText("低分人数："+map.get("difenrenshu"));
					holder.gfrs.setText("优秀人数："+map.get("gaofenrenshu"));
					holder.bjf.setText("班均分：" + map.get("banjf"));
					holder.xjf.setText("校均分：" + map.get("xiaojf"));
					double bjgl = Double.parseDouble(map.get("banjgl")
							.toString());
					holder.bjgl.setText("班及格率：" + df.format(bjgl * 100) + "%");

					double xjgl = Double.parseDouble(map.get("xiaojgl")
							.toString());
					holder.xjgl.setText("校及格率：" + df.format(xjgl * 100) + "%");
				}
			}
			// Alternates backgrounds: positions 0, 2 and 4 get listview_color_2, and positions 1,
			// 3 and 5 get listview_color_1.
			if (position % 2 != 0) {
				convertView
						.setBackgroundResource(R.drawable.listview_color_1);
			} else {
				convertView
						.setBackgroundResource(R.drawable.listview_color_2);
			}
			return convertView;
		}
	}

	/**
	 * Caches the nine TextViews of one row so getView avoids repeated findViewById calls on
	 * recycled rows.
	 */
	class ViewHolderbjzb {
		TextView km;// 科目
		TextView pm;// 排名
		TextView cjl;// 超均率
		TextView dfrs;// 低分人数
		TextView gfrs;// 优秀人数
		TextView bjf;// 班均分
		TextView xjf;// 校均分
		TextView bjgl;// 班及格率
		TextView xjgl;// 校及格率
	}
}
