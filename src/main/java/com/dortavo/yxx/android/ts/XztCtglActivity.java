/*
 * Shows one practice question's details (stem, analysis, standard answer, the user's answer and
 * attempt statistics) and lets the user classify the mistake by level, type, memo and mastery
 * state, sending each change to the server. onCreate runs initData (intent extras), initView (view
 * binding and the answer and statistics text), initViewData (a ProgressExecutor that loads the
 * error types, the existing record and the HTML, then fills the spinners and web views) and
 * initListener, in that order. The record in ts_ct is the shared state: spinner listeners and
 * onActivityResult edit it in place, and saveCt builds a new Ts_Ctj from it on each save. The
 * noSave flag decides whether a spinner selection triggers saveCt.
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

/**
 * 错题管理页面
 */
public class XztCtglActivity extends Activity {
	private String ksh;
	private String kmh;
	private String zql;
	private String zjzccs;
	private String dtcs;
	private String myDa;// 我的答案
	private Map<String, Object> lxMap; // 小题的具体数据
	private List<Ts_Cwlx> cwlxDatas;
	private String selectCwjbId = "";
	private String selectCwlxId = "";
	private TextView tvTitle;// 顶部主题名称
	private TextView tvBzda;// 标准答案
	private TextView tvMyDa;// 我的答案
	private TextView tvDtrs;// 获取当前小题的做题人数以及正确率
	private SFWebView sfWebViewTm;// 题目
	private SFWebView sfWebViewDajx;// 答案解析
	private LinearLayout llLoadError;
	private Spinner spnCwjb;// 错误级别
	private Spinner spnCwlx;// 错误类型
	private TextView tvBz;// 备注
	private TextView tvZhangwozhuangtai;// 掌握状态
	/**
	 * A message with what == 1 sets noSave, so spinner selections from then on save at once;
	 * doResult posts it one second after filling the spinners.
	 */
	private Handler saveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1)
				noSave = true;
		}
	};

	/**
	 * Parallel to the level spinner: positions 0 to 3 carry level ids "1" to "4" and position 4
	 * carries "0"; onItemSelected reads the id by position.
	 */
	private List<CtbTabBean> cwjbBeans = new ArrayList<CtbTabBean>();
	private Ts_Ctj ts_ct;
	/**
	 * Server id of the saved record; set from the loaded record or from a save result, and saveCt
	 * sends an id only when this is non-null.
	 */
	private String ts_ct_id;
	private boolean noSave = false;
	private ImageView ivCwjb;
	/**
	 * When true the classification section is hidden; when false it is shown and noSave starts
	 * true.
	 */
	private boolean state = false;
	private String pk;
	private boolean fromHtml = false;
	private boolean isTask = false;
	private short module;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ts_gl_select_item);
		initData();
		initView();
		initViewData();
		initListener();
	}

	private void initData() {
		// Needs non-null extras; lxMap is later read for the keys "tx", "kgtda" and "sth".
		this.lxMap = (Map<String, Object>) getIntent().getExtras().get("lxMap");
		// ksh comes from the selected student for a parent login or from the logged-in student;
		// for any other role it stays null.
		if (LoginUser.isParent()) {
			ksh = AppMethod.getStudent(this).getId();
		} else if (LoginUser.isStudent()) {
			ksh = LoginUser.getStudent().getId();
		}
		this.kmh = getIntent().getStringExtra("kmh");
		this.myDa = getIntent().getStringExtra("myDa");
		fromHtml = getIntent().getBooleanExtra("fromHtml", false);
		isTask = getIntent().getBooleanExtra("isTask", false);
		module = getIntent().getShortExtra("module", (short) 0);
		pk = getIntent().getExtras().getString("pk");
		dtcs = getIntent().getExtras().getString("dtcs");
		zql = getIntent().getExtras().getString("zql");
		zjzccs = getIntent().getExtras().getString("zjzccs");
		state = getIntent().getBooleanExtra("state", false);
		if (state) {
			this.findViewById(R.id.ll_ts_cp_select_guilei).setVisibility(View.GONE);
		} else {
			noSave = true;
			this.findViewById(R.id.ll_ts_cp_select_guilei).setVisibility(View.VISIBLE);
		}
		if (fromHtml) {
			
		}
	}

	private void initView() {
		tvBzda = (TextView) this.findViewById(R.id.tv_bzda);
		tvTitle = (TextView) this.findViewById(R.id.tv_top_title);
		sfWebViewTm = (SFWebView) this.findViewById(R.id.webview_tm);
		sfWebViewDajx = (SFWebView) this.findViewById(R.id.webview_dajx);
		llLoadError = (LinearLayout) this.findViewById(R.id.ll_ts_gl_select_loaderror);
		spnCwjb = (Spinner) this.findViewById(R.id.spn_ts_cp_select_cuowujibie);
		spnCwlx = (Spinner) this.findViewById(R.id.spn_ts_cp_select_cuowuleixing);
		tvBz = (TextView) this.findViewById(R.id.tv_ts_cp_select_beizhu);
		tvZhangwozhuangtai = (TextView) this.findViewById(R.id.tv_ts_cp_select_zhangwozhuangtai);
		tvMyDa = (TextView) this.findViewById(R.id.tv_my_da);
		tvDtrs = (TextView) this.findViewById(R.id.tv_ts_cp_select_dtrs);
		// Locale.US keeps the dot as decimal separator. zql is rounded to two places before it is
		// multiplied, so "0.756" becomes "0.76" and the text reads 76.00%; a null or non-numeric
		// zql throws and shows 0.00%.
		DecimalFormat df = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
		try {
			zql = df.format(Double.valueOf(zql).doubleValue());
			tvDtrs.setText(dtcs + "人做过本题，他们的平均正确率是" + df.format(Double.valueOf(zql).doubleValue() * 100) + "%");
		} catch (Exception e) {
			tvDtrs.setText(dtcs + "人做过本题，他们的平均正确率是0.00%");
			e.printStackTrace();
		}
		// The literal string "null" is treated the same as a missing answer.
		if ((myDa != null) && (!myDa.equals("null"))) {
			String showStr = myDa;
			String txh = "" + this.lxMap.get("tx");
			// 13						判断题 是选项(对/错)
			if ("13".equals(txh)) {
				// For example "√" shows as 对 and "0" as 错; any other value, such as "A", shows an
				// empty answer.
				if (showStr.equals("T") || showStr.equals("√") || showStr.equals("1")) {//做题的用户对
					showStr = "对";
				} else if (showStr.equals("F") || showStr.equals("×") || showStr.equals("0")) {
					showStr = "错";
				} else {
					showStr = "";
				}
			}
			tvMyDa.setText("我的答案:" + showStr);
		} else {
			tvMyDa.setText("我的答案:空");
		}
		findViewById(R.id.top).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_top_ok).setVisibility(View.GONE);
	}

	private void initViewData() {
		// String concatenation turns a missing key into the text "null", so a missing "tx" never
		// equals "13".
		String kgtda = "" + lxMap.get("kgtda");
		String txh = "" + lxMap.get("tx");
		// 13						判断题 是选项(对/错)
		if ("13".equals(txh)) {
			if (kgtda.equals("T") || kgtda.equals("√") || kgtda.equals("1")) {
				kgtda = "对";
			} else if (kgtda.equals("F") || kgtda.equals("×") || kgtda.equals("0")) {
				kgtda = "错";
			} else {
				kgtda = "";
			}
		}
		tvBzda.setText("标准答案：" + kgtda);
		tvTitle.setText("试题详情");
		// execute makes three service calls in order and stores cwlxDatas and ts_ct in fields,
		// which the listeners and gotoGl read later; on failure doException shows the tap-to-retry
		// view.
		ProgressExecutor<String[]> peZxlxtm = new ProgressExecutor<String[]>(this, R.drawable.progress_bar_loading) {
			@Override
			public String[] execute() throws Exception {
				cwlxDatas = ClientFactory.createService(XsCtjService.class).queryCwlx(kmh, ksh);
				String sth = "" + String.valueOf(lxMap.get("sth"));
				ts_ct = ClientFactory.createService(XsCtjService.class).getLxCj(ksh,
						TsXxbDaTiBaoGaoActivity.lxjcjh, sth);
				String[] urls = ClientFactory.createService(Ts_ZxlxService.class).getStAndJxHtml(sth);
				// getStAndJxHtml is expected to return at least two entries: index 0 is the stem
				// and index 1 the analysis.
				urls[0] = AppMethod.replaceHtmlImageURL(urls[0]);
				urls[1] = AppMethod.replaceHtmlImageURL(urls[1]);
				return urls;
			}

			@Override
			public void doException(Exception ex) {
				llLoadError.setVisibility(View.VISIBLE);
				super.doException(ex);
			}

			@Override
			public void doResult(String[] t) {
				// With no stored record a default one is built with level 4 and mastery 0; in this
				// branch the spinners get no adapters and cwjbBeans stays empty.
				if (ts_ct == null) {
					ts_ct = new Ts_Ctj();
					ts_ct.setKmh(kmh);
					ts_ct.setKsh(ksh);
					ts_ct.setCwjb((short) 4);
					ts_ct.setZwzt((short) 0);
				} else {
					ts_ct_id = ts_ct.getId();
					int i = 0;
					int selection = 0;
					// Slot 0 is 未定义, so a type at list index k sits at spinner position k + 1;
					// with three types and a record matching the second, selection is 2.
					String[] lxItems = new String[cwlxDatas.size() + 1];
					lxItems[i] = "未定义";
					i++;
					for (Ts_Cwlx cwlx : cwlxDatas) {
						if ((ts_ct.getCwlx() != null) && (ts_ct.getCwlx().equals(cwlx.getId()))) {
							ts_ct.setCwlxmc(cwlx.getMc());
							selection = i;
						}
						lxItems[i++] = cwlx.getMc();
					}
					SpAdapter lxAdapter = new SpAdapter(XztCtglActivity.this, lxItems);
					spnCwlx.setAdapter(lxAdapter);
					// 掌握状态真实的
					float zwzt = ts_ct.getZwzt();
					// 备注真实的
					String beizhu = ts_ct.getMemo();
					String[] jbItems = new String[] { "轻微", "一般", "严重", "0分", "未定义" };
					cwjbBeans.add(new CtbTabBean("1", jbItems[0], null, null, null, false));
					cwjbBeans.add(new CtbTabBean("2", jbItems[1], null, null, null, false));
					cwjbBeans.add(new CtbTabBean("3", jbItems[2], null, null, null, false));
					cwjbBeans.add(new CtbTabBean("4", jbItems[3], null, null, null, false));
					cwjbBeans.add(new CtbTabBean("0", jbItems[4], null, null, null, false));
					SpAdapter jbAdapter = new SpAdapter(XztCtglActivity.this, jbItems);
					spnCwjb.setAdapter(jbAdapter);
					// setCuoTiGuiLei sets noSave to true, and the next line clears it, so the
					// selection callbacks this triggers do not save until the delayed message
					// arrives.
					setCuoTiGuiLei(ts_ct.getCwjb(), (short) selection, beizhu, zwzt);
					noSave = false;
				}
				// After one second noSave becomes true, and later user selections save
				// immediately.
				saveHandler.sendEmptyMessageDelayed(1, 1000);
				String tm = "";
				if (t[0] != null) {
					tm = t[0];
				}
				// Null HTML parts are replaced by empty text so the label still shows.
				sfWebViewTm.loadDataWithBaseURL("", "题目:" + tm, "text/html", "utf-8", "");
				sfWebViewTm.setClickable(true);
				sfWebViewTm.setLongClickable(true);
				sfWebViewTm.getSettings().setSupportZoom(false);
				sfWebViewTm.getSettings().setBuiltInZoomControls(false);
				String jx = "";
				if (t[1] != null) {
					jx = t[1];
				}
				sfWebViewDajx.loadDataWithBaseURL("", "解析:" + jx, "text/html", "utf-8", "");
				sfWebViewDajx.setClickable(true);
				sfWebViewDajx.setLongClickable(true);
				sfWebViewDajx.getSettings().setSupportZoom(false);
				sfWebViewDajx.getSettings().setBuiltInZoomControls(false);
			}
		};
		peZxlxtm.start();
	}

	private void initListener() {
		// Tapping the error view reruns the whole load, including all three service calls.
		llLoadError.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				llLoadError.setVisibility(View.GONE);
				initViewData();
			}
		});
		ImageView ivBianji = (ImageView) this.findViewById(R.id.iv_ts_cp_select_button_bianji);
		ivBianji.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoGl();
			}
		});
		// The save button is hidden; saving happens on each change instead.
		this.findViewById(R.id.btn_ts_cp_select_button_baocun).setVisibility(View.GONE);
		this.findViewById(R.id.btn_ts_cp_select_button_baocun).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCt();
			}
		});
		this.findViewById(R.id.ib_top_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (state) {
					finish();
				} else if (noSave) {
					finish();
				} else {
					finish();
				}
			}
		});
		this.findViewById(R.id.ll_ts_cp_select_beizhu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(XztCtglActivity.this, CtbBeizhuActivity.class);
				intent.putExtra("beizhu", tvBz.getText().toString());
				// Request code 10 is handled by the second branch of onActivityResult.
				startActivityForResult(intent, 10);
			}
		});
		spnCwjb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View view, int position, long arg3) {
				// Position indexes cwjbBeans directly, which is empty if no record was loaded, so
				// the call returns early.
				if ((position < 0) || (position >= cwjbBeans.size())) {
					return;
				}
				selectCwjbId = cwjbBeans.get(position).getId();
				TextView tv = (TextView) view.findViewById(R.id.text);
				tv.setTextColor(getResources().getColor(R.color.gray_9));
				tv.setTextSize(18.0f);
				tv.setGravity(Gravity.RIGHT);
				// Stores the level id as a short, for example position 4 gives id "0", which
				// becomes 0.
				ts_ct.setCwjb(Short.valueOf(selectCwjbId));
				if (noSave) {
					saveCt();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				selectCwjbId = "";
			}
		});
		spnCwlx.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View view, int position, long arg3) {
				// Position 0 is 未定义 and maps to an empty type id; position p maps to cwlxDatas
				// entry p - 1.
				if ((position < 0) || (position >= cwlxDatas.size() + 1)) {
					return;
				}
				if (position == 0) {
					selectCwlxId = "";
				} else {
					selectCwlxId = cwlxDatas.get(position - 1).getId();
				}
				TextView tv = (TextView) view.findViewById(R.id.text);
				tv.setTextColor(getResources().getColor(R.color.gray_9));
				tv.setTextSize(18.0f);
				tv.setGravity(Gravity.RIGHT);
				ts_ct.setCwlx(selectCwlxId);
				if (noSave) {
					saveCt();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				selectCwlxId = "";
				ts_ct.setCwlx(selectCwlxId);
			}
		});
	}

	/**
	 * Opens the detail classification screen only when both the record and the error types have
	 * loaded; otherwise it shows a toast and returns.
	 */
	private void gotoGl() {
		if (ts_ct == null) {
			DialogUtils.showShortToast(this, "错题归类实体类网络请求失败，请联系管理员");
			return;
		}
		if (cwlxDatas == null || cwlxDatas.isEmpty()) {
			DialogUtils.showShortToast(this, "错误原因网络请求失败，请联系管理员");
			return;
		}

		if ((ts_ct != null) && (cwlxDatas != null) && (!cwlxDatas.isEmpty())) {
			// 如果网路请求没有问题,选择的对应的值就有意义了
			int cwjbPop = 0;
			int zwztPop = 0;
			String cwlxIdPop = "";
			if (this.ts_ct != null) {
				cwjbPop = this.ts_ct.getCwjb();
				zwztPop = this.ts_ct.getZwzt();
				cwlxIdPop = this.ts_ct.getCwlx();
			}
			Intent intent = new Intent(this, TsCtGlActivity.class);
			intent.putExtra("cwjbPop", cwjbPop);
			intent.putExtra("zwztPop", zwztPop);
			intent.putExtra("cwlxIdPop", cwlxIdPop);
			intent.putExtra("cwlxDatas", (Serializable) cwlxDatas);
			intent.putExtra("ts_ct", this.ts_ct);
			intent.putExtra("bz", "" + tvBz.getText().toString());
			// The result is matched by resultCode 33 in onActivityResult, not by this request
			// code.
			startActivityForResult(intent, 11012);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode 33 is checked first for any request; a memo result with request 10 reaches
		// the second branch only when its resultCode is not 33.
		if ((resultCode == 33) && (data != null)) {
			ts_ct = (Ts_Ctj) data.getExtras().get("ts_ct");
			String beizhu = data.getStringExtra("bz");
			if (beizhu != null) {
				tvBz.setText(beizhu);
			}
			float zwzt = ts_ct.getZwzt();
			// lx stays 0 (未定义) when no type matches; otherwise it is the list index plus one,
			// matching the spinner layout.
			short lx = 0;
			if (cwlxDatas != null) {
				for (int k = 0; k < cwlxDatas.size(); k++) {
					if ((ts_ct.getCwlx() != null) && (ts_ct.getCwlx().equals(cwlxDatas.get(k).getId()))) {
						lx = (short) (k + 1);
					}
				}
			}
			// noSave is true after this call, so the spinner callbacks it triggers may also save.
			setCuoTiGuiLei(ts_ct.getCwjb(), lx, beizhu, zwzt);
			saveCt();
		} else if ((requestCode == 10) && (data != null)) {
			this.tvBz.setText(data.getStringExtra("beizhu"));
			// -1 for level and type leaves both spinners unchanged, so only the memo text is
			// updated before saving.
			setCuoTiGuiLei((short) -1, (short) -1, data.getStringExtra("beizhu"), -1);
			saveCt();
		}
	}

	/**
	 * Levels 1 to 4 select positions 0 to 3 and level 0 selects position 4 (未定义); level 3, for
	 * example, selects 严重. -1 skips a spinner and a null memo skips the text. noSave is set to
	 * true afterwards.
	 */
	public void setCuoTiGuiLei(short jibie, short leixing, String beizhu, float zwzt) {
		if (leixing != -1) {
			spnCwlx.setSelection(leixing);
		}
		if (jibie != -1) {
			if (jibie != 0) {
				spnCwjb.setSelection(jibie - 1);
			} else {
				spnCwjb.setSelection(4);
			}
		}
		if (beizhu != null) {
			tvBz.setText(beizhu);
		}
		noSave = true;
	}

	/**
	 * Sends a new Ts_Ctj built from ts_ct and the current memo text; on success the returned id is
	 * kept, so later saves carry it.
	 */
	private void saveCt() {
		if ((ts_ct.getCwjb() >= 0) && (ts_ct.getCwjb() > 4)) {
		}
		if ((ts_ct.getCwlx() != null) && (ts_ct.getCwlx().isEmpty())) {
		}
		ProgressExecutor<String> saveCt = new ProgressExecutor<String>(this, false,
				R.drawable.progress_bar_loading) {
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
				// The id is sent only when ts_ct_id is non-null and the record's id is not empty.
				if ((ts_ct_id == null) || (ts_ct.getId().isEmpty())) {
				} else {
					ctj.setId(ts_ct_id);
				}
				ctj.setCwjb(ts_ct.getCwjb());
				ctj.setZwzt(ts_ct.getZwzt());
				ctj.setMemo(bz);
				ctj.setCwlx(ts_ct.getCwlx());
				ctj.setLyh(TsXxbDaTiBaoGaoActivity.lxjcjh);
				// The source category is module only when both fromHtml and isTask are set; in
				// every other case it is 1.
				if (fromHtml) {
					if (isTask) {
						ctj.setLylb(module);
					} else {
						ctj.setLylb((short) 1);
					}
				} else {
					ctj.setLylb((short) 1);
				}
				return ClientFactory.createService(XsCtjService.class).saveLxCt(ctj);
			}

			@Override
			public void doException(Exception ex) {
				DialogUtils.showShortToast(XztCtglActivity.this, "保存失败！");
				// After a failed save noSave is set, so the next selection tries to save again.
				noSave = true;
				super.doException(ex);
			}

			@Override
			public void doResult(String id) {
				ts_ct.setId(id);
				ts_ct_id = id;
				DialogUtils.showShortToast(XztCtglActivity.this, "保存成功！");
			}
		};
		saveCt.start();
	}

	@Override
	public void onBackPressed() {
		if (state) {
			finish();
		} else if (noSave) {
			finish();
		} else {
			finish();
		}
	}
}
