/*
 * Shows, for one exam, a list of per-subject scores, either for the logged-in student or for the
 * student that AppMethod.getStudent picks when the user is not a student. lazyLoad runs once,
 * after the view is inflated and the fragment is visible. It asks XscxService.getXsks_size for up
 * to ksCount exams, makes the first one the current exam (ks and testh), and loads that exam's
 * DataKmZf rows into listFxAdapter. Swipe refresh repeats the same load, and a popup menu of exams
 * lets the user switch ks and reload the rows. Each execute writes the shared fields listTest, ks,
 * testh and lws, and the matching doResult then reads them back to update the views.
 */
package com.dortavo.yxx.android.xy.xy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.controls.popmenu.PopMenu;
import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.view.PhotoShowActivity;
import com.dortavo.yxx.android.xy.xt.XiaotiMActivity;
import com.dortavo.yxx.android.xy.xt.XiaotiZongFenActivity;
import com.dortavo.yxx.dy.service.KmService;
import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmSt;
import com.dortavo.znfx.xscx.shared.model.DataKmZf;
import com.dortavo.znfx.xscx.shared.model.Vxsks;

import eb.android.AndroidUtils;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;
import eb.pub.ListWrap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({ "InflateParams", "InlinedApi" })
public class FenxiFragment extends BaseFragment {

	public static final int RESULT = 4;
	private ListView lvFx;
	private Button btnTest;
	private ImageButton btnCount;
	// Rows shown in the list. Each load replaces this reference with the service result, and it is
	// handed to the adapter through notifyData.
	private List<DataKmZf> lws;
	// The selected exam. It is set to the first fetched exam on load or refresh, and to the tapped
	// entry in the exam menu.
	private Vxsks ks;
	private String ksh;
	// Copied from ks. The row click handler, GetFxXiaotiList and GetDtList read it when they run,
	// so they always use the exam selected last.
	private int testh;
	private List<Vxsks> listTest;
	private listFxAdapter adapter;
	// Popup menu data, one map per exam with the Vxsks stored under "key". testClickListener casts
	// entries back using that key.
	private ArrayList<Map<String, Object>> xialaDatas;
	private AdapterView.OnItemClickListener testClickListener;
	private PopMenu menu;
	// Number of exams asked for from getXsks_size. The count button sets it to 5 again before
	// fetching.
	private int ksCount = 5;
	private SwipeRefreshLayout mSwipeLayout;
	private static final String ARG_POSITION = "position";
	// Set once the view is inflated. lazyLoad does nothing until this is true.
	private boolean isPrepared;
	// Set after the first successful pass through lazyLoad, including an offline one, so later
	// visibility changes do not rebuild listeners or reload.
	private boolean mHasLoadedOnce;
	// Cached root view, so that when the view is created again the inflated layout and its
	// listeners are reused.
	private View mFragmentView;

	// The position is stored in the arguments bundle under ARG_POSITION.
	public static FenxiFragment newInstance(int position) {
		FenxiFragment f = new FenxiFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	@Override
	protected void onVisible() {
		// The first load may be triggered here or from onCreateView. Whichever runs second passes
		// lazyLoad's checks, because one supplies isPrepared and the other isVisible.
		if (!mHasLoadedOnce) {
			lazyLoad();
		}
		super.onVisible();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate only once. Later calls return the same view with its state and listeners intact.
		if (mFragmentView == null) {
			mFragmentView = inflater.inflate(R.layout.xy_fengxi, container,
					false);
			isPrepared = true;
			lazyLoad();
		}
		ViewGroup parent = (ViewGroup) mFragmentView.getParent();
		// A cached view can still be attached to the container it was given last time. It is
		// detached first, because Android refuses to add a view that already has a parent.
		if (parent != null) {
			parent.removeView(mFragmentView);
		}
		return mFragmentView;
	}

	@Override
	protected void lazyLoad() {
		// All three conditions are required: view inflated, fragment visible (isVisible comes from
		// BaseFragment), and not yet loaded.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}

		// Order matters. initViewData uses the views found by initView, and the row buttons read
		// the ksh that initValues sets.
		initView();
		initValues();
		initViewData();
		initListener();
		mHasLoadedOnce = true;
	}

	private void initView() {
		lvFx = (ListView) mFragmentView.findViewById(R.id.list);
		mSwipeLayout = (SwipeRefreshLayout) mFragmentView
				.findViewById(R.id.srl_main_xy);
		mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		btnTest = (Button) mFragmentView.findViewById(R.id.btXialak);
		btnCount = (ImageButton) mFragmentView
				.findViewById(R.id.btn_ks_count);

	}

	// Sets the field ksh, which the row buttons pass to GetFxXiaotiList and GetDtList. A student
	// uses their own id; any other user uses the id of the student from AppMethod.getStudent.
	private void initValues() {
		if (LoginUser.isStudent()) {
			ksh = LoginUser.getStudent().getId();
		} else {
			ksh = AppMethod.getStudent(getActivity()).getId();
		}
	}

	private void initViewData() {
		listTest = new ArrayList<Vxsks>();
		lws = new ArrayList<DataKmZf>();
		// The adapter starts on an empty list. notifyData later swaps in each fetched list.
		adapter = new listFxAdapter(getActivity(), lws);
		lvFx.setAdapter(adapter);
		ProgressExecutor<Void> initFenxiData = new ProgressExecutor<Void>(
				getActivity(), R.drawable.progress_bar_loading) {
			@Override
			public Void execute() throws Exception {
				if (LoginUser.isStudent()) {
					String StuId = LoginUser.getStudent().getId();
					listTest = ClientFactory.createService(XscxService.class)
							.getXsks_size(StuId, ksCount);
					// ks changes only when exams came back. With an empty result it keeps its
					// earlier value (null on a first load), and the else branch below clears the
					// rows.
					if (listTest != null && !listTest.isEmpty()) {
						ks = listTest.get(0);
					}
					if (ks != null) {
						testh = ks.getTesth();
						Short kszt = ks.getKszt();
						String sId = LoginUser.getUserid();
						// A student's rows are queried with LoginUser.getUserid(); a parent's rows
						// with the selected student's id.
						lws = ClientFactory.createService(XscxService.class)
								.queryKs_M(testh, sId, kszt);
					} else {
						lws.clear();
					}

				} else if (LoginUser.isParent()) {
					listTest = ClientFactory.createService(XscxService.class)
							.getXsks_size(
									AppMethod.getStudent(getActivity()).getId(),
									ksCount);
					if (listTest != null && !listTest.isEmpty()) {
						ks = listTest.get(0);
					}
					if (ks != null) {
						testh = ks.getTesth();
						lws = ClientFactory.createService(XscxService.class)
								.queryKs_M(
										testh,
										AppMethod.getStudent(getActivity())
												.getId(), ks.getKszt());
					} else {
						lws.clear();
					}
				}
				return null;
			}

			@Override
			public void doResult(Void t) {
				// With no exams, only the button text changes and the adapter keeps its current
				// rows.
				if (listTest == null || listTest.isEmpty()) {
					btnTest.setTextColor(Color.BLACK);
					btnTest.setText("没有考试");
				} else {
					// The menu data is rebuilt from scratch on every load, so the menu always
					// matches the last listTest.
					xialaDatas = new ArrayList<Map<String, Object>>();
					if (listTest != null && listTest.size() > 0) {
						for (Vxsks vxsks : listTest) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("key", vxsks);
							xialaDatas.add(map);
						}
					}
					if (ks != null) {
						// A kszt of 1 shows the exam name in black and any other value in red. The
						// list's row click opens detail screens only when kszt is 1.
						if (ks.getKszt() == 1) {
							btnTest.setTextColor(Color.BLACK);
						} else {
							btnTest.setTextColor(Color.RED);
						}
						btnTest.setText(ks.getTestmc());
					} else {
						btnTest.setTextColor(Color.BLACK);
						btnTest.setText("没有考试");
					}
					// A null result is replaced by an empty list so that the adapter's getCount
					// never sees null.
					if (lws == null || lws.isEmpty()) {
						lws = new ArrayList<DataKmZf>();
						adapter.notifyData(lws);
					} else {
						adapter.notifyData(lws);
					}
				}
			}

		};
		boolean state = AndroidUtils.isNetworkConnect(getActivity());
		// fenxiListener runs in both branches, so after an offline first load swipe refresh can
		// retry loading. mHasLoadedOnce is still set, so this does not run again.
		if (state == false) {
			DialogUtils
					.showShortToast(getActivity(), "您的网络不给力，请检查后再试！");
			fenxiListener(btnCount);
		} else {
			initFenxiData.start();
			fenxiListener(btnCount);
		}

	}

	private void initListener() {

	}

	private void fenxiListener(ImageButton btnCount) {
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Repeats the initial load. Both doResult branches and doException end the swipe
				// spinner, so a refresh never leaves it running.
				ProgressExecutor<Void> initFenxiData = new ProgressExecutor<Void>(
						null, R.drawable.progress_bar_loading) {
					@Override
					public Void execute() throws Exception {
						if (LoginUser.isStudent()) {
							String StuId = LoginUser.getStudent().getId();
							listTest = ClientFactory
									.createService(XscxService.class)
									.getXsks_size(StuId, ksCount);
							if (listTest != null && !listTest.isEmpty()) {
								ks = listTest.get(0);
							}
							if (ks != null) {
								testh = ks.getTesth();
								Short kszt = ks.getKszt();
								String sId = LoginUser.getUserid();
								lws = ClientFactory.createService(
										XscxService.class).queryKs_M(testh,
										sId, kszt);
							} else {
								lws.clear();
							}

						} else if (LoginUser.isParent()) {
							listTest = ClientFactory
									.createService(XscxService.class)
									.getXsks_size(
											AppMethod.getStudent(getActivity())
													.getId(), ksCount);
							if (listTest != null && !listTest.isEmpty()) {
								ks = listTest.get(0);
							}
							if (ks != null) {
								testh = ks.getTesth();
								lws = ClientFactory
										.createService(XscxService.class)
										.queryKs_M(
												testh,
												AppMethod.getStudent(
														getActivity()).getId(),
												ks.getKszt());
							} else {
								lws.clear();
							}
						}
						return null;
					}

					@Override
					public void doResult(Void t) {
						if (listTest == null || listTest.isEmpty()) {
							btnTest.setTextColor(Color.BLACK);
							btnTest.setText("没有考试");
							mSwipeLayout.setRefreshing(false);
						} else {
							xialaDatas = new ArrayList<Map<String, Object>>();
							if (listTest != null && listTest.size() > 0) {
								for (Vxsks vxsks : listTest) {
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("key", vxsks);
									xialaDatas.add(map);
								}
							}
							if (ks != null) {
								if (ks.getKszt() == 1) {
									btnTest.setTextColor(Color.BLACK);
								} else {
									btnTest.setTextColor(Color.RED);
								}
								btnTest.setText(ks.getTestmc());
							} else {
								btnTest.setTextColor(Color.BLACK);
								btnTest.setText("没有考试");
							}
							if (lws == null || lws.isEmpty()) {
								lws = new ArrayList<DataKmZf>();
								adapter.notifyData(lws);
							} else {
								adapter.notifyData(lws);
							}
							mSwipeLayout.setRefreshing(false);
						}
					}

					@Override
					public void doException(Exception ex) {
						mSwipeLayout.setRefreshing(false);
						DialogUtils.showShortToast(getActivity(),
								ex.getMessage());
					}

				};
				initFenxiData.start();
			}
		});
		// Handler for picking an exam from the PopMenu. It is assigned here, before the two button
		// listeners that pass it to new PopMenu instances.
		testClickListener = new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is one of the xialaDatas maps, so the exam is read back under "key".
				Map<String, Object> map = (Map<String, Object>) parent
						.getItemAtPosition(position);
				ks = (Vxsks) map.get("key");
				String testMc = ks.getTestmc();
				// testh is taken from the exam that was tapped.
				testh = ks.getTesth();
				if (ks.getKszt() == 1) {
					btnTest.setTextColor(Color.BLACK);
				} else {
					btnTest.setTextColor(Color.RED);
				}
				btnTest.setText("" + testMc);
				// Reloads only the rows for the tapped exam; the exam list and the menu stay as
				// they are.
				ProgressExecutor<Void> getKmKs = new ProgressExecutor<Void>(
						getActivity(), R.drawable.progress_bar_loading) {
					@Override
					public Void execute() throws Exception {
						Short kszt = ks.getKszt();
						String sId = null;
						// The user id is chosen by role: a student uses getUserid, a parent uses
						// the selected student's id, and any other user falls back to getUserid.
						if (LoginUser.isStudent()) {
							sId = LoginUser.getUserid();
						} else if (LoginUser.isParent()) {
							sId = AppMethod.getStudent(getActivity()).getId();
						} else {
							sId = LoginUser.getUserid();
						}
						lws = ClientFactory.createService(XscxService.class)
								.queryKs_M(testh, sId, kszt);
						return null;
					}

					@Override
					public void doResult(Void t) {
						if (lws == null) {
							lws = new ArrayList<DataKmZf>();
						}
						adapter.notifyData(lws);
					}

				};
				getKmKs.start();
				// Closes the popup that was opened last, since menu holds the most recently built
				// PopMenu.
				if (menu != null) {
					menu.window.dismiss();
				}
			}
		};
		// Fetches the exam list again but leaves ks and the rows unchanged, then opens the menu.
		// If no exams come back, the menu is not shown and xialaDatas becomes empty.
		btnCount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ksCount = 5;
				ProgressExecutor<Void> addTest = new ProgressExecutor<Void>(
						getActivity(), R.drawable.progress_bar_loading) {
					@Override
					public Void execute() throws Exception {
						if (LoginUser.isStudent()) {
							String StuId = LoginUser.getStudent().getId();
							listTest = ClientFactory
									.createService(XscxService.class)
									.getXsks_size(StuId, ksCount);
						} else if (LoginUser.isParent()) {
							listTest = ClientFactory
									.createService(XscxService.class)
									.getXsks_size(
											AppMethod.getStudent(getActivity())
													.getId(), ksCount);
						}
						return null;
					}

					@Override
					public void doResult(Void t) {
						xialaDatas = new ArrayList<Map<String, Object>>();
						if (listTest != null && listTest.size() > 0) {
							for (Vxsks vxsks : listTest) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("key", vxsks);
								xialaDatas.add(map);
							}
							// Element 0 of getWidthandHeight is passed to PopMenu as the width.
							int w = AppMethod.getWidthandHeight(getActivity())[0];
							menu = new PopMenu(btnTest, getActivity(),
									xialaDatas, testClickListener, w);
							menu.changPopState(btnTest);
						}
					}
				};
				addTest.start();
			}
		});
		// Opens the menu from the xialaDatas already cached, without calling the service. If there
		// is nothing cached it shows a message instead.
		btnTest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (xialaDatas == null || xialaDatas.size() == 0) {
					btnTest.setTextColor(Color.BLACK);
					btnTest.setText("没有找到考试信息");
					DialogUtils.showShortToast(getActivity(), "没有找到考试信息");
				} else {
					int w = AppMethod.getWidthandHeight(getActivity())[0];
					menu = new PopMenu(v, getActivity(), xialaDatas,
							testClickListener, w);
					menu.changPopState(v);
				}
			}
		});
		// Opens detail screens for a row, but only when online and the selected exam's kszt is 1.
		// Otherwise the tap does nothing beyond the network toast.
		lvFx.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				boolean state = AndroidUtils.isNetworkConnect(getActivity());
				if (state == false) {
					DialogUtils.showShortToast(getActivity(),
							"您的网络不给力，请检查后再试！");
				} else {
					Intent intent = new Intent();
					intent.setClass(getActivity(), XiaotiMActivity.class);
					DataKmZf kmzf = (DataKmZf) parent
							.getItemAtPosition(position);
					String kmhh = kmzf.getKmh();
					String kmmc = kmzf.getMc();
					// This local ksh comes from the row and hides the fragment field of the same
					// name.
					String ksh = kmzf.getKsh();
					String bjf = kmzf.getBpjf();
					String xjf = kmzf.getXpjf();
					String chengji = kmzf.getCj();
					String manfen = kmzf.getMf();
					intent.putExtra("ksh", ksh);
					intent.putExtra("kmmc", kmmc);
					intent.putExtra("kmhh", kmhh);
					intent.putExtra("sqMc", "");
					intent.putExtra("testh", testh);
					intent.putExtra("bjf", bjf);
					intent.putExtra("xjf", xjf);
					intent.putExtra("chengji", chengji);
					intent.putExtra("manfen", manfen);

					if (ks.getKszt() == 1) {
						// A subject row (kmh other than "00") opens XiaotiMActivity with the
						// extras above. The "00" row sends the whole DataKmZf as "data" to
						// XiaotiZongFenActivity instead.
						if (!kmhh.equals("00")) {
							startActivity(intent);
						} else {
							Intent zongfenIntent = new Intent(getActivity(),
									XiaotiZongFenActivity.class);
							zongfenIntent.putExtra("data", kmzf);
							startActivity(zongfenIntent);
						}

					}
				}

			}
		});
	}

	// Binds DataKmZf rows to the xyfx_list layout and attaches per-row buttons that start
	// GetFxXiaotiList and GetDtList.
	class listFxAdapter extends BaseAdapter {
		private List<DataKmZf> lws;
		private Context myContext;
		private LayoutInflater minflater;

		class viewHolder {
			private TextView tvKeMu;
			private TextView tvManfen;
			private TextView tvChengji;
			private ColorStateList chengjiColors;
			private ImageView img;
			private TextView tvFudu;
			private Button btnJx;
			private Button btnDtk;
		}

		/**
		 * A null list becomes an empty one, so getCount can call size() right away.
		 */
		public listFxAdapter(Context context, List<DataKmZf> lws) {
			if (lws != null) {
				this.lws = lws;
			} else {
				this.lws = new ArrayList<DataKmZf>();
			}
			this.minflater = LayoutInflater.from(context);
			this.myContext = context;
		}

		/**
		 * Replaces the list reference rather than copying it. Every caller in this fragment turns
		 * null into an empty list before calling.
		 */
		public void notifyData(List<DataKmZf> lws) {
			this.lws = lws;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return this.lws.size();
		}

		@Override
		public Object getItem(int position) {
			return this.lws.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final viewHolder holder;
			if (lws.size() > 0) {
				if (convertView == null) {
					holder = new viewHolder();
					convertView = minflater.inflate(R.layout.xyfx_list, null);
					holder.tvKeMu = (TextView) convertView
							.findViewById(R.id.imgfx);
					holder.tvChengji = (TextView) convertView
							.findViewById(R.id.chengji);
					// The layout's own score colours are captured once per inflated view. Each
					// bind restores them, so a recycled view does not keep the decline colour.
					holder.chengjiColors = holder.tvChengji.getTextColors();
					holder.tvManfen = (TextView) convertView
							.findViewById(R.id.manfen);
					holder.img = (ImageView) convertView
							.findViewById(R.id.jintuibu_icon);
					holder.tvFudu = (TextView) convertView
							.findViewById(R.id.fudu);
					holder.btnJx = (Button) convertView
							.findViewById(R.id.btn_xyfx_list_jx);
					holder.btnDtk = (Button) convertView
							.findViewById(R.id.btn_xyfx_list_dtk);
					convertView.setTag(holder);
				} else {
					holder = (viewHolder) convertView.getTag();
				}
				final DataKmZf kmzf = lws.get(position);
				String kmmc;
				// Some long subject names are shortened for display; any other name is shown as it
				// is.
				if (kmzf.getMc() == null) {
					kmmc = "";
				} else if ("理科综合".equals(kmzf.getMc())) {
					kmmc = "理综";
				} else if ("理科总分".equals(kmzf.getMc())) {
					kmmc = "总分";
				} else if ("理科数学".equals(kmzf.getMc())) {
					kmmc = "理数";
				} else if ("文科综合".equals(kmzf.getMc())) {
					kmmc = "文综";
				} else if ("文科总分".equals(kmzf.getMc())) {
					kmmc = "总分";
				} else if ("文科数学".equals(kmzf.getMc())) {
					kmmc = "文数";
				} else if (kmzf.getMc().contains("三科")) {
					kmmc = "三科";
				} else {
					kmmc = kmzf.getMc();
				}
				// String.contains matches kmh "00" (the total row that the row click sends to
				// XiaotiZongFenActivity) and also "0". Both row buttons are hidden for those rows.
				if ("00".contains(kmzf.getKmh())) {
					holder.btnJx.setVisibility(View.GONE);
					holder.btnDtk.setVisibility(View.GONE);
				} else {
					holder.btnJx.setVisibility(View.VISIBLE);
					holder.btnDtk.setVisibility(View.VISIBLE);
				}
				holder.tvKeMu.setText(kmmc);
				holder.tvChengji.setText(kmzf.getCj() == null ? "0" : kmzf
						.getCj() + "");
				holder.tvManfen.setText(kmzf.getMf() == null ? "0" : kmzf
						.getMf() + "");
				Double scjtb = kmzf.getScjtb();
				// Shows the size of the change as a whole percentage, with the sign dropped and
				// the fraction cut off. For example, scjtb -0.157 gives (int)15.7 = 15, shown as
				// "15%". The direction is shown by the icon below.
				int fudu = (int) Math.abs(scjtb * 100);
				holder.tvFudu.setText(fudu + "%");
				holder.tvChengji.setTextColor(holder.chengjiColors);
				// Values within ±XyTabActivity.JTU count as level. Only changes beyond that
				// threshold get the rise or decline icon.
				if (scjtb > XyTabActivity.JTU) {
					holder.img.setBackgroundResource(R.drawable.rise_icon);
				} else if (scjtb < -XyTabActivity.JTU) {
					holder.img.setBackgroundResource(R.drawable.decline_icon);
					// The red score colour is set only on decline. Other rows get the layout's
					// colour back above.
					holder.tvChengji.setTextColor(0xfffc4242);
				} else {
					holder.img.setBackgroundResource(R.drawable.fair_icon);
				}
				// Rows alternate in colour: even positions use gray_f7 and odd positions use wh.
				if (position % 2 == 0) {
					convertView.setBackgroundColor(getResources().getColor(
							R.color.gray_f7));
				} else {
					convertView.setBackgroundColor(getResources().getColor(
							R.color.wh));
				}
				short jxzt = kmzf.getDajxZt();
				// A zero status disables the button and gives it the disabled drawable. Any other
				// value enables it with the selector.
				if (jxzt == 0) {
					holder.btnJx.setBackgroundResource(R.drawable.btn_js_jy);
					holder.btnJx.setEnabled(false);
				} else {
					holder.btnJx.setBackgroundResource(R.drawable.jiexi_selector);
					holder.btnJx.setEnabled(true);
				}
				// The listener is attached again on every bind and captures this row's kmzf, so a
				// recycled view acts on the row it currently shows. ksh here is the fragment's
				// field.
				holder.btnJx.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String kmhh = kmzf.getKmh();
						new GetFxXiaotiList(getActivity(), kmhh, ksh, 0)
								.start();
					}
				});
				short dtkzt = kmzf.getDtkZt();
				if (dtkzt == 0) {
					holder.btnDtk.setBackgroundResource(R.drawable.btn_ka_jy);
					holder.btnDtk.setEnabled(false);
				} else {
					holder.btnDtk.setBackgroundResource(R.drawable.datika_selector);
					holder.btnDtk.setEnabled(true);
				}
				holder.btnDtk.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						String kmhh = kmzf.getKmh();
						// GetDtList takes (ksh, kmhh), the reverse of GetFxXiaotiList's (kmhh,
						// ksh) order.
						new GetDtList(getActivity(), ksh, kmhh, position)
								.start();
					}
				});
				convertView.setPadding(0, 10, 0, 10);
			} else {
				Button button = new Button(myContext);
				button.setText("重新加载");
				convertView = button;
			}
			return convertView;
		}

	}

	// Loads the items of one subject for the current testh and opens XtDtkActivity with them. The
	// passed type is forwarded as the "type" extra.
	class GetFxXiaotiList extends ProgressExecutor<List<DataKmSt>> {
		private String kmhh, ksh;
		private int type;

		public GetFxXiaotiList(Context context, String kmhh, String ksh,
				int type) {
			super(context, R.drawable.progress_bar_loading);
			this.kmhh = kmhh;
			this.ksh = ksh;
			this.type = type;
		}

		@Override
		public List<DataKmSt> execute() throws Exception {
			ListWrap<DataKmSt> lxiaoti = ClientFactory
					.createService(XscxService.class).queryKmTkSth_M(testh,
							kmhh, ksh);
			// A null wrapper becomes null, which doResult treats the same way as an empty list.
			return lxiaoti != null ? lxiaoti.getList() : null;
		}

		@Override
		public void doResult(List<DataKmSt> data) {
			if (data == null || data.isEmpty()) {
				DialogUtils.showShortToast(getActivity(), "题目解析未编辑");
			} else {
				Intent intent = new Intent(getActivity(), XtDtkActivity.class);
				intent.putExtra("data", (Serializable) data);
				intent.putExtra("testh", testh);
				intent.putExtra("kmhh", kmhh);
				intent.putExtra("ksh", ksh);
				// The test name is taken from the exam button's current text, which is the last
				// selected exam's name.
				intent.putExtra("testName", btnTest.getText().toString());
				intent.putExtra("type", type);
				startActivity(intent);
			}
		}
	}

	// Asks KmService for the answer sheet of one subject in the current testh, passes the URL
	// through AppMethod.resdoImageURL, and shows it in PhotoShowActivity.
	class GetDtList extends ProgressExecutor<String> {
		private String kmhh, ksh;
		private Context context;

		public GetDtList(Context context, String ksh, String kmhh, int pos) {
			super(context, R.drawable.progress_bar_loading);
			this.kmhh = kmhh;
			this.ksh = ksh;
			this.context = context;
		}

		@Override
		public String execute() throws Exception {
			String fullDtkUrl = ClientFactory.createService(KmService.class)
					.getFullDtk(testh, kmhh, ksh);
			return AppMethod.resdoImageURL(fullDtkUrl);
		}

		@Override
		public void doException(Exception ex) {
			Log.i("TAG", "Exception=" + ex.getMessage());
			DialogUtils.showShortToast(getActivity(), "无法获取到答题卡："
					+ ex.getMessage());
		}

		@Override
		public void doResult(String fullDtkUrl) {
			// A null or empty URL means there is no sheet to show, so only a message appears.
			if (fullDtkUrl == null || fullDtkUrl.isEmpty()) {
				DialogUtils.showShortToast(getActivity(), "该科目没有答题卡");
			} else {
				Intent intent = new Intent();
				intent.putExtra("type", 0);
				intent.putExtra("url", fullDtkUrl);
				intent.putExtra("ksh", ksh);
				intent.putExtra("testh", testh);
				intent.putExtra("kmh", kmhh);
				final String title = "答题卡";
				intent.putExtra("xth", title);
				// The context passed in at construction, not getActivity(), is used as the source
				// of the intent.
				intent.setClass(context, PhotoShowActivity.class);
				startActivity(intent);
			}
		}
	}
}
