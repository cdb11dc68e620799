/*
 * Shows a knowledge-point analysis for one subject and class of a test. The selected subject and
 * class live in static state on FenxiActivity, and every change to them reruns QueryXkZsdfx, which
 * fetches rows from RkjscxService and binds them through ZsdfxAdapter. Tapping the subject or
 * class area builds a PopMenu, half the screen wide, from one-entry maps stored under KEY. The
 * item listeners then match the tapped label back to a Vrkkm or Vrkkmbj by name before they update
 * the stored selection. The add-test area asks for five more tests, reloads the subject list and
 * opens the subject menu on the fresh list.
 */
package com.dortavo.yxx.android.xy.fx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.controls.popmenu.PopMenu;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.znfx.rkjs.client.service.RkjscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmZsd;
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

public class ZsdFxTab extends BaseActivity{
	/**
	 * Holds the popup most recently built by any of the three openers; the item listeners close
	 * the open popup through this field.
	 */
	private PopMenu menu;
	private RelativeLayout relaLayoutKm,relaLayoutBj,relaLayoutAddTest;
	private ListView lvZsd;
	private TextView edKm,edBj;
	/**
	 * Map key under which CreateDataKm and CreateDataBj store each label and under which the item
	 * listeners read the tapped label back.
	 */
	public static final String KEY = "key";
	
	@Override
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.js_fx_zsdfx_main);
		// initView must run before initViewData, because initViewData writes to the views it looks
		// up and attaches listeners to them.
		initData();
		initView();
		FenxiActivity.initTitle(this, "知识点分析");
		initViewData();
	}
	
	private void initData(){
		
	}
	
	private void initView(){
		edKm = (TextView)findViewById(R.id.ed_js_pop_km);
		edBj = (TextView)findViewById(R.id.ed_js_pop_bj);
		lvZsd = (ListView)findViewById(R.id.lv_js_fx_zsd);
		relaLayoutKm = (RelativeLayout)findViewById(R.id.js_layout_km);
		relaLayoutBj = (RelativeLayout)findViewById(R.id.js_layout_bj);
		relaLayoutAddTest = (RelativeLayout)findViewById(R.id.js_layout_add_test);
		
	}
	
	private void initViewData(){
		// Placeholder labels stand in until a subject or class has been stored in FenxiActivity.
		edKm.setText(FenxiActivity.getVrkkm()==null?"科目":FenxiActivity.getVrkkm().getKmmc());
		edBj.setText(FenxiActivity.getVrkkmbj()==null?"班级":FenxiActivity.getVrkkmbj().getBjmc());
		// Runs the first query for whatever selection FenxiActivity already holds; with no subject
		// or class it shows an empty list and a toast.
		new QueryXkZsdfx(ZsdFxTab.this).start();
		// KmPop reads the subject list stored in FenxiActivity on every click, so tests loaded later are
		// offered too.
		relaLayoutKm.setOnClickListener(new KmPop(FenxiActivity.getVrkkms(),FenxiActivity.getVrkkmbjs()));
		relaLayoutAddTest.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new ProgressExecutor<List<Vrkkm>>(ZsdFxTab.this,R.drawable.progress_bar_loading){
					@Override
					public List<Vrkkm> execute() throws Exception {
						// Each tap requests five more tests than the stored count and keeps the
						// new count for the next tap, so a count of 10 becomes 15.
						int testSize = FenxiActivity.getTestSize();
						testSize+=5;
						FenxiActivity.setTestSize(testSize);
						String userId = LoginUser.getClientUser().getUserid();
						return ClientFactory.createService(RkjscxService.class).getRkkmList(userId,null, testSize);
					}
					@Override
					public void doResult(List<Vrkkm> data) {
						// A null or empty reply leaves the previous subject and class lists in
						// place; the menu below still opens on those old lists.
						if(data!=null&&!data.isEmpty()){
							FenxiActivity.setVrkkms(data);
							// The class list is taken from the first subject in the reply; the
							// stored subject selection itself is not changed here.
							List<Vrkkmbj> vrkkmbjs = data.get(0).getLsKmbj();
							if(vrkkmbjs!=null&&!vrkkmbjs.isEmpty()){
								FenxiActivity.setVrkkmbjs(vrkkmbjs);
							}else{
								// An empty list is stored instead of null, so CreateDataBj returns
								// an empty menu rather than null.
								vrkkmbjs =  new ArrayList<Vrkkmbj>();
								FenxiActivity.setVrkkmbjs(vrkkmbjs);
							}
							
						}
						int width = AppMethod.getWidthandHeight(ZsdFxTab.this)[0];
						width = (int)(width*0.5);
						// Opens the subject menu straight away, anchored at the subject area, so
						// the newly loaded tests can be picked without a second tap.
						menu = new PopMenu(relaLayoutKm,ZsdFxTab.this,CreateDataKm(FenxiActivity.getVrkkms()),new ListClickListenerKm(FenxiActivity.getVrkkms(),FenxiActivity.getVrkkmbjs()),null,width);
						menu.changPopState(relaLayoutKm);
					}
				}.start();
				
			}
		});
		relaLayoutBj.setOnClickListener(new BjPop());
		
		
	}
	
	 /**
	  * Returns null for a null list; otherwise it returns one map per subject in list order, each
	  * holding only the subject name under KEY.
	  */
	 private List<Map<String, Object>> CreateDataKm(List<Vrkkm> vrkkms) {
	    	List<Map<String, Object>> list_Km = null;
	    	if(vrkkms!=null) {
	    		list_Km = new ArrayList<Map<String, Object>>();
	    		for (Vrkkm vrkkm:vrkkms) {
	    			Map<String, Object> map_Km = new HashMap<String, Object>();
	    			map_Km.put(KEY, vrkkm.getKmmc());
	    			list_Km.add(map_Km);
	    		}
	    	}
	    	
	    	return list_Km;
	    }
	 
	 /**
	  * Keeps only classes whose subject number equals the subject's and whose test number matches;
	  * a class of another test under the same subject is dropped. Returns null if either argument
	  * is null.
	  */
	 private List<Map<String, Object>> CreateDataBj(List<Vrkkmbj> vrkkmbjs,Vrkkm vrkkm) {
	    	List<Map<String, Object>> list_bj = null;
	    	if(vrkkmbjs!=null&&vrkkm!=null){
	    		list_bj = new ArrayList<Map<String, Object>>();
		    	for (Vrkkmbj vrkkmbj:vrkkmbjs) {
		    		if(vrkkm.getKmh().equals(vrkkmbj.getKmh())&&vrkkm.getTesth() == vrkkmbj.getTesth()){
		    			Map<String, Object> map_bj = new HashMap<String, Object>();
		    			map_bj.put(KEY, vrkkmbj.getBjmc());
		    			list_bj.add(map_bj);
		    		}	
				}
	    	}
	    	return list_bj;
	    }
	
	

	
	//查询所选科目、班级的知识点分析数据
	class QueryXkZsdfx extends ProgressExecutor<List<DataKmZsd>> {

		public QueryXkZsdfx(Context context) {
			super(context, R.drawable.progress_bar_loading);
		}

		@Override
		public List<DataKmZsd> execute() throws Exception {
			// Queries only when both a subject and a class are stored; otherwise the null result
			// leads doResult to the empty-list branch.
			if(FenxiActivity.getVrkkm()!=null&&FenxiActivity.getVrkkmbj()!=null){
				return ClientFactory.createService(RkjscxService.class).queryXkZsdfx(FenxiActivity.getVrkkm().getTesth(), FenxiActivity.getVrkkm().getKmh(), FenxiActivity.getVrkkm().getXxh(),FenxiActivity.getVrkkmbj().getBjh());
			}else
				return null;
		}

		@Override
		public void doResult(List<DataKmZsd> data) {
				// A subject change can pick a new class without touching the class label, so the
				// label is refreshed here from the stored class.
				if(FenxiActivity.getVrkkmbj()!=null)
					edBj.setText(FenxiActivity.getVrkkmbj().getBjmc());
				if(data!=null&&!data.isEmpty()){
				ZsdfxAdapter adapter = new ZsdfxAdapter(ZsdFxTab.this, data);
				lvZsd.setAdapter(adapter);
				}else{
					// An empty adapter replaces the previous rows so results for an earlier
					// selection are not left on screen.
					ZsdfxAdapter adapter = new ZsdfxAdapter(ZsdFxTab.this, null);
					lvZsd.setAdapter(adapter);
					DialogUtils.showShortToast(ZsdFxTab.this, "没有找到相关条件下数据");	
				}				
		}
	}

	
	class ZsdfxAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<DataKmZsd> listdata;

		public ZsdfxAdapter(Context context, List<DataKmZsd> listdata) {
			// A null list is replaced by an empty one, so getCount returns 0 instead of failing.
			if (listdata != null) {
				this.listdata = listdata;
			} else {
				this.listdata = new ArrayList<DataKmZsd>();
			}
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public Object getItem(int position) {
			return listdata.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			ViewHolder mViewHolder = null;
			if (convertView == null) {
				// Rows are inflated once and then reused; the ViewHolder kept in the tag saves
				// repeating the findViewById lookups on recycled rows.
				convertView = inflater.inflate(R.layout.js_fx_zsdfx_item, null);
				mViewHolder = new ViewHolder();
				mViewHolder.edXh = (TextView) convertView
						.findViewById(R.id.ed_shitifenxi_shiti);
				mViewHolder.edZsd = (TextView) convertView
						.findViewById(R.id.ed_shitifenxi_zhishidian);
				mViewHolder.edJf = (TextView) convertView
						.findViewById(R.id.ed_shitifenxi_junfen);
				mViewHolder.edMf = (TextView) convertView
						.findViewById(R.id.ed_shitifenxi_manfen);
				mViewHolder.edDfl = (TextView) convertView
						.findViewById(R.id.ed_shitifenxi_defenlv);
				mViewHolder.edJgl = (TextView) convertView
						.findViewById(R.id.ed_shitifenxi_jigelv);
				mViewHolder.edNjjf = (TextView) convertView
						.findViewById(R.id.ed_shitifenxi_nianjijunfen);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			DataKmZsd zsd = listdata.get(position);
			// The serial number is one-based: position 0 shows "1".
			mViewHolder.edXh.setText("" + (position + 1));
			if (zsd.getJc() != null) {
				mViewHolder.edZsd.setText(zsd.getJc());
			} else {
				mViewHolder.edZsd.setText("未知知识点");
			}
			mViewHolder.edJf.setText(zsd == null ? "" : zsd.getBpjf());
			mViewHolder.edMf.setText(zsd == null ? "" : zsd.getMf());
			mViewHolder.edDfl.setText(zsd == null ? "" : zsd.getBdfl());
			mViewHolder.edJgl.setText(zsd == null ? "" : zsd.getJgl());
			mViewHolder.edNjjf.setText(zsd == null ? "" : zsd.getXpjf());
			 
			// A missing score rate is read as 0 and so gets the lowest colour band.
			double dfl = Double.parseDouble(zsd.getBdfl()==null?"0":zsd.getBdfl().toString());
			// The serial cell is coloured by score rate. For example, 0.8 falls in [0.75, 0.85)
			// and gets lianghao, and 0.6 gets boruo. A rate above 1.0 matches no branch and sets
			// no colour.
			if(dfl>=0.85&&dfl<=1.0){
				mViewHolder.edXh.setBackgroundResource(R.color.youxiu);
			}else if(dfl>=0.75&&dfl<0.85){
				mViewHolder.edXh.setBackgroundResource(R.color.lianghao);
			}else if(dfl>=0.60&&dfl<0.75){
				mViewHolder.edXh.setBackgroundResource(R.color.boruo);
			}else if(dfl<0.6){
				mViewHolder.edXh.setBackgroundResource(R.color.youdaijiaqiang);
			}
			
			// Alternates two row backgrounds: even positions get listview_color_1 and odd ones
			// listview_color_2.
			if (position % 2 == 0)
				convertView.setBackgroundResource(R.drawable.listview_color_1);
			else
				convertView.setBackgroundResource(R.drawable.listview_color_2);
			return convertView;
		}

		/**
		 * Caches the seven cells of one row: serial number, knowledge point and five score
		 * figures.
		 */
		class ViewHolder {
			TextView edXh;
			TextView edZsd;
			TextView edJf;
			TextView edMf;
			TextView edDfl;
			TextView edJgl;
			TextView edNjjf;
		}
	}
	
	class KmPop implements android.view.View.OnClickListener{
		private List<Vrkkm> vrkkms;
		private List<Vrkkmbj> vrkkmbjs;
		public KmPop(List<Vrkkm> vrkkms,List<Vrkkmbj> vrkkmbjs) {
			this.vrkkms = vrkkms;
			this.vrkkmbjs = vrkkmbjs;
		}
		@Override
		public void onClick(View v) {
			int width = AppMethod.getWidthandHeight(ZsdFxTab.this)[0];
			width = (int)(width*0.5);
			// The constructor's subject list is replaced by the current stored one on each click;
			// the class list passed on is the one given at construction.
			vrkkms = FenxiActivity.getVrkkms();
			menu = new PopMenu(v,ZsdFxTab.this,CreateDataKm(vrkkms),new ListClickListenerKm(vrkkms,vrkkmbjs),null,width);
			menu.changPopState(v);
		}		
	}
	
	//科目点击事件
	class ListClickListenerKm implements AdapterView.OnItemClickListener {
		private List<Vrkkm> vrkkms;
		
		public ListClickListenerKm(List<Vrkkm> vrkkms,List<Vrkkmbj> vrkkmbjs) {
			this.vrkkms = vrkkms;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The tapped position is handed to ZnpcApplication before the popup is closed and the
			// label is updated.
			ZnpcApplication.setRkkm(position);
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) parent
					.getItemAtPosition(position);
			if(menu.window!=null)
				menu.window.dismiss();
			edKm.setText(map.get(KEY) + "");
			// Subjects are matched by name. The class taken is the first one whose test number
			// equals the subject's. If the subject has no classes, the class selection is cleared;
			// if none matches, the previously selected class remains.
			for (Vrkkm vrkkm:vrkkms) {
				// The loop does not stop at the first match, so if two subjects share a name, the
				// last one's subject and classes remain stored.
				if(vrkkm.getKmmc().equals(map.get(KEY).toString())){
					FenxiActivity.setVrkkm(vrkkm);
					FenxiActivity.setVrkkmbjs(vrkkm.getLsKmbj());
					List<Vrkkmbj> vrkkmbjs = FenxiActivity.getVrkkmbjs();
					if(vrkkmbjs==null||vrkkmbjs.isEmpty()){
						// The stored class selection is cleared along with the label.
						FenxiActivity.setVrkkmbj(null);
						edBj.setText("请选择班级");
					}else{
						for (Vrkkmbj vrkkmb : vrkkmbjs) {
							if(FenxiActivity.getVrkkm().getTesth()==vrkkmb.getTesth()){
								FenxiActivity.setVrkkmbj(vrkkmb);
								break;
							}
						}
					}
						
				}
			}
			

			// Reruns the query for the new subject and class, and its result also refreshes the
			// class label.
			new QueryXkZsdfx(ZsdFxTab.this).start();
		}
	}
	
	class BjPop implements android.view.View.OnClickListener{

		@Override
		public void onClick(View v) {
			int width = AppMethod.getWidthandHeight(ZsdFxTab.this)[0];
			width = (int)(width*0.5);
			// Reads the stored lists at click time, so the menu reflects the most recent subject
			// choice and shows only that subject's classes for its test.
			menu = new PopMenu(v,ZsdFxTab.this,CreateDataBj(FenxiActivity.getVrkkmbjs(),FenxiActivity.getVrkkm()),new ListClickListenerBj(FenxiActivity.getVrkkmbjs()),null,width);
			menu.changPopState(v);
		}		
	}
	
	//班级点击事件
	class ListClickListenerBj implements AdapterView.OnItemClickListener {
		private List<Vrkkmbj> vrkkmbjs;
		
		public ListClickListenerBj(List<Vrkkmbj> vrkkmbjs) {
			this.vrkkmbjs = vrkkmbjs;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The tapped position is passed to ZnpcApplication.setRkbj.
			ZnpcApplication.setRkbj(position);
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) parent
					.getItemAtPosition(position);
			if(menu!=null)
				menu.window.dismiss();
			edBj.setText(map.get(KEY) + "");
			// Classes are matched by name without a break, so if several share the tapped name,
			// the last one is stored; if none matches, the earlier class stays selected.
			for (Vrkkmbj vrkkmbj:vrkkmbjs) {
				if(vrkkmbj.getBjmc().equals(map.get(KEY).toString())){
					FenxiActivity.setVrkkmbj(vrkkmbj);
				}
			}
			
			
			new QueryXkZsdfx(ZsdFxTab.this).start();

		}
	}
}
