/*
 * Shows one true/false question inside a test activity and records the student's answer and error
 * classification. The view is inflated once and reused. lazyLoad runs only when the view exists,
 * the fragment is visible and nothing has loaded yet. It then fetches the question HTML and the
 * error-type list in a ProgressExecutor and wires the listeners. Answers, kmh and endTime pass
 * through the hosting TsXxbCePingActivity, so that activity must be the host. The error
 * classification lives in ts_ct: gotoGl sends it to TsCtGlActivity, setCuoTiGuiLei writes it back,
 * and saveCt sends it to XsCtjService.
 */
package com.dortavo.yxx.android.ts;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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

public 	@SuppressLint("ValidFragment") class PdtFragment extends BaseFragment{
	private Map<String,Object>lxMap;
	private int position;
	private String ksh;
	private View mFragmentView;
	private boolean isPrepared,mHasLoadedOnce;
	private SFWebView wvTm;
	private SFWebView wvZmtTm;
	private TextView tvCuowujibie, tvCuowuleixing;
	private LinearLayout llDaAn, llGuiLei, llLoadError;
	private TextView tvBeizhu;
	private RadioGroup rgDa;
	private RadioButton rbR, rbWrong;
	private View layoutFgx;
	private boolean isZmt;
	/**
	 * Parsed from the question's kgtkxs value. A missing key gives the text "null", which
	 * Short.parseShort rejects with NumberFormatException.
	 */
	private short daCount;
	final String mimeType = "text/html";
	final String encoding = "utf-8";
	private boolean isFinish = false;
	/**
	 * Holds the question number, subject number and chosen error level, type id and type name.
	 * gotoGl passes it on as an extra, and saveCt copies from it.
	 */
	private Ts_Ctj ts_ct=new Ts_Ctj();
	public PdtFragment() {}
	public PdtFragment(Map<String,Object> map,int position,String lxjcjId,boolean isZmt) {
		lxMap=map;
		this.position=position;
		this.isZmt=isZmt;
		daCount=Short.parseShort(""+lxMap.get("kgtkxs"));
	}
	/**
	 * Position, the question map and the isZmt flag go into the arguments bundle so that a
	 * recreated fragment can restore them.
	 */
	public static PdtFragment newInstance(int position,Map<String,Object> map,String lxjcjId,boolean isZmt){
		PdtFragment f=new PdtFragment(map,position,lxjcjId,isZmt);
		Bundle b=new Bundle();
		b.putInt("position", position);
		b.putSerializable("lxMap", new HashMap<String,Object>(map));
		b.putBoolean("isZmt", isZmt);
		f.setArguments(b);
		return f;
	}
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the fields from the arguments only while lxMap is still null, which happens
		// after recreation through the no-argument constructor. A fragment built by newInstance
		// already has them set.
		if (lxMap==null&&getArguments()!=null&&getArguments().getSerializable("lxMap")!=null) {
			lxMap=(Map<String,Object>) getArguments().getSerializable("lxMap");
			position=getArguments().getInt("position");
			isZmt=getArguments().getBoolean("isZmt");
			daCount=Short.parseShort(""+lxMap.get("kgtkxs"));
		}
	}
	@Override
	protected void onVisible() {
		// lazyLoad is tried here as well as in onCreateView because either the view or the
		// visibility may arrive last. mHasLoadedOnce keeps the load to a single run.
		if (!mHasLoadedOnce) {
			lazyLoad();
		}
		super.onVisible();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and cached. On a later call the same view is returned, so it
		// is first detached from any earlier parent, since a view cannot be added to two parents.
		if (mFragmentView==null) {
			mFragmentView=inflater.inflate(R.layout.ts_cp_judgment_item, container,false);
			isPrepared=true;
			lazyLoad();
		}
		ViewGroup parent=(ViewGroup) mFragmentView.getParent();
		if (parent!=null) {
			parent.removeView(mFragmentView);
		}
		return mFragmentView;
	}
	@Override
	protected void lazyLoad() {
		// isVisible is the inherited visibility flag, and all three conditions must hold.
		// mHasLoadedOnce is set before the answer area is shown or hidden, so later calls do
		// nothing.
		if (isPrepared&&isVisible&&!mHasLoadedOnce) {
			initView();
			initViewData();
			initListener();
			mHasLoadedOnce=true;
			if (isFinish) {
				hideDati();
			}else{
				showDati();
			}
			// When the activity's end time is set, positive and already past, the answer buttons
			// are hidden so that no answer can be chosen after the end.
			if(((TsXxbCePingActivity)getActivity()).endTime!=null
					&& ((TsXxbCePingActivity)getActivity()).endTime.getTime()>0 //最终时间有效
					&& ((TsXxbCePingActivity)getActivity()).endTime.getTime()<new Date().getTime()){ //结束时间小于当前时间
				rgDa.setVisibility(View.GONE);
			}
		}
	}
	private void initView() {
		wvTm = (SFWebView) mFragmentView.findViewById(R.id.webview_tm);
		wvZmtTm = (SFWebView) mFragmentView.findViewById(R.id.webview_zmttm);
		layoutFgx=mFragmentView.findViewById(R.id.layout_fgx);
		// The second web view, which shows the mtsth question, and its divider appear only when
		// isZmt is set.
		if (isZmt) {
			wvZmtTm.setVisibility(View.VISIBLE);
			layoutFgx.setVisibility(View.VISIBLE);
		}else{
			wvZmtTm.setVisibility(View.GONE);
			layoutFgx.setVisibility(View.GONE);
		}
		llDaAn = (LinearLayout) mFragmentView.findViewById(R.id.ll_ts_cp_judgment_daan);
		llGuiLei = (LinearLayout) mFragmentView.findViewById(R.id.ll_ts_cp_judgment_guilei);
		llLoadError = (LinearLayout) mFragmentView.findViewById(R.id.ll_ts_cp_judgment_loaderror);
		tvCuowujibie = (TextView) mFragmentView.findViewById(R.id.tv_ts_cp_judgment_cuowujibie);
		tvCuowuleixing = (TextView) mFragmentView.findViewById(R.id.tv_ts_cp_judgment_cuowuleixing);
		tvBeizhu = (TextView) mFragmentView.findViewById(R.id.tv_ts_cp_judgment_beizhu);
		rgDa = (RadioGroup) mFragmentView.findViewById(R.id.rg_ts_cp_judgment);
		rbR = (RadioButton) mFragmentView.findViewById(R.id.rb_ts_cp_judgment_r);
		rbWrong = (RadioButton) mFragmentView.findViewById(R.id.rb_ts_cp_judgment_t);
		rbR.setVisibility(View.VISIBLE);
		rbWrong.setVisibility(View.VISIBLE);
	}
	private void initViewData() {
		// ksh is the student id. For a parent account it is the selected student, and for a
		// student account the logged-in student. For any other account it keeps its earlier value,
		// which is null on the first load.
		if (LoginUser.isParent()) {
			ksh=AppMethod.getStudent(getActivity()).getId();
		}else if (LoginUser.isStudent()) {
			ksh=LoginUser.getStudent().getId();
		}
		ts_ct.setTk_sth(lxMap.get("sth") + "");
		ts_ct.setKmh(((TsXxbCePingActivity)getActivity()).kmh);
		ProgressExecutor<String[]> peZxlxtm = new ProgressExecutor<String[]>(getActivity(),R.drawable.progress_bar_loading) {
			@Override
			public String[] execute() throws Exception {
				// The error-type list is fetched together with the question, so gotoGl can offer
				// it later. gotoGl does nothing until this call has produced a non-empty list.
				cwlxDatas = ClientFactory.createService(XsCtjService.class).queryCwlx(ts_ct.getKmh(), ksh);
				// urls[0] gets the question HTML and urls[1] gets the mtsth HTML, which is filled
				// only when isZmt is set. Image URLs in both are rewritten by
				// AppMethod.replaceHtmlImageURL.
				String[] urls = new String[2];
				String sth = lxMap.get("sth") + "";
				String url = ClientFactory.createService(Ts_ZxlxService.class).getStHtml(sth);
				if (isZmt) {
					String mtsth = lxMap.get("mtsth") + "";
					String mturl = ClientFactory.createService(Ts_ZxlxService.class).getStHtml(mtsth);
					mturl = AppMethod.replaceHtmlImageURL(mturl);
					urls[1] = mturl;
				}
				url = AppMethod.replaceHtmlImageURL(url);
				urls[0] = url;
				return urls;
			}
			@Override
			public void doException(Exception ex) {
				// Shows the retry panel. Tapping it hides the panel and runs initViewData again,
				// which fetches both the error types and the HTML once more.
				llLoadError.setVisibility(View.VISIBLE);
				super.doException(ex);
			}
			@Override
			public void doResult(String[] t) {
				String title = "题目:";
				// Null HTML is replaced with an empty string, so only the label prefix appears.
				// Zoom is turned off on each web view that is filled.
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
	
	private void initListener() {
		rgDa.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each change builds a new answer bean with sfzmt false and tx 13, then hands it
				// to the activity's setTmDa under this fragment's position.
				TsXxbCpDaBean s_daBean = new TsXxbCpDaBean();
				s_daBean.setSfzmt(false);
				s_daBean.setTx(13);
				String rightValue = "";
				String wrongValue = "";
				String kgtda=lxMap.get("kgtda")+"";
				// The stored answer's symbol picks which pair of answer values is saved. For
				// example, kgtda "×" is found in "√×", so rbR saves "√" and rbWrong saves "×". If no
				// pair matches, both values stay empty.
				if (kgtda!=null&&"TF".indexOf(kgtda)!=-1) {
					Log.e("判断题选择类型", "类型为：TF");
					rightValue="T";
					wrongValue="F";
				}else if (kgtda!=null&&"√×".indexOf(kgtda)!=-1) {
					Log.e("判断题选择类型", "类型为：√×");
					rightValue = "√";
					wrongValue = "×";
				}else if (kgtda!=null&&"10".indexOf(kgtda)!=-1) {
					Log.e("判断题选择类型", "类型为：10");
					rightValue="1";
					wrongValue="0";
				}
				// A checkedId that matches neither button, such as -1 after the group is cleared,
				// saves an empty answer.
				if (rbR.getId()==checkedId) {
					s_daBean.setDxtDa(rightValue);
				} else if (rbWrong.getId()==checkedId) {
					s_daBean.setDxtDa(wrongValue);
				}else{
					s_daBean.setDxtDa("");
				}
				((TsXxbCePingActivity)getActivity()).setTmDa(position, s_daBean);
			}
		});
		// The error level, type and remark rows all open the classification screen through gotoGl.
		// The knowledge-point row's handler has an empty body.
		mFragmentView.findViewById(R.id.ll_ts_cp_judgment_zhishidian).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		mFragmentView.findViewById(R.id.ll_ts_cp_judgment_cuowujibie).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoGl();
			}
		});
		mFragmentView.findViewById(R.id.ll_ts_cp_judgment_cuowuleixing).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoGl();
			}
		});
		mFragmentView.findViewById(R.id.ll_ts_cp_judgment_beizhu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoGl();
			}
		});
		mFragmentView.findViewById(R.id.btn_ts_cp_judgment_button_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The right and wrong buttons only hide or show the classification panel. They
				// leave ts_ct unchanged.
				llGuiLei.setVisibility(View.GONE);
			}
		});
		mFragmentView.findViewById(R.id.btn_ts_cp_judgment_button_wrong).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				llGuiLei.setVisibility(View.VISIBLE);
			}
		});
		mFragmentView.findViewById(R.id.btn_ts_cp_judgment_button_baocun).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCt();
			}
		});
		llLoadError.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				llLoadError.setVisibility(View.GONE);
				initViewData();
			}
		});
	}

	/**
	 * Builds a fresh Ts_Ctj from ts_ct, ksh and the remark text, then saves it. The question
	 * number fills both sth and sjtm, and lyh is "1". The value returned by doSaveCtzp picks the
	 * toast: above 0 shows the success message, while 0 or less shows the failure message.
	 */
	private void saveCt(){
		ProgressExecutor<Integer> saveCt=new ProgressExecutor<Integer>(getActivity(),false,R.drawable.progress_bar_loading) {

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
				if (t>0) {
					DialogUtils.showShortToast(getActivity(), "保存成功！");
				}else{
					DialogUtils.showShortToast(getActivity(), "保存失败！");
				}
			};
		};
		saveCt.start();
	}
	private List<Ts_Cwlx> cwlxDatas;
	/**
	 * Opens the classification screen only once cwlxDatas has loaded with at least one entry;
	 * otherwise the tap does nothing. The current level, zwzt, type id, type list, ts_ct and
	 * remark travel as extras, and the screen starts with request code 11012.
	 */
	private void gotoGl() {
		if(ts_ct!=null&&cwlxDatas!=null&&!cwlxDatas.isEmpty()){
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
	}
	
	/**
	 * Maps levels 1 through 4 to one label each. Any other value leaves the label text unchanged
	 * but is still stored in ts_ct. For example, jibie 3 sets the third label and stores 3 as
	 * cwjb, which the next gotoGl and saveCt then use.
	 */
	public void setCuoTiGuiLei(short jibie,String leixing,String leixingId,String beizhu){
		if (jibie==1) {
			tvCuowujibie.setText("轻微");
		}else if (jibie==2) {
			tvCuowujibie.setText("一般");
		}else if (jibie==3) {
			tvCuowujibie.setText("严重");
		}else if (jibie==4) {
			tvCuowujibie.setText("0分");
		}
		tvCuowuleixing.setText(leixing);
		tvBeizhu.setText(beizhu);
		ts_ct.setCwjb(jibie);
		ts_ct.setCwlxmc(leixing);
		ts_ct.setCwlx(leixingId);
	}
	/**
	 * 隐藏答题视图
	 */
	public void hideDati() {
		rgDa.setVisibility(View.GONE);
		llDaAn.setVisibility(View.VISIBLE);
		llGuiLei.setVisibility(View.GONE);
	}
	/**
	 * 显示答题视图
	 */
	public void showDati() {
		rgDa.setVisibility(View.VISIBLE);
		llDaAn.setVisibility(View.GONE);
		llGuiLei.setVisibility(View.GONE);
	}
}
