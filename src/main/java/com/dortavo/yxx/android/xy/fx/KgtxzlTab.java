/*
 * Shows the objective-question analysis table for one subject and one class: a header row with one
 * column per distinct answer option, and a ListView of results from RkjscxService.queryKgxzl_M.
 * The chosen subject, class, their lists and the test count live as static state on FenxiActivity.
 * The subject and class popups, and the add-test button, change that state and then rerun
 * KgtxzlExecutor. Its doResult rebuilds listDa, and AutoRow turns that into header columns and the
 * chaochumokuai/avgwidth values. Both the header and the list forward their touches to the
 * header's horizontal scroll view.
 */
package com.dortavo.yxx.android.xy.fx;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.controls.popmenu.PopMenu;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.znfx.rkjs.client.service.RkjscxService;
import com.dortavo.znfx.rkjs.shared.model.Kgxzl;
import com.dortavo.znfx.rkjs.shared.model.RkjsKgxzl;
import com.dortavo.znfx.xscx.shared.model.Vrkkm;
import com.dortavo.znfx.xscx.shared.model.Vrkkmbj;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint("ClickableViewAccessibility")
public class KgtxzlTab extends BaseActivity {
	/**
	 * 列表项数据使用的Key
	 */
	public static final String KEY = "key";
	/**
	 * 表格head
	 */
	private LinearLayout kgt_head;
	private ListView lvKgtxzl;
	private TextView edKm;
	private TextView edBj;
	/**
	 * Distinct answer options across all returned rows, in first-seen order; it drives both the
	 * header columns built by AutoRow and the adapter's columns.
	 */
	private List<String> listDa;
	/**
	 * Set by AutoRow: the number of options beyond what fits on one screen row; a positive value
	 * switches to fixed-width columns.
	 */
	private int chaochumokuai;// 超出部分div的
	private int avgwidth;// 平均的div宽度
	private KgtxzlAdapter kgtxzlAdapter;
	private RelativeLayout relaLayoutKm;
	private RelativeLayout relaLayoutAddTest;
	private RelativeLayout relaLayoutBj;
	/**
	 * Only the most recently opened popup is held here, so each popup replaces the previous one;
	 * the item listeners dismiss this window.
	 */
	private PopMenu menu;
	private LinearLayout layoutDas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.js_fx_kgtxzl_main);
		// Views must be looked up before initViewData, which reads and attaches listeners to them.
		initView();
		FenxiActivity.initTitle(this, "客观题分析");

		initViewData();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		kgt_head = (LinearLayout) findViewById(R.id.kgt_head);
		kgt_head.setFocusable(true);
		kgt_head.setClickable(true);
		// The same forwarding listener goes on the list (below), so dragging either the header or
		// the rows scrolls the header.
		kgt_head.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		edKm = (TextView) findViewById(R.id.ed_js_pop_km);
		edBj = (TextView) findViewById(R.id.ed_js_pop_bj);
		layoutDas = (LinearLayout) findViewById(R.id.js_fx_kgtxzl_item_das);
		layoutDas.setGravity(Gravity.CENTER);
		relaLayoutKm = (RelativeLayout) findViewById(R.id.js_layout_km);
		relaLayoutBj = (RelativeLayout) findViewById(R.id.js_layout_bj);
		relaLayoutAddTest = (RelativeLayout) findViewById(R.id.js_layout_add_test);
		lvKgtxzl = (ListView) findViewById(R.id.lv_js_fx_kgtxzl);
		lvKgtxzl.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());


	}

	/**
	 * 初始化页面数据
	 */
	private void initViewData() {
		// Falls back to the placeholder labels when nothing is selected yet; in that case the
		// query below returns null and the empty-data path runs.
		edKm.setText(FenxiActivity.getVrkkm() != null ? FenxiActivity.getVrkkm()
				.getKmmc() : "科目");
		edBj.setText(FenxiActivity.getVrkkmbj() != null ? FenxiActivity
				.getVrkkmbj().getBjmc() : "班级");
		new KgtxzlExecutor().start();
		// KmPop re-reads the subject list on each click, so the list passed here only serves as
		// its initial value.
		relaLayoutKm.setOnClickListener(new KmPop(FenxiActivity.getVrkkms()));
		relaLayoutBj.setOnClickListener(new BjPop());
		relaLayoutAddTest.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new ProgressExecutor<List<Vrkkm>>(KgtxzlTab.this,
						R.drawable.progress_bar_loading) {

					@Override
					public List<Vrkkm> execute() throws Exception {
						// Each press widens the request by five more tests, and the count is kept
						// on FenxiActivity so the next press builds on it.
						int testSize = FenxiActivity.getTestSize();
						testSize = testSize+5;
						FenxiActivity.setTestSize(testSize);
						String userId = LoginUser.getClientUser().getUserid();
						return ClientFactory
								.createService(RkjscxService.class)
								.getRkkmList(userId, null,testSize);
					}

					@Override
					public void doResult(List<Vrkkm> t) {
						// On a null or empty reply the previous subject and class lists stay as
						// they were, and the menu below opens with those.
						if(t!=null&&!t.isEmpty()) {
							FenxiActivity.setVrkkms(t);
							List<Vrkkmbj> lsKmbj = t.get(0).getLsKmbj();
							// The class list is taken from the first returned subject only; an
							// empty list is stored instead of null so later filtering has
							// something to iterate.
							if(lsKmbj!=null&&!lsKmbj.isEmpty()) {
								FenxiActivity.setVrkkmbjs(lsKmbj);
							} else {
								lsKmbj=new ArrayList<Vrkkmbj>();
								FenxiActivity.setVrkkmbjs(lsKmbj);
							}
						} 
						int width = AppMethod.getWidthandHeight(
								KgtxzlTab.this)[0];

						// 弹出菜单宽度为屏幕宽度的一半
						float widthpro = (float) 0.5;
						width = (int) (width * widthpro);
						// The subject menu is anchored to the subject row rather than the pressed
						// button, and is built from the freshly stored list.
						menu = new PopMenu(relaLayoutKm,
								KgtxzlTab.this, CreateDataKm(FenxiActivity.getVrkkms()),
								new ListClickListenerKm(FenxiActivity.getVrkkms()), null,
								width);
						menu.changPopState(relaLayoutKm);
					
					}
				}.start();
			
				
			}
		});

	}

	/**
	 * Rebuilds the header row from listDa and sets chaochumokuai and avgwidth, which the adapter
	 * then receives; it must run after listDa is refreshed. Each option gets a thin divider image
	 * followed by a "选"-prefixed label.
	 */
	public void AutoRow() {
		layoutDas.removeAllViews();
		// 根据屏幕像素得到屏幕宽度
		int widthandHeight[] = AppMethod.getWidthandHeight(KgtxzlTab.this);
		int width = widthandHeight[0];// 像素宽度
		int otherwidth = width - 56;// 除去56个像素以外
		// Example: a 1080 px screen gives otherwidth 1024 and 1024/150 = 6 columns per row; 8
		// options give chaochumokuai 2, and 4 options give -2 with avgwidth 1024/4 = 256.
		int machang = otherwidth / 150;// 一行放置的div个数恒定
		int totalmokuai = 0;
		if(listDa!=null) {
			totalmokuai = listDa.size();// 总的div个数
		}
		
		// Zero options would divide by zero below, so both values are forced to 0.
		if (totalmokuai != 0) {

			chaochumokuai = totalmokuai - machang;// 超出的div个数
			avgwidth = otherwidth / totalmokuai;// 平均每个div长度
		} else {
			chaochumokuai = 0;// 超出的div个数
			avgwidth = 0;// 平均每个div长度
		}

		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams tvparam  = new LinearLayout.LayoutParams(125, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams tvparam2 = new LinearLayout.LayoutParams(avgwidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		// When the options overflow, each label is a fixed 125 px so the header is wider than the
		// screen and scrolls; otherwise the labels share the width evenly.
		if (chaochumokuai > 0) {
			// 切分列数
			if (listDa.size()>0) {
				for (int i = 0; i < listDa.size(); i++) {
					//竖线部分
					ImageView imageview = new ImageView(KgtxzlTab.this);
					imageview.setBackgroundResource(R.drawable.domo_toolbar_bg3_black);
					imageview.setLayoutParams(imgParams);
					layoutDas.addView(imageview);

					TextView textView = new TextView(KgtxzlTab.this);
					textView.setGravity(Gravity.CENTER);
					textView.setTextColor(Color.BLACK);
					textView.setLayoutParams(tvparam);
					textView.setText("选" + listDa.get(i));
					textView.setTextSize(15);
					layoutDas.addView(textView);
				}

			}
		} else {
			if(listDa==null) {
				layoutDas.removeAllViews();
			} else {
				if(listDa.isEmpty()) {
					layoutDas.removeAllViews();
				} else {
					// 切分列数
					for (int i = 0; i < listDa.size(); i++) {
						//竖线部分
						ImageView imageview = new ImageView(KgtxzlTab.this);
						imageview.setBackgroundResource(R.drawable.domo_toolbar_bg3_black);
						imageview.setLayoutParams(imgParams);
						layoutDas.addView(imageview);

						TextView textView = new TextView(KgtxzlTab.this);
						textView.setGravity(Gravity.CENTER);
						textView.setTextColor(Color.BLACK);
						textView.setLayoutParams(tvparam2);
						textView.setText("选" + listDa.get(i));
						textView.setTextSize(15);
						layoutDas.addView(textView);
					}
				}
			}
		}
	}

	/**
	 * kmlist数据生成
	 * @param vrkkms 科目list
	 * @return  科目列表[Key=value]
	 */
	private List<Map<String, Object>> CreateDataKm(List<Vrkkm> vrkkms) {
		// Each subject becomes a one-entry map under KEY; on null input an empty list is returned
		// after a network-error toast.
		List<Map<String, Object>> itemsKm=new ArrayList<Map<String, Object>>();
		if (vrkkms != null) {
			 itemsKm=new ArrayList<Map<String, Object>>();
			for (Vrkkm vrkkm : vrkkms) {
				Map<String, Object> mapKm=new HashMap<String, Object>();
				mapKm.put(KEY, vrkkm.getKmmc());
				itemsKm.add(mapKm);
			}
		} else {
			// 请求数据失败
			DialogUtils.showLongToast(this, "无法获取数据，请检查网络后重试！");
		}
		return itemsKm;
	}

	/**
	 * bjlist数据生成
	 * @param vrkkmbjs 班级list
	 * @return 班级列表[key=value]
	 */
	private List<Map<String, Object>> CreateDataBj(List<Vrkkmbj> vrkkmbjs) {
		List<Map<String, Object>> itemsBj=new ArrayList<Map<String, Object>>();
		if (vrkkmbjs != null) {
			 itemsBj=new ArrayList<Map<String, Object>>();
			for (Vrkkmbj vrkkmbj :vrkkmbjs) {
					// Keeps only classes whose subject number and test number match the current
					// subject, so the menu lists just that test's classes.
					if(FenxiActivity.getVrkkm()!=null&&FenxiActivity.getVrkkm().getKmh().equals(vrkkmbj.getKmh())&&FenxiActivity.getVrkkm().getTesth()==vrkkmbj.getTesth()) {
						Map<String, Object> mapBj=new HashMap<String, Object>();
						mapBj.put(KEY, vrkkmbj.getBjmc());
						itemsBj.add(mapBj);
					}
				}
		} else {
			// 请求数据失败
			DialogUtils.showLongToast(this, "无法获取数据，请检查网络后重试！");
		}
		return itemsBj;
	}

	class ListViewAndHeadViewTouchLinstener implements OnTouchListener {

		@Override
		public boolean onTouch(View arg0, MotionEvent event) {
			HorizontalScrollView headSrcrollView = (HorizontalScrollView) kgt_head
					.findViewById(R.id.horizontalScrollView2);
			// Replays the touch on the header's scroll view; returning false leaves the event to
			// the touched view as well, so the list still scrolls vertically.
			headSrcrollView.onTouchEvent(event);
			return false;
		}
	}

	/**
	 * 班级点击事件监听
	 * 
	 */
	class ListClickListenerBj implements OnItemClickListener {

		private List<Vrkkmbj> vrkkmbjs;

		public ListClickListenerBj(List<Vrkkmbj> vrkkmbjs) {
			super();
			this.vrkkmbjs = vrkkmbjs;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position in the filtered popup list is stored, not an index into vrkkmbjs.
			ZnpcApplication.setRkbj(position);
			Map<String, Object> map = (Map<String, Object>) parent
					.getItemAtPosition(position);
			edBj.setText("" + map.get(KEY));
			if (vrkkmbjs == null) {
				DialogUtils.showLongToast(KgtxzlTab.this, "无法获取数据，请检查网络后重试！");
			}
			// Classes are matched by display name; with duplicate names the last match wins
			// because the loop does not break.
			for (Vrkkmbj bj : vrkkmbjs) {
				if (bj.getBjmc().equals(map.get(KEY).toString())) {
					FenxiActivity.setVrkkmbj(bj);
				}
			}
			if (menu.window != null) {
				menu.window.dismiss();
			}
			// Each pick reruns the query for the new class.
			new KgtxzlExecutor().start();
		}

	}

	/**
	 * 科目点击事件监听
	 * 
	 */
	class ListClickListenerKm implements OnItemClickListener {

		private List<Vrkkm> vrkkms;

		public ListClickListenerKm(List<Vrkkm> vrkkms) {
			super();
			this.vrkkms = vrkkms;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Stores the tapped popup position on the application object, like the class listener
			// does.
			ZnpcApplication.setRkkm(position);
			Map<String, Object> map = (Map<String, Object>) parent
					.getItemAtPosition(position);
			edKm.setText("" + map.get(KEY));
			if (vrkkms == null) {
				DialogUtils.showLongToast(KgtxzlTab.this, "无法获取数据，请检查网络后重试！");
			}
			// Matching is by subject name; a match also replaces the stored class list with that
			// subject's classes.
			for (Vrkkm vrkkm : vrkkms) {
				if (vrkkm.getKmmc().equals(map.get(KEY).toString())) {
					FenxiActivity.setVrkkm(vrkkm);
					FenxiActivity.setVrkkmbjs(vrkkm.getLsKmbj());
					List<Vrkkmbj> vrkkmbjs = FenxiActivity.getVrkkmbjs();
					// With no classes the selection is cleared and the label asks the user to
					// choose, which makes the next query return null.
					if(vrkkmbjs==null||vrkkmbjs.isEmpty()) {
						FenxiActivity.setVrkkmbj(null);
						edBj.setText("请选择班级");
					} else {
						// Picks the first class from the same test; if none matches, the previous
						// class selection is left in place.
						for (Vrkkmbj bj : vrkkmbjs) {
							if (FenxiActivity.getVrkkm().getTesth()==bj.getTesth()) {
								FenxiActivity.setVrkkmbj(bj);
								break;
							} 
						}
					}
				}
			}
			if (menu.window != null) {
				menu.window.dismiss();
			}
			new KgtxzlExecutor().start();
		}
	}

	/**
	 * 根据传来的科目信息然后从服务器查询数据
	 * 
	 * 
	 */
	class KgtxzlExecutor extends
			ProgressExecutor<List<RkjsKgxzl>> {

		public KgtxzlExecutor() {
			super(KgtxzlTab.this, R.drawable.progress_bar_loading);
		}

		@Override
		public List<RkjsKgxzl> execute() throws Exception {
			List<RkjsKgxzl> queryKgxzl_M = null;
			// Both a subject and a class are needed; otherwise null is returned and doResult takes
			// the empty branch.
			if (FenxiActivity.getVrkkm()!=null&&FenxiActivity.getVrkkmbj()!=null) {
				queryKgxzl_M = ClientFactory.createService(
						RkjscxService.class).queryKgxzl_M(
								FenxiActivity.getVrkkm().getTesth(),
								FenxiActivity.getVrkkm().getKmh(),
								FenxiActivity.getVrkkm().getXxh(),
								FenxiActivity.getVrkkmbj().getBjh());
			}
			return queryKgxzl_M;
		}
		
		@Override
		public void doResult(List<RkjsKgxzl> t) {
			if (t != null && t.size() > 0) {
				// LinkedHashSet drops repeated answer options while keeping the order they first
				// appear in.
				Set<String> das = new LinkedHashSet<String>();
				for (RkjsKgxzl rkjsKgxzl : t) {
					List<Kgxzl> lsKgxzl = rkjsKgxzl.getLsKgxzl();
					for (Kgxzl kgxzl : lsKgxzl) {
						das.add(kgxzl.getDa());
					}
				}
				listDa = new ArrayList<String>();
				for(String string:das) {
					listDa.add(string);
				}
				edBj.setText(FenxiActivity.getVrkkmbj().getBjmc());
				// AutoRow must run before the adapter is built or refreshed, since it computes the
				// widths passed to it.
				AutoRow();
				if (kgtxzlAdapter == null) {
					kgtxzlAdapter = new KgtxzlAdapter(KgtxzlTab.this, t,
							listDa, kgt_head, chaochumokuai, avgwidth);
				} else {
					kgtxzlAdapter.notiAdapter(t, listDa, kgt_head,
							chaochumokuai, avgwidth);
				}
				lvKgtxzl.setAdapter(kgtxzlAdapter);
			} else {
				// The first empty result still creates and attaches an adapter; the lines that
				// follow then clear listDa and refresh it again.
				if (kgtxzlAdapter == null) {
					if(listDa!=null) {
						listDa.clear();
					}
					
					AutoRow();
					kgtxzlAdapter = new KgtxzlAdapter(KgtxzlTab.this, t,
							listDa, kgt_head, chaochumokuai, avgwidth);
					lvKgtxzl.setAdapter(kgtxzlAdapter);
				}
				if(listDa!=null) {
					listDa.clear();
				}
				AutoRow();
				kgtxzlAdapter.notiAdapter(t, listDa, kgt_head,
						chaochumokuai, avgwidth);
				DialogUtils.showShortToast(KgtxzlTab.this, "客观题分析数据为空！");
			}

		}

	}
	/**
	 * 科目下拉菜单
	 */
	class KmPop implements OnClickListener {
		private List<Vrkkm> vrkkms;

		public KmPop(List<Vrkkm> vrkkms) {
			super();
			this.vrkkms = vrkkms;
		}

		@Override
		public void onClick(View v) {
			// Re-reads the shared list so subjects added by the add-test button show up.
			vrkkms = FenxiActivity.getVrkkms();
			int width = AppMethod.getWidthandHeight(KgtxzlTab.this)[0];
			float widthpro = (float) 0.5;
			width = (int) (width * widthpro);
			menu = new PopMenu(v, KgtxzlTab.this,
					CreateDataKm(vrkkms),
					new ListClickListenerKm(vrkkms), null, width);
			menu.changPopState(v);
		}

	}
	/**
	 * Opens the class menu from the shared class list, filtered by CreateDataBj to the current
	 * subject and test.
	 */
	class BjPop implements OnClickListener{

		@Override
		public void onClick(View v) {
			int width = AppMethod.getWidthandHeight(KgtxzlTab.this)[0];
			float widthpro = (float) 0.5;
			width = (int) (width * widthpro);
			menu = new PopMenu(v, KgtxzlTab.this,
					CreateDataBj(FenxiActivity.getVrkkmbjs()),
					new ListClickListenerBj(FenxiActivity.getVrkkmbjs()), null,
					width);
			menu.changPopState(v);
		}
		
	}
}
