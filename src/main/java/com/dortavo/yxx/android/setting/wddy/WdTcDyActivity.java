/*
 * Lists the logged-in user's viewing records and hands a tapped record's fields to
 * PayDialogUtils.checkState. onCreate builds the views. initData fetches the records through
 * TfbService.getViewRecord in a ProgressExecutor and gives them to SetAdapter. initListener wires
 * the item clicks. The kmDatas field is shared: the loaded list replaces it, so the click handler
 * reads the same list the adapter shows. A null or empty result shows the llNo placeholder instead
 * of the list.
 */
package com.dortavo.yxx.android.setting.wddy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.controls.basetop.BaseActivity;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.dingyuedialog.PayDialogUtils;
import com.dortavo.znpc2.student.tfb.service.TfbService;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;
import eb.pub.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WdTcDyActivity extends BaseActivity {
	public LayoutInflater mInflater;
	private ListView lvXxjl;
	private LinearLayout llNo;
	public SetAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tcdy_wd_main);
		initView();
		initData();
		initListener();

	}

	/**
	 * Set to an empty list before the request, then replaced by the loaded records, which both the
	 * adapter and the click handler read.
	 */
	private List<Map<String, Object>> kmDatas;
	
	private void initView() {
		tvTitle.setText("我的学习");
		tvTxtBack.setVisibility(View.GONE);
		lvXxjl = (ListView) findViewById(R.id.lv_xxjl);
		llNo = (LinearLayout) findViewById(R.id.ll_no_xxjl);
	}
	
	private void initData(){
		kmDatas=new ArrayList<Map<String,Object>>();
		ProgressExecutor<List<Map<String,Object>>>getViewRecord=new ProgressExecutor<List<Map<String, Object>>>(null) {
			@Override
			public List<Map<String, Object>> execute() throws Exception {
				TfbService service = ClientFactory.createService(TfbService.class);
				List<Map<String,Object>> result = service.getViewRecord(LoginUser.getUserid(), "");
				return result;
			}
			@Override
			public void doResult(List<Map<String, Object>> m) {
				if (Utils.isEmpty(m)) {
					llNo.setVisibility(View.VISIBLE);
					lvXxjl.setVisibility(View.GONE);
				} else {
					llNo.setVisibility(View.GONE);
					lvXxjl.setVisibility(View.VISIBLE);
				}
				// A null result becomes an empty list, so getCount returns 0 and the adapter
				// always has a list to read.
				kmDatas = (m != null) ? m : new ArrayList<Map<String, Object>>();
				adapter = new SetAdapter(kmDatas);
				lvXxjl.setAdapter(adapter);
			}
		};
		getViewRecord.start();
	}

	private void initListener() {
		lvXxjl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes kmDatas directly, which lines up with the rows because the
				// adapter was built on this same list.
				Map<String, Object> m = kmDatas.get(position);
				// kmh is optional and defaults to an empty string. zsdh, mc and url must be
				// present, because calling toString on a missing key throws.
				String kmh = "";
				if(m.containsKey("kmh")) {
					kmh = m.get("kmh").toString();
				}
				PayDialogUtils.checkState(WdTcDyActivity.this, m.get("zsdh").toString(), m.get("mc").toString(), m.get("url").toString(),kmh);
			}
		});

	}

	class SetAdapter extends BaseAdapter {
		private List<Map<String, Object>> kmDatas;

		public SetAdapter(List<Map<String, Object>> kmDatas) {
			this.kmDatas=kmDatas;
			// Sets the activity's mInflater, which getView uses to inflate rows, so rows can only
			// be drawn once an adapter has been constructed.
			mInflater = LayoutInflater.from(WdTcDyActivity.this);
		}

		@Override
		public int getCount() {
			return kmDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return kmDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row gets a fresh holder stored as its tag, while a reused
			// row gives back the stored holder. The text view is looked up again each time and
			// filled with the record's mc value, which must be present.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.activity_tcdy_wd_listitem, parent, false);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Map<String, Object> m = kmDatas.get(position);
			viewHolder.tvSetName = (TextView) convertView.findViewById(R.id.tv_setting_name);
			String  name = m.get("mc").toString();
			viewHolder.tvSetName.setText(name);

			return convertView;
		}
	}

	public static class ViewHolder {
		public TextView tvSetName;
	};

}
