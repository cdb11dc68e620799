/*
 * An Android screen that loads a group's members, lets the user tick some, and removes the ticked
 * ones from the group. The member list is fetched in the background and wrapped in selection rows
 * kept in tiRenStatus; the full list and a filtered search list both show those same row objects
 * through TrAdapter. Typing in the search box swaps the full list for the search list, and the
 * clear button swaps it back. The OK button kicks every selected member in the background,
 * refreshes the group cache and closes the screen with the group as the result extra.
 */
package com.dortavo.yxx.android.hudong.hh.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.bean.IM_Qun_Member;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.main.LoginUser;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.pub.ChineseWord;

import java.util.ArrayList;
import java.util.List;

public class TiRenChuQunActivity extends BaseActivity {

	private TextView tvTitle;
	private Button btnOk, btnBack, btnClear;
	private ListView lvCy, lvSearch;
	private EditText etSearch;
	/**
	 * One row per group member other than the logged-in user, with a selected flag; it is filled
	 * once the member fetch returns and is shared by both lists, the search and the kick loop.
	 */
	private List<ListViewSelected> tiRenStatus;

	private IM_Qun qun;
	private TrAdapter trAdapter;

	/**
	 * Overwritten with the name of each member kicked, so after the loop it holds the last one.
	 */
	private String outName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom-title feature has to be requested before setContentView, and the title layout
		// can only be set after it.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.hudong_tirenchuqun);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.top);
		// initView must run first, because initData writes to tvTitle and btnOk and initListener
		// attaches to the list and buttons.
		this.initView();
		this.initData();
		this.initListener();

	}

	private void initView(){
		lvCy = (ListView) findViewById(R.id.lv_hudong_qun_chengyuan_cy);
		lvSearch = (ListView) findViewById(R.id.lv_hudong_qun_chengyuan_search);
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
        btnOk = (Button) findViewById(R.id.btn_top_ok);
        btnBack = (Button) findViewById(R.id.ib_top_back);
        etSearch = (EditText) findViewById(R.id.et_hudong_qun_chengyuan_search);
        btnClear = (Button) findViewById(R.id.btn_hudong_qun_chengyuan_search_clear);
	}
	
	private void initData(){
		tiRenStatus = new ArrayList<ListViewSelected>();
		// Expects the launching Intent to carry the group under the "qun" extra.
		qun = (IM_Qun) getIntent().getExtras().get("qun");
		if (qun != null) {
			tvTitle.setText(qun.getMc());
			btnOk.setText("踢出");
			// The member list fetched by execute is consumed in doResult, which builds the rows
			// and the adapter.
			ProgressExecutor<List<IM_Qun_Member>> listQunMember = new ProgressExecutor<List<IM_Qun_Member>>(
					TiRenChuQunActivity.this) {
				public List<IM_Qun_Member> execute() throws Exception {
					return IMManager.imAppProvider.createIMCQunService().listQunMember(qun.getQid());
				};

				public void doResult(List<IM_Qun_Member> result) {
					if (result != null){
						for (int i = 0; i < result.size(); i++) {
							// Leaves out the logged-in user, so the current user cannot pick
							// themselves for removal.
							if(! result.get(i).getUserid().equals(LoginUser.getUserid())){
								ListViewSelected status = new ListViewSelected();
								status.setMember(result.get(i));
								status.setSelected(false);
								tiRenStatus.add(status);
							}
						}
						// trAdapter is first created here, after the fetch returns.
						trAdapter = new TrAdapter(tiRenStatus, TiRenChuQunActivity.this);
						lvCy.setAdapter(trAdapter);
					}else{
						DialogUtils.showShortToast(getBaseContext(), "无法获取讨论组成员");
					}
				}
			};
			listQunMember.start();
		}else {
			DialogUtils.showShortToast(getBaseContext(), "无法获取讨论组成员");
		}
	}
	
	private void initListener(){
		lvCy.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each tap on a row toggles its selection, and the adapter is refreshed so the
				// checkbox redraws.
				if(tiRenStatus.get(position).isSelected()){
					tiRenStatus.get(position).setSelected(false);
				}else{
					tiRenStatus.get(position).setSelected(true);
				}
				trAdapter.notifyDataSetChanged();
			}
		});
		
		btnOk.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ProgressExecutor<Void> TiRenChuQun = new ProgressExecutor<Void>(TiRenChuQunActivity.this) {
					public Void execute() throws Exception {
						
						// Issues one kick call per selected row, in list order, using the group id
						// stored on the member itself.
						for(int i = 0; i < tiRenStatus.size(); i++){
							if(tiRenStatus.get(i).isSelected()){
								outName = tiRenStatus.get(i).getMember().getXm();
								IMManager.imAppProvider.createIMCQunService().kick(tiRenStatus.get(i).getMember().getQid(),tiRenStatus.get(i).getMember().getUserid());
							}
						}
						return null;
					}
					public void doResult(Void result) {
						// The cache is refreshed after all kicks finish, so the group lists
						// elsewhere show the new membership.
						IMQunAndDiscusCache.cache.refresh();	// 刷新讨论组列表
						
						// This path and the back button both return RESULT_CANCELED with the group
						// under "data".
						Intent data = new Intent();
						data.putExtra("data", qun);
						// 设置返回码 同时，将数据带回Activity
						setResult(RESULT_CANCELED, data);
						finish();
						
					}
				};
				TiRenChuQun.start();
			}
		});
		
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("data", qun);
				// 设置返回码 同时，将数据带回Activity
				setResult(RESULT_CANCELED, data);
				finish();
			}
		});
		
		etSearch.addTextChangedListener(new TextWatcher() {
			// Holds the CharSequence passed to beforeTextChanged; afterTextChanged uses its length
			// to pick between the search view and the full view.
			CharSequence lastText;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				lastText = s;
			}
			@Override
			public void afterTextChanged(Editable editable) {
				if (lastText.length() > 0) {
					final List<ListViewSelected> searchTiRen = search(lastText
							.toString());
					// A non-empty query shows the search list in place of the full list.
					btnClear.setVisibility(View.VISIBLE);
					lvCy.setVisibility(View.GONE);
					lvSearch.setVisibility(View.VISIBLE);
					// A fresh local adapter over the search results, separate from the trAdapter
					// field.
					TrAdapter trAdapter = new TrAdapter(searchTiRen, TiRenChuQunActivity.this);
					lvSearch.setAdapter(trAdapter);
					lvSearch.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The search results hold the same row objects as tiRenStatus, and the
							// loop below also sets the flag on every full-list row with the same
							// user id.
							String searchUserid = searchTiRen.get(position).getMember().getUserid();
							if (searchTiRen.get(position).isSelected()) {
								searchTiRen.get(position).setSelected(false);
								// Sync the matching member in the full list by user id
								for (ListViewSelected member : tiRenStatus) {
									if (member.getMember().getUserid().equals(searchUserid)) {
										member.setSelected(false);
									}
								}
							} else {
								searchTiRen.get(position).setSelected(true);
								for (ListViewSelected member : tiRenStatus) {
									if (member.getMember().getUserid().equals(searchUserid)) {
										member.setSelected(true);
									}
								}
							}
							// Here trAdapter is the local search adapter declared above, so only
							// the search list is redrawn.
							trAdapter.notifyDataSetChanged();
						}
					});
				} else {
					btnClear.setVisibility(View.GONE);
					lvSearch.setVisibility(View.GONE);
					lvCy.setVisibility(View.VISIBLE);
					// Rebuilding the full-list adapter makes selections changed during search show
					// up in the full list.
					trAdapter = new TrAdapter(tiRenStatus,TiRenChuQunActivity.this);
					lvCy.setAdapter(trAdapter);
				}
			}
		});
		
		btnClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text also fires the TextWatcher, which runs the same view reset
				// through its empty-text branch.
				etSearch.setText("");
				btnClear.setVisibility(View.GONE);
				lvSearch.setVisibility(View.GONE);
				lvCy.setVisibility(View.VISIBLE);
				trAdapter = new TrAdapter(tiRenStatus,TiRenChuQunActivity.this);
				lvCy.setAdapter(trAdapter);
			}
		});
	}
	
	@SuppressLint("DefaultLocale")
	public  List<ListViewSelected> search(String key) {
		// A null or empty key returns an empty list rather than every member.
		List<ListViewSelected> vResult = new ArrayList<ListViewSelected>();
		if ((key == null) || ("".equals(key)))
			return vResult;
		// The key, user ids and names are all lowercased, so ids and names match regardless of case.
		String skey = key.toLowerCase();
		List<ListViewSelected> allMember = tiRenStatus;
		for (int i = 0; i < allMember.size(); i++) {
			ListViewSelected select = allMember.get(i);
			// A row is added at most once, at the first test that matches: user id, then name,
			// then the pinyin initials of the name. For example, key "ZH" becomes "zh" and matches
			// user id "zhang01".
			if (select.getMember().getUserid().toLowerCase().indexOf(skey) >= 0) {
				vResult.add(select);
			} else if (select.getMember().getXm().toLowerCase().indexOf(skey) >= 0) {
				vResult.add(select);
			} else if (ChineseWord.getFirstPinYin(select.getMember().getXm())
					.indexOf(skey) >= 0) {
				vResult.add(select);
			}
		}
		return vResult;
	}
	
	/**
	 * Binds a list of selection rows to item views; the list is held by reference, so edits to the
	 * rows appear after notifyDataSetChanged.
	 */
	class TrAdapter extends BaseAdapter{
		private List<ListViewSelected> TiRenStatus;		
		private LayoutInflater inflater;
		
		public TrAdapter(List<ListViewSelected> TiRenStatus, Context context) {
			super();
			this.TiRenStatus = TiRenStatus;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return TiRenStatus.size();
		}

		@Override
		public Object getItem(int position) {
			return TiRenStatus.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, so it is not stable across different result lists.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Recycled views keep their looked-up children in the ViewHolder tag, so findViewById
			// runs only when a row view is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.hudong_qun_chengyuan_list_item, null);
				holder.tvId = (TextView) convertView
						.findViewById(R.id.tv_hudong_qun_chengyuan_zaixian);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_hudong_qun_chengyuan_title);
				holder.cbCheck = (CheckBox) convertView
						.findViewById(R.id.cb_hudong_tcq);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The checkbox is set on every bind, because a recycled view still shows the previous
			// row's state.
			ListViewSelected status = TiRenStatus.get(position);
			holder.tvId.setText("(" + status.getMember().getUserid().toString()
					+ ")");
			holder.tvName.setText(status.getMember().getXm().toString());
			if (status.isSelected())
				holder.cbCheck.setChecked(true);
			else {
				holder.cbCheck.setChecked(false);
			}
				
			return convertView;
		}
		
		class ViewHolder {
			private TextView tvId;
			private TextView tvName;
			private CheckBox cbCheck;
		}

	}
	
}
