/*
 * Shows question-analysis results for one selected subject and class, with both the lists and the
 * selections held as static state on FenxiActivity. onCreate first seeds the subject and class
 * lists from the intent, picking the first of each when nothing is selected yet. It then binds the
 * views and starts StfxExecutor, which queries RkjscxService in the background and fills the list
 * view. The subject and class areas open PopMenu lists built from those static lists, and choosing
 * an item updates the selection and reruns StfxExecutor. The add-test area widens the number of
 * fetched exams by 5 and reloads the subject list before opening the subject menu.
 */
package com.dortavo.yxx.android.xy.fx;

import android.os.Bundle;
import android.util.Log;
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

public class StfxTab extends BaseActivity {

	private RelativeLayout relaLayoutAddTest;// 新增考试的图片逻辑
	private RelativeLayout relaLayoutKm;// 快速查询中的科目的图片
	private RelativeLayout relaLayoutBj;// 快速查询中班级的图片
	private TextView edKm;// 快速查询中的科目
	private TextView edBj;// 快速查询中的班级
	/**
	 * The popup currently shown; every opener replaces it, and the item listeners dismiss the
	 * popup through this field.
	 */
	private PopMenu menu;
	/**
	 * Map key under which every popup row stores its display name; the click listeners read it
	 * back to find the matching object by name.
	 */
	public static final String KEY = "key";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.js_fx_stfx_main);
		// Must run before initView, because initViewData reads the selections set here and starts
		// the query with them.
		initData();
		FenxiActivity.initTitle(this, "试题分析");
		initView();
	}

	private void initData() {
		// The intent must carry extras; a missing or empty "vrkkmList" leaves both static lists
		// empty rather than null.
		List<Vrkkm> vrkkms = (List<Vrkkm>) getIntent().getExtras().get("vrkkmList");
		// 如果vrkkm列表已经被设置过，则进行判断
		if (vrkkms != null && !vrkkms.isEmpty()) {
			FenxiActivity.setVrkkms(vrkkms);
			// Classes come from the first subject only, matching the subject picked as default
			// below.
			List<Vrkkmbj> vrkkmbjs = vrkkms.get(0).getLsKmbj();
			if (vrkkmbjs != null && !vrkkmbjs.isEmpty()) {
				FenxiActivity.setVrkkmbjs(vrkkmbjs);
			} else {
				vrkkmbjs = new ArrayList<Vrkkmbj>();
				FenxiActivity.setVrkkmbjs(vrkkmbjs);
			}
		} else {
			vrkkms = new ArrayList<Vrkkm>();
			FenxiActivity.setVrkkms(vrkkms);
			List<Vrkkmbj> vrkkmbjs = new ArrayList<Vrkkmbj>();
			FenxiActivity.setVrkkmbjs(vrkkmbjs);
		}
		// 判断科目是否已被初始化
		if (FenxiActivity.getVrkkm() == null )
		{
			if(FenxiActivity.getVrkkms() != null )
			{
				if(!FenxiActivity.getVrkkms().isEmpty()){
				// Because the selection is static, one kept from an earlier visit is not
				// overwritten here, so a new intent list does not reset the chosen subject.
				FenxiActivity.setVrkkm(FenxiActivity.getVrkkms().get(0));
	
				}
			}
		}
		// 判断班级是否初始化
		if (FenxiActivity.getVrkkmbj() == null )
		{
			if(FenxiActivity.getVrkkmbjs() != null )
			{
				if(!FenxiActivity.getVrkkmbjs().isEmpty()){
				FenxiActivity.setVrkkmbj(FenxiActivity.getVrkkmbjs().get(0));
				
				}
			}
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		edKm = (TextView) this.findViewById(R.id.ed_js_pop_km);
		edBj = (TextView) this.findViewById(R.id.ed_js_pop_bj);

		relaLayoutKm = (RelativeLayout) this.findViewById(R.id.js_layout_km);
		relaLayoutBj = (RelativeLayout) this.findViewById(R.id.js_layout_bj);

		relaLayoutAddTest = (RelativeLayout) this.findViewById(R.id.js_layout_add_test);
		initViewData();
	}

	/**
	 * 初始化控件数据
	 */
	protected void initViewData() {
		
		// Placeholder labels are shown when nothing is selected, e.g. when the intent list was
		// empty.
		edKm.setText(FenxiActivity.getVrkkm() == null ? "科目" : FenxiActivity.getVrkkm().getKmmc());
		edBj.setText(FenxiActivity.getVrkkmbj() == null ? "班级" : FenxiActivity.getVrkkmbj().getBjmc());
		
		// The query starts as soon as the screen opens, using the selections from initData.
		StfxExecutor stfxExecutor = new StfxExecutor();
		stfxExecutor.start();
	
		relaLayoutKm.setOnClickListener(new KmPop());
		
		relaLayoutAddTest.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

			
				// 新增考试,把当天班级列表进行显示 在该页面进行 新增考试
				new ProgressExecutor<List<Vrkkm>>(StfxTab.this, R.drawable.progress_bar_loading) {

					@Override
					public List<Vrkkm> execute() throws Exception {
						// The count lives in FenxiActivity, so it grows across taps: 10 becomes
						// 15, then 20.
						int testSize = FenxiActivity.getTestSize();
						testSize += 5;
						FenxiActivity.setTestSize(testSize);
						String userId = LoginUser.getClientUser().getUserid();
						RkjscxService rkjscxService = ClientFactory.createService(RkjscxService.class);
						return rkjscxService.getRkkmList(userId, null, testSize);

					}

					@Override
					public void doResult(List<Vrkkm> data) {
						// On an empty result the old lists are kept; the menu still opens either
						// way.
						if (data != null && !data.isEmpty()) {
							FenxiActivity.setVrkkms(data);
							// Only the lists change here; the currently selected subject and class
							// stay as they were.
							List<Vrkkmbj> vrkkmbjs = data.get(0).getLsKmbj();
							if (vrkkmbjs != null && !vrkkmbjs.isEmpty()) {
								FenxiActivity.setVrkkmbjs(vrkkmbjs);
							} else {
								vrkkmbjs = new ArrayList<Vrkkmbj>();
								FenxiActivity.setVrkkmbjs(vrkkmbjs);
							}
						}
						
						int[] wh = AppMethod.getWidthandHeight(StfxTab.this);
						int w = wh[0];
						// Popups are half the screen width, e.g. 1080 px gives 540.
						w = (int) (w * 0.5);
						// The menu is anchored on the subject area, so it appears as if the
						// subject area was tapped.
						menu = new PopMenu(relaLayoutKm, StfxTab.this, CreateDataKm(), new ListClickListenerKm(), null, w);
						menu.changPopState(relaLayoutKm);
					}
				}.start();
				
			}
		});
		
		relaLayoutBj.setOnClickListener(new BjPop());
	}

	/**
	 * 查询条件科目更新
	 * 
	 * @return
	 */
	private List<Map<String, Object>> CreateDataKm() {
		// One map per subject in list order, so a popup position equals the index in the subject
		// list; a null list gives an empty menu.
		List<Map<String, Object>> itemsKm = new ArrayList<Map<String, Object>>();
		List<Vrkkm> vrkkms = FenxiActivity.getVrkkms();
		if (vrkkms != null)
		{
		for (Vrkkm km : vrkkms) {
			Map<String, Object> mapKm = new HashMap<String, Object>();
			mapKm.put(KEY, km.getKmmc());
			itemsKm.add(mapKm);
		}
		}
		return itemsKm;
	}

	/**
	 * 查询条件班级更新
	 * 
	 * @return
	 */

	private List<Map<String, Object>> CreateDataBj() {
		// Stays null when there are no classes, so the popup gets null rather than an empty list.
		List<Map<String, Object>> itemsBj = null;
		List<Vrkkmbj> vrkkmbjs = FenxiActivity.getVrkkmbjs();
		Log.i("TAG", "CreateDataBj vrkkmbjs="+(vrkkmbjs == null ? 0 : vrkkmbjs.size()));
		if (vrkkmbjs != null) {
			if (!vrkkmbjs.isEmpty()) {
				itemsBj = new ArrayList<Map<String, Object>>();
				for (Vrkkmbj bj : vrkkmbjs) {
					if (FenxiActivity.getVrkkm() != null )
					{
						
						// Keeps only classes whose kmh and testh match the selected subject; with
						// no subject selected the list ends up empty.
						if (FenxiActivity.getVrkkm().getKmh().equals(bj.getKmh()) && FenxiActivity.getVrkkm().getTesth() == bj.getTesth()) {
							Map<String, Object> mapBj = new HashMap<String, Object>();
							mapBj.put(KEY, bj.getBjmc());
							itemsBj.add(mapBj);
						}
					}
				}
			}
		}
		return itemsBj;
	}

	// 班级列表点击监听
	class ListClickListenerBj implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The chosen position is also stored on ZnpcApplication.
			ZnpcApplication.setRkbj(position);
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
			if (menu != null) {
				menu.window.dismiss();
			}
			edBj.setText(map.get(KEY) + "");
			List<Vrkkmbj> vrkkmbjs = FenxiActivity.getVrkkmbjs();
			// Matches by display name with no break, so if two classes share a name the last one
			// wins.
			for (Vrkkmbj bj : vrkkmbjs) {
				if (bj.getBjmc().equals(map.get(KEY).toString())) {
					FenxiActivity.setVrkkmbj(bj);
				}
			}
			StfxExecutor stfxExecutor = new StfxExecutor();
			stfxExecutor.start();
		}
	}

	// 科目列表点击监听
	class ListClickListenerKm implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ZnpcApplication.setRkkm(position);
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
			if (menu.window != null) {
				menu.window.dismiss();
			}
			edKm.setText(map.get(KEY) + "");
			List<Vrkkm> vrkkms = FenxiActivity.getVrkkms();
			// The subject is found by display name, and its own class list replaces the shared
			// one.
			for (Vrkkm km : vrkkms) {
				if (km.getKmmc().equals(map.get(KEY).toString())) {
					FenxiActivity.setVrkkm(km);
					FenxiActivity.setVrkkmbjs(km.getLsKmbj());
					List<Vrkkmbj> vrkkmbjs = FenxiActivity.getVrkkmbjs();
					// With no classes the class selection is cleared, so the next query returns
					// null and the "数据空" toast appears.
					if (vrkkmbjs == null || vrkkmbjs.isEmpty()) {
						FenxiActivity.setVrkkmbj(null);
						edBj.setText("请选择班级");
					} else {
						// Picks the first class with the same testh; if none matches, the previous
						// class selection stays.
						for (Vrkkmbj bj : vrkkmbjs) {
							if ( FenxiActivity.getVrkkm().getTesth() == bj.getTesth()) {
								FenxiActivity.setVrkkmbj(bj);
								break;
							}
						}
					}
				}
			}
			StfxExecutor stfxExecutor = new StfxExecutor();
			stfxExecutor.start();
		}
	}

	/**
	 * 按当前科目和班级查询试题分析数据并显示
	 */
	class StfxExecutor extends ProgressExecutor<List<DataKmSt>> {

		public StfxExecutor() {
			super(StfxTab.this, R.drawable.progress_bar_loading);
		}

		@Override
		public List<DataKmSt> execute() throws Exception {
			// A "kmhh" extra means the screen was opened from a message, and that exam's subject
			// and class take priority.
			String kmhh = getIntent().getStringExtra("kmhh");
			if (kmhh != null) { // 从消息进入: that exam's subject and its first class, once
				// Removed so later reruns from the menus do not fetch the message's exam again.
				getIntent().removeExtra("kmhh");
				List<Vrkkm> l = ClientFactory.createService(RkjscxService.class).getRkkmList(LoginUser.getUserid(),
						getIntent().getIntExtra("testh", 0), kmhh);
				// Applied only when the first subject has at least one class; otherwise the
				// current selection is queried.
				if (l != null && !l.isEmpty() && l.get(0).getLsKmbj() != null && !l.get(0).getLsKmbj().isEmpty()) {
					FenxiActivity.setVrkkms(l);
					FenxiActivity.setVrkkm(l.get(0));
					FenxiActivity.setVrkkmbjs(l.get(0).getLsKmbj());
					FenxiActivity.setVrkkmbj(l.get(0).getLsKmbj().get(0));
				}
			}
			Vrkkm vrkkm = FenxiActivity.getVrkkm();
			Vrkkmbj vrkkmbj = FenxiActivity.getVrkkmbj();
			// Returns null when either selection is missing, which doResult reports as empty data.
			return vrkkm == null || vrkkmbj ==null ? null : ClientFactory.createService(RkjscxService.class).queryXkStfx_M(vrkkm.getTesth(), vrkkm.getKmh(), vrkkm.getXxh(), vrkkmbj.getBjh());
		}

		@Override
		public void doResult(List<DataKmSt> data) {
			 Vrkkmbj vrkkmbj = FenxiActivity.getVrkkmbj();
			 edKm.setText(FenxiActivity.getVrkkm() == null ? "科目" : FenxiActivity.getVrkkm().getKmmc());
			 // Labels are refreshed here because execute may have changed the selection.
			 edBj.setText(FenxiActivity.getVrkkmbj() == null ? "班级" : vrkkmbj.getBjmc());
			
			if (data == null) {
				DialogUtils.showLongToast(StfxTab.this, "数据空");
			} else {
				// An empty result still sets a new adapter, so old rows are cleared.
				if (data.isEmpty()) {
					Toast.makeText(StfxTab.this, "没有检索到任何题目", Toast.LENGTH_SHORT).show();
				}

				StfxAdapter stfxAdapter = new StfxAdapter(StfxTab.this, data);
				ListView lv = (ListView) StfxTab.this.findViewById(R.id.lv_js_fx_st);
				lv.setAdapter(stfxAdapter);

			}

		}

	}

	/**
	 * 科目更新的类
	 */
	class KmPop implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int[] wh = AppMethod.getWidthandHeight(StfxTab.this);
			int w = wh[0];
			w = (int) (w * 0.5);
			// Built fresh on each tap so the menu reflects the current subject list.
			menu = new PopMenu(v, StfxTab.this, CreateDataKm(), new ListClickListenerKm(), null, w);
			menu.changPopState(v);
		}
	}

	/**
	 * 班级更新的类
	 */
	class BjPop implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			int[] wh = AppMethod.getWidthandHeight(StfxTab.this);
			int w = wh[0];
			w = (int) (w * 0.5);
			menu = new PopMenu(v, StfxTab.this, CreateDataBj(), new ListClickListenerBj(), null, w);
			menu.changPopState(v);
		}
	}
}
