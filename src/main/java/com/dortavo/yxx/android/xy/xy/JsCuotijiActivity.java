/*
 * Shows a teacher's list of weakly answered exam questions. It takes the subject and class lists
 * from the launching intent, selects the first of each, and runs a background query for
 * per-question statistics. Only questions whose class score rate is below 1 are listed, and three
 * summary codes are left out. Popup menus switch the subject or class, update the shared vrkkm and
 * vrkkmbj fields and restart the same executor. Tapping a row opens JsCuotijiXqActivity with the
 * current selection ids and that question.
 */
package com.dortavo.yxx.android.xy.xy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.controls.popmenu.PopMenu;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.znfx.rkjs.client.service.RkjscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmSt;
import com.dortavo.znfx.xscx.shared.model.Vrkkm;
import com.dortavo.znfx.xscx.shared.model.Vrkkmbj;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * InflateParams is suppressed because the adapter inflates each row with a null parent.
 */
@SuppressLint("InflateParams")
public class JsCuotijiActivity extends BaseActivity implements OnItemClickListener {
	/**
	 * Keeps a reference to the activity for the executor callbacks, where this refers to the
	 * anonymous executor instead.
	 */
	private Context context = this;
	/**
	 * Map key under which each popup item stores its display name; the list builders write it and
	 * the item listeners read it.
	 */
	private static final String KEY = "key";
	/**
	 * The most recent popup; each subject or class button click replaces it, and the item
	 * listeners dismiss its window.
	 */
	private PopMenu menu;
	/**
	 * The current class selection, read by the query each time it runs and by the row click; it
	 * stays null when the extras are missing or empty.
	 */
	private Vrkkmbj vrkkmbj;
	private Vrkkm vrkkm;
	private TextView edBj;
	private TextView edKm;
	private ListView lvCtj;
	private RelativeLayout layoutAdd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, and setFeatureInt after it, for
		// the custom title bar to apply.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.js_cuotiji);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.xy_top);
		initTop();
		// initViewData writes to the views looked up here, so it must run after initView.
		initView();
		initViewData();
	}

	private void initTop() {
		((TextView) findViewById(R.id.xsjz_center)).setText("错题集");
		ImageButton btBack = (ImageButton) findViewById(R.id.xsjz_back);
		btBack.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void initView() {
		edKm = (TextView) findViewById(R.id.ed_js_pop_km);
		edBj = (TextView) findViewById(R.id.ed_js_pop_bj);
		lvCtj = (ListView) findViewById(R.id.js_ctj_list);
		layoutAdd = (RelativeLayout) findViewById(R.id.js_layout_add_test);
		layoutAdd.setVisibility(View.GONE);
	}

	@SuppressWarnings("unchecked")
	private void initViewData() {
		if (getIntent() != null) {
			if (getIntent().getExtras() != null) {
				// Unchecked casts of the lists passed under "vrkkmList" and "vrkkmbjList".
				List<Vrkkm> vrkkms = (List<Vrkkm>) getIntent().getExtras().get("vrkkmList");
				List<Vrkkmbj> vrkkmbjs = (List<Vrkkmbj>) getIntent().getExtras().get("vrkkmbjList");
				vrkkm = null;
				vrkkmbj = null;
				// If either list is null or empty, only a toast is shown: no listeners are
				// attached and no query starts.
				if (vrkkms == null || vrkkmbjs == null || vrkkms.isEmpty() || vrkkmbjs.isEmpty()) {
					DialogUtils.showLongToast(this, "无法获取该教师担任的班级科目数据，请检查网络后或仔细检查该教师的任课资料后重试！");
				} else {
					// The default subject and class are simply the first element of each list,
					// taken separately.
					vrkkm = vrkkms.get(0);
					vrkkmbj = vrkkmbjs.get(0);
					edKm.setText(vrkkm.getKmmc());
					edBj.setText(vrkkmbj.getBjmc());
					// 科目切换
					((RelativeLayout) findViewById(R.id.js_layout_km)).setOnClickListener(new KmPop(vrkkms, vrkkmbjs));
					// 班级切换
					((RelativeLayout) findViewById(R.id.js_layout_bj)).setOnClickListener(new BjPop(vrkkmbjs));
					// Row clicks are only enabled when a selection exists, so onItemClick can rely
					// on vrkkm and vrkkmbj.
					lvCtj.setOnItemClickListener(this);
					// The executor is built once and restarted after each selection change.
					// execute reads vrkkm and vrkkmbj when it runs, so every start queries the
					// current selection.
					peCuotiji = new ProgressExecutor<List<DataKmSt>>(this, R.drawable.progress_bar_loading) {

						@Override
						public List<DataKmSt> execute() throws Exception {
							// The query uses testh, kmh and xxh from the subject, and bjh from the
							// class.
							List<DataKmSt> stfxs = ClientFactory.createService(RkjscxService.class).queryXkStfx_M(vrkkm.getTesth(),
									vrkkm.getKmh(), vrkkm.getXxh(), vrkkmbj.getBjh());
							return stfxs;
						}

						@Override
						public void doResult(List<DataKmSt> t) {
							// An empty adapter is set on no data so that rows from the previous
							// selection are cleared.
							if (t == null || t.isEmpty()) {
								DialogUtils.showShortToast(context, "没有数据！");
								CtjAdapter adapter = new CtjAdapter(context, null);
								lvCtj.setAdapter(adapter);
							} else {
								List<DataKmSt> ctjData = new ArrayList<DataKmSt>();
								for (DataKmSt st : t) {
									// Keeps a question only if bdfl parses below 1 and dth is not
									// one of the three summary codes. For example, "0.85" is kept,
									// while "1.0" or dth "kmzf" is dropped.
									if (st.getBdfl() != null && Double.parseDouble(st.getBdfl()) < 1 && !"kmzf".equals(st.getDth())
											&& !"kmzgf".equals(st.getDth()) && !"kmkgf".equals(st.getDth())) {
										ctjData.add(st);
									}
								}
								CtjAdapter adapter = new CtjAdapter(context, ctjData);
								lvCtj.setAdapter(adapter);
							}

						}

					};
					peCuotiji.start();
				}

			} else {
				DialogUtils.showLongToast(this, "无法获取该教师担任的班级科目数据，请检查网络后或仔细检查该教师的任课资料后重试！");
			}
		}
	}

	private ProgressExecutor<List<DataKmSt>> peCuotiji;

	/**
	 * 科目切换键 监听
	 * 
	 */
	class KmPop implements android.view.View.OnClickListener {
		private List<Vrkkm> vrkkms;
		private List<Vrkkmbj> vrkkmbjs;

		public KmPop(List<Vrkkm> vrkkms, List<Vrkkmbj> vrkkmbjs) {
			this.vrkkms = vrkkms;
			this.vrkkmbjs = vrkkmbjs;
		}

		@Override
		public void onClick(View v) {
			// Popup width is half the value at index 0. For example, 1081 becomes 540.5 and is
			// truncated to 540.
			int width = AppMethod.getWidthandHeight(JsCuotijiActivity.this)[0];
			width = (int) (width * 0.5);
			// Items are the subject names, and the listener gets both lists so it can also pick a
			// class for the new subject.
			menu = new PopMenu(v, JsCuotijiActivity.this, CreateDataKm(vrkkms), new ListClickListenerKm(vrkkms, vrkkmbjs), null, width);
			menu.changPopState(v);
		}
	}

	/**
	 * 班级切换键 监听
	 * 
	 */
	class BjPop implements android.view.View.OnClickListener {
		private List<Vrkkmbj> vrkkmbjs;

		public BjPop(List<Vrkkmbj> vrkkmbjs) {
			this.vrkkmbjs = vrkkmbjs;
		}

		@Override
		public void onClick(View v) {
			int width = AppMethod.getWidthandHeight(JsCuotijiActivity.this)[0];
			width = (int) (width * 0.5);
			// Only classes whose kmh and testh match the current subject are offered.
			menu = new PopMenu(v, JsCuotijiActivity.this, CreateDataBj(vrkkmbjs, vrkkm), new ListClickListenerBj(vrkkmbjs), null, width);
			menu.changPopState(v);
		}
	}

	class ListClickListenerKm implements OnItemClickListener {
		private List<Vrkkm> vrkkms;
		private List<Vrkkmbj> vrkkmbjs;

		public ListClickListenerKm(List<Vrkkm> vrkkms, List<Vrkkmbj> vrkkmbjs) {
			this.vrkkms = vrkkms;
			this.vrkkmbjs = vrkkmbjs;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The item is a map built by CreateDataKm, holding the name under KEY.
			Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);

			if (menu.window != null) {
				menu.window.dismiss();
			}
			// Concatenating with "" turns the stored Object into the shown text.
			edKm.setText("" + map.get(KEY));
			for (Vrkkm km : vrkkms) {
				if (km.getKmmc().equals(map.get(KEY).toString())) {
					vrkkm = km;
					for (Vrkkmbj bj : vrkkmbjs) {
						// Only kmh and testh are matched, and the first class with the same kmh and
						// testh is taken.
						// If none matches, vrkkmbj keeps its earlier value. The outer loop does
						// not stop, so the last subject with the chosen name wins.
						if (vrkkm.getKmh().equals(bj.getKmh()) && vrkkm.getTesth() == bj.getTesth()) {
							vrkkmbj = bj;
							break;
						}
					}
				}
			}
			// Shows whichever class is now selected, whether newly matched or kept.
			edBj.setText(vrkkmbj.getBjmc());
			// Reruns the query for the new subject and class.
			peCuotiji.start();
		}
	}

	/**
	 * 班级 监听
	 * 
	 */

	class ListClickListenerBj implements OnItemClickListener {
		private List<Vrkkmbj> vrkkmbjs;

		public ListClickListenerBj(List<Vrkkmbj> vrkkmbjs) {
			this.vrkkmbjs = vrkkmbjs;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
			if (menu != null) {
				menu.window.dismiss();
			}
			// Shows the picked name before the matching class is looked up.
			edBj.setText("" + map.get(KEY));
			// Searches the whole class list by bjmc, not just the entries shown in the popup. With
			// duplicate names the last match wins, because the loop does not break.
			for (Vrkkmbj bj : vrkkmbjs) {
				if (bj.getBjmc().equals(map.get(KEY).toString())) {
					vrkkmbj = bj;
				}
			}
			peCuotiji.start();
		}
	}

	/**
	 * Builds one map per subject holding kmmc under KEY; a null list gives a null result.
	 */
	private List<Map<String, Object>> CreateDataKm(List<Vrkkm> vrkkms) {
		List<Map<String, Object>> itemsKm = null;
		if (vrkkms != null) {
			itemsKm = new ArrayList<Map<String, Object>>();
			for (Vrkkm km : vrkkms) {
				Map<String, Object> mapKm = new HashMap<String, Object>();
				mapKm.put(KEY, km.getKmmc());
				itemsKm.add(mapKm);
			}
		}

		return itemsKm;

	}

	/**
	 * Builds class items only for classes whose kmh equals the subject's and whose testh compares
	 * equal with ==.
	 */
	private List<Map<String, Object>> CreateDataBj(List<Vrkkmbj> vrkkmbjs, Vrkkm vrkkm) {
		List<Map<String, Object>> itemsBj = null;
		if (vrkkmbjs != null) {
			itemsBj = new ArrayList<Map<String, Object>>();
			for (Vrkkmbj bj : vrkkmbjs) {
				if (vrkkm.getKmh().equals(bj.getKmh()) && vrkkm.getTesth() == bj.getTesth()) {
					Map<String, Object> mapBj = new HashMap<String, Object>();
					mapBj.put(KEY, bj.getBjmc());
					itemsBj.add(mapBj);
				}
			}
		}
		return itemsBj;
	}

	/**
	 * A null list is replaced with an empty one, so getCount returns 0 instead of failing.
	 */
	class CtjAdapter extends BaseAdapter {
		private List<DataKmSt> listdata;
		private LayoutInflater inflater;

		public CtjAdapter(Context context, List<DataKmSt> _listdata) {
			if (_listdata != null) {
				listdata = _listdata;
			} else {
				listdata = new ArrayList<DataKmSt>();
			}
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public Object getItem(int position) {
			return listdata.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderCtj holder;
			// Inflates and looks up the views only for a new row, storing them in the tag so
			// recycled rows reuse them.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.js_cuotiji_item, null);
				holder = new ViewHolderCtj();
				holder.item1ctj = (TextView) convertView.findViewById(R.id.item1jsctj);
				holder.item2ctj = (TextView) convertView.findViewById(R.id.item2jsctj);
				holder.item3ctj = (TextView) convertView.findViewById(R.id.item3jsctj);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolderCtj) convertView.getTag();
			}

			DataKmSt st = listdata.get(position);
			String sth = null;
			// Each missing value is shown as "未知" instead of "null".
			if (st.getMc() == null) {
				sth = "未知";
			} else {
				sth = st.getMc();
			}
			holder.item1ctj.setText(sth);

			List<String> zsdJcList = null;
			if (st.getListZsdJc() == null) {
				zsdJcList = null;
			} else {
				zsdJcList = st.getListZsdJc();
			}
			if (zsdJcList == null) {
				holder.item2ctj.setText("找不到知识点");
			} else {

				String zsd = "";
				// Every knowledge point is followed by a newline, so ["A","B"] shows as "A\nB\n".
				for (String zsdJc : zsdJcList) {
					zsd += zsdJc + "\n";
				}
				holder.item2ctj.setText(zsd);
			}

			String grDfl = null;
			if (st.getBdfl() == null) {
				grDfl = "未知";
			} else {
				grDfl = st.getBdfl();
			}

			String pjf = null;
			if (st.getBpjf() == null) {
				pjf = "未知";
			} else {
				pjf = st.getBpjf();
			}

			String mf = null;
			if (st.getMf() == null) {
				mf = "未知";
			} else {
				mf = st.getMf();
			}

			String jgl = null;
			if (st.getJgl() == null) {
				jgl = "未知";
			} else {
				jgl = st.getJgl();
			}

			String xpjf = null;
			if (st.getXpjf() == null) {
				xpjf = "未知";
			} else {
				xpjf = st.getXpjf();
			}

			String sknum = null;
			if (st.getSknum() == null) {
				sknum = "未知";
			} else {
				sknum = st.getSknum();
			}

			// The six statistics are joined into one multi-line text for the third view.
			holder.item3ctj.setText("班得分率：" + grDfl + "\n" + " 班平均分:" + pjf + "\n" + " 满分:" + mf + "\n" + " 及格率:"
					+ jgl + "\n校均分:" + xpjf + "\n" + " 实考人数:" + sknum);
			// Odd positions get listview_color_1 and even ones listview_color_2. The background is
			// set on every call because a recycled row keeps its old one.
			if (position % 2 != 0) {
				// 设置每行的背景色互异
				convertView.setBackgroundResource(R.drawable.listview_color_1);
			} else {
				// 设置每行的背景色互异
				convertView.setBackgroundResource(R.drawable.listview_color_2);
			}

			return convertView;

		}

		/**
		 * Caches the TextViews found once per inflated row.
		 */
		class ViewHolderCtj {
			public TextView item1ctj;
			public TextView item2ctj;
			public TextView item3ctj;
			public TextView item4ctj;
			public TextView item5ctj;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row item is a DataKmSt, because the adapter's getItem returns the list element.
		DataKmSt st = (DataKmSt) parent.getItemAtPosition(position);

		Intent intent = new Intent();
		intent.setClass(JsCuotijiActivity.this, JsCuotijiXqActivity.class);
		// The detail screen gets the current selection's ids along with the tapped question.
		intent.putExtra("testh", vrkkm.getTesth());
		intent.putExtra("kmh", vrkkm.getKmh());
		intent.putExtra("xxh", vrkkm.getXxh());
		intent.putExtra("bjh", vrkkmbj.getBjh());
		intent.putExtra("dataKmSt", st);
		startActivity(intent);
	}
}
