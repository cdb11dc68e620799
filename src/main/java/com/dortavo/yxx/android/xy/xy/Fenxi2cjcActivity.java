/*
 * Shows a class teacher's per-student score table for one test, with a popup menu to switch tests
 * and a button that loads more tests. onCreate builds the views, then initViewData finds the class
 * and school from the teacher's roles and fetches the test list in the background, passing
 * testSize; the first test's id goes into testh. shuaXin uses testh to fetch subject names,
 * score-type names, column keys and score rows, turns each row into a map in listDatas, and sets
 * hang so DataAdapter1 shows that many rows. The background tasks, listeners and adapter all share
 * these fields.
 */
package com.dortavo.yxx.android.xy.xy;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.controls.popmenu.PopMenu;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.znfx.bzr.client.service.BzrcxService;
import com.dortavo.znfx.njz.client.service.NjzcxService;
import com.dortavo.znfx.xscx.shared.model.Tkm;
import com.dortavo.znfx.xscx.shared.model.Vbjks;
import com.dortavo.znfx.xscx.shared.model.Vkszf;
import com.dortavo.znpc.userParam.shared.model.TTeachLbSet;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;
import eb.pub.ListWrap;
import eb.pub.NumberFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class Fenxi2cjcActivity extends BaseActivity {

	private Button btnKs;
	private Button btnAddTest;
	private LayoutInflater mInflater1;
	private ListView mListView;
	

	private ViewHoldercjc holder;
	
	/**
	 * Row count reported by the adapter; it is set to listDatas.size() after each load, so the
	 * list stays empty until the first load finishes.
	 */
	private int hang;

	private List<Map<String, Object>> listDatas = new ArrayList<Map<String, Object>>();
	/**
	 * One map per test holding its name under KEY, in the same order as listTest, because both are
	 * filled in the same loop; PopMenu shows these entries.
	 */
	private List<Map<String, Object>> testDatas=new ArrayList<Map<String,Object>>();
	private static final String KEY = "key";

	private DataAdapter1 mAdapter;
	private PopMenu menu;
	/**
	 * Passed to getJsbjks; starts at 5 and grows by 5 on each press of the add button.
	 */
	private int testSize=5;
	private String testMc;
	/**
	 * Id of the test whose scores shuaXin loads; it is the first fetched test after each fetch,
	 * and 0 when none came back.
	 */
	private int testh;
	private short bjh;
	private int xxh;

	private List<Vbjks> listTest;
	private List<Integer> listTesth;
	/**
	 * Reused scratch reference: each loop stores a fresh HashMap here, so every entry in testDatas
	 * and listDatas is a distinct object.
	 */
	private Map<String, Object> map;
	private List<Tkm> kmList;
	private List<Vkszf> zfList;
	private ListWrap<Object[]> lws;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bzr_fx_cjc_main);
		initView();
		initViewData();
		initListener();
	}

	private void initView() {
		ImageButton btnBack = (ImageButton) findViewById(R.id.xsjz_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		Button btnKm = (Button) findViewById(R.id.xsjz_km);
		btnKm.setVisibility(View.GONE);

		btnKs = (Button) findViewById(R.id.btKs);
		btnAddTest = (Button) findViewById(R.id.bt_add);
		mListView = (ListView) this.findViewById(android.R.id.list);
	}

	private void initViewData() {
		List<TTeachLbSet> lbSet = LoginUser.getTeacher().getTeachLbList();
		// If several entries are class-teacher roles, the last one sets bjh; if none match, bjh
		// and xxh keep their default 0.
		for(TTeachLbSet tTeachLbSet: lbSet){
			if (TTeachLbSet.LB_BZR == tTeachLbSet.getLb().shortValue()) {
				bjh = tTeachLbSet.getBjh();
				xxh = LoginUser.getTeacher().getXxh();
			}
		}

		ProgressExecutor<Void> initData = new ProgressExecutor<Void>(this,
				R.drawable.progress_bar_loading) {

			@Override
			public Void execute() throws Exception {
				listTest=new ArrayList<Vbjks>();
				testDatas.clear();
				listTest = ClientFactory.createService(NjzcxService.class).getJsbjks(LoginUser.getUserid(), TTeachLbSet.LB_BZR, null, xxh, testSize);
				listTesth = new ArrayList<Integer>();
				for (Vbjks vxsks : listTest) {	
					listTesth.add(vxsks.getTesth());
					
					map = new HashMap<String, Object>();
					map.put(KEY, vxsks.getTestmc());
					testDatas.add(map);
				}
				// Defaults to the first test in the fetched order so a table can load without a
				// menu pick.
				if(listTesth.size()>0){
					testh=listTesth.get(0);
				}else{
					testh=0;
				}
				
				return null;
			}

			@Override
			public void doResult(Void t) {
				if(listTesth.size()>0){
					btnKs.setText("" + listTest.get(0).getTestmc());
					mAdapter = new DataAdapter1();
					mListView.setAdapter(mAdapter);
					// The inflater is set before shuaXin runs; the adapter is attached earlier,
					// but hang is still 0 at that point, so getView is not called before the
					// inflater exists.
					mInflater1 = (LayoutInflater) Fenxi2cjcActivity.this
							.getSystemService(LAYOUT_INFLATER_SERVICE);
					hang = listDatas.size();
					shuaXin();
				}else{
					// Shown instead of a table when the fetch returned no tests; mAdapter stays
					// null in this case.
					DialogUtils.showShortToast(Fenxi2cjcActivity.this,"该学段没有考试!");
				}
				
			}

		};
		initData.start();

	}

	private void initListener() {
		
		btnKs.setOnClickListener(new View.OnClickListener() {
			
			AdapterView.OnItemClickListener ksClickListener=new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Map<String, Object> map = (Map<String, Object>) parent
							.getItemAtPosition(position);
					testMc = ""+map.get(KEY);
					// Tests are matched by the picked menu entry, so each entry selects its own
					// test even when names repeat.
					for (int i = 0; i < listTest.size(); i++) {
						Vbjks test = listTest.get(i);
						// Index i in testDatas matches index i in listTest because both lists are
						// built together, and == compares object identity rather than test names.
						if (testDatas.get(i) == map) {
							testh = test.getTesth();						
						}
					}
					
					shuaXin();		
					btnKs.setText(""+testMc);
					
					if (menu != null) {
						menu.window.dismiss();
					}
					
				}
				
			};

			@Override
			public void onClick(View v) {
				
				menu = new PopMenu(v, Fenxi2cjcActivity.this,testDatas, ksClickListener,
						AppMethod.getWidthandHeight(Fenxi2cjcActivity.this)[0]);
				menu.changPopState(v);
				
			}
		});
		
		btnAddTest.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// For example, the first press raises the limit from 5 to 10 and the second to 15,
				// and the whole test list is fetched again.
				testSize=testSize+5;
				ProgressExecutor<Void> initData = new ProgressExecutor<Void>(Fenxi2cjcActivity.this,
						R.drawable.progress_bar_loading) {

					@Override
					public Void execute() throws Exception {
						
						// The old lists are emptied and refilled instead of replaced, and testh is
						// reset to the first test of the new list.
						if(listTest!=null){
							listTest.clear();
						}
						if(testDatas!=null){
							testDatas.clear();
						}else{
							testDatas=new ArrayList<Map<String,Object>>();
						}
						listTest = ClientFactory.createService(NjzcxService.class).getJsbjks(LoginUser.getUserid(), TTeachLbSet.LB_BZR, null, xxh, testSize);
						if(listTesth!=null){
							listTesth.clear();
						}else{
							listTesth = new ArrayList<Integer>();
						}
						
						for (Vbjks vxsks : listTest) {	
							listTesth.add(vxsks.getTesth());
							
							map = new HashMap<String, Object>();
							map.put(KEY, vxsks.getTestmc());
							testDatas.add(map);
						}
						if(listTesth.size()>0){
							testh=listTesth.get(0);
						}else{
							testh=0;
						}
						
						return null;
					}

					@Override
					public void doResult(Void t) {
						
						// Opens the menu on btnKs straight away so the user can pick from the
						// longer list; the table is not reloaded here, only after an entry is
						// picked, which calls shuaXin.
						if(listTesth.size()>0){					
							AdapterView.OnItemClickListener ksClickListener=new AdapterView.OnItemClickListener() {
	
								@Override
								public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
									Map<String, Object> map = (Map<String, Object>) parent
											.getItemAtPosition(position);
									testMc = ""+map.get(KEY);
									for (int i = 0; i < listTest.size(); i++) {
										Vbjks test = listTest.get(i);
										if (testDatas.get(i) == map) {
											testh = test.getTesth();						
										}
									}
									
									shuaXin();		
									btnKs.setText(""+testMc);
									
									if (menu != null) {
										menu.window.dismiss();
									}
									
								}
								
							};	
							menu = new PopMenu(btnKs,Fenxi2cjcActivity.this,testDatas, ksClickListener,
									AppMethod.getWidthandHeight(Fenxi2cjcActivity.this)[0]);
							menu.changPopState(btnKs);
						}else{
							DialogUtils.showShortToast(Fenxi2cjcActivity.this,"该学段没有考试!");
						}
						
					}

				};
				initData.start();
				
			}
		});

	}
	
	/**
	 * Reloads the score table for testh in the background; it needs mAdapter to exist, which holds
	 * once initViewData has found at least one test.
	 */
	public void shuaXin(){
		mAdapter.notifyDataSetChanged();			
		listDatas.clear();
		ProgressExecutor<ListWrap<Object[]>> peFenXi = new ProgressExecutor<ListWrap<Object[]>>(
				Fenxi2cjcActivity.this, R.drawable.progress_bar_loading) {
			List<String> vKmhZfty;
			HashMap<String, String> hskm = new HashMap<String, String>();
			HashMap<String, String> hszf = new HashMap<String, String>();
			@Override
			public ListWrap<Object[]> execute() throws Exception {
				zfList = ClientFactory.createService(BzrcxService.class).getVkszfs(testh);
				kmList = ClientFactory.createService(BzrcxService.class).getAllKm(testh);
				if (zfList == null) {
					zfList = new ArrayList<Vkszf>();
				}
				if (kmList == null) {
					kmList = new ArrayList<Tkm>();
				}
				// Only the first name seen for each subject key is kept; later duplicates are
				// ignored, and score-type names below follow the same rule.
				for (Tkm km : kmList) {
					if (!hskm.containsKey(km.getKmh())) {
						hskm.put(km.getKmh(), km.getMc());
					}
				}
				for (Vkszf zf : zfList) {
					if (!hszf.containsKey(zf.getTy())) {
						hszf.put(zf.getTy(), zf.getTyname());
					}
				}
				// These keys fix the order of the score columns; the same list is passed to
				// queryCjc, so row column 6 onward lines up with it.
				vKmhZfty = ClientFactory.createService(BzrcxService.class)
						.getKmhZfty(testh);
				lws = ClientFactory.createService(BzrcxService.class).queryCjc(
								xxh, bjh, testh, vKmhZfty);
				return lws;
			}

			@Override
			public void doResult(ListWrap<Object[]> lws) {
				if (lws != null) {					
					List<Object[]> data = lws.getList();
					for (int i = 0; i < data.size(); i++) {
						Object[] obj = data.get(i);
						map = new HashMap<String, Object>();
						map.put("ksh", "" + obj[0]);
						map.put("xm", "" + obj[1]);
						
						String bfw1;
						// Percentile values are scaled by 100 before formatting, e.g. 0.8532
						// becomes 85.32; a null value shows a placeholder text instead.
						if (obj[4] != null) {
							double bfw = Double.parseDouble(obj[4].toString());						
							bfw1=NumberFormat.format(bfw*100, 2);
						}else{
							bfw1="未知";
						}
						
						String xfw1;
						if (obj[5] != null) {
							double xfw = Double.parseDouble(obj[5].toString());
							xfw1=NumberFormat.format(xfw*100, 2);
						}else{
							xfw1="未知";
						}
						map.put("bfw","班百分位：" + bfw1+ "%\n校百分位：" + xfw1+ "%");
						// Columns from index 6 pair one-to-one with vKmhZfty, e.g. keys [k1, t1]
						// read obj[6] and obj[7]; index advances even for skipped or unknown keys
						// to keep that pairing.
						int index = 6;

						StringBuilder str = new StringBuilder();
						for (String vkm : vKmhZfty) {
							if (hskm.containsKey(vkm)) {
								
								// A null score or the value -1 is left out of the text.
								if(obj[index] != null&&!"-1".equals(obj[index].toString())){								
									str.append( " " + hskm.get(vkm) + ":" + obj[index]).append("\n ");
								}
										
							} else if (hszf.containsKey(vkm)) {
								if(obj[index] != null&&!"-1".equals(obj[index].toString())){
									str.append( " " + hszf.get(vkm) + ":"+ obj[index]).append("\n ");
								}
							}
							index++;
						}
						if(!str.toString().equals("")){
							 // Each entry ends with a newline and a space, so this drops only the
							 // final space, e.g. " A:90\n B:80\n " becomes " A:90\n B:80\n".
							 String strr=str.toString().substring(0, str.length() - 1);
							 map.put("fs", strr);
						}else{
							// Rows with no printable score show "0".
							map.put("fs", "0");
						}						
						listDatas.add(map);
					}		
				}else{
					DialogUtils.showLongToast(Fenxi2cjcActivity.this, "数据为空");
				}
				
				// On a null result hang becomes 0 because listDatas was cleared at the start of
				// shuaXin.
				hang = listDatas.size();			
				mListView.invalidateViews();				
				mAdapter.notifyDataSetChanged();
			}
		};
		peFenXi.start();
	}

	private class DataAdapter1 extends BaseAdapter {

		@Override
		public int getCount() {
			// Uses hang rather than listDatas.size(), so rows appear only after a load sets it.
			return hang;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater1.inflate(R.layout.bzr_fx_cjc_head_item,
						null);
				holder = new ViewHoldercjc();

				holder.item2cjc = (TextView) convertView
						.findViewById(R.id.item2bzrcjc);
				holder.item3cjc = (TextView) convertView
						.findViewById(R.id.item3bzrcjc);
				holder.item4cjc = (TextView) convertView
						.findViewById(R.id.item4bzrcjc);

				convertView.setTag(holder);
			} else {
				holder = (ViewHoldercjc) convertView.getTag();
			}

			// Binds the row only when position is inside listDatas; this is the same as reading
			// listDatas.get(position) directly.
			for (int i = 0; i < listDatas.size(); i++) {
				if (position == i) {
					Map<String, Object> row = listDatas.get(position);
					holder.item2cjc.setText(" " + row.get("ksh") + "\n "
							+ row.get("xm"));
					holder.item3cjc.setText(" " + row.get("fs"));
					holder.item4cjc.setText(row.get("bfw").toString());
				}

			}

			// Odd and even rows get different backgrounds to alternate row colours.
			if (position % 2 != 0) {
				convertView.setBackgroundResource(R.drawable.listview_color_1);
			} else {
				convertView.setBackgroundResource(R.drawable.listview_color_2);
			}

			return convertView;
		}

	}

	/**
	 * Caches the three text views of a row view through its tag so recycled views skip
	 * findViewById.
	 */
	private class ViewHoldercjc {
		TextView item2cjc;
		TextView item3cjc;
		TextView item4cjc;
	}

}
