/*
 * Shows knowledge-point statistics for one subject and exam number, filtered by a school stage
 * that the user picks from a pop-up menu. onCreate reads the intent extras, sets up the title and
 * views, then calls refresh. refresh queries XscxService through a ProgressExecutor and binds the
 * rows to the list, sorted by their "dfl" value. Picking a stage updates xdh and the button text
 * and calls refresh again, so xdh is the shared state behind every query. Tapping a row opens
 * ZSdZzXqActivity with that row's point name and id, plus ksh and xdh.
 */
package com.dortavo.yxx.android.xy.xy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Toast;

import com.android.controls.popmenu.PopMenu;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.cache.XdcodeCache;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.Txdcode;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.pub.ListWrap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({ "InflateParams", "UseValueOf" })
public class Zhuizhong_ZhishidianActivity extends BaseActivity {
	private static final String KEY="key";
	// Stage codes from XdcodeCache, used both to label the button and to map a chosen menu name
	// back to its xdh.
	private List<Txdcode> listXd;
	private PopMenu menu;
	// Stage code sent with each query; it starts from AppMethod.getXdh and changes on each menu
	// pick.
	private short  xdh; 
	private Button btnXd;
	private Tkmbase km;
	private String ksh;
	private ListView lvZz;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xy_zhuizong_zsdzz);
		// initData must run first, because initTitle reads km and refresh reads km, ksh and xdh;
		// initView must run before initViewData, which uses btnXd and lvZz.
		initData();
		initTitle();
		initView();
		initViewData();

		
	}
	private void initTitle() {
		TextView tvTitle=(TextView) findViewById(R.id.edTitleText);
		ImageButton ibBack=(ImageButton) findViewById(R.id.btBack);
		
		// km is null only when the "km" extra is absent, and then a generic title is shown.
		if(km != null) {
			tvTitle.setText(km.getMc());
		} else {
			tvTitle.setText("知识点追踪");
		}
		
		ibBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});
	
		
	}

	/**
	 * 初始化数据
	 */
	private void initData(){
		listXd = XdcodeCache.cache.sequenceValues();
		xdh = AppMethod.getXdh(this);
		// The intent must carry extras holding "km" as a Tkmbase and "ksh" as a string, since the
		// first getExtras() result is used without a null check.
		km = (Tkmbase)getIntent().getExtras().get("km");
		ksh = getIntent().getExtras().getString("ksh");

	}
	/**
	 * 初始化控件
	 */
	private void initView(){
		lvZz = (ListView) findViewById(R.id.list);
		btnXd = (Button) findViewById(R.id.btn_zz_zsd_xd);
	}



	/**
	 * 初始化数据
	 */
	private void initViewData(){
	
		// Labels the button with the name of the stage whose code equals xdh; if none matches, the
		// layout's own text stays.
		for (Txdcode xd:listXd) {
			if(xdh==xd.getXdh()){
				btnXd.setText(xd.getMc());
			}
		}	
		refresh();
		
		btnXd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int[] wh = AppMethod.getWidthandHeight(Zhuizhong_ZhishidianActivity.this);
				
				// 在此设置菜单
				 menu = new PopMenu(v, Zhuizhong_ZhishidianActivity.this, CreateDataXd(),
						new ListClickListenerXd(),wh[0]);

				menu.changPopState(v);
				
				
			}
		});
	
	}

	/**
	 * 刷新
	 */

	private void refresh(){
		
		ProgressExecutor<ListWrap<Object[]>> getZsdtj = new ProgressExecutor<ListWrap<Object[]>>(
		Zhuizhong_ZhishidianActivity.this,R.drawable.progress_bar_loading){
			
			@Override
			public ListWrap<Object[]> execute() throws Exception {
				// The query type is fixed at 2 and the two middle arguments are left null; ksh,
				// the subject code and the current xdh select the data.
				short type=2;
				return ClientFactory.createService(XscxService.class).queryZsdtj(ksh,km.getKmh(),null,null,type,xdh);
			}
			@Override
			public void doResult(ListWrap<Object[]> _zzTjData) {
				// A null wrapper and an empty list both end in the same switch-stage toast, and
				// the list keeps whatever adapter it had before.
				if(_zzTjData!=null){
					List<Object[]> tjData = _zzTjData.getList();
					List<Map<String,String>> rowdata=new ArrayList<Map<String,String>>();
		
					if(tjData==null||tjData.isEmpty()){
						DialogUtils.showShortToast(Zhuizhong_ZhishidianActivity.this, "该学段没有数据，请切换学段!");
					}else{
						// Each result array holds the name, dfl, exam count, question count and id
						// at indexes 0 to 4; appending "" turns each into a string, so a null cell
						// becomes "null".
						for (Object[] vxskskm : tjData) {
							Map<String, String> row = new HashMap<String,String>();
							row.put("zsd", vxskskm[0]+"");
							row.put("dfl", vxskskm[1]+"");
							row.put("kaoshicishu", vxskskm[2]+"");
							row.put("tishu", vxskskm[3]+"");
							row.put("zsdid", vxskskm[4]+"");
							rowdata.add(row);
						}
						// Sorts rows in ascending order of dfl, e.g. "0.6" comes before "0.85".
						Collections.sort(rowdata, new PriceComparator());
						ZsdZzTjAdapter adapter=new ZsdZzTjAdapter(getBaseContext(), rowdata);
						lvZz.setAdapter(adapter);
						lvZz.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,View arg1, int position, long arg3) {
								// The item is one of the maps built above, because the adapter's
								// getItem returns the row map itself.
								Map<String ,String> zzTj = (Map<String ,String>) parent.getItemAtPosition(position);
								String zsdmc = null;
								String zsdid = null;
								try {
									zsdmc = zzTj.get("zsd")+"";
									zsdid = zzTj.get("zsdid")+"";
								} catch (Exception e) {
									Toast.makeText(getBaseContext(), "返回空", Toast.LENGTH_SHORT).show();
									e.printStackTrace();
								}
								Intent intent = new Intent();
								intent.setClass(Zhuizhong_ZhishidianActivity.this, ZSdZzXqActivity.class);
								intent.putExtra("zsdmc", zsdmc);
								intent.putExtra("zsdid", zsdid);
								intent.putExtra("ksh", ksh);
								// xdh travels as a short extra.
								intent.putExtra("xdh", xdh);
								startActivity(intent);
								}});
					}
				}else{
					DialogUtils.showShortToast(Zhuizhong_ZhishidianActivity.this, "该学段没有数据，请切换学段!");
				}
				}
		};
		getZsdtj.start();
		}
			
	
	/**
	 * xdlist
	 */
	private List<Map<String, Object>> CreateDataXd() {
		// Builds one menu row per stage, with the name under KEY. A stage named "无" is renamed to
		// "全部" on the cached Txdcode itself, so the button label and the name lookup in
		// ListClickListenerXd both see "全部" afterwards.
		List<Map<String, Object>> itemsXd = new ArrayList<Map<String, Object>>();
		for (Txdcode xd : listXd) {
			Map<String, Object> mapXd = new HashMap<String, Object>();
			if (xd.getMc().equals("无")) {
				xd.setMc("全部");
			}
			mapXd.put(KEY, xd.getMc());
			itemsXd.add(mapXd);
		}
		return itemsXd;
	}


	// 学段的监听事件
	private class ListClickListenerXd implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Menu items are the maps from CreateDataXd, so KEY holds the stage name.
			Map<String, Object> map = (Map<String, Object>) parent
					.getItemAtPosition(position);
			
			if (menu.window != null) {
				menu.window.dismiss();
			}
			
			
			btnXd.setText(map.get(KEY) + "");
			
			// Maps the chosen name back to its code. If several stages share that name the last
			// one wins, and if none matches, xdh keeps its old value.
			for (Txdcode xd : listXd) {
				if (xd.getMc().equals(map.get(KEY) + "")) {
					xdh = xd.getXdh();
				}
			}
			

			refresh();
	
		}
	}

	// Compares rows by parsing "dfl" as a Double; a value that is not numeric makes new Double
	// throw NumberFormatException during the sort.
	static class PriceComparator implements Comparator<Map<String, String>> {
		@Override
		public int compare(Map<String, String> o1, Map<String, String> o2) {
			return new Double(o1.get("dfl")).compareTo(new Double(o2.get("dfl")));
		}
	}
	
	// Adapter over the sorted rows; getItem returns the row map itself, and each item id is its
	// position.
	private class ZsdZzTjAdapter extends BaseAdapter {
		private List<Map<String,String>> rowdata;
		private LayoutInflater mInflater;

		public ZsdZzTjAdapter(Context context,List<Map<String,String>> rowdata) {
			this.rowdata=rowdata;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return rowdata.size();
		}

		@Override
		public Object getItem(int position) {
			return rowdata.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderCtj holder;
			// Inflates a row only when no recycled view is given; the holder stored in the tag
			// avoids repeating the findViewById calls.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.xsjz_cuotiji_item,null);
				holder = new ViewHolderCtj();
				holder.item2ctj = (TextView) convertView.findViewById(R.id.item2ctj);
				holder.item3ctj = (TextView) convertView.findViewById(R.id.item3ctj);
				holder.item4ctj = (TextView) convertView.findViewById(R.id.item4ctj);
				holder.item5ctj = (TextView) convertView.findViewById(R.id.item5ctj);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderCtj) convertView.getTag();
			}
			// Only the pass where i equals position binds anything, so the four text views get the
			// fields of the row at position.
			for (int i = 0; i < rowdata.size(); i++) {
				if (position == i) {
					Map<String,String> row = rowdata.get(position);
					holder.item2ctj.setText(row.get("zsd") + "");
					holder.item3ctj.setText(row.get("dfl") + "");
					holder.item4ctj.setText(row.get("kaoshicishu") + "");
					holder.item5ctj.setText(row.get("tishu") + "");
				}
			}
			// Alternates row backgrounds: odd positions such as 3 get listview_color_1, and even
			// positions such as 0 or 2 get listview_color_2.
			if (position % 2 != 0) {
				convertView.setBackgroundResource(R.drawable.listview_color_1);
			} else {
				convertView.setBackgroundResource(R.drawable.listview_color_2);
			}
			return convertView;
		}

		class ViewHolderCtj {
			TextView item2ctj;
			TextView item3ctj;
			TextView item4ctj;
			TextView item5ctj;
		}
	}
	}
