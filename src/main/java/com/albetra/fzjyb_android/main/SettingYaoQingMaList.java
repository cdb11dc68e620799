/*
 * Shows a searchable single-choice list of education bureaus, schools or grades, picked by the
 * "fromWhere" extra, and returns the chosen name to the caller as "yaoqingma". The bureau and
 * school lists come from ZcyqService JSON. The grades are a fixed list of thirteen entries. All
 * loaded entries go into allYqmList, which is copied into showYqmList. The adapter draws
 * showYqmList, and the search box rebuilds showYqmList from allYqmList on every edit. A row tap,
 * the manual-entry button, or back with a value in selected all end in saveAndGoBack. That call
 * puts selected in the result intent.
 */
package com.albetra.fzjyb_android.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.albetra.fzjyb_android.R;
import com.albetra.fzjyb_android.main.model.DwAndXx;
import com.dortavo.jeecms.service.ZcyqService;
import com.dortavo.yxx.android.view.dialog.ConfirmDialog;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设置邀请码--选择界面(通用)
 */
public class SettingYaoQingMaList extends Activity {
	private EditText edtSearch;
	private EditText edtShoudong;
	private TextView tvTitle;
	private ListView list;
	private Button btnBack;
	private Button btnShoudong;
	// 当前窗口要展示的邀请码的类型，是教育局、学校还是年级
	private String fromWhere;
	public final static String FROM_DAN_WEI = "fromDanWei";
	public final static String FROM_XUE_XIAO = "fromXueXiao";
	public final static String FROM_NIAN_JI = "fromNianJi";
	/**
	 * 当用户有选中的时候就赋值给本变量
	 */
	private String selected;
	
	/**
	 * 最初始进入交互界面的时候给的值,即上一个界面传过来的值
	 */
	private String lastSelect;
	
	/**
	 * Master list, filled once by the loader; never changed by searching.
	 */
	private List<DwAndXx> allYqmList = new ArrayList<DwAndXx>();// 所有邀请码列表

	/**
	 * What the list shows: a full copy after loading, or the matches of the current search text.
	 */
	private List<DwAndXx> showYqmList = new ArrayList<DwAndXx>();// 展示邀请码列表

	private MyAdapter adapter;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_yaoqingma_list);
		initView();
		initViewDate();
		initListener();
	}

	private final void initView() {
		findViewById(R.id.btn_top_ok).setVisibility(View.GONE);
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		btnBack = (Button) findViewById(R.id.ib_top_back);
		btnShoudong = (Button) findViewById(R.id.btn_shoudong);
		edtSearch = (EditText) findViewById(R.id.edt_search);
		edtShoudong = (EditText) findViewById(R.id.edt_shoudong);
		list = (ListView) findViewById(R.id.list);
		fromWhere = getIntent().getStringExtra("fromWhere");
		// selected starts as the incoming code. A prior choice is highlighted, and it is returned
		// on back.
		selected = getIntent().getStringExtra("yaoqingma");
		lastSelect = getIntent().getStringExtra("yaoqingma");
		
		/**
		 * 根据邀请码类型设置标题和搜索提示
		 */
		if (fromWhere.equals(FROM_DAN_WEI)) {
			tvTitle.setText("教育局");
			edtSearch.setHint("请输入教育局名称");
		} else if (fromWhere.equals(FROM_XUE_XIAO)) {
			tvTitle.setText("学校");
			edtSearch.setHint("请输入学校名称");
			findViewById(R.id.ll_shoudong).setVisibility(View.VISIBLE);
		} else if (fromWhere.equals(FROM_NIAN_JI)) {
			tvTitle.setText("年级");
			findViewById(R.id.fl_search).setVisibility(View.GONE);
		}
	}

	private final void initViewDate() {

		new ProgressExecutor<Void>(this, false, R.drawable.progress_bar_loading) {
			@Override
			public Void execute() throws Exception {
				if (fromWhere.equals(FROM_DAN_WEI)) {
					ZcyqService svc = ClientFactory.createService(ZcyqService.class);
					String json = svc.getDw();
					JSONObject jo = new JSONObject(json);
					// The response must hold a JSON array of plain strings under "dw"; each string
					// becomes an item's name, and its region is left unset.
					JSONArray ja = jo.getJSONArray("dw");
					for (int i = 0; i < ja.length(); i++) {
						DwAndXx dx = new DwAndXx();
						dx.setMc(ja.getString(i));
						allYqmList.add(dx);
					}
				} else if (fromWhere.equals(FROM_XUE_XIAO)) {
					ZcyqService svc = ClientFactory.createService(ZcyqService.class);
					String json = svc.getXx();
					JSONObject jo = new JSONObject(json);
					JSONArray ja = jo.getJSONArray("xx");
					for (int i = 0; i < ja.length(); i++) {
						DwAndXx dx = new DwAndXx();
						dx.setMc(ja.getString(i));
						allYqmList.add(dx);
					}
				} else if (fromWhere.equals(FROM_NIAN_JI)) {
					List<String> showNianJiList = new ArrayList<String>();
					showNianJiList.add("一年级");
					showNianJiList.add("二年级");
					showNianJiList.add("三年级");
					showNianJiList.add("四年级");
					showNianJiList.add("五年级");
					showNianJiList.add("六年级");
					showNianJiList.add("初一");
					showNianJiList.add("初二");
					showNianJiList.add("初三");
					showNianJiList.add("高一");
					showNianJiList.add("高二");
					showNianJiList.add("高三");
					showNianJiList.add("其它");
					for (String nianJi : showNianJiList) {
						DwAndXx dx = new DwAndXx();
						dx.setMc(nianJi);
						// Grades get an empty region, so a non-empty search never matches them by
						// region.
						dx.setQy("");
						allYqmList.add(dx);
					}
				}
				// Copying only after the fill finishes means showYqmList holds the complete loaded
				// list when the adapter is first attached.
				showYqmList.clear();
				showYqmList.addAll(allYqmList);
				return null;
			}
			@Override
			public void doException(Exception ex) {
				final ConfirmDialog confirmDialog = new ConfirmDialog(
						SettingYaoQingMaList.this,R.drawable.icon_warning,"数据加载失败","是否重新进行加载？","确定","取消");
				confirmDialog.show();
				confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface(){
					@Override
					public void doConfirm() {
						// Confirming reloads by calling this method again, which appends to
						// allYqmList without clearing it first.
						initViewDate();
						confirmDialog.dismiss();
					}
					@Override
					public void doCancel() {
						confirmDialog.dismiss();
					}
				});
				ex.printStackTrace();
			}

			@Override
			public void doResult(Void t) {
				// The adapter exists only after a successful load; until then the search listener
				// skips its refresh.
				adapter = new MyAdapter();
				list.setAdapter(adapter);
			}
		}.start();
	}

	/**
	 * Row renderer over showYqmList; it reads selected on each draw, so a notifyDataSetChanged
	 * refreshes the highlight.
	 */
	private final class MyAdapter extends BaseAdapter {

		private String lastQy = "";

		public final void resetLastQy() {
			lastQy = "";
		}

		@Override
		public final int getCount() {
			return showYqmList.size();
		}

		@Override
		public final Object getItem(int position) {
			return showYqmList.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			/**
			 * 获取目标要显示的view对象
			 */
			View view = View.inflate(SettingYaoQingMaList.this, R.layout.setting_yqm_item, null);
			TextView tvQy = (TextView) view.findViewById(R.id.tv_qy);
			TextView tvMc = (TextView) view.findViewById(R.id.tv_mc);
			view.findViewById(R.id.line1);
			view.findViewById(R.id.line2);
			
			/**
			 * 获取当前position对用的对象
			 */
			DwAndXx item = showYqmList.get(position);
			
			/**
			 * 根据selected的值来决定当前的item是否设置为选中状态
			 */
			if ((selected!=null&&selected.equals(item.getMc()))) {
				tvMc.setSelected(true);
			} else {
				tvMc.setSelected(false);
			}
			tvMc.setText(item.getMc());
			// 记录当前item的区域
			lastQy = item.getQy();
			return view;
		}
	}

	private final void initListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnShoudong.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String shoudong = edtShoudong.getText().toString();
				if(shoudong==null||shoudong.isEmpty()){
					DialogUtils.showShortToast(SettingYaoQingMaList.this,"手动输入框为空，请填写内容后点击此按钮");
				}else{
					selected = shoudong;
					saveAndGoBack();
				}
			}
		});
		edtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				/**
				 * 
				 * 监听输入框数据，做搜索过滤功能
				 * 
				 */
				showYqmList.clear();
				if (edtSearch.getText().toString().isEmpty()) {
					showYqmList.addAll(allYqmList);
				} else {
					for (DwAndXx item : allYqmList) {
						if (item.getMc().indexOf(edtSearch.getText().toString()) != -1) {
							showYqmList.add(item);
						}
						if(item.getQy()!=null){
							if (item.getQy().indexOf(edtSearch.getText().toString()) != -1) {
								showYqmList.add(item);
							}
						}
					}
				}
				if (adapter != null) {
					// Resets the adapter's region marker before it redraws the filtered rows.
					adapter.resetLastQy();
					adapter.notifyDataSetChanged();
				}
			}
		});
		edtShoudong.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String shouDong = edtShoudong.getText().toString();
				// The button reads 手动输入 while the field is empty and 确定 once it has text; the
				// click handler repeats the empty check with a toast.
				if(shouDong==null||shouDong.isEmpty()){
					btnShoudong.setText("手动输入");
				}else{
					btnShoudong.setText("确定");
				}
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes showYqmList, the filtered list on screen, not allYqmList.
				selected = showYqmList.get(position).getMc();
				saveAndGoBack();
			}
		});
	}

	/**
	 * 逻辑：点击back键时，如果是未选择状态则直接返回，如果是已选中状态则返回选中结果
	 */
	@Override
	public final void onBackPressed() {
		// Back returns a result whenever selected holds a value, including an unchanged incoming
		// one.
		if (selected==null||selected.isEmpty()) {
			// Finishing with no setResult gives the caller RESULT_CANCELED and a null data intent.
			finish();
		} else {
			saveAndGoBack();	
		}
	}

	/**
	 * 保存并返回上一个界面
	 */
	protected final void saveAndGoBack() {
		Intent intent = new Intent();
		intent.putExtra("yaoqingma",  selected);
		// The result code is 1, the value of RESULT_FIRST_USER, not RESULT_OK, so the caller must
		// test for 1 or only check that data is non-null.
		setResult(1, intent);
		finish();
	}

}
