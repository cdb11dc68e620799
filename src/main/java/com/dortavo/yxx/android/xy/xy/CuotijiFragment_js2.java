/*
 * A fragment that inflates its layout once, loads data lazily once it is both inflated and
 * visible, then lists question rows for a chosen subject and class. A ProgressExecutor's execute
 * method fetches the subject and class lists, fills the current selection with the first entries
 * if none is set, and queries rows for that pair; doResult labels the two selectors, attaches
 * popup listeners, filters the rows and hands them to CtjAdapter. Choosing from a popup updates
 * the shared vrkkm/vrkkmbj fields and restarts the same executor. Tapping a row opens
 * JsCuotijiXqActivity with the current selection and that row.
 */
package com.dortavo.yxx.android.xy.xy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.controls.popmenu.PopMenu;
import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.xy.fx.FenxiActivity;
import com.dortavo.znfx.rkjs.client.service.RkjscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmSt;
import com.dortavo.znfx.xscx.shared.model.Vrkkm;
import com.dortavo.znfx.xscx.shared.model.Vrkkmbj;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class CuotijiFragment_js2 extends BaseFragment implements
		OnItemClickListener {

	/** The UI components */

	private static final String ARG_POSITION = "position";
	/**
	 * Single map key used for popup row labels; CreateDataKm and CreateDataBj write it and both
	 * list click listeners read it back.
	 */
	private static final String KEY = "key";
	/**
	 * Set once the view is inflated; lazyLoad does nothing before then.
	 */
	private boolean isPrepared;
	/**
	 * Makes initView and initViewData run once per instance; later reloads go through
	 * peCuotiji.start() instead.
	 */
	private boolean mHasLoadedOnce;
	private TextView edKm;
	private TextView edBj;
	private ListView lvCtj;
	private RelativeLayout layoutAdd;
	/** The fragment view */
	private View mFragmentView;
	/** The POP Menu */
	private PopMenu menu;
	/** The list of classes */
	private List<Vrkkmbj> vrkkmbjList;
	/** The list of subjects */
	private List<Vrkkm> vrkkmList;
	/** Current subject */
	private Vrkkm vrkkm;
	/** Current class */
	private Vrkkmbj vrkkmbj;
	/** The itemClick listener */
	private OnItemClickListener itemClick = this;

	/** An executor that loads the question data. */
	private ProgressExecutor<List<DataKmSt>> peCuotiji;

	public CuotijiFragment_js2() {
	}

	/**
	 * Stores the position in the arguments under ARG_POSITION; no code here reads it back.
	 */
	public static CuotijiFragment_js2 newInstance(int position) {
		CuotijiFragment_js2 f = new CuotijiFragment_js2();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	/**
	 * Allowed to be modified. You can compare this with onResume in Activity.
	 */
	@Override
	protected void onVisible() {
		// lazyLoad is called from here and from onCreateView, so whichever of inflation or
		// visibility comes last triggers the first load.
		if (!mHasLoadedOnce) {
			lazyLoad();
		}
		super.onVisible();
	}

	/**
	 * Modified is not allowed. This is what determines when we should load
	 * data.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated only on the first call and then cached, so the views found in initView and the
		// listeners attached to them stay valid when the view is created again.
		if (mFragmentView == null) {
			mFragmentView = inflater
					.inflate(R.layout.js_cuotiji, container, false);
			isPrepared = true;
			lazyLoad();
		}
		// The cached view may still be attached to an earlier container; removing it first avoids
		// Android's error for adding a child that already has a parent.
		ViewGroup parent = (ViewGroup) mFragmentView.getParent();
		if (parent != null) {
			parent.removeView(mFragmentView);
		}

		return mFragmentView;
	}

	/**
	 * You can modify lazyLoad according to your need. Load data and inlitialize
	 * your instance here.
	 */
	@Override
	protected void lazyLoad() {
		// Needs the view inflated, the fragment visible and no earlier load; any missing condition
		// leaves the work to the next call.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}

		initView();
		initViewData();
		mHasLoadedOnce = true;
	}

	private void initView() {
		edKm = (TextView) mFragmentView.findViewById(R.id.ed_js_pop_km);
		edBj = (TextView) mFragmentView.findViewById(R.id.ed_js_pop_bj);
		lvCtj = (ListView) mFragmentView.findViewById(R.id.js_ctj_list);
		layoutAdd = (RelativeLayout) mFragmentView
				.findViewById(R.id.js_layout_add_test);

		layoutAdd.setVisibility(View.GONE);
	}

	private void initViewData() {

		// execute returns the row list and doResult receives that value, so a null return from any
		// early exit reaches doResult as null.
		peCuotiji = new ProgressExecutor<List<DataKmSt>>(getActivity(),
				R.drawable.progress_bar_loading) {

			@Override
			public List<DataKmSt> execute() throws Exception {
				List<DataKmSt> result = null;
				String userId = LoginUser.getClientUser().getUserid();

				// Get the subject list.
				vrkkmList = ClientFactory.createService(RkjscxService.class)
						.getRkkmList(userId, null, -1);

				FenxiActivity.setTestSize(5);

				// Get the class list.
				vrkkmbjList = ClientFactory.createService(RkjscxService.class)
						.getRkkmbjList(userId, null);

				List<Object> data = new ArrayList<Object>();
				data.add(vrkkmList);
				data.add(vrkkmbjList);

				if (data == null || data.isEmpty()) {
					DialogUtils.showShortToast(getActivity(), "没有找到错题集数据！ ");
					return result;
				} else if (vrkkmList == null || vrkkmbjList == null
						|| vrkkmList.isEmpty() || vrkkmbjList.isEmpty()) {
					// Reached when either list is null or empty: a toast is shown and null is
					// returned, leaving the current selection unchanged.
					DialogUtils
							.showLongToast(getActivity(),
									"无法获取该教师担任的班级科目数据，请检查网络后或仔细检查该教师的任课资料后重试！");
					return result;
				}

				// Do the initialization of subject and class data.
				if (vrkkm == null) {
					// Only fills an empty selection, so on reloads started by the popup listeners
					// the subject and class chosen there are kept rather than reset to the first
					// entries.
					vrkkm = vrkkmList.get(0);
				}
				if (vrkkmbj == null) {
					vrkkmbj = vrkkmbjList.get(0);
				}

				// Get the question data.

				result = ClientFactory.createService(RkjscxService.class)
						.queryXkStfx_M(vrkkm.getTesth(), vrkkm.getKmh(),
								vrkkm.getXxh(), vrkkmbj.getBjh());

				return result;
			}

			@Override
			public void doResult(List<DataKmSt> dataKmSt) {

				// Listeners are attached again on each run, so the new KmPop and BjPop hold the
				// lists fetched by that run; nothing is attached until a selection exists.
				if (vrkkm != null && vrkkmbj != null) {
					edKm.setText(vrkkm.getKmmc());
					edBj.setText(vrkkmbj.getBjmc());

					((RelativeLayout) mFragmentView
							.findViewById(R.id.js_layout_km))
							.setOnClickListener(new KmPop(vrkkmList,
									vrkkmbjList));

					((RelativeLayout) mFragmentView
							.findViewById(R.id.js_layout_bj))
							.setOnClickListener(new BjPop(vrkkmbjList));
					lvCtj.setOnItemClickListener(itemClick);
				}
				
				// A null or empty result still sets an adapter over an empty list, which clears
				// rows left from the previous selection.
				if (dataKmSt == null || dataKmSt.isEmpty()) {
					DialogUtils.showShortToast(getActivity(), "没有数据！");
					CtjAdapter adapter = new CtjAdapter(getActivity(),
							null);
					lvCtj.setAdapter(adapter);
					return;
				}
				
				List<DataKmSt> dataKmSt_new = new ArrayList<DataKmSt>();
				for(DataKmSt dk:dataKmSt){
					// Keeps rows whose getBdfl parses below 1 and whose getDth is none of the
					// three listed values: "0.85" is kept, while "1", "1.0" or null is dropped,
					// and a non-numeric value makes parseDouble throw.
					if(dk.getBdfl()!=null	&& Double.parseDouble(dk.getBdfl())<1 
							&& !"kmzf".equals(dk.getDth())
							&& !"kmzgf".equals(dk.getDth())
							&& !"kmkgf".equals(dk.getDth())
							){
						dataKmSt_new.add(dk);
					}
				}
				CtjAdapter adapter = new CtjAdapter(getActivity(), dataKmSt_new);
				lvCtj.setAdapter(adapter);

			}

		};

		peCuotiji.start();
	}

	/**
	 * 创建科目列表数据
	 */
	private List<Map<String, Object>> CreateDataKm(List<Vrkkm> vrkkmList) {
		// Returns null for a null list; otherwise one map per subject, in list order, holding
		// getKmmc under KEY.
		ArrayList<Map<String, Object>> itemsKm = null;
		if (vrkkmList != null) {
			itemsKm = new ArrayList<Map<String, Object>>();
			for (Vrkkm vrkkm : vrkkmList) {
				Map<String, Object> mapKm = new HashMap<String, Object>();
				mapKm.put(KEY, vrkkm.getKmmc());
				itemsKm.add(mapKm);
			}
		}
		return itemsKm;
	}

	/**
	 * 创建班级列表数据
	 */
	private List<Map<String, Object>> CreateDataBj(
			List<Vrkkmbj> vrkkmbjJrkkm, Vrkkm Km) {
		// Keeps only classes whose getKmh equals Km's and whose getTesth matches with ==; Km must
		// be non-null, and a null list gives null.
		ArrayList<Map<String, Object>> itemsBj = null;
		if (vrkkmbjJrkkm != null) {
			itemsBj = new ArrayList<Map<String, Object>>();
			for (Vrkkmbj bj : vrkkmbjJrkkm)
				if (Km.getKmh().equals(bj.getKmh())) {
					if (Km.getTesth() == bj.getTesth()) {
						Map<String, Object> mapBj = new HashMap<String, Object>();
						mapBj.put(KEY, bj.getBjmc());
						itemsBj.add(mapBj);
					}
				}
		}
		return itemsBj;
	}

	/**
	 * The item on-click listener for errors. Jump into the detail activity.
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
	 * android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row is the DataKmSt returned by CtjAdapter.getItem; putExtra accepts it only because
		// the type fits one of the Intent putExtra overloads.
		DataKmSt dataKmSt = (DataKmSt) parent.getItemAtPosition(position);
		Intent intent = new Intent();
		intent.setClass(getActivity(), JsCuotijiXqActivity.class);

		intent.putExtra("testh", vrkkm.getTesth());
		intent.putExtra("kmh", vrkkm.getKmh());
		intent.putExtra("xxh", vrkkm.getXxh());
		intent.putExtra("bjh", vrkkmbj.getBjh());
		intent.putExtra("dataKmSt", dataKmSt);
		startActivity(intent);
	}

	class CtjAdapter extends BaseAdapter {
		private List<DataKmSt> listdata;
		private LayoutInflater inflater;

		public CtjAdapter(Context context, List<DataKmSt> _listdata) {
			// A null list becomes an empty one, so getCount returns 0 rather than failing.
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderCtj holder;
			// Holder pattern: child views are looked up only when a row is inflated and are reused
			// from the tag afterwards.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.js_cuotiji_item, null);
				holder = new ViewHolderCtj();
				holder.item1ctj = (TextView) convertView
						.findViewById(R.id.item1jsctj);
				holder.item2ctj = (TextView) convertView
						.findViewById(R.id.item2jsctj);
				holder.item3ctj = (TextView) convertView
						.findViewById(R.id.item3jsctj);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderCtj) convertView.getTag();
			}
			DataKmSt dataKmSt = listdata.get(position);
			// 第一列为题目名称
			String sth = dataKmSt.getMc() == null ? "未知" : dataKmSt.getMc();
			holder.item1ctj.setText(sth);

			// 第二列为错题知识点，分行显示
			List<String> zsdJcList = dataKmSt.getListZsdJc() == null ? null
					: dataKmSt.getListZsdJc();
			// Each knowledge point is followed by a newline, e.g. ["a", "b"] gives "a\nb\n".
			if (zsdJcList == null) {
				holder.item2ctj.setText("找不到知识点");
			} else {
				String zsd = "";
				for (String s : zsdJcList) {
					zsd += s + "\n";
				}
				holder.item2ctj.setText(zsd);
			}
			// 第三列综合信息，汇总展开 班得分率 班平均分 满分
			// 及格率 校均分 实考人数
			String grDfl = dataKmSt.getBdfl() == null ? "未知" : dataKmSt
					.getBdfl();
			String pjf = dataKmSt.getBpjf() == null ? "未知" : dataKmSt
					.getBpjf();
			String mf = dataKmSt.getMf() == null ? "未知" : dataKmSt.getMf();
			String jgl = dataKmSt.getJgl() == null ? "未知" : dataKmSt.getJgl();
			String xpjf = dataKmSt.getXpjf() == null ? "未知" : dataKmSt
					.getXpjf();
			String sknum = dataKmSt.getSknum() == null ? "未知" : dataKmSt
					.getSknum();
			// Six labelled lines; any field that is null shows the same fallback text used for the
			// first column.
			String scontent = "班得分率：" + grDfl + "\n" + " 班平均分:" + pjf + "\n"
					+ " 满分:" + mf + "\n" + " 及格率:" + jgl + "\n" + "校均分:"
					+ xpjf + "\n" + " 实考人数:" + sknum;
			holder.item3ctj.setText(scontent);

			// Odd positions get listview_color_1 and even ones listview_color_2; it is set on
			// every call because recycled views keep the old background.
			if (position % 2 != 0) {
				convertView.setBackgroundResource(R.drawable.listview_color_1);
			} else {
				convertView.setBackgroundResource(R.drawable.listview_color_2);
			}
			return convertView;
		}

		class ViewHolderCtj {
			TextView item1ctj;
			TextView item2ctj;
			TextView item3ctj;
			TextView item4ctj;
			TextView item5ctj;
		}
	}

	/**
	 * 监听列表 班级
	 * 
	 */
	class ListClickListenerBj implements OnItemClickListener {

		private List<Vrkkmbj> vrkkmbjList;

		public ListClickListenerBj(List<Vrkkmbj> vrkkmbjList) {
			this.vrkkmbjList = vrkkmbjList;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) parent
					.getItemAtPosition(position);
			// Closes the popup before the selection changes.
			if (menu != null) {
				menu.window.dismiss();
			}
			edBj.setText(map.get(KEY) + "");

			// There is no break, so the last entry in the full class list whose getBjmc equals the
			// chosen label becomes the current class.
			for (Vrkkmbj vrkkmbj : vrkkmbjList) {
				if (vrkkmbj.getBjmc().equals(map.get(KEY).toString())) {
					CuotijiFragment_js2.this.vrkkmbj = vrkkmbj;
				}
			}
			// Runs the executor again; since both selection fields are now set, execute keeps them
			// and queries rows for the new pair.
			peCuotiji.start();
		}
	}

	/**
	 * 监听列表 科目
	 * 
	 */
	class ListClickListenerKm implements OnItemClickListener {

		private List<Vrkkm> vrkkmList;
		private List<Vrkkmbj> vrkkmbjList;

		public ListClickListenerKm(List<Vrkkm> vrkkmList,
				List<Vrkkmbj> vrkkmbjList) {
			this.vrkkmList = vrkkmList;
			this.vrkkmbjList = vrkkmbjList;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) parent
					.getItemAtPosition(position);
			if (menu.window != null) {
				menu.window.dismiss();
			}
			edKm.setText(map.get(KEY) + "");

			// Matches the subject by name, then picks the first class whose testh and kmh equal
			// that subject's testh and kmh.
			for (Vrkkm vrkkm : vrkkmList) {
				if (vrkkm.getKmmc().equals(map.get(KEY).toString())) {
					CuotijiFragment_js2.this.vrkkm = vrkkm;
					for (Vrkkmbj vrkkmbj : vrkkmbjList) {
						if (CuotijiFragment_js2.this.vrkkm.getTesth() == vrkkmbj
								.getTesth()
								&& CuotijiFragment_js2.this.vrkkm.getKmh().equals(
										vrkkmbj.getKmh())) {
							CuotijiFragment_js2.this.vrkkmbj = vrkkmbj;
							break;
						}
					}
				}
			}
			// The loop variable is out of scope here, so this reads the outer field; if no class
			// matched, the previous class is shown and kept.
			edBj.setText(vrkkmbj.getBjmc());
			peCuotiji.start();
		}
	}

	/**
	 * Description: Click to show km POP menu
	 */
	class KmPop implements OnClickListener {
		private List<Vrkkm> vrkkmList;
		private List<Vrkkmbj> vrkkmbjList;

		public KmPop(List<Vrkkm> vrkkmList, List<Vrkkmbj> vrkkmbjList) {
			this.vrkkmList = vrkkmList;
			this.vrkkmbjList = vrkkmbjList;
		}

		@Override
		public void onClick(View v) {
			int listviewWidth = AppMethod
					.getWidthandHeight(getActivity())[0];
			// Popup width is half the first value from AppMethod.getWidthandHeight, e.g. 1080
			// gives 540.
			listviewWidth = (int) (listviewWidth * 0.5);

			// The menu field is replaced on each click, so the list listeners dismiss the most
			// recent popup.
			menu = new PopMenu(v, getActivity(),
					CreateDataKm(vrkkmList), new ListClickListenerKm(
							vrkkmList, vrkkmbjList), null, listviewWidth);
			menu.changPopState(v);
		}
	}

	/**
	 * Description: Click to show class POP menu
	 */
	class BjPop implements OnClickListener {
		private List<Vrkkmbj> vrkkmbjList;

		public BjPop(List<Vrkkmbj> vrkkmbjList) {
			this.vrkkmbjList = vrkkmbjList;
		}

		@Override
		public void onClick(View v) {
			int listviewWidth = AppMethod
					.getWidthandHeight(getActivity())[0];
			listviewWidth = (int) (listviewWidth * 0.5);

			// Class items are filtered by the current vrkkm, which is non-null here because BjPop
			// is attached only after a selection exists.
			menu = new PopMenu(v, getActivity(),
					CreateDataBj(vrkkmbjList, vrkkm),
					new ListClickListenerBj(vrkkmbjList), null, listviewWidth);
			menu.changPopState(v);
		}
	}

}
