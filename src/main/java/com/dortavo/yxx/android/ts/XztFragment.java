/*
 * Shows one choice question of a test page: it fetches the question's HTML (and, for a child
 * question, its parent question's HTML) from remote services, shows two to seven option buttons
 * and reports each pick to the host activity by page position. Loading runs once, only when the
 * view exists and the fragment is visible, via lazyLoad from onCreateView and onVisible. The user
 * can also mark an answer wrong, classify it in a separate activity, see that classification
 * through setCuoTiGuiLei and save it. ts_ct carries the question number, subject and
 * classification between these steps.
 */
package com.dortavo.yxx.android.ts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.yxx.android.R;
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

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment keeps a constructor with arguments. newInstance also puts position, lxMap, isZmt
 * and daCount into the arguments Bundle, and onCreate reads them back when the system recreates
 * the fragment through the no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class XztFragment extends BaseFragment {
	
	private LinearLayout llDaAn;
	private LinearLayout llGuiLei;
	private LinearLayout llLoadError;
	private TextView tvCuowujibie;
	private TextView tvCuowuleixing;
	private TextView tvBeizhu;
	private RadioGroup rgDa;
	private RadioButton rbA;
	private RadioButton rbB;
	private RadioButton rbC;
	private RadioButton rbD;
	private RadioButton rbE;
	private RadioButton rbF;
	private RadioButton rbG;
	
	private SFWebView wvTm;
	private SFWebView wvZmtTm;
	private View layoutFgx;
	
	/**
	 * Error types filled by the fetch in initViewData; gotoGl does nothing until this list is
	 * non-empty.
	 */
	private List<Ts_Cwlx> cwlxDatas;

	/**
	 * MIME type and encoding passed to both web views in loadDataWithBaseURL.
	 */
	final  String mimeType = "text/html";
	final  String encoding = "utf-8";
	
	/**
	 * Chooses between hideDati and showDati at the end of lazyLoad.
	 */
	private boolean isFinish = false;
	/**
	 * Question number and subject come from initViewData; error level, type id and name come from
	 * setCuoTiGuiLei; saveCt and gotoGl read them.
	 */
	private Ts_Ctj ts_ct = new Ts_Ctj();
	private Map<String, Object> lxMap;
	
	private View mFragmentView;
	/**
	 * Set once the view is inflated; lazyLoad refuses to run before that.
	 */
	private boolean isPrepared;   
	/**
	 * Stops lazyLoad from loading twice when the fragment becomes visible again.
	 */
	private boolean mHasLoadedOnce;
	private int position;
	/**
	 * Number of option buttons to show, from "kgtkxs"; a value of 0 becomes 4.
	 */
	private short daCount;
	private String ksh;
	// 判断是否子母题
	private boolean isZmt;

	/**
	 * Used when the system recreates the fragment; onCreate then fills the fields from the
	 * arguments Bundle.
	 */
	public XztFragment() {
		super();
		ts_ct = new Ts_Ctj();
	}
	
	/**
	 * lxjcjId is not stored. A missing "kgtkxs" key turns into the string "null", and parseShort
	 * then throws NumberFormatException.
	 */
	public XztFragment(Map<String, Object> lxMap,
			 int position, String lxjcjId, boolean isZmt) {
		super();
		this.lxMap = lxMap;
		this.position = position;
		this.isZmt = isZmt;
		this.daCount = Short.parseShort(""+this.lxMap.get("kgtkxs"));
		if (this.daCount == 0) {
			this.daCount = 4;
		}
	}
	
	/**
	 * The map is copied into a HashMap so it can go into the Bundle as Serializable. daCount is
	 * read after the constructor's default, so "kgtkxs" of "0" stores 4.
	 */
	public static XztFragment newInstance(int position, Map<String, Object> lxMap, String lxjcjId, boolean isZmt) {
		XztFragment f = new XztFragment(lxMap, position, lxjcjId, isZmt);

	    Bundle b = new Bundle();
	    b.putInt("position", position);
	    b.putSerializable("lxMap", new HashMap<String, Object>(lxMap));
	    b.putBoolean("isZmt", isZmt);
	    b.putShort("daCount", f.daCount);
	    f.setArguments(b);

	    return f;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			position = args.getInt("position", position);
			if (lxMap == null && args.containsKey("lxMap")) {
				lxMap = (Map<String, Object>) args.getSerializable("lxMap");
				isZmt = args.getBoolean("isZmt");
				daCount = args.getShort("daCount", (short) 4);
			}
		}
	}

	/** 当对用户可见时回调 */
	@Override
	protected void onVisible() {
		if (!mHasLoadedOnce) {
			lazyLoad();
		}
		super.onVisible();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept and reused on later calls. It is removed from any old parent
		// before being returned, because a view with a parent cannot be added to another
		// container.
		if (mFragmentView == null) {
			mFragmentView = inflater.inflate(R.layout.ts_cp_select_item,
					container, false);
			isPrepared = true;
			lazyLoad();
		}
		ViewGroup parent = (ViewGroup) mFragmentView.getParent();
		if (parent != null) {
			parent.removeView(mFragmentView);
		}
		return mFragmentView;
	}
	
	@Override
	protected void lazyLoad() {
		// Needs the view inflated, the fragment visible and no earlier load; onCreateView and
		// onVisible both call here, so whichever comes last does the work.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		// initView must run first because initViewData and initListener use the view fields it
		// sets.
		initView();
		initViewData();
		initListener();
		mHasLoadedOnce = true;
		
		if(isFinish){
			hideDati();
		}else{
			showDati();
		}
		
		//判断是否截止，true时隐藏单选框
		if(((TsXxbCePingActivity)getActivity()).endTime!=null
				&& ((TsXxbCePingActivity)getActivity()).endTime.getTime() > 0
				&& ((TsXxbCePingActivity)getActivity()).endTime.getTime() < new Date().getTime()){
			rgDa.setVisibility(View.GONE);
		}
	}

	
	private void initView() {
		wvTm = (SFWebView) mFragmentView.findViewById(R.id.webview_tm);
		wvZmtTm = (SFWebView) mFragmentView.findViewById(R.id.webview_zmttm);
		layoutFgx = mFragmentView.findViewById(R.id.layout_fgx);
		//判断是否子母题，显示
		if (isZmt) {
			wvZmtTm.setVisibility(View.VISIBLE);
			layoutFgx.setVisibility(View.VISIBLE);
		} else {
			wvZmtTm.setVisibility(View.GONE);
			layoutFgx.setVisibility(View.GONE);
		}
		llDaAn = (LinearLayout) mFragmentView
				.findViewById(R.id.ll_ts_cp_select_daan);
		llGuiLei = (LinearLayout) mFragmentView
				.findViewById(R.id.ll_ts_cp_select_guilei);
		llLoadError = (LinearLayout) mFragmentView
				.findViewById(R.id.ll_ts_cp_select_loaderror);
		tvCuowujibie = (TextView) mFragmentView
				.findViewById(R.id.tv_ts_cp_select_cuowujibie);
		tvCuowuleixing = (TextView) mFragmentView
				.findViewById(R.id.tv_ts_cp_select_cuowuleixing);
		tvBeizhu = (TextView) mFragmentView
				.findViewById(R.id.tv_ts_cp_select_beizhu);

		rgDa = (RadioGroup) mFragmentView.findViewById(R.id.rg_ts_cp_select);
		rbA = (RadioButton) mFragmentView.findViewById(R.id.rb_ts_cp_select_a);
		rbB = (RadioButton) mFragmentView.findViewById(R.id.rb_ts_cp_select_b);
		rbC = (RadioButton) mFragmentView.findViewById(R.id.rb_ts_cp_select_c);
		rbD = (RadioButton) mFragmentView.findViewById(R.id.rb_ts_cp_select_d);
		rbE = (RadioButton) mFragmentView.findViewById(R.id.rb_ts_cp_select_e);
		rbF = (RadioButton) mFragmentView.findViewById(R.id.rb_ts_cp_select_f);
		rbG = (RadioButton) mFragmentView.findViewById(R.id.rb_ts_cp_select_g);

		showDaxx(daCount);
	}

	/**
	 * For 2 to 7 the first count buttons show, e.g. 5 shows A to E. Any other value, such as 1 or
	 * 9, shows A to D like case 4.
	 */
	private void showDaxx(int count) {
		switch (count) {
		case 2:
			rbA.setVisibility(View.VISIBLE);
			rbB.setVisibility(View.VISIBLE);
			rbC.setVisibility(View.GONE);
			rbD.setVisibility(View.GONE);
			rbE.setVisibility(View.GONE);
			rbF.setVisibility(View.GONE);
			rbG.setVisibility(View.GONE);
			break;
		case 3:
			rbA.setVisibility(View.VISIBLE);
			rbB.setVisibility(View.VISIBLE);
			rbC.setVisibility(View.VISIBLE);
			rbD.setVisibility(View.GONE);
			rbE.setVisibility(View.GONE);
			rbF.setVisibility(View.GONE);
			rbG.setVisibility(View.GONE);
			break;
		case 4:
			rbA.setVisibility(View.VISIBLE);
			rbB.setVisibility(View.VISIBLE);
			rbC.setVisibility(View.VISIBLE);
			rbD.setVisibility(View.VISIBLE);
			rbE.setVisibility(View.GONE);
			rbF.setVisibility(View.GONE);
			rbG.setVisibility(View.GONE);
			break;
		case 5:
			rbA.setVisibility(View.VISIBLE);
			rbB.setVisibility(View.VISIBLE);
			rbC.setVisibility(View.VISIBLE);
			rbD.setVisibility(View.VISIBLE);
			rbE.setVisibility(View.VISIBLE);
			rbF.setVisibility(View.GONE);
			rbG.setVisibility(View.GONE);
			break;
		case 6:
			rbA.setVisibility(View.VISIBLE);
			rbB.setVisibility(View.VISIBLE);
			rbC.setVisibility(View.VISIBLE);
			rbD.setVisibility(View.VISIBLE);
			rbE.setVisibility(View.VISIBLE);
			rbF.setVisibility(View.VISIBLE);
			rbG.setVisibility(View.GONE);
			break;
		case 7:
			rbA.setVisibility(View.VISIBLE);
			rbB.setVisibility(View.VISIBLE);
			rbC.setVisibility(View.VISIBLE);
			rbD.setVisibility(View.VISIBLE);
			rbE.setVisibility(View.VISIBLE);
			rbF.setVisibility(View.VISIBLE);
			rbG.setVisibility(View.VISIBLE);
			break;
		default:
			rbA.setVisibility(View.VISIBLE);
			rbB.setVisibility(View.VISIBLE);
			rbC.setVisibility(View.VISIBLE);
			rbD.setVisibility(View.VISIBLE);
			rbE.setVisibility(View.GONE);
			rbF.setVisibility(View.GONE);
			rbG.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * ksh is taken from the chosen student for a parent login, or from the logged-in student; for
	 * other roles it keeps its earlier value. execute fetches the data, doResult renders it, and
	 * doException reveals the error layout, whose click handler calls this method again to retry.
	 */
	private void initViewData() {
		if (LoginUser.isParent()) {
			ksh = AppMethod.getStudent(getActivity()).getId();
		} else if (LoginUser.isStudent()) {
			ksh = LoginUser.getStudent().getId();
		}
		ts_ct.setTk_sth(lxMap.get("sth") + "");
		ts_ct.setKmh(((TsXxbCePingActivity) getActivity()).kmh);
		
		ProgressExecutor<String[]> peZxlxtm = new ProgressExecutor<String[]>(getActivity(), R.drawable.progress_bar_loading) {
			@Override
			public String[] execute() throws Exception {
				cwlxDatas = ClientFactory.createService(XsCtjService.class).queryCwlx(ts_ct.getKmh(), ksh);
				// Slot 0 holds the question HTML and slot 1 the parent question HTML; slot 1 stays
				// null when isZmt is false.
				String[] urls = new String[2];
				String sth  = lxMap.get("sth") + "";
				String url = ClientFactory.createService(Ts_ZxlxService.class).getStHtml(sth);
				if (isZmt) {
					String mtsth = lxMap.get("mtsth") + "";
					String mturl = ClientFactory.createService(Ts_ZxlxService.class).getStHtml(mtsth);
					mturl = AppMethod.replaceHtmlImageURL(mturl);
					urls[1] = mturl;
				}
				url = AppMethod.replaceHtmlImageURL(url);
				urls[0] = url;
				return  urls;
			}
			@Override
			public void doException(Exception ex) {
				llLoadError.setVisibility(View.VISIBLE);
				super.doException(ex);
			}
			@SuppressLint("SetJavaScriptEnabled")
			@Override
			public void doResult(String[] t) {
				// A null HTML result is shown as an empty string after its label. The label is put
				// before the HTML, so it appears in the page body.
				String title ;
				if (isZmt) {
					title = "子题题目:";
					String mttm = "";
					if (t[1] != null) {
						mttm = t[1];
					}
					wvZmtTm.loadDataWithBaseURL("", "母题题目:"+mttm, mimeType, encoding, "");
					wvZmtTm.setClickable(true);
					wvZmtTm.setLongClickable(true);
					wvZmtTm.getSettings().setSupportZoom(false);
					wvZmtTm.getSettings().setBuiltInZoomControls(false);
				} else {
					title = "题目:";
				}
				String tm = "";
				if (t[0] != null) {
					tm = t[0];
				}
				wvTm.loadDataWithBaseURL("", title+tm, mimeType, encoding, "");
				
				wvTm.setClickable(true);
				wvTm.setLongClickable(true);
				wvTm.getSettings().setSupportZoom(false);
				wvTm.getSettings().setBuiltInZoomControls(false);
			}
		};
		peZxlxtm.start();
	}

	@SuppressLint("DefaultLocale")
	private void initListener() {
		// Each change builds a fresh answer bean and hands it to the host activity at this
		// fragment's position. The answer starts as the "kgtda" value and is replaced by the
		// letter of the matching button; if no button id matches, the "kgtda" value is what gets
		// sent.
		rgDa.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				TsXxbCpDaBean bean = new TsXxbCpDaBean();
				bean.setSfzmt(false);
				bean.setTx(10);
				bean.setDxtDa("" + lxMap.get("kgtda"));
				if (rbA.getId() == checkedId) {
					bean.setDxtDa("A");
				} else if (rbB.getId() == checkedId) {
					bean.setDxtDa("B");
				} else if (rbC.getId() == checkedId) {
					bean.setDxtDa("C");
				} else if (rbD.getId() == checkedId) {
					bean.setDxtDa("D");
				} else if (rbE.getId() == checkedId) {
					bean.setDxtDa("E");
				} else if (rbF.getId() == checkedId) {
					bean.setDxtDa("F");
				} else if (rbG.getId() == checkedId) {
					bean.setDxtDa("G");
				}
				Activity a = getActivity();
				((TsXxbCePingActivity)a).setTmDa(position, bean);
			}
		});
		mFragmentView.findViewById(R.id.ll_ts_cp_select_zhishidian).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// The error level, error type and remark rows all open the same classification screen.
		mFragmentView.findViewById(R.id.ll_ts_cp_select_cuowujibie).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoGl();
			}
		});
		mFragmentView.findViewById(R.id.ll_ts_cp_select_cuowuleixing).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoGl();
			}
		});
		mFragmentView.findViewById(R.id.ll_ts_cp_select_beizhu).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoGl();
			}
		});
		// "Right" hides the classification panel and "wrong" shows it; neither changes ts_ct.
		mFragmentView.findViewById(R.id.btn_ts_cp_select_button_right)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						llGuiLei.setVisibility(View.GONE);
					}
				});
		mFragmentView.findViewById(R.id.btn_ts_cp_select_button_wrong)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						llGuiLei.setVisibility(View.VISIBLE);
					}
				});
		mFragmentView.findViewById(R.id.btn_ts_cp_select_button_baocun).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveCt();
			}
		});
		// Hides the error layout and starts the whole fetch again.
		llLoadError.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				llLoadError.setVisibility(View.GONE);
				initViewData();
			}
		});
	}

	/**
	 * Builds a new record from ts_ct and the remark text instead of sending ts_ct itself. The
	 * question number fills both sth and sjtm. The picture is an empty byte array, because nothing
	 * is written to the stream. A result above 0 counts as saved.
	 */
	private void saveCt() {
		ProgressExecutor<Integer> saveCt = new ProgressExecutor<Integer>(
				getActivity(), false, R.drawable.progress_bar_loading) {
			@Override
			public Integer execute() throws Exception {
				String th = ts_ct.getTk_sth();
				String bz = tvBeizhu.getText().toString();

				Ts_Ctj ctj = new Ts_Ctj();
				ctj.setKsh(ksh);
				String kmh = ts_ct.getKmh();
				ctj.setKmh(kmh);
				ctj.setSth(th);
				ctj.setSjtm(th);
				ctj.setCwjb(ts_ct.getCwjb());
				ctj.setMemo(bz);
				ctj.setCwlx(ts_ct.getCwlx());
				ctj.setLyh("1");
				ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
				byte[] pic = baos.toByteArray();

				ctj.setDtkPic(pic);
				return ClientFactory.createService(XsCtjService.class).doSaveCtzp(ctj);
			}

			@Override
			public void doResult(Integer t) {
				if (t > 0) {
					DialogUtils.showShortToast(getActivity(), "保存成功！");
				} else {
					DialogUtils.showShortToast(getActivity(), "保存失败！");
				}
			}
		};
		saveCt.start();
	}

	/**
	 * Returns without doing anything while the error types are not loaded, e.g. before the fetch
	 * finishes or after it failed. The cast needs the list to be Serializable at runtime. The
	 * current classification and remark go along as defaults, and the activity is started for a
	 * result with request code 11012.
	 */
	private void gotoGl() {
		if (ts_ct == null) {
			return;
		}
		if (cwlxDatas == null || cwlxDatas.isEmpty()) {
			return;
		}
		int cwjbPop = 0;
		int zwztPop = 0;
		String cwlxIdPop = "";
		if (ts_ct != null) {
			cwjbPop = ts_ct.getCwjb();
			zwztPop = ts_ct.getZwzt();
			cwlxIdPop = ts_ct.getCwlx();
		}
		Intent intent = new Intent(getActivity(), TsCtGlActivity.class);
		intent.putExtra("cwjbPop", cwjbPop);
		intent.putExtra("zwztPop", zwztPop);
		intent.putExtra("cwlxIdPop", cwlxIdPop);
		intent.putExtra("cwlxDatas", (Serializable) cwlxDatas);
		intent.putExtra("ts_ct", ts_ct);
		intent.putExtra("bz", tvBeizhu.getText().toString());
		startActivityForResult(intent, 11012);
	}

	/**
	 * 设置错题归类
	 * 
	 * @param cwjb
	 * @param cwlxmc
	 * @param cwlxId
	 * @param beizhu
	 */
	public void setCuoTiGuiLei(short cwjb, String cwlxmc, String cwlxId,
			String beizhu) {
		// Levels 1 to 4 get a label. Any other level leaves the old label, but it is still stored
		// in ts_ct. The text views must exist, so this needs lazyLoad to have run.
		if (cwjb == 1) {
			tvCuowujibie.setText("轻微");
		} else if (cwjb == 2) {
			tvCuowujibie.setText("一般");
		} else if (cwjb == 3) {
			tvCuowujibie.setText("严重");
		} else if (cwjb == 4) {
			tvCuowujibie.setText("0分");
		}

		tvCuowuleixing.setText(cwlxmc);
		tvBeizhu.setText(beizhu);
		ts_ct.setCwjb(cwjb);
		ts_ct.setCwlxmc(cwlxmc);
		ts_ct.setCwlx(cwlxId);
	}

	/**
	 * Hides the options and shows the answer panel; rgDa must already be set by initView.
	 */
	public void hideDati() {
		rgDa.setVisibility(View.GONE);
		llDaAn.setVisibility(View.VISIBLE);
		llGuiLei.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the options and hides the answer and classification panels.
	 */
	public void showDati(){
		rgDa.setVisibility(View.VISIBLE);
		llDaAn.setVisibility(View.GONE);
		llGuiLei.setVisibility(View.GONE);
	}

}
