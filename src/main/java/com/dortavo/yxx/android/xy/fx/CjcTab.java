/*
 * Shows a score list for the subject and class stored in FenxiActivity's static fields, and lets
 * the user change those selections and sort the list. onCreate binds the views. initViewData fills
 * the subject and class labels, starts the score query through initData and wires the subject,
 * class and add-test pop-up menus. initListener then wires the four sortable column headers. Each
 * pick from a pop-up writes back to FenxiActivity and reruns initData, which replaces listKmkscj
 * and the adapter; the menu field holds the last opened PopMenu, which the item listeners dismiss.
 */
package com.dortavo.yxx.android.xy.fx;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.controls.popmenu.PopMenu;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.znfx.rkjs.client.service.RkjscxService;
import com.dortavo.znfx.rkjs.server.Kmkscj;
import com.dortavo.znfx.rkjs.server.KmkscjService;
import com.dortavo.znfx.xscx.shared.model.Vrkkm;
import com.dortavo.znfx.xscx.shared.model.Vrkkmbj;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CjcTab extends BaseActivity {

	/**
	 * Single map key used both when building pop-up menu rows in CreateDataKm/CreateDataBj and
	 * when reading the picked row back in the item listeners.
	 */
	private static final String KEY = "key";

	/**
	 * Rows currently shown; the header click handlers sort this same list in place and then notify
	 * the adapter that wraps it.
	 */
	private List<Kmkscj> listKmkscj;

	private RelativeLayout relaLayoutKm;
	private RelativeLayout relaLayoutBj;
	private RelativeLayout relaLayoutAddTest;
	private TextView edKm;
	private TextView edBj;
	private ListView lvCjc;
	private PopMenu menu;

	private TextView tvKsh;
	private TextView tvZf;
	private TextView tvKgf;
	private TextView tvZgf;

	private List<TextView> listTextView;
	private CjcAdapter adapter;

	/**
	 * Per-column direction for the next sort: false means the next click sorts ascending, after
	 * which the flag flips to true.
	 */
	private boolean isKsh = false;
	private boolean isZf = false;
	private boolean isKgf = false;
	private boolean isZgf = false;
	/**
	 * initView must run before initListener because it assigns the header TextViews that
	 * initListener attaches handlers to; initView also triggers the first data load via
	 * initViewData.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.js_fx_cjc_main);
		initView();
		initListener();
		FenxiActivity.initTitle(this, "成绩册");
	}

	private void initView() {

		edKm = (TextView) findViewById(R.id.ed_js_pop_km);
		edBj = (TextView) findViewById(R.id.ed_js_pop_bj);

		relaLayoutKm = (RelativeLayout) findViewById(R.id.js_layout_km);
		relaLayoutBj = (RelativeLayout) findViewById(R.id.js_layout_bj);
		relaLayoutAddTest = (RelativeLayout) findViewById(R.id.js_layout_add_test);
		lvCjc = (ListView) findViewById(R.id.lv_js_fx_cjc);

		tvKsh = (TextView) findViewById(R.id.ed_fx_cjc_ksh);
		// Headers are tagged 1 to 4 in the order exam number, total, objective, subjective,
		// matching their order in listTextView.
		tvKsh.setTag(1);
		tvZf = (TextView) findViewById(R.id.ed_fx_cjc_zf);
		tvZf.setTag(2);
		tvKgf = (TextView) findViewById(R.id.ed_fx_cjc_kgf);
		tvKgf.setTag(3);
		tvZgf = (TextView) findViewById(R.id.ed_fx_cjc_zgf);
		tvZgf.setTag(4);
		listTextView = new ArrayList<TextView>();
		listTextView.add(tvKsh);
		listTextView.add(tvZf);
		listTextView.add(tvKgf);
		listTextView.add(tvZgf);
		initViewData();
	}

	/*
	 * 数据初始化
	 */
	private void initData() {
		ProgressExecutor<List<Kmkscj>> queryKmkscj = new ProgressExecutor<List<Kmkscj>>(
				this, R.drawable.progress_bar_loading) {

			@Override
			public List<Kmkscj> execute() throws Exception {
				List<Kmkscj> list = null;
				// The query needs both a selected subject and a selected class; if either is
				// missing, list stays null and doResult shows the "数据空" toast.
				if (FenxiActivity.getVrkkm() != null
						&& FenxiActivity.getVrkkmbj() != null) {
					short njh = FenxiActivity.getVrkkmbj().getNjh();
					// For users who are both teacher and Xz, the grade number comes from the
					// "znpc_sp" preference stored under the user id followed by "defaultNj". The
					// class's own njh is the default, and it is also kept when the stored text
					// fails Short.valueOf.
					if (LoginUser.isTeacher() && LoginUser.isXz()) {
						try {
							SharedPreferences spZyse = getSharedPreferences(
									"znpc_sp", Context.MODE_PRIVATE);

							njh = Short.valueOf(spZyse.getString(LoginUser
									.getUserid() + "defaultNj", njh + ""));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					list = ClientFactory.createService(KmkscjService.class)
							.queryKsCjmx(FenxiActivity.getVrkkm().getTesth(),
									FenxiActivity.getVrkkm().getKmh(),
									FenxiActivity.getVrkkm().getXxh(),
									FenxiActivity.getVrkkmbj().getXdh(), njh,
									FenxiActivity.getVrkkmbj().getBjh());
				}
				return list;
			}

			@Override
			public void doResult(List<Kmkscj> t) {
				listKmkscj = t;
				// The class label is refreshed on every result, so after a menu pick it reflects
				// whatever class is now stored in FenxiActivity.
				edBj.setText(FenxiActivity.getVrkkmbj() != null ? FenxiActivity
						.getVrkkmbj().getBjmc() : "班级");
				if (t != null) {
					// An empty list still gets a fresh adapter so rows from the previous selection
					// are cleared; a null list leaves the old adapter in place.
					if (t.isEmpty()) {
						Toast.makeText(CjcTab.this, "数据记录为0", Toast.LENGTH_SHORT)
								.show();
						adapter = new CjcAdapter(CjcTab.this, t);
						lvCjc.setAdapter(adapter);
					} else {
						adapter = new CjcAdapter(CjcTab.this, t);
						lvCjc.setAdapter(adapter);
					}
				} else {

					DialogUtils.showLongToast(CjcTab.this, "数据空");

				}

			}
		};
		queryKmkscj.start();
	}

	private void initListener() {
		tvKsh.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Clicks before the first result has arrived are ignored.
				if (listKmkscj == null || adapter == null) {
					return;
				}
				// Sorts with the current flag and then flips it. First click: isKsh false gives
				// ascending order and the up arrow; the next click gives descending order and the
				// down arrow.
				Collections.sort(listKmkscj, new Comparators("ksh", isKsh));
				adapter.notifyDataSetChanged();
				if (isKsh) {
					isKsh = false;
					setTextViewDrawableRight(tvKsh, isKsh);
				} else {
					isKsh = true;
					setTextViewDrawableRight(tvKsh, isKsh);
				}

			}
		});
		tvZf.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (listKmkscj == null || adapter == null) {
					return;
				}
				Collections.sort(listKmkscj, new Comparators("zf", isZf));
				adapter.notifyDataSetChanged();
				if (isZf) {
					isZf = false;
					setTextViewDrawableRight(tvZf, isZf);
				} else {
					isZf = true;
					setTextViewDrawableRight(tvZf, isZf);
				}

			}
		});
		tvKgf.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (listKmkscj == null || adapter == null) {
					return;
				}
				Collections.sort(listKmkscj, new Comparators("kgf", isKgf));
				adapter.notifyDataSetChanged();
				if (isKgf) {
					isKgf = false;
					setTextViewDrawableRight(tvKgf, isKgf);
				} else {
					isKgf = true;
					setTextViewDrawableRight(tvKgf, isKgf);
				}

			}
		});
		tvZgf.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (listKmkscj == null || adapter == null) {
					return;
				}
				Collections.sort(listKmkscj, new Comparators("zgf", isZgf));
				adapter.notifyDataSetChanged();
				if (isZgf) {
					isZgf = false;
					setTextViewDrawableRight(tvZgf, isZgf);
				} else {
					isZgf = true;
					setTextViewDrawableRight(tvZgf, isZgf);
				}

			}
		});
	}

	private void setTextViewDrawableRight(TextView myTextview, boolean way) {
		Drawable select_up = getResources().getDrawable(R.drawable.select_up);

		// 这一步必须要做,否则不会显示.
		select_up.setBounds(0, 0, select_up.getMinimumWidth(),
				select_up.getMinimumHeight());

		Drawable select_down = getResources().getDrawable(R.drawable.select_down);

		// 这一步必须要做,否则不会显示.
		select_down.setBounds(0, 0, select_down.getMinimumWidth(),
				select_down.getMinimumHeight());
		// true shows the select_up drawable on the right of the header, false shows select_down;
		// other compound drawables are cleared.
		if (way) {
			myTextview.setCompoundDrawables(null, null, select_up, null);
		} else {
			myTextview.setCompoundDrawables(null, null, select_down, null);
		}
	}

	protected void initViewData() {
		edKm.setText(FenxiActivity.getVrkkm() != null ? FenxiActivity.getVrkkm().getKmmc() : "科目");
		edBj.setText(FenxiActivity.getVrkkmbj() != null ? FenxiActivity.getVrkkmbj().getBjmc() : "班级");
		initData();
		// KmPop reads the list stored in FenxiActivity on every click, so tests loaded later are
		// offered too.
		relaLayoutKm.setOnClickListener(new KmPop(FenxiActivity.getVrkkms()));
		// Each click widens the subject list by asking the server for five more tests, then opens
		// the subject menu over the subject row.
		relaLayoutAddTest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new ProgressExecutor<List<Vrkkm>>(CjcTab.this,
						R.drawable.progress_bar_loading) {

					@Override
					public List<Vrkkm> execute() throws Exception {
						int testSize = FenxiActivity.getTestSize();
						// The size is stored before the request, so a failed request still leaves
						// the larger count for the next click; e.g. 10 becomes 15.
						testSize += 5;
						FenxiActivity.setTestSize(testSize);
						String userId = LoginUser.getClientUser().getUserid();
						return ClientFactory.createService(
								RkjscxService.class).getRkkmList(userId, null,
								testSize);
					}

					@Override
					public void doResult(List<Vrkkm> data) {
						// On a non-empty result, the stored class list is replaced with the first
						// subject's classes, or with an empty list if it has none. The selected
						// subject and class are left unchanged.
						if (data != null && !data.isEmpty()) {
							FenxiActivity.setVrkkms(data);
							List<Vrkkmbj> vrkkmbjs = data.get(0).getLsKmbj();
							if (vrkkmbjs != null && !vrkkmbjs.isEmpty()) {
								FenxiActivity.setVrkkmbjs(vrkkmbjs);
							} else {
								List<Vrkkmbj> vrkkmbjs1 = new ArrayList<Vrkkmbj>();
								FenxiActivity.setVrkkmbjs(vrkkmbjs1);
							}
						}

						int width = AppMethod.getWidthandHeight(CjcTab.this)[0];
						// Menus are half the screen width, e.g. 1080 px gives 540.
						width = (int) (width * 0.5);
						menu = new PopMenu(
								relaLayoutKm,
								CjcTab.this,
								CreateDataKm(FenxiActivity.getVrkkms(),
										FenxiActivity.getVrkkm()),
								new ListClickListenerKm(FenxiActivity
										.getVrkkms()), null, width);
						menu.changPopState(relaLayoutKm);
					}
				}.start();
			}
		});

		relaLayoutBj.setOnClickListener(new BjPop());
	}

	/**
	 * 添加到listmap中，以便创建菜单的适配器使用
	 * 
	 * @return List 集合
	 */
	private List<Map<String, Object>> CreateDataKm(List<Vrkkm> vrkkms,
			Vrkkm vrkkm) {
		// Returns null, with a toast, when no subject is selected, even if vrkkms has entries;
		// otherwise one row per subject, labelled with its name.
		List<Map<String, Object>> itemsKm = null;
		if (vrkkm != null) {
			itemsKm = new ArrayList<Map<String, Object>>();
			for (Vrkkm km : vrkkms) {
				Map<String, Object> mapKm = new HashMap<String, Object>();
				mapKm.put(KEY, km.getKmmc());
				itemsKm.add(mapKm);
			}
		} else {
			DialogUtils.showLongToast(CjcTab.this, "无法获取数据，请检查网络后重试！");
		}

		return itemsKm;
	}

	private List<Map<String, Object>> CreateDataBj(List<Vrkkmbj> vrkkmbjs,
			Vrkkm vrkkm, Vrkkmbj vrkkmbj) {
		List<Map<String, Object>> itemsBj = null;
		// Only classes whose kmh equals the selected subject's and whose testh matches are listed,
		// so classes from other subjects or tests in the stored list are hidden.
		if (vrkkmbj != null && vrkkmbjs != null) {
			itemsBj = new ArrayList<Map<String, Object>>();
			for (Vrkkmbj bj : vrkkmbjs) {
				if (vrkkm.getKmh().equals(bj.getKmh())
						&& vrkkm.getTesth() == bj.getTesth()) {
					Map<String, Object> mapBj = new HashMap<String, Object>();
					mapBj.put(KEY, bj.getBjmc());
					itemsBj.add(mapBj);
				}

			}
		} else {
			DialogUtils.showLongToast(CjcTab.this, "无法获取数据，请检查网络后重试！");
		}

		return itemsBj;
	}

	class ListClickListenerKm implements AdapterView.OnItemClickListener {

		private List<Vrkkm> vrkkms;

		public ListClickListenerKm(List<Vrkkm> vrkkms) {
			this.vrkkms = vrkkms;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The clicked position is recorded in ZnpcApplication before the subject is looked up
			// by name.
			ZnpcApplication.setRkkm(position);

			if (menu.window != null) {
				menu.window.dismiss();
			}
			Map<String, Object> map = (Map<String, Object>) parent
					.getItemAtPosition(position);
			edKm.setText(map.get(KEY) + "");
			for (Vrkkm km : vrkkms) {
				// Matching is by subject name with no break, so if two subjects share a name the
				// later one in the list wins.
				if (km.getKmmc().equals(map.get(KEY).toString())) {
					FenxiActivity.setVrkkm(km);
					FenxiActivity.setVrkkmbjs(km.getLsKmbj());
					List<Vrkkmbj> vrkkmbjs = FenxiActivity.getVrkkmbjs();
					// A subject without classes clears the class selection, so the old class is not
					// queried with the new subject.
					if (vrkkmbjs == null || vrkkmbjs.isEmpty()) {
						FenxiActivity.setVrkkmbj(null);
						edBj.setText("请选择班级");
					} else {
						// Picks the first class whose testh equals the new subject's. If the list
						// is non-empty but none matches, the previously selected class stays.
						for (Vrkkmbj bj : vrkkmbjs) {
							if (FenxiActivity.getVrkkm().getTesth() == bj
									.getTesth()) {
								FenxiActivity.setVrkkmbj(bj);
								break;
							}
						}
					}

				}
			}
			// Reloads scores for the new subject and class, which also resets the class label from
			// the stored class.
			initData();

		}

	}

	class KmPop implements View.OnClickListener {

		private List<Vrkkm> vrkkms;

		public KmPop(List<Vrkkm> vrkkms) {
			this.vrkkms = vrkkms;
		}

		@Override
		public void onClick(View v) {
			// Width is recomputed on each click, so a rotation between clicks is honoured.
			int width = AppMethod.getWidthandHeight(CjcTab.this)[0];
			width = (int) (width * 0.5);
			List<Vrkkm> current = FenxiActivity.getVrkkms();
			menu = new PopMenu(v, CjcTab.this, CreateDataKm(current, FenxiActivity.getVrkkm()),
					new ListClickListenerKm(current), null, width);
			menu.changPopState(v);
		}

	}

	class BjPop implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int width = AppMethod.getWidthandHeight(CjcTab.this)[0];
			width = (int) (width * 0.5);
			// Built from the class list and selections current at click time, so a subject change
			// made since the last open is reflected.
			menu = new PopMenu(v, CjcTab.this, CreateDataBj(
					FenxiActivity.getVrkkmbjs(), FenxiActivity.getVrkkm(),
					FenxiActivity.getVrkkmbj()), new ListClickListenerBj(
					FenxiActivity.getVrkkmbjs()), null, width);
			menu.changPopState(v);
		}

	}

	class ListClickListenerBj implements AdapterView.OnItemClickListener {

		private List<Vrkkmbj> vrkkmbjs;

		public ListClickListenerBj(List<Vrkkmbj> vrkkmbjs) {
			this.vrkkmbjs = vrkkmbjs;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ZnpcApplication.setRkbj(position);
			if (menu.window != null) {
				menu.window.dismiss();
			}
			Map<String, Object> map = (Map<String, Object>) parent
					.getItemAtPosition(position);
			edBj.setText(map.get(KEY) + "");
			for (Vrkkmbj bj : vrkkmbjs) {

				// Every class with the picked name is assigned in turn without a break, so the
				// last match is the one kept.
				if (bj.getBjmc().equals(map.get(KEY).toString())) {
					FenxiActivity.setVrkkmbj(bj);
				}
			}
			initData();
		}

	}

	/**
	 * Orders score rows by one column chosen by flag; isSecond true reverses the order to
	 * descending.
	 */
	static class Comparators implements Comparator<Kmkscj> {
		private String flag;

		private boolean isSecond;

		public Comparators(String flag, boolean isSecond) {
			this.flag = flag;
			this.isSecond = isSecond;
		}

		@Override
		public int compare(Kmkscj o1, Kmkscj o2) {
			double km1 = 0;
			double km2 = 0;
			if (flag.equals("ksh")) {
				String ksh1 = o1.getKsh();
				String ksh2 = o2.getKsh();
				// ASCII letters are stripped before parsing, so "A1023" compares as 1023.0; any
				// other characters remain in the text passed to Double.parseDouble.
				String kshDigits1 = ksh1.replaceAll("[a-zA-Z]", "");
				String kshDigits2 = ksh2.replaceAll("[a-zA-Z]", "");
				km1 = Double.parseDouble(kshDigits1);
				km2 = Double.parseDouble(kshDigits2);
			} else if (flag.equals("zf")) {
				km1 = o1.getKmzf();
				km2 = o2.getKmzf();
			} else if (flag.equals("kgf")) {
				km1 = o1.getKmkgf();
				km2 = o2.getKmkgf();
			} else if (flag.equals("zgf")) {
				km1 = o1.getKmzgf();
				km2 = o2.getKmzgf();
			}
			double diff;
			if (isSecond) {
				diff = km2 - km1;
			} else {
				diff = km1 - km2;
			}

			// Differences within 0.01 count as equal: diff 0.005 gives 0, diff 0.5 gives 1, diff
			// -0.5 gives -1.
			return diff > 0.01 ? 1 : Math.abs(diff) < 0.01 ? 0 : -1;
		}
	}

}
