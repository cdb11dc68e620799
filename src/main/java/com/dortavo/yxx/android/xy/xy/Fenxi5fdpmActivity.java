/*
 * For one test at a time, this screen shows two single-row tables, one for rank bands and one for
 * score bands, with a header of score thresholds above the score table. On start it reads bjh and
 * xxh from the teacher's LB_BZR entry and fetches the test list. If any test comes back, it calls
 * queryPmFdFb for the first one; the three ListWraps returned feed AutoRow and the two adapters.
 * The test button opens a popup of test names, and picking one sets testh and starts
 * FdpmfbExecutor. The add-test button fetches the list again with a larger testSize and opens the
 * popup straight away.
 */
package com.dortavo.yxx.android.xy.xy;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.controls.popmenu.PopMenu;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({ "ValidFragment", "InflateParams", "UseValueOf" })
public class Fenxi5fdpmActivity extends BaseActivity {
	// Map key under which each test name is stored in the testDatas entries that the popup menu
	// displays.
	private static final String KEY="key";
	private ListView lvPmd;
	private ListView lvFsd;
	private LinearLayout layoutFsd;
	private Button btnKs,btnAddTest;
	private Fenxi5fdpmPmdAdapter pmdAdapter;
	private Fenxi5fdpmFsdAdapter fsdAdapter;
	// Rows from the second and third ListWrap of the query result, handed to the rank-band and
	// score-band adapters.
	private List<Object[]> listPmd;
	private List<Object[]> listFsd;
	// Score-band header rows from the first ListWrap: the first element of each row gives the
	// threshold label, and the list size sets the number of cells in the score-band adapter.
	private List<Object[]> vFsd;
	// listTest, listTesth and testDatas are filled in the same loop, so index i in each refers to
	// the same test; the menu handlers rely on that alignment.
	private List<Vbjks> listTest;
	private ListWrap[] queryPmFdFb;
	private List<Map<String, Object>> testDatas;
	private PopMenu menu;
	private Map<String, Object> map;
	private List<Integer> listTesth;
	private String testMc;
	// Last argument of getJsbjks; it starts at 1 and is raised by one on each add-test click.
	private int testSize=1;
	// bjh and xxh come from the teacher's LB_BZR entry and testh from the chosen test; together
	// they are the three arguments of every queryPmFdFb call.
	private short bjh;
	private int xxh;
	private int testh;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initViewData because the result handler writes to btnKs, lvPmd,
		// lvFsd and layoutFsd.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bzr_fx_fdpmfb_main);
		initView();
		initViewData();
		initListener();
	}
	private void initView(){
		ImageButton btnBack = (ImageButton) findViewById(R.id.xsjz_back);
    	btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
    	Button km = (Button) findViewById(R.id.xsjz_km);
    	km.setVisibility(View.GONE);
    	btnKs=(Button) findViewById(R.id.btKs);
    	btnAddTest=(Button) findViewById(R.id.bt_add);
    	lvFsd=(ListView) findViewById(R.id.lv_bzr_fx_fdpmfb_fsd);
    	lvPmd = (ListView) findViewById(R.id.lv_bzr_fx_fdpmfb_pmd);
    	layoutFsd=(LinearLayout) findViewById(R.id.layout_bzr_fdpmfb_fsd);
	}
	private void initViewData(){
		List<TTeachLbSet> lbSet=LoginUser.getTeacher().getTeachLbList();
		// There is no break, so if several entries carry LB_BZR the last one wins; if none does,
		// bjh and xxh stay 0 and are still sent to the services.
		for(TTeachLbSet tTeachLbSet:lbSet){
			if(TTeachLbSet.LB_BZR==tTeachLbSet.getLb()){
				bjh=tTeachLbSet.getBjh();
				xxh=LoginUser.getTeacher().getXxh();
			}
		}
		ProgressExecutor<Void> initData = new ProgressExecutor<Void>(
				Fenxi5fdpmActivity.this, R.drawable.progress_bar_loading) {			
			@Override
			public Void execute() throws Exception {
				listTest=new ArrayList<Vbjks>();
				testDatas=new ArrayList<Map<String,Object>>();
				listTest = ClientFactory.createService(NjzcxService.class)
						.getJsbjks(LoginUser.getUserid(), TTeachLbSet.LB_BZR, null,xxh, testSize);//获得考试列表
				listTesth=new ArrayList<Integer>();
				for (Vbjks vxsks2 : listTest) {
					listTesth.add(vxsks2.getTesth());
					map = new HashMap<String, Object>();
					map.put(KEY, vxsks2.getTestmc());
					testDatas.add(map);
				}
				// The query runs only when at least one test came back, and uses the first test in
				// the returned order; leaving queryPmFdFb null tells the result handler there was
				// no test.
				if(listTesth.size()>0){
					testh=listTesth.get(0);
					queryPmFdFb = ClientFactory.createService(BzrcxService.class)
					 		.queryPmFdFb(testh,xxh,bjh);//班级考试排名段分布
				}else{
					testh=0;
					queryPmFdFb=null;
				}
				return null;
			}			
			@Override
			public void doResult(Void t) {
				// The handler reads the fields set in execute, not its Void argument.
				if(queryPmFdFb!=null){
					// Index 0 holds the band thresholds, 1 the rank-band rows and 2 the score-band
					// rows; the header is rebuilt first so its columns match the cells the
					// score-band adapter draws.
					vFsd=queryPmFdFb[0].getList();
					String[] strs = new String[vFsd.size()]; 
					AutoRow(vFsd, strs);
					listPmd=queryPmFdFb[1].getList();
					 listFsd=queryPmFdFb[2].getList();
					// Empty or null lists only raise a toast here and the adapters are still set;
					// each adapter swaps null for an empty list, so the rank table then shows
					// zeros and the score table only its label.
					if(listPmd!=null&&listFsd!=null){
						if(listPmd.isEmpty()){
							DialogUtils.showShortToast(Fenxi5fdpmActivity.this, "排名段数据为0");
						}
						if(listFsd.isEmpty()){
							DialogUtils.showShortToast(Fenxi5fdpmActivity.this, "分数段数据为0");
						}
					}else{
						DialogUtils.showLongToast(Fenxi5fdpmActivity.this, "数据空");
					}
					pmdAdapter = new Fenxi5fdpmPmdAdapter(Fenxi5fdpmActivity.this,listPmd);
					lvPmd.setAdapter(pmdAdapter);	
					fsdAdapter=new Fenxi5fdpmFsdAdapter(Fenxi5fdpmActivity.this, listFsd,vFsd);
					lvFsd.setAdapter(fsdAdapter);
					// listTest is not empty here, because queryPmFdFb is set only when a test
					// exists.
					btnKs.setText(""+listTest.get(0).getTestmc());
				}else{
					DialogUtils.showShortToast(Fenxi5fdpmActivity.this, "该学段没有考试");
				}
			}
		};
		initData.start();
	}
	private void initListener(){
		btnKs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new menu is built on every click so that it shows the current testDatas,
				// including entries rebuilt by the add-test button; its width is the first value
				// from AppMethod.getWidthandHeight.
				menu = new PopMenu(v, Fenxi5fdpmActivity.this, testDatas,
						ksClickListener, AppMethod.getWidthandHeight(Fenxi5fdpmActivity.this)[0]);
				menu.changPopState(v);
			}
			private AdapterView.OnItemClickListener ksClickListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
					testMc = map.get(KEY) + "";
					// The clicked entry is matched by reference against testDatas rather than by
					// name, so two tests with the same name each resolve to their own testh; if
					// nothing matches, testh keeps its previous value.
					for (int i = 0; i < listTest.size(); i++) {//根据考试名称找到考试ID然后查询分析
						Vbjks vbjks = listTest.get(i);
						if (testDatas.get(i) == map) {
							testh=vbjks.getTesth();
							Log.i("TAG", "testh="+testh);
						}
					}
					// The executor reads the testh field, so the loop above must finish first.
					new FdpmfbExecutor().start();
					btnKs.setText(""+testMc);
					if (menu != null) {
						menu.window.dismiss();
					}
				}
			};
		});
		btnAddTest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The value is raised before the fetch and never lowered, so each click asks again
				// with a larger last argument.
				testSize=testSize+1;
				ProgressExecutor<Void> initData = new ProgressExecutor<Void>(
						Fenxi5fdpmActivity.this, R.drawable.progress_bar_loading) {			
					@Override
					public Void execute() throws Exception {
						newTests = ClientFactory.createService(NjzcxService.class)
								.getJsbjks(LoginUser.getUserid(), TTeachLbSet.LB_BZR, null,xxh, testSize);//获得考试列表
						return null;
					}
					private List<Vbjks> newTests;
					@Override
					public void doResult(Void t) {
						// The old lists are emptied or created, so the menu entries are rebuilt
						// from newTests alone.
						if(listTest!=null){
							listTest.clear();
						}
						if(testDatas!=null){
							testDatas.clear();
						}else{
							testDatas=new ArrayList<Map<String,Object>>();
						}
						listTest = newTests;
						if(listTesth!=null){
							listTesth.clear();
						}else{
							listTesth=new ArrayList<Integer>();
						}
						for (Vbjks vxsks2 : listTest) {
							listTesth.add(vxsks2.getTesth());
							map = new HashMap<String, Object>();
							map.put(KEY, vxsks2.getTestmc());
							testDatas.add(map);
						}
						// testh points at the first new test but no query runs here; the tables
						// change only after the user picks an entry in the menu opened below.
						if(listTesth.size()>0){
							testh=listTesth.get(0);
						}else{
							testh=0;
						}
						if(listTesth.size()>0){
							// Same selection logic as the test-button handler; it is built here
							// because this menu opens on btnKs without a click.
							AdapterView.OnItemClickListener ksClickListener = new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
									@SuppressWarnings("unchecked")
									Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
									testMc = map.get(KEY) + "";
									for (int i = 0; i < listTest.size(); i++) {//根据考试名称找到考试ID然后查询分析
										Vbjks vbjks = listTest.get(i);
										if (testDatas.get(i) == map) {
											testh=vbjks.getTesth();
										}
									}
									new FdpmfbExecutor().start();
									btnKs.setText(""+testMc);
									if (menu != null) {
										menu.window.dismiss();
									}
								}
							};
							menu = new PopMenu(btnKs, Fenxi5fdpmActivity.this, testDatas,
									ksClickListener, AppMethod.getWidthandHeight(Fenxi5fdpmActivity.this)[0]);
							menu.changPopState(btnKs);
						}else {
							DialogUtils.showShortToast(Fenxi5fdpmActivity.this, "该学段没有考试!");
						}
					}
				};
				initData.start();
			}
		});
	}
	// Header row: a divider and a ">=score" label for each score band
	public void AutoRow(List<Object[]> vFsd, String [] strs){
		// Old header views are removed first so that a reload does not append a second set; strs
		// must hold at least vFsd.size() entries and is filled as a side effect.
		layoutFsd.removeAllViews();
		// Width 0 with weight 1 splits the row evenly between the labels; the 1-pixel-wide,
		// full-height view is the divider.
		LinearLayout.LayoutParams params = new  LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        LinearLayout.LayoutParams imgParams = new  LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);  
		for(int i=0;i<vFsd.size();i++){
			View view=new View(this);
	        view.setBackgroundColor(getResources().getColor(R.color.divider_color));
	        view.setLayoutParams(imgParams);
			layoutFsd.addView(view);
			Object[] temp = vFsd.get(i);
			// Only the text before the first dot is kept: 85.5 gives >=85, and a value with no dot
			// is used whole.
			String[] parts=temp[0].toString().split("\\."); 
			strs[i]=">="+parts[0] ;
			TextView textView=new TextView(this);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.BLACK);
			textView.setLayoutParams(params);
			textView.setText(strs[i]);
			textView.setTextSize(12);
			layoutFsd.addView(textView);
		}
	}
	// Reloads both tables for the current testh, xxh and bjh; either menu handler starts it after
	// setting testh.
	class FdpmfbExecutor extends ProgressExecutor<ListWrap[]> {
		public FdpmfbExecutor() {
			super(Fenxi5fdpmActivity.this, R.drawable.progress_bar_loading);
		}
		@Override
		public ListWrap[] execute() throws Exception {
			// The result is also stored in queryPmFdFb, so the field holds the latest result.
			queryPmFdFb = ClientFactory.createService(BzrcxService.class)
			 		.queryPmFdFb(testh,xxh,bjh);//班级考试排名段分布
			return queryPmFdFb;
		}
		@Override
		public void doResult(ListWrap[] t) {
			// Unlike the first load, an empty list here clears its ListView by removing the
			// adapter, so rows from the previously shown test do not stay on screen.
			if(t!=null){
				vFsd=t[0].getList();
				String[] strs = new String[vFsd.size()]; 
			    AutoRow(vFsd, strs);
				listPmd=t[1].getList();
				 listFsd=t[2].getList();
				if(listPmd!=null&&listFsd!=null){
					if(listPmd.isEmpty()){
						DialogUtils.showShortToast(Fenxi5fdpmActivity.this, "排名段数据为0");
						lvPmd.setAdapter(null);
					}else{
						pmdAdapter = new Fenxi5fdpmPmdAdapter(Fenxi5fdpmActivity.this,listPmd);
						lvPmd.setAdapter(pmdAdapter);	
					}
					if(listFsd.isEmpty()){
						DialogUtils.showShortToast(Fenxi5fdpmActivity.this, "分数段数据为0");
						lvFsd.setAdapter(null);
					}else{
						fsdAdapter=new Fenxi5fdpmFsdAdapter(Fenxi5fdpmActivity.this, listFsd,vFsd);
						lvFsd.setAdapter(fsdAdapter);
					}
				}else{
					DialogUtils.showLongToast(Fenxi5fdpmActivity.this, "数据空");
				}
			}else{
				DialogUtils.showLongToast(Fenxi5fdpmActivity.this, "数据空");
			}
		}
	}
}
