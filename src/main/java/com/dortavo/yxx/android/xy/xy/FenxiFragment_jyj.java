/*
 * Lists per-school exam statistics for an education-bureau user and lets the user change the exam
 * and the subject. On first load it fetches up to testNum tests, takes the first test and its
 * first subject, and queries a statistics array whose element 1 fills the list through
 * XxTestAdapter. Two buttons open PopMenu lists of test and subject names. A pick updates ttest or
 * kscj and reruns testRefresh or kmRefresh. These share the fields ttest, kmList, kscj and data,
 * which execute writes and doResult reads. Tapping a school row opens FenxiMainActivity with the
 * current test, subject and school identifiers.
 */
package com.dortavo.yxx.android.xy.xy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.controls.popmenu.PopMenu;
import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.xmfx.jxzljc.kszlfx.xk.client.service.MKsXkCxService;
import com.dortavo.xmfx.jxzljc.kszlfx.xk.shared.model.Vkscj;
import com.dortavo.xmfx.jxzljc.kszlfx.xk.shared.model.XxStsData;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.znfx.xscx.shared.model.Ttest;
import com.dortavo.znfx.xscx.shared.model.Txx;

import eb.android.AndroidUtils;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class FenxiFragment_jyj extends BaseFragment {

	private View mFragmentView;
	private boolean mHasLoadedOnce;
	private boolean isPrepared;
	private static final String ARG_POSITION = "position";
	private ListView lvXuexiao;
	public static final String KEY = "key";

	/**
	 * Holds the most recently opened popup, whichever button opened it; both click listeners
	 * dismiss whatever menu holds when a row is picked.
	 */
	private PopMenu menu;
	private Button btnTest;// 考试名称
	private Button btnKm;// 科目名称
	/**
	 * Currently selected subject, which supplies the item-click kmh and the argument to every
	 * queryStsData call.
	 */
	private Vkscj kscj;// 科目成绩
	private List<XxStsData> xxStsDataList;
	private List<Ttest> listTest;// 考试列表
	private List<Vkscj> kmList;// 科目成绩list
	private XxTestAdapter adapter;
	private Ttest ttest;// 考试对象
	/**
	 * Raw statistics array from queryStsData; only element 1, a list of XxStsData, is read, and
	 * only when the array has more than two elements.
	 */
	private List[] data;// 考试成绩统计数据
	public static final int RESULT = 4;
	/**
	 * Passed as the last argument of getUserKfTests when the first test list is loaded.
	 */
	private int testNum = 5;

	public static FenxiFragment_jyj newInstance(int position) {
		FenxiFragment_jyj f = new FenxiFragment_jyj();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}


	@Override
	protected void onVisible() {
		if (!mHasLoadedOnce) {
			lazyLoad();
		}
		super.onVisible();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 第一个参数是布局资源，第二个参数the parent view that the fragment's UI should be
		// attached
		if (mFragmentView == null) {
			mFragmentView = inflater
					.inflate(R.layout.jyj_xueye, container, false);
			isPrepared = true;

			lazyLoad();
		}
		// 缓存的mFragmentView需要判断是否已经被加载过parent， 否则会抛异常。
		ViewGroup parent = (ViewGroup) mFragmentView.getParent();
		if (parent != null) {
			parent.removeView(mFragmentView);
		}
		return mFragmentView;
	}

	@Override
	protected void lazyLoad() {
		// Lets initialization run once, and only after the view exists and the fragment is
		// visible.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		initView();
		initViewData();
		initListener();

		mHasLoadedOnce = true;
	}

	private void initView() {
		lvXuexiao = (ListView) mFragmentView
				.findViewById(R.id.list);
		btnTest = (Button) mFragmentView.findViewById(R.id.btTest);
		btnKm = (Button) mFragmentView.findViewById(R.id.btKm_jyj);

	}

	/**
	 * execute assigns the shared fields and doResult reads them, so the buttons and the list
	 * change only once doResult runs.
	 */
	private void initViewData() {
		ProgressExecutor<Void> initData = new ProgressExecutor<Void>(
				getActivity(), R.drawable.progress_bar_loading) {

			@Override
			public Void execute() throws Exception {
				String JyjId = LoginUser.getJyjUser().getUserid();
				listTest = ClientFactory.createService(MKsXkCxService.class)
						.getUserKfTests(JyjId, null, (short) -1, false,
								testNum);
				// With no tests returned, ttest, kmList, kscj and data stay null, and doResult
				// leaves both buttons and the list unchanged.
				if (listTest != null && !listTest.isEmpty()) {
					ttest = listTest.get(0);
					int testh = ttest.getTesth();
					kmList = ClientFactory.createService(MKsXkCxService.class)
							.getUserVkscj(testh, true, true, null);
					if (kmList != null && !kmList.isEmpty()) {
						kscj = kmList.get(0);

						// The cast to short keeps only the low 16 bits of the value returned by
						// getSxh.
						short sxh = (short) LoginUser.getJyjUser().getSxh();
						data = ClientFactory
								.createService(MKsXkCxService.class)
								.queryStsData(kscj, sxh, (short) -1);

					}

				}

				return null;
			}

			@SuppressWarnings("unchecked")
			public void doResult(Void t) {
				if (ttest != null) {
					btnTest.setText(ttest.getMc());
				}
				if (kscj != null) {
					btnKm.setText(kscj.getMc());
				}

				// An array of length 2 or less leaves the list as it was, with no toast.
				if (data != null && data.length > 2) {
					xxStsDataList = (List<XxStsData>) data[1];// 学校数据
					// An empty school list clears the ListView, so stale rows from an earlier
					// query are not shown under the new choice.
					if (xxStsDataList != null && xxStsDataList.size() > 0) {

						adapter = new XxTestAdapter(xxStsDataList);
						lvXuexiao.setAdapter(adapter);
					} else {
						DialogUtils
								.showShortToast(getActivity(), "该考试没有数据！");
						lvXuexiao.setAdapter(null);
					}

				}

			};

			@Override
			public void doException(Exception ex) {
				super.doException(ex);
			}
		};
		initData.start();
	}

	/**
	 * 各个Listener
	 */
	private void initListener() {
		lvXuexiao.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (AndroidUtils.isNetworkConnect(getActivity()) == false) {
					DialogUtils.showLongToast(getActivity(), "您的网络不给力，请检查后再试！");
					return;
				}
				// The item is an XxStsData because XxTestAdapter.getItem returns the element from
				// its list.
				XxStsData xxst = (XxStsData) parent.getItemAtPosition(position);
				// Rows exist only after a subject's data has loaded, and testRefresh clears the
				// list when kscj becomes null, so ttest and kscj are set whenever a row can be
				// tapped.
				String kmh = kscj.getKmh();
				int xxh = xxst.getXx().getXxh();
				short xdh = ttest.getXdh();
				int testh = ttest.getTesth();
				String xxmc = xxst.getXx().getMc();
				Intent intent = new Intent(getActivity(),
						FenxiMainActivity.class);
				// xdh is put as a short extra and xxh and testh as int extras, so the receiver
				// must read each one with the matching typed getter.
				intent.putExtra("xdh", xdh);
				intent.putExtra("xxh", xxh);
				intent.putExtra("testh", testh);
				intent.putExtra("kmh", kmh);
				intent.putExtra("xxmc", xxmc);
				intent.putExtra("type", FenxiMainActivity.TYPE_JYJ);
				startActivity(intent);

			}
		});

		// 选取考试名称弹出菜单
		btnTest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup width is element 0 of the array that AppMethod.getWidthandHeight
				// returns.
				int width = AppMethod.getWidthandHeight(getActivity())[0];
				menu = new PopMenu(v, getActivity(), CreateDataTest(),
						new ListClickListenerTest(), null, width);
				menu.changPopState(v);
			}

			// Builds one map per test, under KEY, in listTest order; ListClickListenerTest maps
			// the picked row back to a test by that position.
			private List<Map<String, Object>> CreateDataTest() {
				List<Map<String, Object>> itemsTest = new ArrayList<Map<String, Object>>();
				if (listTest != null) {
					for (Ttest test : listTest) {
						Map<String, Object> mapTest = new HashMap<String, Object>();
						mapTest.put(KEY, test.getMc());
						itemsTest.add(mapTest);
					}
				}
				return itemsTest;
			}
		});

		// 科目名称弹出菜单
		btnKm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int width = AppMethod.getWidthandHeight(getActivity())[0];
				menu = new PopMenu(v, getActivity(), CreateDataKm(),
						new ListClickListenerKm(), null, width);
				menu.changPopState(v);
			}

			private List<Map<String, Object>> CreateDataKm() {
				List<Map<String, Object>> itemsKm = new ArrayList<Map<String, Object>>();
				if (kmList != null) {
					for (Vkscj km : kmList) {
						Map<String, Object> mapKm = new HashMap<String, Object>();
						// The literal "key" equals KEY, which ListClickListenerKm uses to read the
						// picked name.
						mapKm.put("key", km.getMc());
						itemsKm.add(mapKm);
					}
				}
				return itemsKm;
			}
		});

	}

	// 考试名称listener
	class ListClickListenerTest implements AdapterView.OnItemClickListener {

		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Map<String, Object> map = (Map<String, Object>) parent
					.getItemAtPosition(position);
			if (menu.window != null) {
				menu.window.dismiss();
			}
			// Concatenating with "" turns the map value into text even when the value is null.
			btnTest.setText(map.get(KEY) + "");
			// Menu rows are built in the same order as listTest, so the picked row selects its
			// own test even when names repeat.
			ttest = listTest.get(position);

			// testRefresh also resets the subject, so the subject button and the list follow the
			// new test.
			testRefresh();// 重新查询考试科目成绩数据
		}
	}

	// 科目名称listener
	class ListClickListenerKm implements AdapterView.OnItemClickListener {

		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Map<String, Object> map = (Map<String, Object>) parent
					.getItemAtPosition(position);
			if (menu.window != null) {
				menu.window.dismiss();
			}
			btnKm.setText(map.get(KEY) + "");
			// The subject is matched by name with no break, so with duplicate names the last match
			// wins; with no match, kscj keeps its previous value.
			for (Vkscj km : kmList) {
				if (km.getMc().equals(map.get(KEY).toString())) {
					kscj = km;
				}
			}

			kmRefresh();// 重新查询该考试该科目的成绩数据

		}
	}

	/**
	 * 考试重新查询某次考试成绩
	 */
	private void testRefresh() {
		ProgressExecutor<Void> refresh = new ProgressExecutor<Void>(
				getActivity(), R.drawable.progress_bar_loading) {

			@Override
			public Void execute() throws Exception {

				// Changing the test resets the subject to the new test's first subject. If that
				// test has no subjects, kscj and data are cleared.
				int testh = ttest.getTesth();
				// A new test replaces kmList, so the subject popup offers only the subjects of
				// that test.
				kmList = ClientFactory.createService(MKsXkCxService.class)
						.getUserVkscj(testh, true, true, null);
				if (kmList != null && !kmList.isEmpty()) {
					kscj = kmList.get(0);
					short sxh = (short) LoginUser.getJyjUser().getSxh();
					data = ClientFactory.createService(MKsXkCxService.class)
							.queryStsData(kscj, sxh, (short) -1);
				} else {
					kscj = null;
					data = null;
				}

				return null;
			}

			@SuppressWarnings("unchecked")
			public void doResult(Void t) {
				// With no subject for the new test, the subject button is blanked and the list
				// cleared, which also removes the rows the item click depends on.
				if (kscj != null) {
					btnKm.setText(kscj.getMc());
				} else {
					btnKm.setText("");
					lvXuexiao.setAdapter(null);
				}

				// Unlike the other two loaders, this path does not test for an empty list; a null
				// list still yields an empty adapter because XxTestAdapter replaces null.
				if (data != null && data.length > 2) {
					xxStsDataList = (List<XxStsData>) data[1];// 学校数据

					adapter = new XxTestAdapter(xxStsDataList);
					lvXuexiao.setAdapter(adapter);

				}

			};

			@Override
			public void doException(Exception ex) {
				super.doException(ex);
			}
		};
		refresh.start();
	}

	/**
	 * 科目重新查询某次考试某科目成绩
	 */
	private void kmRefresh() {
		ProgressExecutor<Void> refresh = new ProgressExecutor<Void>(
				getActivity(), R.drawable.progress_bar_loading) {

			@Override
			public Void execute() throws Exception {

				// Only the statistics are queried again; ttest and kmList stay as they were, since
				// the subject changes within the current test.
				short sxh = (short) LoginUser.getJyjUser().getSxh();
				data = ClientFactory.createService(MKsXkCxService.class)
						.queryStsData(kscj, sxh, (short) -1);

				return null;
			}

			@SuppressWarnings("unchecked")
			public void doResult(Void t) {

				if (data != null && data.length > 2) {
					xxStsDataList = (List<XxStsData>) data[1];// 学校数据
					if (xxStsDataList != null && xxStsDataList.size() > 0) {

						adapter = new XxTestAdapter(xxStsDataList);
						lvXuexiao.setAdapter(adapter);
					} else {
						DialogUtils
								.showShortToast(getActivity(), "该考试没有数据！");
						lvXuexiao.setAdapter(null);
					}

				}
			};

			@Override
			public void doException(Exception ex) {
				super.doException(ex);
			}
		};
		refresh.start();
	}

	/**
	 * Adapts the school statistics list to row views, reusing recycled rows through a tagged
	 * ViewHolder.
	 */
	class XxTestAdapter extends BaseAdapter {

		private List<XxStsData> xxStsDataList;
		private LayoutInflater inflater;
		/**
		 * Reassigned on every getView call, either to a new holder or to the recycled row's tag,
		 * so it always refers to the row being bound.
		 */
		private ViewHolder holder;

		public XxTestAdapter(List<XxStsData> xxStsDataList) {
			// A null list is replaced by an empty one, so getCount returns 0 rather than throwing.
			if (xxStsDataList != null) {
				this.xxStsDataList = xxStsDataList;
			} else {
				this.xxStsDataList = new ArrayList<XxStsData>();
			}
			inflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {
			return xxStsDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return xxStsDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflating with a null root skips the parent's layout params, which the
				// class-level InflateParams suppression allows.
				convertView = inflater.inflate(R.layout.jyj_xueye_item, null);
				holder = new ViewHolder();
				holder.tvXxmc = (TextView) convertView
						.findViewById(R.id.tv_jyj_xueye_item_xxmc);
				holder.tvPjf = (TextView) convertView
						.findViewById(R.id.tv_jyj_xueye_item_pjf);
				holder.tvYxl = (TextView) convertView
						.findViewById(R.id.tv_jyj_xueye_item_yxl);
				holder.tvJgl = (TextView) convertView
						.findViewById(R.id.tv_jyj_xueye_item_jgl);
				holder.tvCjl = (TextView) convertView
						.findViewById(R.id.tv_jyj_xueye_item_cjl);
				holder.tvBzc = (TextView) convertView
						.findViewById(R.id.tv_jyj_xueye_item_bzc);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			XxStsData xxst = xxStsDataList.get(position);
			// A null element leaves the recycled row showing its previous values.
			if (xxst != null) {
				Txx xx = xxst.getXx();
				if (xx != null) {
					holder.tvXxmc.setText(xx.getMc());
				} else {
					holder.tvXxmc.setText("未知");
				}
				double pjf = AppMethod.get2decimal(xxst.getPjf());
				holder.tvPjf.setText("" + pjf);
				// Rates are scaled to percent before rounding; for example, a yxl of 0.853 passes
				// 85.3 to get2decimal, and the result is shown with a "%" suffix.
				double yxl = AppMethod.get2decimal(xxst.getYxl() * 100);
				holder.tvYxl.setText(yxl + "%");
				double jgl = AppMethod.get2decimal(xxst.getJgl() * 100);
				holder.tvJgl.setText(jgl + "%");
				double cjl = AppMethod.get2decimal(xxst.getCjl() * 100);
				// Negative values show in red and zero or positive ones in black; the colour is
				// set on every bind because recycled rows keep their earlier colour.
				if (cjl >= 0) {
					holder.tvCjl.setTextColor(Color.BLACK);
				} else {
					holder.tvCjl.setTextColor(Color.RED);
				}
				holder.tvCjl.setText(cjl + "%");
				double bzc = AppMethod.get2decimal(xxst.getBzc());
				holder.tvBzc.setText(bzc + "");
			}

			return convertView;
		}

		/**
		 * Caches the six TextViews of a row so a recycled row skips findViewById.
		 */
		class ViewHolder {
			TextView tvXxmc;
			TextView tvPjf;
			TextView tvYxl;
			TextView tvJgl;
			TextView tvCjl;
			TextView tvBzc;
		}
	}

}
