/*
 * Shows a list of entries taken from the launching intent's "kmData" extra, each row labelled with
 * its "key" value. Tapping a row passes that row's "zsdh", "key" and "url" values, plus the "kmh"
 * extra, to PayDialogUtils.checkState. A receiver registered in initData for the
 * "PaySuccessBroadcastReceiver" action repeats that call for the last tapped row when the
 * broadcast reports success. onCreate must call initView before initData, because initData
 * attaches the adapter to the list view that initView looks up. onDestroy unregisters the receiver
 * that initData registered.
 */
package com.dortavo.yxx.android.xy.tf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.controls.allutils.SerializableMap;
import com.android.controls.basetop.BaseActivity;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.dingyuedialog.PayDialogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 提分主页 主界面activity
 */
public class XueYeTfActivity extends BaseActivity {

	/**
	 * Assigned in SetAdapter's constructor and used by its getView to inflate rows.
	 */
	public LayoutInflater mInflater;
	public SetAdapter adapter;
    
	private BroadcastReceiver mBroadcastReceiver;
    private Button btnExit;
    private ListView lvSetting;
    /**
     * Index of the last tapped row, which the receiver reads to repeat the call for that row; it
     * stays 0 until a row is tapped, so an earlier success broadcast targets the first row.
     */
    private int mPosition=0;
    private List<Map<String,Object>> kmDatas;
    /**
     * Read from the "kmh" extra and passed unchanged to every checkState call.
     */
    private String  kmh="";
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layouts);
		initView();
		initData();
		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	private void initView() {
		// tvTitle and tvTxtBack are not declared here, so they come from BaseActivity.
		tvTitle.setText("立即提分");
		tvTxtBack.setVisibility(View.GONE);
        btnExit = (Button) findViewById(R.id.btnexit);
        btnExit.setVisibility(View.GONE);
        lvSetting = (ListView) findViewById(R.id.lv_settings);
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
		// Pairs with the registration in initData, so the receiver does not stay registered after
		// the activity is gone.
		unregisterReceiver(mBroadcastReceiver);
	}
	private void initData(){
        //接收支付成功广播
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Only broadcasts sent with exactly this action string reach MyBroadcastReceiver.
        intentFilter.addAction("PaySuccessBroadcastReceiver");
        registerReceiver(mBroadcastReceiver, intentFilter);
        
		// 获取传递过来的map数据
		kmDatas =new ArrayList<Map<String,Object>>();
		// Expects the launching intent to carry extras with a SerializableMap under "kmData"; the
		// rows shown come from its map list.
		SerializableMap m1 = (SerializableMap) getIntent().getExtras().getSerializable("kmData");
		kmDatas = m1.getMapList();
		kmh=getIntent().getExtras().getString("kmh");
		adapter = new SetAdapter(kmDatas);
		lvSetting.setAdapter(adapter);		
	}
	
	
	private void initListener(){
		  lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Remembered so that a later payment-success broadcast can repeat the call for
					// this same row.
					mPosition=position;
					gotoJfbH5(position);
				
				}
			});	
	}
	
	private void gotoJfbH5(int position){	
		Map<String,Object>obj=kmDatas.get(position);
		// Each value is concatenated with "", so a key missing from the map is passed as the text
		// "null".
		PayDialogUtils.checkState(this,obj.get("zsdh")+"", obj.get("key")+"",obj.get("url")+"",kmh);
					
	}

    class MyBroadcastReceiver extends BroadcastReceiver {
        public static final String TAG = "MyBroadcastReceiver";
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a "result" extra defaults to false and is ignored.
            boolean isSuccess = intent.getBooleanExtra("result", false);
            if (isSuccess) {
            	Map<String,Object>obj=kmDatas.get(mPosition);
                // Clears the application-wide pay-success flag before checkState runs again.
                ZnpcApplication.getInstance().setPaySuccess(false);
                PayDialogUtils.checkState(XueYeTfActivity.this,obj.get("zsdh")+"", obj.get("key")+"",obj.get("url")+"",kmh);           
            }
        }
    }
    
	class SetAdapter extends BaseAdapter {
		private List<Map<String,Object>> kmDatas;

		public SetAdapter(List<Map<String,Object>> kmDatas) {
			this.kmDatas = kmDatas;
			// Sets the outer activity's inflater, which getView uses.
			mInflater = LayoutInflater.from(XueYeTfActivity.this);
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
			// The row id is simply the row's position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A recycled row reuses the holder stored in its tag, and only a new row is inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.setting_listview_item,
						parent, false);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();

			}
			Map<String,Object>obj=kmDatas.get(position);	
			// The text view is looked up on every call, so new and recycled rows are both filled
			// the same way.
			viewHolder.tvSetName = (TextView) convertView.findViewById(R.id.tv_setting_name);
			// A row whose map has no "key" entry throws a NullPointerException here.
			String str=obj.get("key").toString();
			viewHolder.tvSetName.setText(str);
			
			return convertView;
		}

	}

	public static class ViewHolder {
		// 设置item的控件
		public TextView tvSetName;
	}
}
