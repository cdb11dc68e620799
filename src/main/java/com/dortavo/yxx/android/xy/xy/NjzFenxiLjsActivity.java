/*
 * Screen that lists per-student results for one test, filtered by subject, a score range and a
 * percentage read from a dialog. upDate runs first: it loads the test list for the teacher's
 * school, picks the first test, works out the subject codes, calls queryLjs on NjzcxService and
 * builds PksAdapter from the returned pair of lists. Later choices (test picker, subject picker,
 * loading more tests, or confirming the dialog) call queryLjs, which refetches and hands new rows
 * to the existing adapter. testh, kmVkscj and vKmhZfty are shared by both queries and the adapter,
 * so the columns drawn always follow the last query's subject codes.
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({ "InflateParams", "NewApi" })
public class NjzFenxiLjsActivity extends NjzFenxiActivity {

	// Map key under which each popup row stores its display text; every picker reads the chosen
	// name back with it.
	private static final String KEY = "key";
	private ListView mListView;
	private Button btnKm;
	private Button btnAddTest;
	private Button btnKs;
	private Button btnMore;
	private List<Vkscj> kmList;
	private Vkscj kmVkscj;
	private List<Vbjks> listTest;
	private List<Object[]> ljsList;
	private View moreView;
	private EditText etFsDown;
	private EditText etFsUp;
	private EditText etSxl;
	private AlertDialog dialog;
	private PksAdapter adapter;
	private List<Object[]> fsXzList;
	private PopMenu menu;
	// Number of the selected test, passed to every service call; upDate defaults it to the first
	// test returned.
	private int testh;
	// How many tests are requested from getJsbjks; starts at 5 and grows by 5 each time the add
	// button is pressed.
	private int testSize = 5;
	private String testmc;
	// School number of the logged-in teacher, read in upDate and reused by every later request.
	private int xxh;
	// Popup rows for the test picker, built in the same order as listTest so a row position also
	// indexes listTest.
	private List<Map<String, Object>> testmcList;
	// Subject codes of the last query; PksAdapter draws one score row per entry, reading column i
	// + 4 of each result row.
	private List<String> vKmhZfty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Views must be bound before upDate reads the dialog's fields and before listeners are
		// attached to the buttons.
		initView();
		initViewData();
		initListener();

	}

	@Override
	protected int getLayoutResID(int layoutResId) {
		// The argument is ignored; this screen always uses the same layout.
		return R.layout.njz_fx_pks_main;
	}

	private void initView() {
		ImageButton btnBack = (ImageButton) this.findViewById(R.id.xsjz_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		btnKm = (Button)this.findViewById(R.id.xsjz_km);
		
		btnKs = (Button) this.findViewById(R.id.btnKs);
		btnAddTest = (Button) this.findViewById(R.id.bt_add);
		mListView = (ListView) findViewById(android.R.id.list);

		// 更多
		btnMore = (Button) this.findViewById(R.id.bt_bzr_bjs_more);

		// Inflated once and reused by the dialog, so typed range and percentage values persist
		// between openings and are read by every query.
		moreView = LayoutInflater.from(NjzFenxiLjsActivity.this).inflate(R.layout.bzr_fx_pjs_more_fsx, null);
		etFsDown = (EditText) moreView.findViewById(R.id.et_bzr_bjs_fsx_down);
		etFsUp = (EditText) moreView.findViewById(R.id.et_bzr_bjs_fsx_up);
		etSxl = (EditText) moreView.findViewById(R.id.et_bzr_bjs_sxl);
		// Default percentage; queries divide it by 100, so "70" becomes a ratio of 0.7.
		etSxl.setText("70");

		dialog = new AlertDialog.Builder(this).setTitle("提示").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming reruns queryLjs, which reads the current range and percentage fields
				// at that moment.
				queryLjs();

			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		}).setView(moreView).create();
	}

	private void initViewData() {
		ljsList = new ArrayList<Object[]>();
		fsXzList = new ArrayList<Object[]>();
		kmList = new ArrayList<Vkscj>();
		// Lists are created before upDate so the empty-result branches in doResult can clear them
		// safely.
		upDate();
	}

	

	private void initListener() {
	
		//点击添加监听
		btnAddTest.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// Raised before the request so the fetch returns five more tests than the last
				// one.
				testSize+=5;
				ProgressExecutor<Void> addTest = new ProgressExecutor<Void>(NjzFenxiLjsActivity.this, R.drawable.progress_bar_loading) {

					@Override
					public Void execute() throws Exception {
						listTest = ClientFactory.createService(NjzcxService.class).getJsbjks(LoginUser.getUserid(), TTeachLbSet.LB_NJZ,
								null, xxh, testSize);
						// Rebuilt in place rather than replaced, so the list the test button
						// passes to its popup gets the new names.
						if (testmcList != null) {
							testmcList.clear();
						} else {
							testmcList = new ArrayList<Map<String, Object>>();
						}
						if (listTest != null && listTest.size() > 0) {
							for (Vbjks ks : listTest) {
								Map<String, Object> m = new HashMap<String, Object>();
								m.put(KEY, ks.getValueName());
								testmcList.add(m);
							}
						}
						return null;
					}

					@Override
					public void doResult(Void t) {
				
						AdapterView.OnItemClickListener ksClickListener = new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								Map<String, Object> mapKey = (Map<String, Object>) parent.getItemAtPosition(position);
								testmc = mapKey.get(KEY) + "";
								// Menu rows are built in the same order as listTest, so the
								// picked row selects its own test even when names repeat.
								testh = listTest.get(position).getTesth();

								btnKs.setText("" + testmc);
								queryLjs();

								if (menu != null) {
									menu.window.dismiss();
								}
							}
						};
						// The popup is replaced on each press; the field keeps the newest one so
						// item handlers can dismiss it.
						menu = new PopMenu(btnAddTest, NjzFenxiLjsActivity.this, getTestToPopData(listTest), ksClickListener, AppMethod.getWidthandHeight(NjzFenxiLjsActivity.this)[0]);
						menu.changPopState(btnAddTest);
					}
				};
				addTest.start();
			
			}
		});

		btnKm.setOnClickListener(new View.OnClickListener() {
			private AdapterView.OnItemClickListener kmitemClickListener = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Map<String, Object> kmMap = (Map<String, Object>) parent.getItemAtPosition(position);
					String kmMc = (String) kmMap.get(KEY);

					// Matches the picked name against kmList; each mismatch clears the selection
					// and resets the label, so if no name matches, the filter ends as all
					// subjects.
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
					// Runs after the dismiss so the query reflects the subject just set, or none.
					queryLjs();
				}
			};

			@Override
			public void onClick(View v) {
				// Subject popup is half the screen width, while the test popups use the full
				// width.
				int width = (int) (AppMethod.getWidthandHeight(NjzFenxiLjsActivity.this)[0] * 0.5);
				menu = new PopMenu(v, NjzFenxiLjsActivity.this, getKmToPopData(kmList), kmitemClickListener, width);
				menu.changPopState(v);

			}
		});

		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.show();
			}
		});

		btnKs.setOnClickListener(new View.OnClickListener() {
			AdapterView.OnItemClickListener ksClickListener = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Map<String, Object> mapKey = (Map<String, Object>) parent.getItemAtPosition(position);
					testmc = mapKey.get(KEY) + "";
					// Relies on testmcList rows being in listTest order; a stale listTest from an
					// earlier fetch would select the wrong test.
					testh = listTest.get(position).getTesth();

					btnKs.setText(testmc + "");
					// Subject choices belong to a test, so picking a new test clears the subject
					// filter before querying.
					kmVkscj = null;
					btnKm.setText("全部");
					queryLjs();

					if (menu != null) {
						menu.window.dismiss();
					}

				}
			};

			@Override
			public void onClick(View v) {
				menu = new PopMenu(v, NjzFenxiLjsActivity.this.getBaseContext(), testmcList, ksClickListener, AppMethod.getWidthandHeight(NjzFenxiLjsActivity.this)[0]);
				menu.changPopState(v);
			}
		});
	}

	private void upDate() {
		ProgressExecutor<ListWrap<Object[]>[]> initData = new ProgressExecutor<ListWrap<Object[]>[]>(this, R.drawable.progress_bar_loading) {
			@SuppressWarnings("unchecked")
			@Override
			public ListWrap<Object[]>[] execute() throws Exception {
				// Built here on the worker thread; the test button reads it later for its popup.
				testmcList = new ArrayList<Map<String, Object>>();
				xxh = LoginUser.getTeacher().getXxh();
				listTest = ClientFactory.createService(NjzcxService.class).getJsbjks(LoginUser.getUserid(), TTeachLbSet.LB_NJZ,
						null, xxh, testSize);
				ListWrap<Object[]>[] data = null;
				if (listTest != null && listTest.size() > 0) {
					for (Vbjks ks : listTest) {
						Map<String, Object> m = new HashMap<String, Object>();
						m.put(KEY, ks.getValueName());
						testmcList.add(m);
					}
					// The first returned test becomes the default, and its name fills the test
					// button in doResult.
					testh = listTest.get(0).getTesth();
					kmList = ClientFactory.createService(MKsXkCxService.class).getUserVkscj(testh, true, true, null);
					testmc = listTest.get(0).getTestmc().toString();

					List<String> kmData = ClientFactory.createService(BzrcxService.class).getKmhZfty(testh);
					vKmhZfty = new ArrayList<String>();

					// With a subject chosen, only its code is kept, and code "00" also keeps "zf";
					// e.g. kmh "03" with data [zf, 01, 03] keeps [03]. Without a subject every
					// code is kept.
					if (kmVkscj != null) {
						for (String s : kmData) {
							if ((s.equals("zf") && kmVkscj.getKmh().equals("00")) || s.equals(kmVkscj.getKmh()))
								vKmhZfty.add(s);
						}
					} else {
						for (String s : kmData) {
							vKmhZfty.add(s);
						}
					}

					String sxlText = etSxl.getText() + "";
					// A non-numeric or empty percentage makes parseDouble throw inside execute;
					// "85" gives 0.85.
					double sxbl = Double.parseDouble(sxlText) / 100;

					Double[] zffsfw = null;
					// The score range is sent only when both bounds are filled; otherwise null is
					// passed.
					if (!(etFsDown.getText() == null || etFsDown.getText().toString().isEmpty())
							&& !(etFsUp.getText() == null || etFsUp.getText().toString().isEmpty())) {
						double fsDown = Double.parseDouble(etFsDown.getText().toString());
						double fsUP = Double.parseDouble(etFsUp.getText().toString());
						zffsfw = new Double[] { fsDown, fsUP };
					}
					// The result array holds two lists: index 0 carries range values, index 1
					// carries the student rows.
					data = ClientFactory.createService(NjzcxService.class).queryLjs(xxh, testh, vKmhZfty, sxbl, zffsfw);

				} else {
					if (listTest != null) {
						listTest.clear();
					}
					testmc = "";
				}
				return data;
			}

			@SuppressWarnings("null")
			@Override
			public void doResult(ListWrap<Object[]>[] t) {
				// An empty testmc means no test was found, so the button shows the placeholder
				// prompt.
				if (NjzFenxiLjsActivity.this.testmc == null || "".equals(NjzFenxiLjsActivity.this.testmc)) {
					NjzFenxiLjsActivity.this.btnKs.setText("请选择考试");

				} else {
					NjzFenxiLjsActivity.this.btnKs.setText(NjzFenxiLjsActivity.this.testmc);
				}
				if (t != null) {
					// Elements 1 and 2 of the first range row become the lower and upper bound
					// fields, so the dialog shows the range actually used.
					NjzFenxiLjsActivity.this.fsXzList = t[0].getList();
					if (NjzFenxiLjsActivity.this.fsXzList != null && NjzFenxiLjsActivity.this.fsXzList.size() > 0) {
						if (NjzFenxiLjsActivity.this.fsXzList.get(0) != null && NjzFenxiLjsActivity.this.fsXzList.get(0)[1] != null) {
							NjzFenxiLjsActivity.this.etFsDown.setText(NjzFenxiLjsActivity.this.fsXzList.get(0)[1].toString());
						}
						if (NjzFenxiLjsActivity.this.fsXzList.get(0) != null && NjzFenxiLjsActivity.this.fsXzList.get(0)[2] != null) {
							NjzFenxiLjsActivity.this.etFsUp.setText(NjzFenxiLjsActivity.this.fsXzList.get(0)[2].toString());
						}
					}
					NjzFenxiLjsActivity.this.ljsList = t[1].getList();
					if (NjzFenxiLjsActivity.this.ljsList == null || NjzFenxiLjsActivity.this.ljsList.size() <= 0) {
						NjzFenxiLjsActivity.this.ljsList = new ArrayList<Object[]>();
						// A null list makes PksAdapter start empty, yet the adapter is still set
						// so queryLjs can later call notifyData on it.
						NjzFenxiLjsActivity.this.adapter = new PksAdapter(NjzFenxiLjsActivity.this, null);
						mListView.setAdapter(NjzFenxiLjsActivity.this.adapter);
						DialogUtils.showShortToast(NjzFenxiLjsActivity.this, "没有找到该考试的成绩册信息！");
					} else {
						NjzFenxiLjsActivity.this.adapter = new PksAdapter(NjzFenxiLjsActivity.this, NjzFenxiLjsActivity.this.ljsList);
						mListView.setAdapter(NjzFenxiLjsActivity.this.adapter);
					}
					
				} else {
					// Reached when no test came back: selections are reset and an empty adapter is
					// installed.
					NjzFenxiLjsActivity.this.ljsList.clear();
					NjzFenxiLjsActivity.this.kmList.clear();
					NjzFenxiLjsActivity.this.btnKs.setText("请选择考试");
					NjzFenxiLjsActivity.this.btnKm.setText("全部");
					NjzFenxiLjsActivity.this.adapter = new PksAdapter(NjzFenxiLjsActivity.this, null);
					mListView.setAdapter(NjzFenxiLjsActivity.this.adapter);
					DialogUtils.showShortToast(NjzFenxiLjsActivity.this, "没有找到该考试的成绩册信息！");
				}

			}
		};
		initData.start();

	}

	public void queryLjs() {
		ProgressExecutor<ListWrap<Object[]>[]> queryNjzb = new ProgressExecutor<ListWrap<Object[]>[]>(this, R.drawable.progress_bar_loading) {
			private List<String> kmhList;

			@Override
			public ListWrap<Object[]>[] execute() throws Exception {
				// Subject list is refetched for the current testh so the subject picker matches
				// the selected test.
				kmList = ClientFactory.createService(MKsXkCxService.class).getUserVkscj(testh, true, true, null);
				List<String> kmData = ClientFactory.createService(BzrcxService.class).getKmhZfty(testh);
				kmhList = new ArrayList<String>();

				if (kmVkscj != null) {
					for (String s : kmData) {
						if ((s.equals("zf") && kmVkscj.getKmh().equals("00")) || s.equals(kmVkscj.getKmh()))
							kmhList.add(s);
					}
				} else {
					for (String s : kmData) {
						kmhList.add(s);
					}
				}

				// Same percentage and range handling as upDate, read from the dialog fields at
				// query time.
				String sxlText = etSxl.getText() + "";
				double sxbl = Double.parseDouble(sxlText) / 100;

				Double[] zffsfw = null;
				if (!(etFsDown.getText() == null || etFsDown.getText().toString().isEmpty()) && !(etFsUp.getText() == null || etFsUp.getText().toString().isEmpty())) {
					double fsDown = Double.parseDouble(etFsDown.getText().toString());
					double fsUP = Double.parseDouble(etFsUp.getText().toString());
					zffsfw = new Double[] { fsDown, fsUP };
				}
				ListWrap<Object[]>[] data = ClientFactory.createService(NjzcxService.class).queryLjs(xxh, testh, kmhList, sxbl, zffsfw);
				return data;
			}

			@SuppressWarnings("null")
			@Override
			public void doResult(ListWrap<Object[]>[] t) {
				// Adapter columns switch to the new codes before notifyData redraws rows.
				NjzFenxiLjsActivity.this.vKmhZfty = kmhList;
				if (t != null && t[1].getList() != null && t[1].getList().size() > 0) {
					NjzFenxiLjsActivity.this.ljsList.clear();
					// With one real subject chosen, the query has a single code, so column 4 is
					// that subject; rows marked "-1" there are dropped. Code "00" and no subject
					// keep every row.
					if (kmVkscj != null) {
						if (!"00".equals(kmVkscj.getKmh())) {
							List<Object[]> data = t[1].getList();
							if (data != null && !(data.isEmpty())) {
								for (Object[] objects : data) {
									if (!"-1".equals(String.valueOf(objects[4]))) {
										NjzFenxiLjsActivity.this.ljsList.add(objects);
									}
								}
							} else {
								NjzFenxiLjsActivity.this.ljsList.clear();
							}

						} else {
							NjzFenxiLjsActivity.this.ljsList = t[1].getList();
						}
					} else {
						NjzFenxiLjsActivity.this.ljsList = t[1].getList();
					}
					
					// Range fields are refreshed from the result only in this non-empty branch; an
					// empty result leaves them as typed.
					NjzFenxiLjsActivity.this.fsXzList = t[0].getList();
					if (NjzFenxiLjsActivity.this.fsXzList != null && NjzFenxiLjsActivity.this.fsXzList.size() > 0) {
						if (NjzFenxiLjsActivity.this.fsXzList.get(0) != null && NjzFenxiLjsActivity.this.fsXzList.get(0)[1] != null) {
							NjzFenxiLjsActivity.this.etFsDown.setText(NjzFenxiLjsActivity.this.fsXzList.get(0)[1].toString());
						}
						if (NjzFenxiLjsActivity.this.fsXzList.get(0) != null && NjzFenxiLjsActivity.this.fsXzList.get(0)[2] != null) {
							NjzFenxiLjsActivity.this.etFsUp.setText(NjzFenxiLjsActivity.this.fsXzList.get(0)[2].toString());
						}
					}
					// Assumes upDate's doResult already installed an adapter; calling queryLjs
					// before that finishes would find adapter null.
					NjzFenxiLjsActivity.this.adapter.notifyData(NjzFenxiLjsActivity.this.ljsList);
				} else {
					// Empty or null results clear the list and redraw so old rows do not remain.
					NjzFenxiLjsActivity.this.ljsList.clear();
					NjzFenxiLjsActivity.this.adapter.notifyData(NjzFenxiLjsActivity.this.ljsList);
					DialogUtils.showShortToast(NjzFenxiLjsActivity.this, "没有找到该考试的成绩册信息！");
				}

			}
		};
		queryNjzb.start();
	}

	private class PksAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<Object[]> pkskList;

		public PksAdapter(Context context, List<Object[]> pksList) {

			// A null list is replaced with an empty one so getCount never dereferences null.
			if (pksList != null) {
				pkskList = pksList;
			} else {
				pkskList = new ArrayList<Object[]>();
			}
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Swaps in the given list without copying; later changes to it show after the next notify.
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.njz_fenxi_pks_item, null);
				holder = new ViewHolder();
				holder.xh = (TextView) convertView.findViewById(R.id.tv_njz_fx_pks_xh);
				holder.xm = (TextView) convertView.findViewById(R.id.tv_njz_fx_pks_xm);
				holder.xbfwmc = (TextView) convertView.findViewById(R.id.tv_njz_fx_pks_pkkm_r);

				holder.layoutFs = (LinearLayout) convertView.findViewById(R.id.layout_njz_fx_pks_fs);

				holder.km = (TextView) convertView.findViewById(R.id.tv_njz_fx_pks_pkkm);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Row layout: 0 shown as one label, 1 as the name (fallback when null), 3 a fraction,
			// and from 4 on one score per code in vKmhZfty.
			Object[] cjdd = pkskList.get(position);

			holder.xbfwmc.setText("校百分位：");
			holder.xh.setText(cjdd[0] == null ? "" : cjdd[0].toString());
			holder.xm.setText(cjdd[1] == null ? "未知" : cjdd[1].toString());
			DecimalFormat df = new DecimalFormat("0.00");
			String bfw;
			// The fraction is shown as a percentage with two decimals: 0.8523 becomes "85.23%";
			// null or empty shows "0".
			if (cjdd[3] == null || "".equals(cjdd[3].toString())) {
				bfw = "0";
			} else {
				bfw = df.format(Double.parseDouble(cjdd[3].toString()) * 100) + "%";
			}
			holder.km.setText(bfw);

			// Recycled views still hold score rows from an earlier position, so they are removed
			// before new ones are added.
			holder.layoutFs.removeAllViews();
			for (int i = 0; i < vKmhZfty.size(); i++) {
				String kmmc = null;
				// Codes found in KmClientCache take their cached name; any other code, such as
				// "zf", is labelled as the total.
				if (KmClientCache.cache.get(vKmhZfty.get(i)) != null) {
					kmmc = KmClientCache.cache.get(vKmhZfty.get(i)).getMc();
					LinearLayout rowLayout = (LinearLayout) mInflater.inflate(R.layout.njz_fenxi_item_item, null);

					TextView tvKm = (TextView) rowLayout.findViewById(R.id.tv_njz_fx_km_km);
					TextView tvKmMc = (TextView) rowLayout.findViewById(R.id.tv_njz_fx_km_km_mc);

					if (cjdd != null) {
						if (cjdd[i + 4] != null) {
							if (!"-1".equals(cjdd[i + 4].toString())) {
								tvKm.setText(kmmc);
								tvKmMc.setText(cjdd[i + 4].toString());
							} else {
								// A "-1" score hides its row instead of showing it; a null score
								// leaves the row's labels unset.
								rowLayout.setVisibility(View.GONE);
							}
						}

					}
					holder.layoutFs.addView(rowLayout);
				} else {
					kmmc = "总分";
					LinearLayout rowLayout = (LinearLayout) mInflater.inflate(R.layout.njz_fenxi_item_item, null);

					TextView tvKm = (TextView) rowLayout.findViewById(R.id.tv_njz_fx_km_km);
					TextView tvKmMc = (TextView) rowLayout.findViewById(R.id.tv_njz_fx_km_km_mc);

					if (cjdd != null) {
						if (cjdd[i + 4] != null) {
							if (!"-1".equals(cjdd[i + 4].toString())) {
								tvKm.setText(kmmc);
								tvKmMc.setText(cjdd[i + 4].toString());
							} else {
								rowLayout.setVisibility(View.GONE);
							}
						}

					}
					holder.layoutFs.addView(rowLayout);
				}

			}
			return convertView;
		}

		/**
		 * Holds the views found once per inflated row, stored as the tag so recycled rows skip
		 * findViewById.
		 */
		class ViewHolder {
			TextView xh;
			TextView xm;
			TextView km;
			TextView xbfwmc;
			private LinearLayout layoutFs;
		}
	}

}
