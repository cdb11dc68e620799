/*
 * Shows a grade summary table for one exam at one school. It reads an exam number, a school
 * number, a subject code and a school name from the launching intent. It then loads the user's
 * subjects and the summary rows through ProgressExecutor and fills a list with one row per entry.
 * On first load, the subject whose code matches the intent's code is preselected. A popup lets the
 * user pick another subject or "全部", which fetches all rows again and keeps those with the chosen
 * subject's code. kmList, kmVkscj and njzbList are shared between the loading tasks, the click
 * listener and the adapter.
 */
package com.dortavo.yxx.android.xy.xy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.controls.popmenu.PopMenu;
import com.dortavo.xmfx.jxzljc.kszlfx.xk.client.service.MKsXkCxService;
import com.dortavo.xmfx.jxzljc.kszlfx.xk.shared.model.Vkscj;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.znfx.njz.client.service.NjzcxService;
import com.dortavo.znfx.xscx.shared.model.DataBjKmZf;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 	教育局总体 班级总表 (年级专用 教育局端分析 )
 */
@SuppressLint("InflateParams")
public class JyjFenxiNjzbActivity extends BaseActivity {
	/**
	 * Map key written for each popup entry in getKmToPopData and read back from the clicked entry
	 * in the item listener.
	 */
	private static final String KEY="key";
	private ListView mListView;
	private NjzbAdapter adapter;
	private int testh;
	private int xxh;
	private String kmh;
	private String xxmc;
	private Button btnKm;		//科目按钮
	private PopMenu menu;
	/**
	 * Selected subject. Null means no subject filter, and every returned row is shown.
	 */
	private Vkscj kmVkscj;
	/**
	 * The first load hands this same list object to the adapter, so clearing or filling it in
	 * place changes what the adapter holds.
	 */
	private List<DataBjKmZf> njzbList;
	private List<Vkscj> kmList;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.njz_fx_njzb_main);
		// initData must run first because initView puts xxmc in the title. initViewData must
		// create njzbList before upDate's result clears it.
		initData();
		initView();
		initViewData();
		initListener();
	}
	private void initData(){
		testh = getIntent().getExtras().getInt("testh");
		xxh = getIntent().getExtras().getInt("xxh");
		// The intent must carry these extras. kmh is later compared with equals, so it must not be
		// null.
		kmh = getIntent().getExtras().getString("kmh");
		xxmc = getIntent().getExtras().getString("xxmc");
	}
	private void initView(){
		ImageButton btnBack=(ImageButton) findViewById(R.id.xsjz_back);
		btnBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				JyjFenxiNjzbActivity.this.onBackPressed();
			}
		});
		TextView tvTitle=(TextView) findViewById(R.id.title);
		tvTitle.setText(xxmc);
		btnKm=(Button) findViewById(R.id.xsjz_km);
		LinearLayout layout=(LinearLayout) findViewById(R.id.layout_njz_fx_top);
		layout.setVisibility(View.GONE);
		
		mListView=(ListView) findViewById(android.R.id.list);
	}
	private void initViewData(){
		njzbList=new ArrayList<DataBjKmZf>();
		upDate();
	}
	private void initListener(){
		btnKm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				// The popup width is half of the first value from AppMethod.getWidthandHeight,
				// truncated to an int.
				int width = (int)(AppMethod.getWidthandHeight(JyjFenxiNjzbActivity.this)[0]*0.5);
				// A new menu is built on each click from the current kmList. An empty or null
				// kmList gives a menu with no entries.
				menu = new PopMenu(v,JyjFenxiNjzbActivity.this,getKmToPopData(kmList),kmitemClickListener,width);
				menu.changPopState(v);
				
			}
			private AdapterView.OnItemClickListener kmitemClickListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					String kmMc = ((Map<String, String>) parent.getItemAtPosition(position)).get(KEY);
					// Matching is by name. Each non-matching subject resets the choice to null and
					// "全部" until a match breaks the loop. With subjects [语文, 数学] and 数学 picked,
					// the first pass resets and the second selects 数学. Picking "全部" matches no
					// name, so it ends with no filter. An empty kmList leaves the previous choice
					// unchanged.
					for(Vkscj vkscj : kmList){
						if(vkscj.getMc().equals(kmMc)){
							kmVkscj = vkscj;
							btnKm.setText(kmVkscj.getMc());
							break;
						}else{
							kmVkscj = null;
							btnKm.setText("全部");
						}
					}
					if(menu!=null){
						menu.window.dismiss();
					}
					// Fetches all rows again and filters them on the client by the new selection.
					queryNjzb();
				}
			};
		});	
	}
	/**班级总表**/
	private void queryNjzb(){
		ProgressExecutor<List<DataBjKmZf>> queryNjzb = new ProgressExecutor<List<DataBjKmZf>>(JyjFenxiNjzbActivity.this,R.drawable.progress_bar_loading) {
			@Override
			public List<DataBjKmZf> execute() throws Exception {		
				// Same call and arguments as in upDate, so subject filtering happens only in
				// doResult.
				return ClientFactory.createService(NjzcxService.class).queryNjzb_M(xxh,testh,(short) -1);
			}
			@Override
			public void doResult(List<DataBjKmZf> t) {
				if(t!=null&&t.size()>0){
					if(njzbList!=null){
						njzbList.clear();
					}
					// With a filter, matching rows are appended into the cleared list. Without
					// one, njzbList is replaced by the returned list itself.
					if(kmVkscj != null){
						for(DataBjKmZf dataBjKmZf : t){
							if(kmVkscj.getKmh().equals(dataBjKmZf.getKmh())){
								njzbList.add(dataBjKmZf);
							}
						}
					}else{
						njzbList = t;
					}
					// The adapter only exists after upDate's result has arrived.
					adapter.notifyData(njzbList);
				}else{
					njzbList.clear();
					adapter.notifyData(njzbList);
					DialogUtils.showShortToast(JyjFenxiNjzbActivity.this, "没有找到该考试的年级总表信息！");
				}
			}
		};
		queryNjzb.start();
	}
	private void upDate(){
		ProgressExecutor<List<DataBjKmZf>> initData = new ProgressExecutor<List<DataBjKmZf>>(JyjFenxiNjzbActivity.this,R.drawable.progress_bar_loading) {
			@Override
			public List<DataBjKmZf> execute() throws Exception {	
				// kmList and kmVkscj are set here, before the rows are returned, so doResult
				// already sees the preselected subject. If no subject code equals kmh, kmVkscj
				// stays null and all rows are shown.
				kmList = ClientFactory.createService(MKsXkCxService.class).getUserVkscj(testh, true, true, null);
				for(Vkscj vkscj : kmList){
					if(kmh.equals(vkscj.getKmh())){
						kmVkscj = vkscj;
						break;
					}
				}
				return ClientFactory.createService(NjzcxService.class).queryNjzb_M(xxh, testh,(short) -1);
			}
			@Override
			public void doResult(List<DataBjKmZf> t) {
				if(t!=null&&t.size()>0){
					// The list is cleared in place because it is the object the new adapter will
					// wrap.
					njzbList.clear();
					if(kmVkscj == null){
						btnKm.setText("全部");
						for(DataBjKmZf dataBjKmZf : t){
							njzbList.add(dataBjKmZf);
						}
					}else{
						for(DataBjKmZf dataBjKmZf : t){
							if(kmVkscj.getKmh().equals(dataBjKmZf.getKmh())){
								njzbList.add(dataBjKmZf);
							}
						}
						btnKm.setText(kmVkscj.getMc());
					}
					// The adapter is created here in both branches. Later queries reuse it through
					// notifyData.
					adapter = new NjzbAdapter(JyjFenxiNjzbActivity.this, njzbList);
					mListView.setAdapter(adapter);
				}else{
					njzbList.clear();
					// Clearing kmList leaves the subject popup empty.
					kmList.clear();
					btnKm.setText("全部");
					// Null is passed, and the adapter substitutes an empty list, so the table
					// shows no rows.
					adapter = new NjzbAdapter(JyjFenxiNjzbActivity.this,null);
					mListView.setAdapter(adapter);
					DialogUtils.showShortToast(JyjFenxiNjzbActivity.this, "没有找到该考试的年级总表信息！");
				}
			}
		};
		initData.start();
	}
	/**
	 * Puts "全部" first, then one entry per subject name in list order. For example, [语文, 数学] gives
	 * [全部, 语文, 数学]. A null or empty input gives an empty list with no "全部" entry.
	 */
	public static List<Map<String,Object>> getKmToPopData(List<Vkscj> vkscj){
		List<Map<String,Object>> njmcList=new ArrayList<Map<String,Object>>();
		if(vkscj!=null&&!vkscj.isEmpty()){
			Map<String,Object> map=new HashMap<String,Object>();
			map.put(KEY, "全部");
			njmcList.add(map);
			for(Vkscj km:vkscj){
				Map<String,Object> map1=new HashMap<String,Object>();
				map1.put(KEY, km.getMc());
				njmcList.add(map1);
			}
		}
		return njmcList;
	}
	
	private class NjzbAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<DataBjKmZf> bjKmZfList;
		public NjzbAdapter( Context context ,List<DataBjKmZf> bjKmZfList){
			// A null list is replaced so that getCount and getView never see null.
			if(bjKmZfList!=null){
				this.bjKmZfList = bjKmZfList;
			}else{
				this.bjKmZfList = new ArrayList<DataBjKmZf>();
			}
			mInflater = LayoutInflater.from(context);
		}
		public void notifyData(List<DataBjKmZf> bjKmZfList){
			// Keeps the caller's list reference rather than copying it.
			this.bjKmZfList = bjKmZfList;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return bjKmZfList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// New row views are inflated once and tagged with a holder. Recycled views reuse the
			// holder so their lookups are not repeated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.njz_fenxi_njzb_item, null);
				holder = new ViewHolder();
				holder.km = (TextView) convertView.findViewById(R.id.tv_njz_fx_njzb_km);
				holder.skrs = (TextView) convertView.findViewById(R.id.tv_njz_fx_njzb_skrs);
				holder.dfrs = (TextView) convertView.findViewById(R.id.tv_njz_fx_njzb_dfrs);
				holder.yxrs = (TextView) convertView.findViewById(R.id.tv_njz_fx_njzb_yxrs);
				holder.zdf = (TextView) convertView.findViewById(R.id.tv_njz_fx_njzb_zdf);
				holder.zgf = (TextView) convertView.findViewById(R.id.tv_njz_fx_njzb_zuigaofen);
				holder.pjf = (TextView) convertView.findViewById(R.id.tv_njz_fx_njzb_pjf);
				holder.jgl = (TextView) convertView.findViewById(R.id.tv_njz_fx_njzb_jgl);
				holder.pjf1=(TextView) convertView.findViewById(R.id.tv_njz_fx_njzb_pjf1);
				holder.dfl=(TextView) convertView.findViewById(R.id.tv_njz_fx_njzb_dfl1);
				holder.yxl = (TextView) convertView.findViewById(R.id.tv_njz_fx_njzb_yxl);
				holder.difenlv = (TextView) convertView.findViewById(R.id.tv_njz_fx_njzb_difenlv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			DataBjKmZf zf = bjKmZfList.get(position);
			// A row without a name shows "未知".
			holder.km.setText(zf.getMc() == null? "未知":zf.getMc());
			// Counts and scores are turned into text by concatenating with an empty string.
			holder.skrs.setText(zf.getSknum()+"");
			holder.dfrs.setText(zf.getDfrs()+"");
			holder.yxrs.setText(zf.getYxrs()+"");
			holder.zdf.setText(zf.getZdf()+"");
			holder.zgf.setText(zf.getZgf()+"");
			// Rates arrive as fractions and are scaled by 100. For example, 0.8567 shows as
			// "85.7%". The integer digit is always shown, so 0 shows as "0.0%".
			DecimalFormat df = new DecimalFormat("0.0");
			holder.pjf.setText(zf.getXpjf()+"");
			// Both pjf and pjf1 show the same average value.
			holder.pjf1.setText(zf.getXpjf()+"");
			String jgl = df.format(zf.getXjgl() * 100.0) + "%";
			holder.jgl.setText(jgl+"");
			String dfl = df.format(zf.getXdfl()*100.0)+"";
			// Here the percent sign is added when setting the text, not when building the string.
			holder.dfl.setText(dfl + "%");
			String ydl = df.format(zf.getYdl()*100.0)+"%";
			holder.yxl.setText(ydl+"");
			String ddl = df.format(zf.getDdl()*100.0)+"%";
			holder.difenlv.setText(ddl+"");

			return convertView;
		}
		/**
		 * Holds the row's text views so that getView can fill a recycled row without searching it
		 * again.
		 */
		class ViewHolder{
			TextView km; //科目
			TextView skrs; //实考人数
			TextView dfrs; //得分人数
			TextView yxrs; //优秀人数
			TextView zdf; //最低分
			TextView zgf; //最高分
			TextView pjf; //平均分
			TextView jgl; //及格率
			TextView pjf1;
			TextView dfl;
			TextView yxl; //优秀率
			TextView difenlv; //低分率
		}
	}
	
}
