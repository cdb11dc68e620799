/*
 * Shows a question-type analysis list for one subject and one class, chosen through popup menus
 * whose shared selection lives in static FenxiActivity accessors. On creation it fills the two
 * labels, starts a TxfxEcutor load and wires three rows: subject popup, class popup, and a row
 * that widens the exam range before reopening the subject popup. Picking an item in either popup
 * writes the new selection back to FenxiActivity, dismisses the popup through the menu field and
 * starts a fresh load. TxfxEcutor queries on a background task and fills lvTxfx in doResult.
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
import com.dortavo.znfx.xscx.shared.model.DataKmZsk;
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

public class TxfxTab extends BaseActivity {

	private TextView edKm;
	private TextView edBj;
	private RelativeLayout relaLayoutKm;
	private RelativeLayout relaLayoutBj;
	private RelativeLayout relaLayoutAddTest; 
	private ListView lvTxfx;
	/**
	 * Replaced each time a popup opens; the item listeners dismiss menu.window, so they rely on
	 * this holding the popup that produced the click.
	 */
	private PopMenu menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.js_fx_txfx_main);
		initView();
		FenxiActivity.initTitle(this, "题型分析");
	}

	private void initView() {
		edKm = (TextView) findViewById(R.id.ed_js_pop_km);
		edBj = (TextView) findViewById(R.id.ed_js_pop_bj);
		relaLayoutKm = (RelativeLayout) findViewById(R.id.js_layout_km);
		relaLayoutBj = (RelativeLayout) findViewById(R.id.js_layout_bj);
		relaLayoutAddTest = (RelativeLayout) findViewById(R.id.js_layout_add_test);
		lvTxfx = (ListView) findViewById(R.id.lv_js_fx_txfx);
		initViewData();

	}

	/**
	 * Labels fall back to placeholder text when nothing is selected yet, and the first analysis
	 * load starts here.
	 */
	protected void initViewData() {
		edKm.setText(FenxiActivity.getVrkkm() != null ? FenxiActivity.getVrkkm().getKmmc() : "科目");
		edBj.setText(FenxiActivity.getVrkkmbj() != null ? FenxiActivity.getVrkkmbj().getBjmc() : "班级");
		//启动方法
		new TxfxEcutor().start();
		// 科目事件
		relaLayoutKm.setOnClickListener(new KmPop(FenxiActivity.getVrkkms()));
		//增加考试批次事件
		relaLayoutAddTest.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
		        new ProgressExecutor<List<Vrkkm>>(TxfxTab.this, R.drawable.progress_bar_loading) {

					@Override
					public List<Vrkkm> execute() throws Exception {
						// Each tap widens the requested range by 5, e.g. 10 becomes 15; the new
						// size is stored before the request, so it stays at 15 even if the request
						// throws.
						int testSize=FenxiActivity.getTestSize();
						testSize+=5;
						FenxiActivity.setTestSize(testSize);
						String userId = LoginUser.getClientUser().getUserid();
						return ClientFactory.createService(RkjscxService.class).getRkkmList(userId, null, testSize);
					}
					          
					@Override
					public void doResult(List<Vrkkm> t) {
						// Only a non-empty result replaces the subject list; its class list comes
						// from the first subject, or an empty list when that subject has none. The
						// popup below still opens with the previous lists when the result is empty
						// or null.
						if(t!=null&&!t.isEmpty()){
						FenxiActivity.setVrkkms(t);//设置可选科目列表
						List<Vrkkmbj> vk=t.get(0).getLsKmbj();		    	   
							if(vk!=null&&!vk.isEmpty()){
								FenxiActivity.setVrkkmbjs(vk);
							}else{
								List<Vrkkmbj> vb=new ArrayList<Vrkkmbj>();
								FenxiActivity.setVrkkmbjs(vb);
							}
					    }
						// Popup width is half the screen width, truncated, e.g. 1080 becomes 540.
						int width = AppMethod.getWidthandHeight(TxfxTab.this)[0];
						width = (int) (width * 0.5);
						menu = new PopMenu(relaLayoutKm, TxfxTab.this,
								CreateDataKm(FenxiActivity.getVrkkms(), FenxiActivity.getVrkkm()), new ListClickListenerKm(
										FenxiActivity.getVrkkms()), null, width);
						menu.changPopState(relaLayoutKm);

					}
				}.start();

			}
			
		});

		// 班级事件
		relaLayoutBj.setOnClickListener(new BjPop());
	}

	// 科目pop监听事件
	class KmPop implements View.OnClickListener {
		private List<Vrkkm> vrkkms;

		public KmPop(List<Vrkkm> vrkkms) {
			this.vrkkms = vrkkms;
		}

		@Override
		public void onClick(View v) {
			// Re-reads the shared list on every click, so subjects loaded by the add-test row
			// appear; the constructor value is overwritten here.
			vrkkms = FenxiActivity.getVrkkms();
			int width = AppMethod.getWidthandHeight(TxfxTab.this)[0];
			width = (int) (width * 0.5);
			menu = new PopMenu(v, TxfxTab.this, CreateDataKm(vrkkms, FenxiActivity.getVrkkm()), new ListClickListenerKm(
					vrkkms), null, width);
			menu.changPopState(v);

		}
	}

	// 班级pop监听事件
	class BjPop implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int width = AppMethod.getWidthandHeight(TxfxTab.this)[0];
			width = (int) (width * 0.5);
			menu = new PopMenu(v, TxfxTab.this, CreateDataBj(FenxiActivity.getVrkkmbjs(), FenxiActivity.getVrkkm(),
					FenxiActivity.getVrkkmbj()), new ListClickListenerBj(FenxiActivity.getVrkkmbjs()), null, width);
			menu.changPopState(v);
		}

	}
	
	// 实例化科目
	private List<Map<String, Object>> CreateDataKm(List<Vrkkm> vrkkms, Vrkkm vrkkm) {
		// Returns null and shows a network toast when no subject is selected; otherwise one map
		// per subject, in list order, holding the name under KEY. vrkkms must be non-null whenever
		// vrkkm is set.
		List<Map<String, Object>> list = null;
		if (vrkkm != null) {
			list = new ArrayList<Map<String, Object>>();
			for (Vrkkm km : vrkkms) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(KEY, km.getKmmc());
				list.add(map);
			}

		} else {
			DialogUtils.showLongToast(TxfxTab.this, "无法获取数据，请检查网络后重试！");
		}
		return list;
	}

	// 实例化班级
	private List<Map<String, Object>> CreateDataBj(List<Vrkkmbj> vrkkmbjs, Vrkkm vrkkm, Vrkkmbj vrkkmbj) {
		// Keeps only classes with the selected subject's number and test number, e.g. a subject
		// with kmh "A" and testh 3 keeps a class with "A"/3 but drops "A"/2. A null list counts as
		// empty, and vrkkm must be non-null when vrkkmbj is.
		List<Map<String, Object>> list = null;
		if (vrkkmbj != null) {
			list = new ArrayList<Map<String, Object>>();
			for (Vrkkmbj bj : vrkkmbjs != null ? vrkkmbjs : new ArrayList<Vrkkmbj>()) {
				if (!vrkkm.getKmh().equals(bj.getKmh())||vrkkm.getTesth()!=bj.getTesth())
					continue;
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(KEY, bj.getBjmc());
				list.add(map);

			}

		} else {
			DialogUtils.showLongToast(TxfxTab.this, "无法获取数据，请检查网络后重试！");
		}
		return list;
	}

	/**
	 * Shared by the popup data maps and the item listeners that read the chosen label back.
	 */
	private static final String KEY = "key";

	// 科目pop事件
	class ListClickListenerKm implements AdapterView.OnItemClickListener {
		private List<Vrkkm> vrkkms;

		public ListClickListenerKm(List<Vrkkm> vrkkms) {
			this.vrkkms = vrkkms;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ZnpcApplication.setRkkm(position);
			if (menu.window != null) {
				menu.window.dismiss();
			}
			// The chosen label is matched against subject names without breaking, so with
			// duplicate names the last match becomes the selection.
			Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
			edKm.setText(map.get(KEY) + "");
			for (Vrkkm km : vrkkms) {
				if (km.getKmmc().equals(map.get(KEY).toString())) {
					FenxiActivity.setVrkkm(km);
					FenxiActivity.setVrkkmbjs(km.getLsKmbj());
					//设置默认班级
					List<Vrkkmbj> vk = FenxiActivity.getVrkkmbjs();//选择的科目是对应的vrkkm
					if(vk==null||vk.isEmpty()){
						// The class selection is cleared too, so the reload does not query the old
						// class with the new subject.
						FenxiActivity.setVrkkmbj(null);
						edBj.setText("请选择班级");
					} else {
					// Picks the first class with the new subject's test number; if none matches,
					// the earlier class selection is kept.
					for (Vrkkmbj k : vk) {
						if (FenxiActivity.getVrkkm().getTesth()!=k.getTesth()){
							continue;
						}
						FenxiActivity.setVrkkmbj(k);
						break;
					}
					}
				}
			}
			//重新加载题型分析数据
			new TxfxEcutor().start();
		}
	}

	// 班级pop事件
	class ListClickListenerBj implements AdapterView.OnItemClickListener {
		private List<Vrkkmbj> vrkkmbjs;

		public ListClickListenerBj(List<Vrkkmbj> vrkkmbjs) {
			this.vrkkmbjs = vrkkmbjs;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ZnpcApplication.setRkbj(position);
			if (menu.window != null) {
				menu.window.dismiss();
			}
			Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
			edBj.setText(map.get(KEY) + "");
			// Matched by class name; with duplicate names the last one wins, and an unmatched
			// label leaves the selection unchanged.
			for (Vrkkmbj bj : vrkkmbjs) {
				if (bj.getBjmc().equals(map.get(KEY).toString())) {
					FenxiActivity.setVrkkmbj(bj);
				}
			}
			//重新加载题型分析数据
			new TxfxEcutor().start();
		}

	}

	/**
	 * 加载题型分析数据
	 */
	class TxfxEcutor extends ProgressExecutor<List<DataKmZsk>> {

		public TxfxEcutor() {
			super(TxfxTab.this, R.drawable.progress_bar_loading);
		}

		@Override
		public List<DataKmZsk> execute() throws Exception {
				// Queries only when both a subject and a class are selected; otherwise null is
				// returned, and doResult shows the "数据空" toast.
				List<DataKmZsk> data = null;
				if(FenxiActivity.getVrkkm()!=null&&FenxiActivity.getVrkkmbj()!=null){
					data=ClientFactory.createService(RkjscxService.class).queryXkTxfx(
							FenxiActivity.getVrkkm().getTesth(), FenxiActivity.getVrkkm().getKmh(),
							FenxiActivity.getVrkkm().getXxh(), FenxiActivity.getVrkkmbj().getBjh());
					// Logs the four keys that were sent to queryXkTxfx.
					Log.i("TAG", "testh:"+FenxiActivity.getVrkkm().getTesth()+
							"kmh:"+FenxiActivity.getVrkkm().getKmh()+
						    "xxh:"+FenxiActivity.getVrkkm().getXxh()+
							"bjh:"+FenxiActivity.getVrkkmbj().getBjh());
				}
				return data;
			}

		@Override
		public void doResult(List<DataKmZsk> t) {
			// Refreshes the class label from the shared selection, so a default class chosen in
			// the subject listener shows up after the reload.
			edBj.setText(FenxiActivity.getVrkkmbj()!= null ? FenxiActivity.getVrkkmbj().getBjmc() : "班级");
			if (t != null) {
				// An empty result still gets a new adapter, clearing old rows, besides a
				// zero-records toast; a null result leaves the previous rows in place.
				if(t.isEmpty()){
					Toast.makeText(TxfxTab.this, "数据记录为0", Toast.LENGTH_SHORT).show();
					TxfxAdapter adapter = new TxfxAdapter(TxfxTab.this, t);
					lvTxfx.setAdapter(adapter);
				}
				else{
				TxfxAdapter adapter = new TxfxAdapter(TxfxTab.this, t);
				lvTxfx.setAdapter(adapter);
				     }
			} else {
				DialogUtils.showLongToast(TxfxTab.this, "数据空");
			}
		}

	}
}
