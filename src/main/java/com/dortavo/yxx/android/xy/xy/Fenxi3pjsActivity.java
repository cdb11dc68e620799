/*
 * Loads a limited list of exams through NjzcxService, then fills a list with one row per record
 * from BzrcxService.queryPjs for the chosen exam. Each row shows the record's first two values, a
 * shortened note, and every subject or composite score that is not -1. onCreate must run fenbl,
 * initView, initViewData and initListener in that order, because the adapter needs w and the
 * listeners need the views and dialog. The exam menu, the difficulty popup and the rate field set
 * the shared fields testh, cdNum and etSxl's text. shuaXin reads those fields, refills rowdata and
 * hang, and DataAdapter draws from them.
 */
package com.dortavo.yxx.android.xy.xy;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 班级计算--教务分析3的结果显示
 */
@SuppressLint("InflateParams")
public class Fenxi3pjsActivity extends BaseActivity {
	private Button btnKs;//考试
	private Button btnAddTest;//增加考试
	private TextView tvFsx;//分数线
	private LayoutInflater mInflater1;
	private DataAdapter mAdapter;        
	private ListView mListView1;
	private ViewHolder holder;
	/**
	 * Filled only by shuaXin's doResult, one map per record with the keys ksh, xm, sm and fs.
	 */
	private List<Map<String,String>> rowdata=new ArrayList<Map<String,String>>();
	/**
	 * Row count reported by DataAdapter.getCount. It is set separately from rowdata, so the two
	 * match only after shuaXin's doResult has run.
	 */
	private int hang;
	/**
	 * Column unit, one seventh of the screen width, set by fenbl.
	 */
	private int w;
	private DisplayMetrics dm;
	private PopMenu menu;
	private Button btnMore;//更多
	private AlertDialog dialog;
	private View moreView;
	private Button btXialaCd;//难度下拉
	private String cdMc;
	private List<String> listCd;//难度名称
	private List<Double> listCdd;//难度系数
	/**
	 * The default 0.6 is the same value as the third and highest of the three levels added in
	 * initViewData.
	 */
	private double cdNum=0.6;//难度系数
	private List<Map<String,Object>> testDatas=new ArrayList<Map<String,Object>>();//考试气泡数据
	private List<Map<String,Object>> cdDatas=new ArrayList<Map<String,Object>>();//难度气泡数据
	private Map<String,Object> map;//气泡界面对象
	private List<Vbjks> listTest;//考试对象
	private List<Integer> listTesth;//考试号
	private EditText etSxl;//输入率
	private String fenshuxian;//分数线
	private int testh;//考试号
	private String testMc;//考试名称
	/**
	 * Passed to getJsbjks as the number of exams to fetch, and raised by 5 on each press of
	 * btnAddTest.
	 */
	private int testSize=5;//考试次数
	private short bjh;
	private int xxh;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bzr_fx_pjs);
		fenbl();
		initView();
		initViewData();
		initListener();
	}
	/**
	 * 初始化布局
	 */
	public void initView(){
		ImageButton btnBack=(ImageButton)findViewById(R.id.xsjz_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		Button xsjzKm=(Button)findViewById(R.id.xsjz_km);
		xsjzKm.setVisibility(View.GONE);
		btnKs=(Button)findViewById(R.id.bt_bzr_bjs_ks);
		btnAddTest=(Button)findViewById(R.id.bt_bzr_bjs_add);
		tvFsx=(TextView)findViewById(R.id.tv_bzr_bjs_fsx);
		mListView1=(ListView)findViewById(android.R.id.list);
		btnMore=(Button)findViewById(R.id.bt_bzr_bjs_more);
		moreView=LayoutInflater.from(this).inflate(R.layout.bzr_fx_pjs_more, null);
		btXialaCd=(Button)moreView.findViewById(R.id.bt_bzr_bjs_cd);
		etSxl=(EditText)moreView.findViewById(R.id.et_bzr_bjs_sxl);
		// The 70 is read by shuaXin as a percentage and divided by 100, giving 0.7.
		etSxl.setText("70");
		//按钮弹窗dialog
		dialog=new AlertDialog.Builder(this).setTitle("提示")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming reruns the query with whatever level and rate were picked in
						// moreView.
						shuaXin();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(dialog!=null){
							dialog.dismiss();
						}
					}
				}).setView(moreView).create();
	}
	/**
	 * 初始化数据
	 */
	public void initViewData(){
		btnMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.show();
			}
		});
		// If several entries have type LB_BZR, the last one supplies bjh. If none matches, bjh and
		// xxh stay 0.
		List<TTeachLbSet> lbSet = LoginUser.getTeacher().getTeachLbList();
		for (TTeachLbSet tTeachLbSet : lbSet) {
			if(TTeachLbSet.LB_BZR==tTeachLbSet.getLb().shortValue()){
				bjh=tTeachLbSet.getBjh();
				xxh=LoginUser.getTeacher().getXxh();//设置学校编号
			}
		}
		//难度
		listCd=new ArrayList<String>();
		listCdd=new ArrayList<Double>();
		// listCd and listCdd are kept index-aligned, so a popup position picks both the name and
		// its factor.
		listCd.add("程度低");listCdd.add(0.2);
		listCd.add("程度中");listCdd.add(0.4);
		listCd.add("程度高");listCdd.add(0.6);
		
		for(String s:listCd){
			Map<String, Object> mapcd=new HashMap<String, Object>();
			mapcd.put("key", s);
			cdDatas.add(mapcd);
		}
		ProgressExecutor<Void> initData=new ProgressExecutor<Void>(Fenxi3pjsActivity.this,R.drawable.progress_bar_loading){

			@Override
			public Void execute() throws Exception {
				// Runs in the background. testh defaults to the first returned exam, or to 0 when
				// none came back.
				listTest=new ArrayList<Vbjks>();
				testDatas.clear();
				listTest=ClientFactory.createService(NjzcxService.class).getJsbjks(LoginUser.getUserid(), TTeachLbSet.LB_BZR, null, xxh, testSize);
				listTesth=new ArrayList<Integer>();
				for(Vbjks vxsks : listTest){
					listTesth.add(vxsks.getTesth());
					map=new HashMap<String, Object>();
					map.put("key", vxsks.getTestmc());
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
				if(listTesth.size()>0){
					btnKs.setText(""+listTest.get(0).getTestmc());
					mAdapter=new DataAdapter();
					mListView1.setAdapter(mAdapter);
					// hang is still 0 at this point, because rowdata is empty until shuaXin's
					// result arrives.
					mInflater1 = (LayoutInflater)Fenxi3pjsActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					hang=rowdata.size();
					shuaXin();
				}else{
					DialogUtils.showShortToast(Fenxi3pjsActivity.this,"该学段没有考试!");
				}		
			}
			
		};
		initData.start();
	}
	/**
	 * 控件的监听器
	 */
	public void initListener(){
		/**
		 * 难度下拉泡泡(更多)
		 */
		AdapterView.OnItemClickListener cdClickListener=new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View arg1,int position, long arg3) {
					// The position indexes listCdd directly, which relies on cdDatas being built
					// from listCd in the same order.
					cdNum=listCdd.get(position);
					Map<String,Object> map=(Map<String, Object>)parent.getItemAtPosition(position);
					cdMc=""+map.get("key");
					btXialaCd.setText(""+cdMc);
					if(menu!=null){
						menu.window.dismiss();
					}				
				}	
			};
		/**
		 * 难度下拉弹泡泡
		 */
		btXialaCd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				menu=new PopMenu(v, Fenxi3pjsActivity.this, cdDatas, cdClickListener
						,AppMethod.getWidthandHeight(Fenxi3pjsActivity.this)[0]);
				menu.changPopState(v);
			}
		});
		/**
		 * 考试气泡
		 */
		AdapterView.OnItemClickListener ksClickListener=new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View arg1,int position, long arg3) {
					
					Map<String,Object> map=(Map<String, Object>)parent.getItemAtPosition(position);
					testMc=""+map.get("key");
					for(int i=0;i<listTest.size();i++){
						Vbjks test=listTest.get(i);
						// The exam is matched by the picked menu entry, so each entry selects its
						// own exam even when names repeat.
						if(testDatas.get(i)==map){
							testh=test.getTesth();
						}
					}
					
					shuaXin();
					btnKs.setText(""+testMc);
					if(menu!=null){
						menu.window.dismiss();
					}				
				}	
			};
		/**
		 * 考试泡泡点击事件
		 */
		btnKs.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				menu=new PopMenu(v, Fenxi3pjsActivity.this, testDatas, ksClickListener,
						AppMethod.getWidthandHeight(Fenxi3pjsActivity.this)[0]);
				menu.changPopState(v);
			}
		});
		/**
		 * 增加考试
		 */
		btnAddTest.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each press widens the fetch by 5, for example from 5 to 10, and reloads the
				// whole exam list.
				testSize=testSize+5;
				ProgressExecutor<Void> initData=new ProgressExecutor<Void>(Fenxi3pjsActivity.this,R.drawable.progress_bar_loading){

					@Override
					public Void execute() throws Exception {
						if(listTest!=null){
							listTest.clear();
						}
						if(testDatas!=null){
							testDatas.clear();
						}else{
							testDatas=new ArrayList<Map<String,Object>>();
						}
						listTest=ClientFactory.createService(NjzcxService.class).getJsbjks(LoginUser.getUserid(),
								TTeachLbSet.LB_BZR,null,xxh,testSize);
						if(listTesth!=null){
							listTesth.clear();
						}else{
							listTesth=new ArrayList<Integer>();
						}
						for(Vbjks vxsks : listTest){
							listTesth.add(vxsks.getTesth());
							map=new HashMap<String, Object>();
							map.put("key", vxsks.getTestmc());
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
						if(listTesth.size()>0){
							// execute has already reset testh to the first exam, but neither the
							// rows nor btnKs are refreshed until an entry in this menu is picked.
							AdapterView.OnItemClickListener ksClickListener=new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> parent, View arg1,int position, long arg3) {
									Map<String,Object> map=(Map<String, Object>)parent.getItemAtPosition(position);
									testMc=""+map.get("key");
									for(int i=0;i<listTest.size();i++){
										Vbjks test=listTest.get(i);
										if(testDatas.get(i)==map){
											testh=test.getTesth();
										}
									}
									
									shuaXin();
									btnKs.setText(""+testMc);
									if(menu!=null){
										menu.window.dismiss();
									}				
								}	
								};
							// The menu opens at once, anchored on btnKs, so the user can choose
							// from the longer list.
							menu=new PopMenu(btnKs, Fenxi3pjsActivity.this, testDatas, ksClickListener,
									AppMethod.getWidthandHeight(Fenxi3pjsActivity.this)[0]);
							menu.changPopState(btnKs);
						}else{
							DialogUtils.showShortToast(Fenxi3pjsActivity.this,"该学段没有考试!");
						}		
					}
					
				};
				initData.start();
			}
		});
		// Until a query result sets fenshuxian, the label shows only its prefix.
		if(fenshuxian==null){
			fenshuxian="";
		}
		tvFsx.setText("分数线:"+fenshuxian);
	}
	/**
	 * 刷新数据
	 */
	private void shuaXin(){
		// mAdapter is normally created by the first exam load. If that load returned no exam, it is
		// created here.
		if(mAdapter==null){
			mInflater1 = (LayoutInflater)Fenxi3pjsActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mAdapter=new DataAdapter();
			mListView1.setAdapter(mAdapter);
		}
		// This runs before rowdata is cleared, so the adapter still counts the old hang until
		// doResult updates it.
		mAdapter.notifyDataSetChanged();
		rowdata.clear();
		ProgressExecutor<ListWrap<Object[]>[]> peJiaZai=new ProgressExecutor<ListWrap<Object[]>[]>(Fenxi3pjsActivity.this,R.drawable.progress_bar_loading){
			List<String> vKmhZfty;
			//保存所有的科目: 科目号 -> 科目名称
			HashMap<String, String> hskm=new HashMap<String, String>();
			//保存所有的综分: 综分类型 -> 综分名称
			HashMap<String, String> hszf=new HashMap<String, String>();
			@Override
			public ListWrap<Object[]>[] execute() throws Exception {
				// The rate text is read inside execute, so the value used is the one present when
				// the query runs.
				String sxlText=""+etSxl.getText();
				/**
				 * 先获得科目号
				 */
				vKmhZfty = ClientFactory.createService(BzrcxService.class).getKmhZfty(testh);
				// A rate of "70" gives sxbl 0.7. A blank or non-numeric field makes parseDouble
				// throw here, before any query is sent.
				double sxbl=Double.parseDouble(sxlText)/100;
				ListWrap<Object[]>[] lpjs=ClientFactory.createService(BzrcxService.class).queryPjs(xxh,bjh, testh, vKmhZfty, cdNum, sxbl);				
				List<Vkszf> lzf= ClientFactory.createService(BzrcxService.class).getVkszfs(testh);
				List<Tkm> lkm=ClientFactory.createService(BzrcxService.class).getAllKm(testh);
				/**
				 * 将所有的科目存入到HashMap保存
				 */
				for(Tkm km:lkm){
					// When the same key appears more than once, the first name seen is kept.
					if(!hskm.containsKey(km.getKmh())){
						hskm.put(km.getKmh(), km.getMc());
					}
				}
				/**
				 * 将所有的综分存入到HashMap保存
				 */
				for(Vkszf zf:lzf){
					if(!hszf.containsKey(zf.getTy())){
						hszf.put(zf.getTy(), zf.getTyname());
					}
				}
				return lpjs;
			}

			@Override
			public void doResult(ListWrap<Object[]>[] lpjs) {
				if(lpjs!=null){
					// lpjs[0] supplies the score line and lpjs[1] the rows. Only the first value
					// of the last row in lpjs[0] is kept in fenshuxian.
					List<Object[]> datadsx=lpjs[0].getList();
					for(Object[] objects:datadsx){
						fenshuxian=""+objects[0];
					}
					tvFsx.setText("分数线:"+fenshuxian);
					List<Object[]> data=lpjs[1].getList();
					/**
					 * 每条记录: 0为考生号, 1为姓名, 2为偏科说明, 从3起依次为各科目或综分的分数
					 */
					for (Object[] objects : data) {
						Map<String, String > row=new HashMap<String, String>();
						// The "\n " suffix puts xm on a second line in item1.
						row.put("ksh",objects[0]+"\n ");
						row.put("xm",""+objects[1]);	
						String sm0 = objects[2] == null ? null : objects[2].toString();	
						if(sm0 == null || sm0.equals("")){
							//如果未偏科, 显示无偏科项目
							row.put("sm", "没有偏科项目");
						} else {					
							// Only the text before the first ":" and then before the first "," is
							// kept. For example, "A,B:detail" becomes "A".
							String sm2 = sm0.split(":")[0].split(",")[0];
							row.put("sm", sm2);	
						}
						// Score columns start at index 3 and follow vKmhZfty order.
						int i = 3;
						String str = " ";
						// For example, with vKmhZfty ["k1","z1"], objects[3]=85 and objects[4]=-1,
						// fs becomes " <k1 name>:85\n ". A key found in neither map adds nothing
						// but still advances i.
						for (String kmhzfty : vKmhZfty) {
							if(hskm.containsKey(kmhzfty)){
								//如果是科目, 就将科目名称和对应的分数放到row中
								if (objects[i] != null && !"-1".equals(objects[i].toString())) {
									str = str + hskm.get(kmhzfty) + ":" + objects[i] + "\n ";
							    }
							}else if(hszf.containsKey(kmhzfty)){
								//如果是综分, 就将综分名称和对应的分数放到row中
								if (objects[i] != null && !"-1".equals(objects[i].toString())) {			
									str = str + hszf.get(kmhzfty) + ":" + objects[i] + "\n ";
								}							
							}
							// fs is written on every pass, so its final value is the full string.
							// If vKmhZfty is empty, the row has no fs key at all.
							row.put("fs", str);
							i++;
						}	
						rowdata.add(row);		
					}
				}else{
					DialogUtils.showLongToast(Fenxi3pjsActivity.this, "返回空");
				}
				// hang catches up with rowdata only here. The list is redrawn whether or not lpjs
				// was null.
				hang=rowdata.size();				
				mListView1.invalidateViews();//刷新listview		
				mAdapter.notifyDataSetChanged();
			}
		};
		peJiaZai.start();
		
	}
	
	
	/**
	 * 按屏幕宽度计算列宽单位
	 */
	private void fenbl() {
		// With a width of 1080 px, w is 154. The item widths 2w, 2w and 3w are then 308, 308 and
		// 462, which add up to 1078 px.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
         w=dm.widthPixels/7;     
	}
	
	class ViewHolder {
		TextView item1;
		TextView item2;
		TextView item3;
	}
	/**
	 * 适配器
	 *
	 */
	private class DataAdapter extends BaseAdapter {
		@Override
		public int getCount() {

			// This count comes from hang, not rowdata.size().
			return hang;
			
		}
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The shared holder field is overwritten for every view that getView builds or
				// reuses.
				convertView = mInflater1.inflate(R.layout.bzr_bojiaosheng_item, null);
				holder = new ViewHolder();
				holder.item1=(TextView) convertView.findViewById(R.id.item1bzrbjs);
				holder.item2 = (TextView) convertView.findViewById(R.id.item2bzrbjs);
				holder.item3 =  (TextView) convertView.findViewById(R.id.item3bzrbjs);
				convertView.setTag(holder);				
				holder.item1.setWidth(w*2);
				holder.item2.setWidth(w*2);
				holder.item3.setWidth(w*3);
				holder.item1.setText("");
				holder.item2.setText("");				
				holder.item3.setText("");				
			} else
				holder = (ViewHolder) convertView.getTag();
				
				// Texts are set only when position < rowdata.size(). Otherwise a reused view keeps
				// the text it showed before.
				for(int i=0;i<rowdata.size();i++){
					if(position == i){
						Map<String, String> row=rowdata.get(position);
						holder.item1.setText(" "+row.get("ksh")+row.get("xm"));
						holder.item2.setText(""+row.get("sm"));
						holder.item3.setText(row.get("fs"));						
					}
				}
				
			//设置间隔颜色
			if(position%2!=0){
			  convertView.setBackgroundResource(R.drawable.listview_color_1);
			}else{
			  convertView.setBackgroundResource(R.drawable.listview_color_2);
			}
			return convertView;
		}		
		
	}

}
