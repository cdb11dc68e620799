/*
 * An Android screen that lists, for one school and one exam passed in as intent extras, the
 * students whose scores are uneven across subjects. onCreate reads the extras, builds the views
 * and the settings dialog, fills the degree choices, then upDate loads the subjects, works out
 * which subject codes to query and calls queryPjs. Its doResult filters rows by the chosen subject
 * and installs a fresh adapter. Later subject picks or dialog confirms run queryPks, which
 * refreshes that same adapter. The background and UI callbacks share kmVkscj, kmList, vKmhZfty and
 * cdNum, and the adapter reads vKmhZfty to lay out score columns.
 */
package com.dortavo.yxx.android.xy.xy;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.controls.popmenu.PopMenu;
import com.dortavo.xmfx.jxzljc.kszlfx.xk.client.service.MKsXkCxService;
import com.dortavo.xmfx.jxzljc.kszlfx.xk.shared.model.Vkscj;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.cache.KmClientCache;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.znfx.bzr.client.service.BzrcxService;
import com.dortavo.znfx.njz.client.service.NjzcxService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.pub.ListWrap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * 教研局学校偏科生分析
 * 
 */
@SuppressLint("InflateParams")
public class JyjFenxiPksActivity extends BaseActivity {
	
	private Button btnKm; // 科目筛选按钮
	private PopMenu menu;  // 弹出层
	private Vkscj kmVkscj; // 当前科目
	private List<Vkscj> kmList; // 科目集合
	/**
	 * Rows as shown by the adapter: index 0 goes to the xh view, index 1 to the xm view, index 3
	 * is a subject text, and index 4 onward holds one value per entry of vKmhZfty, in the same
	 * order.
	 */
	private List<Object[]> pksList;
	/**
	 * Subject codes sent with the last query; the adapter maps its position i to row column i+4,
	 * so it must match the rows currently displayed.
	 */
	private List<String> vKmhZfty;
	/**
	 * Read from the intent and used only in upDate to preselect a subject; it must be non-null
	 * because upDate calls kmh.equals.
	 */
	private String kmh;
	private int testh;
	private int xxh;
	private String xxmc;
	private ListView mListView;
	private PksAdapter adapter;
	private Button btnMore;
	
    private Button btXialaCd;// 程度下拉按钮
    private EditText etSxl;
    private View moreView;
    /**
     * Starts at 0.6, the value of the third entry added to listCdd, and changes only when a degree
     * is picked in the dialog.
     */
    private double cdNum = 0.6;
    private AlertDialog dialog;
    
    private List<String> listCd;
    private List<Double> listCdd;
    private static final String KEY = "key";
    /**
     * Built in the same order as listCd and listCdd, so a popup position indexes both the label
     * and the numeric degree.
     */
    private List<Map<String, Object>> cdDatas = new ArrayList<Map<String, Object>>();
    private String cdMc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.njz_fx_pks_main);
		initData();
		initView();
		initViewData();
		initListener();
	}

	private void initData() {
		// The activity must be started with extras holding testh, xxh, kmh and xxmc, since
		// getExtras is dereferenced directly.
		testh = this.getIntent().getExtras().getInt("testh");
		xxh = this.getIntent().getExtras().getInt("xxh");
		kmh = this.getIntent().getExtras().getString("kmh");
		xxmc = this.getIntent().getExtras().getString("xxmc");
	}

	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(xxmc);
		ImageButton btnBack = (ImageButton) findViewById(R.id.xsjz_back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				JyjFenxiPksActivity.this.onBackPressed();
			}
		});
		btnKm = (Button) findViewById(R.id.xsjz_km);

		LinearLayout njzFxTopLayout = (LinearLayout) findViewById(R.id.layout_njz_fx_top);
		njzFxTopLayout.setVisibility(View.GONE);
		mListView = (ListView) findViewById(android.R.id.list);
		btnMore = (Button) findViewById(R.id.bt_bzr_bjs_more);
		
		 LayoutInflater inflater_more = LayoutInflater.from(JyjFenxiPksActivity.this);
	        moreView = inflater_more.inflate(R.layout.bzr_fx_pjs_more, null);
	        btXialaCd = (Button) moreView.findViewById(R.id.bt_bzr_bjs_cd);
	        etSxl = (EditText) moreView.findViewById(R.id.et_bzr_bjs_sxl);
	        // Read as a percentage and divided by 100 before querying, so "70" becomes 0.7; text
	        // that does not parse makes Double.parseDouble throw inside execute.
	        etSxl.setText("70");
	        
	        // Built once and reused; confirming reruns queryPks with the current cdNum and
	        // percentage, while cancelling only dismisses.
	        dialog = new AlertDialog.Builder(JyjFenxiPksActivity.this).setTitle("提示")
	                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                    @SuppressWarnings({ "deprecation", "unchecked" })
	                    public void onClick(DialogInterface dialog, int which) {
	                        queryPks();                           
	                    }
	                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        if (dialog != null) {
	                            dialog.dismiss();
	                        }
	                    }
	                }).setView(moreView).create();
	}

	private void initViewData() {
		   // 程度数据
        listCd = new ArrayList<String>();
        listCdd = new ArrayList<Double>();
        listCd.add("程度低");
        listCdd.add(0.2);
        listCd.add("程度中");
        listCdd.add(0.4);
        listCd.add("程度高");
        listCdd.add(0.6);
        // Each label is wrapped in a map under KEY because the popup menu takes a list of maps.
        for (String string : listCd) {
            Map<String, Object> mapcd = new HashMap<String, Object>();
            mapcd.put(KEY, string);
            cdDatas.add(mapcd);
        }
        
        pksList = new ArrayList<Object[]>();
		kmList = new ArrayList<Vkscj>();
		// Runs last because its doResult clears pksList and uses the lists created above.
		upDate();
	}

	private void initListener() {
		btnKm.setOnClickListener(new OnClickListener() {
			private OnItemClickListener kmitemClickListener = new OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
					// 获取该Item的数据
					String kmMc = (String) ((Map<String, Object>) parent.getItemAtPosition(position)).get(KEY);
					// Each non-matching entry seen before a match resets the selection to null and
					// the button to "全部"; a match sets it and breaks. If nothing matches, the
					// result is null, and an empty kmList leaves the previous selection unchanged.
					Iterator<Vkscj> iteVkscj = kmList.iterator();
					while (iteVkscj.hasNext()) {
						Vkscj vkscj = iteVkscj.next();
						if (vkscj.getMc().equals(kmMc)) {
							kmVkscj = vkscj;
							btnKm.setText(kmVkscj.getMc());
							break;
						}
						kmVkscj = null;
						btnKm.setText("全部");
					}
					if (menu != null) {
						menu.window.dismiss();
					}
					// Selecting a subject queries at once, unlike the degree picker.
					queryPks();
				}
			};
			@Override
			public void onClick(View v) {
				// The subject popup is half the screen width.
				int width = (int) (AppMethod.getWidthandHeight(JyjFenxiPksActivity.this)[0] * 0.5);
				menu = new PopMenu(v, JyjFenxiPksActivity.this, JyjFenxiNjzbActivity.getKmToPopData(kmList),
						kmitemClickListener,width);
				menu.changPopState(v);
			}
		});		
		// 程度筛选点击事件
        btXialaCd.setOnClickListener(new OnClickListener() {
            OnItemClickListener cdClickListener = new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                    // Only stores the degree and its label; no query runs until the dialog is
                    // confirmed.
                    cdNum = listCdd.get(position);
                    Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
                    cdMc = map.get(KEY) + "";
                    btXialaCd.setText(cdMc + "");
                    if (menu != null) {
                        menu.window.dismiss();
                    }
                }
            };

            @Override
            public void onClick(View v) {
                int width = AppMethod.getWidthandHeight(JyjFenxiPksActivity.this)[0];
                // The degree popup uses the full screen width.
                menu = new PopMenu(v, JyjFenxiPksActivity.this, cdDatas, cdClickListener, width);
                menu.changPopState(v);
            }
        });
   
        btnMore.setOnClickListener(new OnClickListener() {
            @SuppressWarnings({ "deprecation", "unchecked" })
            @Override
            public void onClick(View arg0) {
                dialog.show();
            }
        });
    }
	
    private void upDate() {
        ProgressExecutor<ListWrap<Object[]>[]> initData = new ProgressExecutor<ListWrap<Object[]>[]>(this,
                R.drawable.progress_bar_loading) {
            @Override
            public ListWrap<Object[]>[] execute() throws Exception {
				MKsXkCxService cxService = ClientFactory.createService(MKsXkCxService.class);
				// Replaces kmList from the server on the background thread, so the subject popup
				// reflects this list afterwards.
				kmList = cxService.getUserVkscj(testh, true, true, null);
				BzrcxService bzrService = ClientFactory.createService(BzrcxService.class);
				List<String> kmData = bzrService.getKmhZfty(testh);
				// Keeps the last subject whose code equals kmh; with no match kmVkscj stays as it
				// was, null on first load.
				Iterator<Vkscj> iteVkscj = kmList.iterator();
				while (iteVkscj.hasNext()) {
					Vkscj vkscj = iteVkscj.next();
					if (kmh.equals(vkscj.getKmh())) {
						kmVkscj = vkscj;
					}
				}
				vKmhZfty = new ArrayList<String>();
				if (kmVkscj != null) {
					Iterator<String> iteKm = kmData.iterator();
					while (iteKm.hasNext()) {
						String km = iteKm.next();
						// && binds tighter than ||, so this reads (km is "zf" and the subject code
						// is "00") or km equals the subject code. With code "00" the list keeps
						// "zf" and any "00"; with "02" it keeps only "02".
						if (km.equals("zf") && kmVkscj.getKmh().equals("00") || km.equals(kmVkscj.getKmh())) {
							vKmhZfty.add(km);
						}
					}
				} else {
					Iterator<String> iteKm = kmData.iterator();
					while (iteKm.hasNext()) {
						String km = iteKm.next();
						vKmhZfty.add(km);
					}
				}
				 // The percentage field is converted here, e.g. "70" gives sxbl 0.7, and passed
				 // with cdNum to queryPjs.
				 String sxlText =etSxl.getText() + "";
		            double sxbl =  Double.parseDouble(sxlText) / 100;
				NjzcxService njzcxService = ClientFactory.createService(NjzcxService.class);
				return njzcxService.queryPjs(xxh, testh, vKmhZfty, cdNum, sxbl);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void doResult(ListWrap<Object[]>[] t) {
            	// A null result clears the rows and subjects, resets the button to "全部" and
            	// installs an empty adapter.
            	if(t != null){
            		if (kmVkscj == null) {
						btnKm.setText("全部");
					} else {
						btnKm.setText(kmVkscj.getMc());
					}
            		
					pksList.clear();
					// Only the second element of the returned array is read.
					List<Object[]> data = t[1].getList();
					
					if(kmVkscj == null){
						// For "all" or the code "00", every returned row is shown unfiltered.
						pksList = t[1].getList();
					}else{
						if(kmVkscj.getKmh().equals("00")){
							pksList = t[1].getList();
						}else{
							// Otherwise rows are kept when column 3 contains the subject name, a
							// substring test, so a name found inside a longer name also matches.
							Iterator<Object[]> iteObj = data.iterator();
							while (iteObj.hasNext()) {
								Object[] objects = iteObj.next();
								String km = objects[3].toString();
								if(km.contains(kmVkscj.getMc())){
									pksList.add(objects);
								}
							}
						}
					}
					
					// A new adapter is created on every upDate, unlike queryPks, which refreshes
					// the existing one.
					if(pksList != null && pksList.size() > 0){
						adapter = new PksAdapter(JyjFenxiPksActivity.this,
		        				pksList);
		        		mListView.setAdapter(adapter);
					}else{
						pksList = new ArrayList<Object[]>();
						adapter = new PksAdapter(JyjFenxiPksActivity.this,null);
						mListView.setAdapter(adapter);
						DialogUtils.showShortToast(JyjFenxiPksActivity.this,
								"没有找到该考试的偏科生信息！");
					}
            	}else{  
            		pksList.clear();
            		kmList.clear();
            		btnKm.setText("全部");
            		adapter = new PksAdapter(JyjFenxiPksActivity.this,null);
    				mListView.setAdapter(adapter);
            		DialogUtils.showShortToast(JyjFenxiPksActivity.this,
        					"没有找到该考试的偏科生信息！");
            	}
            }
        };
        initData.start();
    }
	
    /**
     * Expects adapter to have been created by upDate's doResult, because both branches of its
     * result call adapter.notifyData.
     */
    public void queryPks() {
        ProgressExecutor<ListWrap<Object[]>[]> queryNjzb = new ProgressExecutor<ListWrap<Object[]>[]>(this,
                R.drawable.progress_bar_loading) {
            // Kept on the executor so doResult can publish the codes that produced these rows.
            private List<String> kmhs;
            @Override
            public ListWrap<Object[]>[] execute() throws Exception {
				
				BzrcxService bzrService = ClientFactory.createService(BzrcxService.class);
				List<String> kmData = bzrService.getKmhZfty(testh);
				
				kmhs = new ArrayList<String>();
				if (kmVkscj != null) {
					Iterator<String> iteKm = kmData.iterator();
					while (iteKm.hasNext()) {
						String km = iteKm.next();
						if ((km.equals("zf") && kmVkscj.getKmh().equals("00")) || km.equals(kmVkscj.getKmh())) {
							kmhs.add(km);
						}
					}
				} else {
					Iterator<String> iteKm = kmData.iterator();
					while (iteKm.hasNext()) {
						String km = iteKm.next();
						kmhs.add(km);
					}
				}
				String sxlText =etSxl.getText() + "";
	            double sxbl =  Double.parseDouble(sxlText) / 100;
				NjzcxService njzcxService = ClientFactory.createService(NjzcxService.class);
				ListWrap<Object[]>[] data1 = njzcxService.queryPjs(xxh, testh, kmhs, cdNum, sxbl);
				return data1;
            }

            @SuppressWarnings("unchecked")
            @Override
            public void doResult(ListWrap<Object[]>[] t) {
            	// An empty or null list is handled like a failure: rows are cleared and a toast is
            	// shown.
            	if(t != null && t[1].getList() != null && t[1].getList().size() > 0){
					pksList.clear();
					List<Object[]> data = t[1].getList();
					
					if(kmVkscj == null){
						pksList = t[1].getList();
					}else{
						if(kmVkscj.getKmh().equals("00")){
							pksList = t[1].getList();
						}else{
							Iterator<Object[]> iteObj = data.iterator();
							while (iteObj.hasNext()) {
								Object[] objects = iteObj.next();
								String km = objects[3].toString();
								if(km.contains(kmVkscj.getMc())){
									pksList.add(objects);
								}
							}
						}
					}
					
	        		// vKmhZfty is swapped only on success, so the column count the adapter uses
	        		// always matches the rows being shown.
	        		vKmhZfty = kmhs;
	        		adapter.notifyData(pksList);
            	}else{  
            		pksList.clear();
            		adapter.notifyData(pksList);
            		DialogUtils.showShortToast(JyjFenxiPksActivity.this,
        					"没有找到该考试的偏科生信息！");
            	}
            }
        };
        queryNjzb.start();
    }
	
	
	/**
	 * Binds each row to its number, name and subject text, then draws one score line per code in
	 * vKmhZfty.
	 */
	private class PksAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater;
		private List<Object[]> pkskList;
		
        public PksAdapter(Context context,			
        		List<Object[]> pksList) {
        	// A null list becomes an empty one so getCount returns 0.
        	if(pksList != null){
        		pkskList = pksList;
        	}else{
        		pkskList = new ArrayList<Object[]>();
        	}
        	mInflater = LayoutInflater.from(context);
        }
        
        /**
         * Stores the given list itself, not a copy, so later changes to it show on the next
         * redraw.
         */
        public void notifyData(List<Object[]> cjckList){
        	this.pkskList = cjckList;
        	this.notifyDataSetChanged();
        }
		
		public int getCount() {
			return pkskList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.njz_fenxi_pks_item,
						null);
				holder = new ViewHolder();
				holder.xh = (TextView) convertView.findViewById(R.id.tv_njz_fx_pks_xh);
				holder.xm = (TextView) convertView.findViewById(R.id.tv_njz_fx_pks_xm);
				holder.layoutFs = (LinearLayout) convertView.findViewById(R.id.layout_njz_fx_pks_fs);
				holder.km = (TextView) convertView.findViewById(R.id.tv_njz_fx_pks_pkkm);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Object[] data = pkskList.get(position);
			String km;
			holder.xh.setText(data[0] == null ? "" : data[0].toString());
			holder.xm.setText(data[1] == null ? "未知" : data[1].toString());
			if(data[3] == null){
				km = "无";
			}else{
				km = data[3].toString();
			}
			
			// Drops one trailing comma, e.g. "语文,数学," becomes "语文,数学".
			if(",".equals(km.substring(km.length()-1, km.length()))){
				km = km.substring(0, km.length()-1);
			}
			
			holder.km.setText(km);
			// Recycled views still hold the score lines from their previous row, so they are
			// removed before rebuilding.
			holder.layoutFs.removeAllViews();
			// For each code, the label is the cached subject name, or "总分" when the cache has no
			// entry, as for "zf". The value is data[i+4], and "-1" hides the line. With vKmhZfty
			// ["zf","01"], data[4] goes under 总分 and data[5] under the cached name of "01".
			for (int i = 0; i < vKmhZfty.size(); i++) {
				String kmmc;
				LinearLayout rowLayout;
				if (KmClientCache.cache.get(vKmhZfty.get(i)) != null) {
					kmmc = KmClientCache.cache.get(vKmhZfty.get(i)).getMc();
					rowLayout = (LinearLayout) mInflater.inflate(R.layout.njz_fenxi_item_item, null);
					TextView tvKm = (TextView) rowLayout.findViewById(R.id.tv_njz_fx_km_km);
					TextView tvKmMc = (TextView) rowLayout.findViewById(R.id.tv_njz_fx_km_km_mc);
					// A null value still adds the line, but with its text views left as inflated.
					if(data != null && data[i+4] != null ){
						if(!"-1".equals(data[i+4].toString())){
							tvKm.setText(kmmc);
							tvKmMc.setText(data[i + 4].toString());
						}else{
							rowLayout.setVisibility(View.GONE);
						}
					}
					holder.layoutFs.addView(rowLayout);
				} else {
					kmmc = "总分";
					rowLayout = (LinearLayout) mInflater.inflate(R.layout.njz_fenxi_item_item, null);
					TextView tvKm = (TextView) rowLayout.findViewById(R.id.tv_njz_fx_km_km);
					TextView tvKmMc = (TextView) rowLayout.findViewById(R.id.tv_njz_fx_km_km_mc);
					if(data != null && data[i+4] != null ){
						if(!"-1".equals(data[i+4].toString())){
							tvKm.setText(kmmc);
							tvKmMc.setText(data[i + 4].toString());
						}else{
							rowLayout.setVisibility(View.GONE);
						}
					}
					holder.layoutFs.addView(rowLayout);
				}
			}
			return convertView;
		}

		class ViewHolder {
			TextView xh;
			TextView xm;
			TextView km;
			private LinearLayout layoutFs;
		}
	}

}
