/*
 * Shows one practised question with its stem, explanation, standard answer, the user's answer and
 * peer accuracy, and lets the user classify it as a wrong-answer record by error level, error type
 * and memo. onCreate runs initData, initView, initViewData and initListener in that order. Extras
 * are read first, views are filled from them, a ProgressExecutor fetches error types, the existing
 * record and the question HTML, and listeners are attached last. The record lives in ts_ct and is
 * shared by the spinners, the screens returned through onActivityResult, and saveCt, which sends a
 * fresh copy to XsCtjService. The noSave flag decides whether a spinner selection saves at once.
 */
package com.dortavo.yxx.android.ts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.ctb.newv2.CtbTabBean;
import com.dortavo.yxx.android.ctb.zipaiguileiv2.CtbBeizhuActivity;
import com.dortavo.yxx.android.ctb.zipaiguileiv2.SpAdapter;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.utils.SFWebView;
import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;
import com.dortavo.znts.tsxl.shared.model.Ts_Cwlx;
import com.dortavo.znts.zxlx.client.service.Ts_ZxlxService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class YytCtglActivity extends Activity {

	/**
	 * Id of the chosen error level, taken from cwjbBeans at the spinner position; empty when
	 * nothing is selected.
	 */
	private String selectCwjbId = "";
	/**
	 * Id of the chosen error type; empty for the placeholder first entry or when nothing is
	 * selected.
	 */
	private String selectCwlxId = "";
	private ImageView ivCwjb;
	private SFWebView sfWebViewTm;
	private SFWebView sfWebViewDajx;
	private LinearLayout llLoadError;
	private TextView tvTitle;
	
	private Spinner spnCwjb;
	private Spinner spnCwlx;
	private TextView tvBz;
	private TextView tvZhangwozhuangtai;
	private TextView tvDtrs;
	private TextView tvMyDa;
	private TextView tvBzda;
	/**
	 * Error types from queryCwlx; spinner positions are shifted by one against this list because
	 * position 0 is a placeholder.
	 */
	private List<Ts_Cwlx> cwlxDatas;
	/**
	 * Question map from the starting intent; the code reads its "sth" value as the question number
	 * and "kgtda" as the standard answer.
	 */
	private Map<String, Object> lxMap;
	private String ksh;
	private String kmh;
	private String ts_ct_id;
	/**
	 * Used as the saved record's lylb value only when the screen was opened from HTML as a task.
	 */
	private short module;
	/**
	 * Message 1, posted one second after loading, turns noSave on so later spinner changes save
	 * immediately.
	 */
	private Handler saveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {// 以后延迟保存
				noSave = true;
			}
		}

	};
	private String pk;
	private String dtcs;
	private String zql;
	private String zjzccs;
	private List<CtbTabBean> cwjbBeans = new ArrayList<CtbTabBean>();
	private Ts_Ctj ts_ct = new Ts_Ctj();
	/**
	 * When true, each spinner selection calls saveCt. It is set by initData when state is false,
	 * by setCuoTiGuiLei, by saveHandler and after a failed save, and cleared once after the loaded
	 * record is shown.
	 */
	private boolean noSave = false;
	private String myDa;
	/**
	 * True hides the classification area and starts with noSave off.
	 */
	private boolean state = false;
	private boolean fromHtml = false;
	private boolean isTask=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ts_gl_select_item);

		initData();
		initView();
		initViewData();
		initListener();
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		// getExtras must not be null here, and the map must have been put as a serializable extra.
		lxMap = (Map<String, Object>) getIntent().getExtras().get("lxMap");
		// ksh stays null for users who are neither parent nor student.
		if(LoginUser.isParent()){
			ksh=AppMethod.getStudent(this).getId();
		}else if(LoginUser.isStudent()){
			ksh=LoginUser.getStudent().getId();
		}
		kmh = getIntent().getStringExtra("kmh");
		myDa = getIntent().getStringExtra("myDa");
		ts_ct.setKmh(kmh);
		
		fromHtml=getIntent().getBooleanExtra("fromHtml", false);
		isTask=getIntent().getBooleanExtra("isTask", false);
		module = getIntent().getShortExtra("module", (short) 0);
		pk = getIntent().getExtras().getString("pk");
		dtcs = getIntent().getExtras().getString("dtcs");
		zql = getIntent().getExtras().getString("zql");
		zjzccs = getIntent().getExtras().getString("zjzccs");

		state = getIntent().getBooleanExtra("state", false);
		// The classification layout is toggled here, so setContentView in onCreate must already
		// have run.
		if (state) {
			findViewById(R.id.ll_ts_cp_select_guilei).setVisibility(View.GONE);
		} else {
			noSave = true;
			findViewById(R.id.ll_ts_cp_select_guilei).setVisibility(
					View.VISIBLE);
		}
	}

	private void initView() {
		tvBzda = (TextView) findViewById(R.id.tv_bzda);
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		sfWebViewTm = (SFWebView) findViewById(R.id.webview_tm);
		sfWebViewDajx = (SFWebView) findViewById(R.id.webview_dajx);
		llLoadError = (LinearLayout) findViewById(R.id.ll_ts_gl_select_loaderror);

		spnCwjb = (Spinner) findViewById(R.id.spn_ts_cp_select_cuowujibie);

		spnCwlx = (Spinner) findViewById(R.id.spn_ts_cp_select_cuowuleixing);

		tvBz = (TextView) findViewById(R.id.tv_ts_cp_select_beizhu);
		tvZhangwozhuangtai=(TextView) findViewById(R.id.tv_ts_cp_select_zhangwozhuangtai);
		tvMyDa = (TextView) findViewById(R.id.tv_my_da);
		tvDtrs=(TextView) findViewById(R.id.tv_ts_cp_select_dtrs);
		// US symbols force a dot as the decimal separator whatever the device locale.
		DecimalFormat df = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
		try {
			// The ratio is rounded before it is scaled: "0.8567" becomes "0.86" and shows as
			// 86.00%. A null or non-numeric zql throws, and the catch shows 0.00%.
			zql = df.format(Double.valueOf(zql));
			tvDtrs.setText(dtcs + "人做过本题，他们的平均正确率是"
					+ df.format(Double.valueOf(zql) * 100) + "%");
		} catch (Exception e) {
			tvDtrs.setText(dtcs + "人做过本题，他们的平均正确率是" + "0.00" + "%");
			e.printStackTrace();
		}
		// The literal string "null" is treated like a missing answer.
		if (myDa == null || myDa.equals("null")) {
			tvMyDa.setText("我的答案:" + "空");
		} else {
			tvMyDa.setText("我的答案:\n" + myDa);
		}
		findViewById(R.id.top).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_top_ok).setVisibility(View.GONE);
	}

	private void initViewData() {
		tvBzda.setText("标准答案："+lxMap.get("kgtda"));
		tvTitle.setText("试题详情");
		ProgressExecutor<String[]> peZxlxtm = new ProgressExecutor<String[]>(this,
				R.drawable.progress_bar_loading) {

			@Override
			public String[] execute() throws Exception {
				cwlxDatas = ClientFactory.createService(XsCtjService.class)
						.queryCwlx(kmh, ksh);
				String sth = lxMap.get("sth") + "";
				ts_ct = ClientFactory.createService(XsCtjService.class)
						.getLxCj(ksh, TsXxbDaTiBaoGaoActivity.lxjcjh, sth);
				String[] urls = ClientFactory.createService(
						Ts_ZxlxService.class).getStAndJxHtml(sth);
				urls[0] = AppMethod.replaceHtmlImageURL(urls[0]);
				urls[1] = AppMethod.replaceHtmlImageURL(urls[1]);
				return urls;
			}

			@Override
			public void doException(Exception ex) {
				// Shows the retry area; its click listener hides it and calls initViewData again.
				llLoadError.setVisibility(View.VISIBLE);
				super.doException(ex);
			}

			@Override
			public void doResult(String[] t) {
				// With no stored record, a default is built with level 4 and mastery 0, and both
				// spinners are left without adapters.
				if (ts_ct == null) {
					ts_ct = new Ts_Ctj();
					ts_ct.setKmh(kmh);
					ts_ct.setKsh(ksh);
					ts_ct.setCwjb((short) 4);
					ts_ct.setZwzt((short) 0);
				}else{
					// Keeping the id lets saveCt put it on the record it sends.
					ts_ct_id = ts_ct.getId();
					String[] lxItems = new String[cwlxDatas.size() + 1];
					int i = 0, selection = 0;
					lxItems[i++] = "未定义";
					// Builds the labels after the placeholder and finds the stored type. With
					// three types where the record matches the second, selection becomes 2.
					for (Ts_Cwlx cwlx : cwlxDatas) {
						if (ts_ct.getCwlx() != null
								&& ts_ct.getCwlx().equals(cwlx.getId())) {
							ts_ct.setCwlxmc(cwlx.getMc());
							selection = i;
						}
						lxItems[i++] = cwlx.getMc();
					}
					SpAdapter lxAdapter = new SpAdapter(YytCtglActivity.this, lxItems);
					spnCwlx.setAdapter(lxAdapter);
					float zwzt = ts_ct.getZwzt();
					String beizhu = ts_ct.getMemo();
					// Spinner positions 0 to 4 map to level ids 1, 2, 3, 4 and 0, matching the
					// mapping in setCuoTiGuiLei.
					String[] jbItems = { "轻微", "一般", "严重", "0分", "未定义" };
					cwjbBeans.add(new CtbTabBean("1", jbItems[0], null, null,
							null, false));
					cwjbBeans.add(new CtbTabBean("2", jbItems[1], null, null,
							null, false));
					cwjbBeans.add(new CtbTabBean("3", jbItems[2], null, null,
							null, false));
					cwjbBeans.add(new CtbTabBean("4", jbItems[3], null, null,
							null, false));
					cwjbBeans.add(new CtbTabBean("0", jbItems[4], null, null,
							null, false));
					SpAdapter jbAdapter = new SpAdapter(YytCtglActivity.this, jbItems);
					spnCwjb.setAdapter(jbAdapter);
					setCuoTiGuiLei(ts_ct.getCwjb(), (short) selection, beizhu,
							zwzt);
					// setCuoTiGuiLei has just set noSave. Clearing it means selection callbacks
					// caused by these adapters and selections do not save until saveHandler turns
					// it back on.
					noSave = false;	
				}
				
				// Sent on both branches, so after one second spinner changes save in either case.
				saveHandler.sendEmptyMessageDelayed(1, 1000);
				String tm = "";

				if (t[0] != null)
					tm = t[0];
				// The first HTML part goes to the question view and the second to the explanation
				// view, each with a label prefix; a null part shows only the label.
				sfWebViewTm.loadDataWithBaseURL("", "题目:" + tm, "text/html",
						"utf-8", "");
				sfWebViewTm.setClickable(true);
				sfWebViewTm.setLongClickable(true);
				sfWebViewTm.getSettings().setSupportZoom(false);
				sfWebViewTm.getSettings().setBuiltInZoomControls(false);

				String jx = "";
				if (t[1] != null)
					jx = t[1];
				sfWebViewDajx.loadDataWithBaseURL("", "解析:" + jx, "text/html",
						"utf-8", "");
				sfWebViewDajx.setClickable(true);
				sfWebViewDajx.setLongClickable(true);
				sfWebViewDajx.getSettings().setSupportZoom(false);
				sfWebViewDajx.getSettings().setBuiltInZoomControls(false);

			}
		};
		peZxlxtm.start();
	}

	private void initListener() {
		llLoadError.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				llLoadError.setVisibility(View.GONE);
				initViewData();
			}
		});
		ImageView ivBianji = (ImageView) findViewById(R.id.iv_ts_cp_select_button_bianji);
		ivBianji.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoGl();
			}
		});
		// The save button is hidden; saving happens through spinner changes and returned results.
		findViewById(R.id.btn_ts_cp_select_button_baocun).setVisibility(
				View.GONE);
		findViewById(R.id.btn_ts_cp_select_button_baocun).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						saveCt();
					}
				});
		findViewById(R.id.ib_top_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each branch finishes without saving; changes are sent by the selection
						// and result handlers.
						if (state)
							finish();
						else if (noSave) {
							finish();
						} else {
							finish();
						}
					}
				});
		findViewById(R.id.ll_ts_cp_select_beizhu).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(YytCtglActivity.this,
								CtbBeizhuActivity.class);
						intent.putExtra("beizhu", tvBz.getText().toString());
						// Request code 10 is matched in onActivityResult to take the edited memo.
						startActivityForResult(intent, 10);
					}
				});

		spnCwjb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// Ignores positions outside the five levels. Position 4 yields id "0" and so level
				// 0.
				if (position >= 0 && position < cwjbBeans.size()) {
					selectCwjbId = cwjbBeans.get(position).getId();
					TextView tv = (TextView) view.findViewById(R.id.text);
					tv.setTextColor(getResources()
							.getColor(R.color.gray_9));
					tv.setTextSize(18);
					tv.setGravity(Gravity.RIGHT);
					ts_ct.setCwjb(Short.valueOf(selectCwjbId));
					if (noSave) {
						saveCt();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				selectCwjbId = "";
			}
		});
		spnCwlx.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// Position 0 is the placeholder and clears the type; position n maps to cwlxDatas
				// index n-1.
				if (position >= 0 && position < cwlxDatas.size() + 1) {
					if (position == 0) {
						selectCwlxId = "";
					} else {
						selectCwlxId = cwlxDatas.get(position - 1).getId();
					}
					TextView tv = (TextView) view.findViewById(R.id.text);
					tv.setTextColor(getResources()
							.getColor(R.color.gray_9));
					tv.setTextSize(18);
					tv.setGravity(Gravity.RIGHT);
					ts_ct.setCwlx(selectCwlxId);
					if (noSave) {
						saveCt();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				selectCwlxId = "";
				ts_ct.setCwlx(selectCwlxId);
			}
		});
	}

	private void gotoGl() {
		// Opens the classification screen only when both the record and the error types have
		// loaded.
		if (ts_ct == null) {
			DialogUtils.showShortToast(YytCtglActivity.this, "错题归类实体类网络请求失败，请联系管理员");
		} else if (cwlxDatas == null || cwlxDatas.isEmpty()) {
			DialogUtils.showShortToast(YytCtglActivity.this, "错误原因网络请求失败，请联系管理员");
		}else if (ts_ct != null && cwlxDatas != null && (!cwlxDatas.isEmpty())) {
			int cwjbPop = 0;
			int zwztPop = 0;
			String cwlxIdPop = "";
			if (ts_ct != null) {
				cwjbPop = ts_ct.getCwjb();
				zwztPop = (int) ts_ct.getZwzt();
				cwlxIdPop = ts_ct.getCwlx();
			}
			Intent intent = new Intent(this, TsCtGlActivity.class);
			intent.putExtra("cwjbPop", cwjbPop);
			intent.putExtra("zwztPop", zwztPop);
			intent.putExtra("cwlxIdPop", cwlxIdPop);
			intent.putExtra("cwlxDatas", (Serializable) cwlxDatas);
			intent.putExtra("ts_ct", ts_ct);
			intent.putExtra("bz", "" + tvBz.getText().toString());
			// The result is expected back with code 33 and a changed ts_ct.
			startActivityForResult(intent, 11012);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 33 is checked before the request code, so any screen returning 33 with data
		// replaces ts_ct.
		if (resultCode == 33 && data != null) {
			ts_ct = (Ts_Ctj) data.getExtras().get("ts_ct");
			String bz = data.getStringExtra("bz");
			if (bz != null) {
				tvBz.setText(bz);
			}
			float zwzt = ts_ct.getZwzt();
			short lx = 0;
			if (cwlxDatas != null) {
				// Converts the type id to a spinner position: index k maps to position k+1, and
				// position 0, the placeholder, is kept when no id matches.
				for (int k = 0; k < cwlxDatas.size(); k++) {
					if (ts_ct.getCwlx() != null
							&& ts_ct.getCwlx().equals(cwlxDatas.get(k).getId())) {
						lx = (short) (k + 1);
					}
				}
			}
			setCuoTiGuiLei(ts_ct.getCwjb(), lx, bz, zwzt);
			saveCt();
		} else if (requestCode == 10 && data != null) {
			tvBz.setText(data.getStringExtra("beizhu"));
			// Passing -1 for level and type leaves both spinners as they are, so only the memo
			// changes.
			setCuoTiGuiLei((short) -1, (short) -1, data.getStringExtra("beizhu"),
					-1);
			saveCt();
		}
	}

	/**
	 * Moves the spinners to a record's values, sets the memo, then turns noSave on. Levels 1 to 4
	 * go to position level-1 (level 3 to position 2), and level 0 goes to the last position. A
	 * value of -1 for level or type skips that spinner, and a null memo keeps the current text.
	 */
	public void setCuoTiGuiLei(short jibie, short leixing, String beizhu,
			float zwzt) {
		if (leixing != -1) {
			spnCwlx.setSelection(leixing);
		}
		if (jibie != -1) {
			if (jibie != 0) {
				spnCwjb.setSelection(jibie -1);
			} else {
				spnCwjb.setSelection(4);
			}
		}
		if (beizhu != null) {
			tvBz.setText(beizhu);
		}
		noSave = true;
	}

	private void saveCt() {
		if (ts_ct.getCwjb() >= 0 && ts_ct.getCwjb() > 4) {
		}
		if (ts_ct.getCwlx() != null && ts_ct.getCwlx().isEmpty()) {
		}
		// execute builds a new Ts_Ctj from ksh, the current memo text and ts_ct's subject, level,
		// mastery and type, with the question number used as both sth and sjtm.
		ProgressExecutor<String> saveCt = new ProgressExecutor<String>(this,
				false, R.drawable.progress_bar_loading) {
			@Override
			public String execute() throws Exception {
				String th = (String) lxMap.get("sth");
				String bz = tvBz.getText().toString();
				Ts_Ctj ctj = new Ts_Ctj();
				ctj.setKsh(ksh);
				String kmh = ts_ct.getKmh();
				ctj.setKmh(kmh);
				ctj.setSth(th);
				ctj.setSjtm(th);
				// The stored id is attached only when ts_ct_id is set and ts_ct's own id is not
				// empty.
				if(ts_ct_id!=null&& !ts_ct.getId().isEmpty()){
					ctj.setId(ts_ct_id);
				}
				ctj.setCwjb(ts_ct.getCwjb());
				ctj.setZwzt(ts_ct.getZwzt());
				ctj.setMemo(bz);
				ctj.setCwlx(ts_ct.getCwlx());
				ctj.setLyh(TsXxbDaTiBaoGaoActivity.lxjcjh);
				
				// lylb is module only for a task opened from HTML; every other case uses 1.
				if(fromHtml){
					if(isTask){
						ctj.setLylb(module);
					}else{
						ctj.setLylb((short) 1);
					}
				}else{
					ctj.setLylb((short) 1);
				}
				return ClientFactory.createService(XsCtjService.class)
						.saveLxCt(ctj);
			}

			@Override
			public void doException(Exception ex) {
				DialogUtils.showShortToast(YytCtglActivity.this, "保存失败！");
				// Turning noSave on after a failure lets the next spinner change try the save
				// again.
				noSave = true;
				super.doException(ex);
			}

			@Override
			public void doResult(String id) {
				// Storing the returned id in both places makes the next save carry it.
				ts_ct.setId(id);
				ts_ct_id = id;
				DialogUtils.showShortToast(YytCtglActivity.this, "保存成功！");
			}
		};
		saveCt.start();
	}

	

	@Override
	public void onBackPressed() {
		// Same as the back button: every branch finishes the activity.
		if (state)
			finish();
		else if (noSave) {
			finish();
		} else {
			finish();
		}
	}
}
