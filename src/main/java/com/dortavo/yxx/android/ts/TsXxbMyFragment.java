/*
 * Lists the records that DBHelperTiSheng returns for the current student and opens ShiJuanActivity
 * for the tapped row. onActivityCreated finds the ListView and attaches the click listener.
 * onResume then works out the student id from LoginUser: the user's own id for a student, the
 * linked student's id for a parent, and null for anyone else. It queries with that id and installs
 * a new adapter. The click listener reads rows from the same Data list that the current adapter
 * was built from.
 */
package com.dortavo.yxx.android.ts;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dortavo.jsxx.imc.android.IMMsg;
import com.dortavo.jsxx.imc.android.ReceiveFragment;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.db.DBHelperTiSheng;
import com.dortavo.yxx.android.hd.tz.ShiJuanActivity;
import com.dortavo.yxx.android.main.LoginUser;
import com.dortavo.yxx.android.utils.AppMethod;

import java.util.List;
import java.util.Map;

public class TsXxbMyFragment extends ReceiveFragment{
	public static final String ARG_POSITION = "position";
	/**
	 * Being static, pos is shared by every instance and holds the position from the most recent
	 * newInstance call.
	 */
	private static int pos;
	private ListView lvXxb;
	private DBHelperTiSheng helper;
	private String xsh;
	private List<Map<String, Object>> Data;
	private TsSjAdatper adapter;

	public static TsXxbMyFragment newInstance(int position){
		TsXxbMyFragment f = new TsXxbMyFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		pos =position;
		return  f;

	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ts_xxb_main_listview, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run before initListener, because the listener is attached to lvXxb.
		initView();
		initListener();
	}

	@Override
	public boolean onMessageReceive(IMMsg msg) {
		return false;
	}

	@Override
	public void onResume() {
		initData();
		super.onResume();
	}

	private void initView(){
		// The list is looked up through the activity rather than the fragment's own view, so the
		// id has to be in the activity's view hierarchy by the time this runs.
		lvXxb = (ListView)getActivity().findViewById(R.id.lv_ts_xxbs);
	}

	private void getSjFromLocal(){
		helper = new DBHelperTiSheng(getActivity());
		// The adapter is replaced on every query, so an empty result clears the earlier rows.
		Data = helper.queryTs(xsh);
		if(Data!=null){
			adapter = new TsSjAdatper(getActivity(), Data);
			lvXxb.setAdapter(adapter);
		}
	}

	private void initData() {
		if (LoginUser.isStudent()) {
			// The lookup is redone on every resume, so a change of logged-in user or linked
			// student shows up when the fragment returns.
			xsh = LoginUser.getUserid();
		} else if (LoginUser.isParent()) {
			xsh = AppMethod.getStudent(LoginUser.getParent(), getActivity()).getId();
		} else {
			xsh = null;
		}
		getSjFromLocal();
	}
	private void initListener(){
		lvXxb.setOnItemClickListener(new ListView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position indexes Data directly; this holds because the adapter was
				// built from that same list.
				Map<String, Object> m =  Data.get(position);
				Intent intent = new Intent();
				intent.setClass(getActivity(), ShiJuanActivity.class);
				Object key = m.get("key");
				// A missing key becomes an empty string instead of the text "null".
				intent.putExtra("sjid", key == null ? "" : key.toString());
				Object bt = m.get("bt");
				intent.putExtra("sjbt", bt == null ? "" : bt.toString());
				Object zylx = m.get("zylx");
				intent.putExtra("zy_lxjcjh", zylx == null ? "" : zylx.toString());
				intent.putExtra("zqda", false);
				startActivity(intent);
			}
		});

	}


	@Override
	protected void lazyLoad() {

	}
}
