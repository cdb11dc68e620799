/*
 * Shows wrong-question statistics, one row per knowledge point, for one subject and ksh, filtered
 * by a stage (学段) the user picks. onCreate reads the stage list, the current stage, the subject
 * and ksh, wires the views, and then refresh() fetches Ts_Ctzsd rows off the UI thread through
 * ProgressExecutor and binds them to CtjTjAdapter. Picking a stage from the pop menu changes xdh
 * and calls refresh again. Tapping a row fetches that row's Ts_Ctj details and opens
 * CtjTjMingxiActivity with them. listXd, xdh, km and ksh are shared by every fetch and are set in
 * initData before any callback runs.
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

import com.android.controls.popmenu.PopMenu;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.cache.XdcodeCache;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.znfx.xscx.shared.model.Txdcode;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctzsd;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class Cuotiji_TongjiActivity extends BaseActivity {

	/**
	 * Map key holding each menu item's stage name; CreateDataXd writes it and ListClickListenerXd
	 * reads it back.
	 */
	private static final String KEY = "key";

	private List<Txdcode> listXd;

	private Button btnXd;
	
	/**
	 * Stage code sent to queryCtj_Zsdtj; the menu listener replaces it.
	 */
	private short xdh;
	
	private Tkmbase km;

	private ListView lvCtjtj;

	/**
	 * A new menu is built on each button click, and the item listener dismisses its window.
	 */
	private PopMenu menu;

	private String ksh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xy_cuotiji_tongji);
		// initViewData uses listXd, xdh and btnXd, so it must run after both initData and
		// initView.
		initData();
		initView();
		initViewData();
	}

	private void initData() {
		listXd = XdcodeCache.cache.sequenceValues();
		xdh = AppMethod.getXdh(this);
		// The launching intent must carry extras with a Tkmbase under "km" and a string under
		// "ksh".
		km = (Tkmbase) this.getIntent().getExtras().get("km");
		ksh = this.getIntent().getExtras().getString("ksh");
	}

	private void initView() {

		lvCtjtj = (ListView) findViewById(R.id.list);
		btnXd = (Button) findViewById(R.id.btn_ctj_tj_xd);
		TextView tvTitle = (TextView)this.findViewById(R.id.xsjz_center);
		tvTitle.setText("错题集");
		ImageButton btBack =  (ImageButton)findViewById(R.id.xsjz_back);
		btBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
				
			}
		});
	}

	private void initViewData() {
		// Labels the button with the matching stage's name; with duplicate codes the last match
		// wins, and with no match the layout text stays.
		for (Txdcode xd : listXd) {
			if (xdh == xd.getXdh()) {
				btnXd.setText(xd.getMc());
			}
		}
		// Loads the list for the initial stage before any menu use.
		refresh();
		btnXd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menu = new PopMenu(v, Cuotiji_TongjiActivity.this,
						CreateDataXd(), new ListClickListenerXd(),
						AppMethod.getWidthandHeight(Cuotiji_TongjiActivity.this)[0]);
				menu.changPopState(v);

			}
		});

	}

	private void refresh() {
		ProgressExecutor<List<Ts_Ctzsd>> peCuotiji = new ProgressExecutor<List<Ts_Ctzsd>>(
				Cuotiji_TongjiActivity.this, R.drawable.progress_bar_loading) {

			public List<Ts_Ctzsd> execute() throws Exception {
				// Reads km, ksh and xdh at execute time, so a stage picked later is what the next
				// refresh queries.
				return ClientFactory.createService(XsCtjService.class).queryCtj_Zsdtj(km.getKmh(),ksh,xdh,(short)0,(short)0);
			}

			public void doResult(List<Ts_Ctzsd> lcuoti) {
				// On a null or empty result the previous adapter is kept, so rows from the earlier
				// stage stay visible under the toast.
				if (lcuoti == null || lcuoti.isEmpty()) {
					DialogUtils.showShortToast(Cuotiji_TongjiActivity.this,
							"本学段没有数据，请更换学段或离开该界面！");
					return;
				} else {
					
					CtjTjAdapter adapter = new CtjTjAdapter(getBaseContext(),
							lcuoti);
					lvCtjtj.setAdapter(adapter);
					lvCtjtj.setOnItemClickListener(new ItemClickEvent());
				}
			}
		};
		peCuotiji.start();
	}

	/**
	 * Caches a row's three text views so recycled rows skip findViewById.
	 */
	class ViewHolderCtj {
		TextView item2ctj;
		TextView item3ctj;
		TextView item5ctj;

	}

	private class CtjTjAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<Ts_Ctzsd> lcuoti;

		public CtjTjAdapter(Context context, List<Ts_Ctzsd> lcuoti) {
			this.lcuoti = lcuoti;
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {

			return lcuoti.size();
		}

		public Object getItem(int position) {

			return lcuoti.get(position);
		}

		public long getItemId(int position) {

			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderCtj holder;
			// Only new rows are inflated and given a holder; recycled rows carry it as their tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.xsjz_cuotiji_item,
						null);
				holder = new ViewHolderCtj();
				holder.item2ctj = (TextView) convertView
						.findViewById(R.id.item2ctj);
				holder.item3ctj = (TextView) convertView
						.findViewById(R.id.item3ctj);
				holder.item5ctj = (TextView) convertView
						.findViewById(R.id.item5ctj);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderCtj) convertView.getTag();
			}

			Ts_Ctzsd ctzsd = lcuoti.get(position);
			if(ctzsd!=null && ctzsd.getKeyjc()!=null){
				holder.item2ctj.setText(ctzsd.getKeyjc());
			}else{
				holder.item2ctj.setText("未知知识点");
			}
			if (ctzsd != null) {
				// getDfl is a fraction: 0.125 becomes 12.5 and shows "12.5%" in green, while 0
				// shows "0.0%" in red.
				double dflPercent = ctzsd.getDfl() * 100;
				DecimalFormat df = new DecimalFormat("0.0");
				holder.item3ctj.setText(df.format(dflPercent) + "%");
				if (dflPercent > 0) {
					holder.item3ctj.setTextColor(getResources().getColor(
							R.color.green));
				} else {
					holder.item3ctj.setTextColor(getResources().getColor(
							R.color.red));
				}
				holder.item5ctj.setText(ctzsd.getXts() + "");
			} else {
				holder.item3ctj.setText("0");
				holder.item3ctj.setTextColor(getResources().getColor(
						R.color.red));
				holder.item5ctj.setText("0");
			}

			// Odd positions use listview_color_1 and even ones listview_color_2, giving striped
			// rows.
			if (position % 2 != 0) {
				convertView.setBackgroundResource(R.drawable.listview_color_1);
			} else {
				convertView.setBackgroundResource(R.drawable.listview_color_2);
			}
			return convertView;
		}
	}

	private List<Map<String, Object>> CreateDataXd() {

		List<Map<String, Object>> itemsXd = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < listXd.size(); i++) {
			Map<String, Object> mapXd = new HashMap<String, Object>();
			Txdcode xd = listXd.get(i);
			// Renames "无" to "全部" on the Txdcode object itself, so later name matching sees "全部".
			// The button label set earlier in initViewData can still show "无".
			if (xd.getMc().equals("无")) {
				xd.setMc("全部");
			}
			mapXd.put(KEY, xd.getMc());
			itemsXd.add(mapXd);
		}
		return itemsXd;
	}

	private class ListClickListenerXd implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			@SuppressWarnings("unchecked")
			final Map<String, Object> map = (Map<String, Object>) parent
					.getItemAtPosition(position);
			if (menu.window != null) {
				menu.window.dismiss();
			}
			btnXd.setText(map.get(KEY) + "");
			
				// Maps the chosen name back to a stage code; if names repeat, the last match's
				// code is used.
				for (Txdcode xd : listXd) {
					if (xd.getMc().equals(map.get(KEY) + "")) {
						xdh = xd.getXdh();
					}
				}
			refresh();
		}

	}

	class ItemClickEvent implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View arg1, int position,
				long arg3) {
			// Details are fetched with the row's own stage, key id and subject rather than the
			// activity's xdh, paired with the activity's ksh.
			Ts_Ctzsd ctzsd = (Ts_Ctzsd) parent.getItemAtPosition(position);

			final Ts_Ctzsd ctzsd1 = ctzsd;
			ProgressExecutor<List<Ts_Ctj>> peCuotijiXq = new ProgressExecutor<List<Ts_Ctj>>(
					Cuotiji_TongjiActivity.this, R.drawable.progress_bar_loading) {

				public List<Ts_Ctj> execute() throws Exception {
					short xdh = ctzsd1.getXdh();
					String zsdid = ctzsd1.getKeyid();
					String kmh = ctzsd1.getKmh();
					XsCtjService xsCtjService = ClientFactory
							.createService(XsCtjService.class);
					return xsCtjService.queryCtj_zsdxt(kmh,ksh,xdh,zsdid);
				}

				public void doResult(List<Ts_Ctj> zsdList) {
					Intent intent = new Intent();
					intent.setClass(Cuotiji_TongjiActivity.this, CtjTjMingxiActivity.class);
					// The cast requires the returned list to be Serializable at runtime.
					intent.putExtra("zsdList", (Serializable) zsdList);
					startActivity(intent);

				}
			};

			peCuotijiXq.start();

		}

	}
}
