/*
 * Shows one multiple-choice question with up to seven options (A–G) and records the options the
 * learner ticks. The fragment loads lazily: onCreateView inflates and caches the layout, and
 * lazyLoad builds the views and starts the background fetch once, when the view exists and the
 * page is visible. initViewData loads the question HTML and the list of error types, then renders
 * the HTML into web views. Each checkbox change rebuilds a sorted answer string and passes it to
 * the host TsXxbCePingActivity through setTmDa. The learner can also classify a wrong answer;
 * ts_ct holds that classification until saveCt sends it to the server.
 */
package com.dortavo.yxx.android.ts;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The lint suppression covers the constructor that takes arguments. The platform recreates
 * fragments through the no-argument constructor, so the question data is also copied into the
 * arguments bundle and read back by restoreArgs.
 */
@SuppressLint("ValidFragment")
public class XztduoxuanFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener{

	/**
	 * Set after the first full load in lazyLoad, so later visibility changes do not build the
	 * views or query the services again.
	 */
	private boolean			mHasLoadedOnce;
	/**
	 * Becomes true only after onCreateView has inflated the layout; until then lazyLoad does
	 * nothing even if the page is already visible.
	 */
	private boolean			isPrepared;
	/**
	 * The inflated layout is kept across onCreateView calls, so the views, listeners and loaded
	 * content survive when the pager detaches and reattaches this page.
	 */
	private View			mFragmentView;
	/**
	 * 题目
	 */
	private SFWebView		wvTm,wvZmtTm;
	/**
	 * 错误&归类
	 */
	private LinearLayout	llGuiLei;
	private TextView		tvCuowujibie;
	private TextView		tvCuowuleixing;
	private TextView		tvBeizhu;
	private String			ksh;
	private List<Ts_Cwlx>	cwlxDatas;
	/**
	 * 多选单选
	 */
	private CheckBox rbA, rbB, rbC, rbD, rbE, rbF, rbG;
	private LinearLayout	llDaAn;
	private LinearLayout	llLoadError;
	private Map<String, Object> lxMap;
	/**
	 * Index of this question, passed back to the host activity with each answer change so it can
	 * store the answer in the right slot.
	 */
	private int          position;
	final String mimeType = "text/html";
	final String encoding = "utf-8";
	/**
	 * Letters of the checked options, kept in the order they were ticked. onCheckedChanged sorts a
	 * copy of this list and leaves the list itself unsorted.
	 */
	List<String> duo_xuan = new ArrayList<String>();
	
	private boolean isFinish=false;
	private View layoutFgx;
	//题目详细信息
	private Ts_Ctj ts_ct=new Ts_Ctj();
	private boolean isZmt;
	/**
	 * Number of options to show, taken from the map's "kgtkxs" entry; showDaxx turns it into
	 * visible checkboxes.
	 */
	private short daCount;
	public XztduoxuanFragment() {
        super();
    }

    /**
     * @param map   单个题目的详细信息
     * @param position 记录当前是第几题
     * @param isZmt 是否属于子母题
     */
    public XztduoxuanFragment(Map<String, Object> map,int position,String bz1,boolean isZmt) {
        super();
        lxMap=map;
        this.position = position;
        this.isZmt=isZmt;
        // The value goes through string concatenation first, so "5" gives 5. A missing key becomes
        // the text "null", which makes parseShort throw NumberFormatException. A value of 0 is
        // treated as the usual four options.
        daCount=Short.parseShort(""+lxMap.get("kgtkxs"));
        if(daCount==0){
            daCount=4;
        }
    }
    /**
     * 
     * @param position 
     * @param map 单个题目的详细信息
     * @param isZmt 是否属于子母题
     * @return
     */
     public static XztduoxuanFragment newInstance(int position,Map<String, Object> map,String bz,boolean isZmt) {
    	// The constructor also fills the fields directly, so a fragment made here works even
    	// without the bundle.
    	XztduoxuanFragment newFragment = new XztduoxuanFragment(map,position,bz,isZmt);

        // Position, the isZmt flag and the question map go into the arguments, so the fragment
        // can be restored after it is recreated.
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putBoolean("isZmt", isZmt);
        // A map that is not Serializable is left out of the bundle. After recreation, restoreArgs
        // then finds no map and returns without filling any fields.
        if (map instanceof Serializable) {
            bundle.putSerializable("map", (Serializable) map);
        }
        newFragment.setArguments(bundle);

        return newFragment;
     }
     
     @Override
     protected void onVisible() {
         // lazyLoad checks mHasLoadedOnce as well; checking it here as well skips the call once
         // loading has already happened.
         if(!mHasLoadedOnce){
            lazyLoad();
         }
         super.onVisible();
     }

     
     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         // lxMap is null only when the platform rebuilt the fragment through the no-argument
         // constructor.
         if (lxMap == null) {
             restoreArgs();
         }
         // Only the first call inflates and marks the fragment as prepared. lazyLoad is tried
         // right away in case the page is already visible; otherwise onVisible triggers it later.
         if (mFragmentView == null) {
             mFragmentView = inflater.inflate(R.layout.ts_cp_select_duo_item, container, false);
             isPrepared = true;
             lazyLoad();
         }
         //缓存的rootView需要判断是否已经被加过parent
         ViewGroup parent = (ViewGroup) mFragmentView.getParent();
         // A view that still has a parent cannot be returned and attached again (the framework
         // throws IllegalStateException), so it is detached from its old container first.
         if (parent != null) {
             parent.removeView(mFragmentView);
         }
         return mFragmentView;
     }

     @Override
     protected void lazyLoad() {
         //必须确保onCreateView加载完毕且为用户可见的时候才加载数据
         if(isPrepared && isVisible && !mHasLoadedOnce){

             // The views must be looked up before initViewData and initListener, because both use
             // the fields that initView sets.
             initView();
             initViewData();//页面数据加载（只加载一次）
             initListener();
             mHasLoadedOnce = true;
             
             // isFinish is false when the fragment is created, so showDati runs and hides both the
             // answer panel and the classification panel.
             if(isFinish){
            	 hideDati();
             }else{
            	 showDati();
             }
             if(((TsXxbCePingActivity)getActivity()).endTime!=null&&((TsXxbCePingActivity)getActivity()).endTime.getTime()>0){
            	 if(((TsXxbCePingActivity)getActivity()).endTime.getTime()<(new Date().getTime())){
                	 
                 }
             }
         }

     }
	


    @SuppressWarnings("unchecked")
    private void restoreArgs() {
        Bundle args = getArguments();
        // The method returns early without an arguments bundle or a stored map; lxMap then stays
        // null.
        if (args == null || !(args.getSerializable("map") instanceof Map)) {
            return;
        }
        lxMap = (Map<String, Object>) args.getSerializable("map");
        position = args.getInt("position");
        isZmt = args.getBoolean("isZmt");
        daCount = Short.parseShort("" + lxMap.get("kgtkxs"));
        if (daCount == 0) {
            daCount = 4;
        }
    }

    private void initView() {
        wvTm=(SFWebView) mFragmentView.findViewById(R.id.webview_tm);
        wvZmtTm=(SFWebView) mFragmentView.findViewById(R.id.webview_zmttm);
        
        layoutFgx=mFragmentView.findViewById(R.id.layout_fgx);
        
        // The parent-question web view and its divider appear only for sub-questions, matching the
        // second HTML fetch in initViewData.
        if (isZmt) {
        	wvZmtTm.setVisibility(View.VISIBLE);
        	layoutFgx.setVisibility(View.VISIBLE);
        }else{
        	wvZmtTm.setVisibility(View.GONE);
        	layoutFgx.setVisibility(View.GONE);
        }
        llDaAn=(LinearLayout) mFragmentView.findViewById(R.id.ll_ts_cp_select_daan);
        llGuiLei=(LinearLayout) mFragmentView.findViewById(R.id.ll_ts_cp_select_guilei);
        llLoadError=(LinearLayout) mFragmentView.findViewById(R.id.ll_ts_cp_select_loaderror);
        tvCuowujibie=(TextView) mFragmentView.findViewById(R.id.tv_ts_cp_select_cuowujibie);
        tvCuowuleixing=(TextView) mFragmentView.findViewById(R.id.tv_ts_cp_select_cuowuleixing);
        tvBeizhu=(TextView) mFragmentView.findViewById(R.id.tv_ts_cp_select_beizhu);
        rbA = (CheckBox) mFragmentView.findViewById(R.id.rb_ts_cp_select_a);
		rbB = (CheckBox) mFragmentView.findViewById(R.id.rb_ts_cp_select_b);
		rbC = (CheckBox) mFragmentView.findViewById(R.id.rb_ts_cp_select_c);
		rbD = (CheckBox) mFragmentView.findViewById(R.id.rb_ts_cp_select_d);
		rbE = (CheckBox) mFragmentView.findViewById(R.id.rb_ts_cp_select_e);
		rbF = (CheckBox) mFragmentView.findViewById(R.id.rb_ts_cp_select_f);
		rbG = (CheckBox) mFragmentView.findViewById(R.id.rb_ts_cp_select_g);
		// The fragment itself is the listener, so every checkbox change goes through
		// onCheckedChanged, which tells the boxes apart by view id.
		rbA.setOnCheckedChangeListener(this);
		rbB.setOnCheckedChangeListener(this);
		rbC.setOnCheckedChangeListener(this);
		rbD.setOnCheckedChangeListener(this);
		rbE.setOnCheckedChangeListener(this);
		rbF.setOnCheckedChangeListener(this);
		rbG.setOnCheckedChangeListener(this);
		// Must come after the checkbox lookups, because showDaxx changes their visibility.
		showDaxx(daCount);
    }
    
    /**
     * Shows the first count checkboxes and hides the rest. For example, a count of 5 shows A–E and
     * hides F and G.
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

        // Counts outside 2–7, such as 1 or 8, fall back to four options, A–D.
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
     * 查询题目
     */
    private void initViewData() {
        // The student id comes from the chosen child for a parent login, or from the login itself
        // for a student. For any other role ksh keeps its earlier value.
        if(LoginUser.isParent()){
            ksh=AppMethod.getStudent(getActivity()).getId();
        }else if(LoginUser.isStudent()){
            ksh=LoginUser.getStudent().getId();
        }
        ts_ct.setTk_sth(""+lxMap.get("sth"));
        ts_ct.setKmh(((TsXxbCePingActivity)getActivity()).kmh);
        
        // The network calls run in execute(); doResult and doException then update the views.
        ProgressExecutor<String[]> peZxlxtm = new ProgressExecutor<String[]>(getActivity(), R.drawable.progress_bar_loading) {

            @Override
            public String[] execute() throws Exception {
                // Error types are loaded together with the question text. gotoGl opens the
                // classification screen only when this list is non-empty.
                cwlxDatas=ClientFactory.createService(XsCtjService.class).queryCwlx(ts_ct.getKmh(), ksh);
                String[] urls=new String[2];
                String sth=""+lxMap.get("sth");
                String url = ClientFactory.createService(Ts_ZxlxService.class).getStHtml(sth);
                // Slot 0 holds the question HTML. Slot 1 is filled only for sub-questions and
                // holds the parent question's HTML; otherwise it stays null.
                if(isZmt){
                	String mtsth=""+lxMap.get("mtsth");
                	String mturl = ClientFactory.createService(Ts_ZxlxService.class).getStHtml(mtsth);
                	mturl = AppMethod.replaceHtmlImageURL(mturl);
                	urls[1]=mturl;
                }
                url = AppMethod.replaceHtmlImageURL(url);
                urls[0]=url;
                return urls;
            }

            @Override
            public void doException(Exception ex) {
                // The error panel stays visible until it is tapped; its click listener hides it
                // and runs this method again.
                llLoadError.setVisibility(View.VISIBLE);//加载出错的时候显示
                super.doException(ex);
            }

            @SuppressWarnings("deprecation")
            @Override
            public void doResult(String[] t) {
            	String title;
            	if(isZmt){
            		title="子题题目:";
            		String mttm="";
            		// A null HTML result is replaced by an empty string, so the web view shows
            		// only the label.
            		if(t[1]!=null){
            			mttm=t[1];
            		}
            		// The HTML is loaded as a string, with a label in front, instead of from a
            		// URL. The empty base URL and history URL go along with this.
            		wvZmtTm.loadDataWithBaseURL("", "母题题目:"+mttm, mimeType, encoding, "");
            		wvZmtTm.setClickable(true);
            		wvZmtTm.setLongClickable(true);
					wvZmtTm.getSettings().setSupportZoom(false);
					wvZmtTm.getSettings().setBuiltInZoomControls(false);
            	}else{
            		title="题目:";
            	}
            	String tm="";
        		if(t[0]!=null){
        			tm=t[0];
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
	/**
	 * 相关事件  
	 */
	@SuppressWarnings("deprecation")
    private void initListener() {
		
		
		mFragmentView.findViewById(R.id.ll_ts_cp_select_zhishidian)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
		mFragmentView.findViewById(R.id.ll_ts_cp_select_cuowujibie)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						gotoGl();
					}
				});
		mFragmentView.findViewById(R.id.ll_ts_cp_select_cuowuleixing)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						gotoGl();
					}
				});
		mFragmentView.findViewById(R.id.ll_ts_cp_select_beizhu)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						gotoGl();
					}
				});
		mFragmentView.findViewById(R.id.btn_ts_cp_select_button_right)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						llGuiLei.setVisibility(View.GONE);
					}
				});
		mFragmentView.findViewById(R.id.btn_ts_cp_select_button_wrong)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						llGuiLei.setVisibility(View.VISIBLE);
					}
				});
		mFragmentView.findViewById(R.id.btn_ts_cp_select_button_baocun)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					    saveCt();
					}
				});
		// This is a retry: the failed load is repeated from the start, including the error-type
		// query.
		llLoadError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llLoadError.setVisibility(View.GONE);
                initViewData();
            }
        });
	}
	/**
	 * 保存错题
	 */
	private void saveCt() {
	    // This builds a fresh Ts_Ctj instead of sending ts_ct. It uses the question number for
	    // both sth and sjtm, and reads the note from the note text view at the moment of saving.
	    ProgressExecutor<Integer> saveCt=new ProgressExecutor<Integer>(getActivity(), false, R.drawable.progress_bar_loading){

            @Override
            public Integer execute() throws Exception {
                String th=ts_ct.getTk_sth();
                String bz=tvBeizhu.getText().toString();
                Ts_Ctj ctj =new Ts_Ctj();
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

            public void doResult(Integer t) {
                // A positive count from doSaveCtzp means the save worked; zero or a negative value
                // shows the failure toast.
                if(t>0){
                    DialogUtils.showShortToast(getActivity(), "保存成功！");
                }else{
                    DialogUtils.showShortToast(getActivity(), "保存失败！");
                }
            };
            
        };
        saveCt.start();
    }
    /**
     * 打开错误归类
     */
    private void gotoGl(){
        // Nothing opens until initViewData has loaded at least one error type. Before that, taps
        // on the level, type or note rows have no effect.
        if(ts_ct!=null&&cwlxDatas!=null&&!cwlxDatas.isEmpty()){
            int cwjbPop=0;
            int zwztPop = 0;
            String cwlxIdPop="";
            if(ts_ct!=null){
                cwjbPop=ts_ct.getCwjb();
                zwztPop = ts_ct.getZwzt();
                cwlxIdPop=ts_ct.getCwlx();
            }
            Intent intent = new Intent(getActivity(),
                    TsCtGlActivity.class);
            intent.putExtra("cwjbPop", cwjbPop);
            intent.putExtra("zwztPop", zwztPop);
            intent.putExtra("cwlxIdPop", cwlxIdPop);
            intent.putExtra("cwlxDatas", (Serializable)cwlxDatas);//错误类型
            intent.putExtra("ts_ct", ts_ct);//错题题目详细信息
            intent.putExtra("bz", tvBeizhu.getText().toString());//备注
            // Request code 11012 identifies this launch when the classification screen returns a
            // result.
            startActivityForResult(intent, 11012);
        }
    }
    /**
     * 回显错误归类
     * @param jibie
     * @param leixing
     * @param leixingId
     * @param beizhu
     */
    public void setCuoTiGuiLei(short jibie,String leixing,String leixingId, String beizhu) {
        // Levels 1–4 map to fixed labels. Any other value leaves the label text unchanged but is
        // still stored in ts_ct.
        if(jibie==1){
            tvCuowujibie.setText("轻微");
        }else if(jibie==2){
            tvCuowujibie.setText("一般");
        }else if(jibie==3){
            tvCuowujibie.setText("严重");
        }else if(jibie==4){
            tvCuowujibie.setText("0分");
        }
        tvCuowuleixing.setText(leixing);
        tvBeizhu.setText(beizhu);
        // ts_ct gets the new values as well as the text views. Later gotoGl and saveCt calls read
        // them from ts_ct, not from the views.
        ts_ct.setCwjb(jibie);
        ts_ct.setCwlxmc(leixing);
        ts_ct.setCwlx(leixingId);
    }
   
    
    /**
    * 隐藏答题
    */
    public void hideDati(){
        // Shows the answer panel and closes the classification panel.
        llDaAn.setVisibility(View.VISIBLE);
        llGuiLei.setVisibility(View.GONE);
        
    }
    
    /**
     * 显示答题
     */
     public void showDati(){
         // Hides both the answer panel and the classification panel.
         llDaAn.setVisibility(View.GONE);
         llGuiLei.setVisibility(View.GONE);
     }
     @Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checkboxes are told apart by resource id. A box that is not checked any more loses its
		// letter from duo_xuan; List.remove(Object) takes out the first matching entry.
		int id = buttonView.getId();
		// A new bean is built on each change. The answer field is overwritten below with the
		// letters the learner has chosen.
		final TsXxbCpDaBean bean = new TsXxbCpDaBean();
		bean.setSfzmt(false);
		bean.setTx(11);
		bean.setDxtDa(""+lxMap.get("kgtda"));
		if (id == R.id.rb_ts_cp_select_a) {
			if (rbA.isChecked()) {
				duo_xuan.add("A");
			} else {
				if (duo_xuan.contains("A")) {
					duo_xuan.remove("A");
				}
			}
		}

		if (id == R.id.rb_ts_cp_select_b) {
			if (rbB.isChecked()) {
				duo_xuan.add("B");
			} else {
				if (duo_xuan.contains("B")) {
					duo_xuan.remove("B");
				}
			}
		}
		if (id == R.id.rb_ts_cp_select_c) {
			if (rbC.isChecked()) {
				duo_xuan.add("C");
			} else {
				if (duo_xuan.contains("C")) {
					duo_xuan.remove("C");
				}
			}
		}
		if (id == R.id.rb_ts_cp_select_d) {
			if (rbD.isChecked()) {
				duo_xuan.add("D");
			} else {
				if (duo_xuan.contains("D")) {
					duo_xuan.remove("D");
				}
			}
		}
		if (id == R.id.rb_ts_cp_select_e) {
			if (rbE.isChecked()) {
				duo_xuan.add("E");
			} else {
				if (duo_xuan.contains("E")) {
					duo_xuan.remove("E");
				}
			}
		}
		if (id == R.id.rb_ts_cp_select_f) {
			if (rbF.isChecked()) {
				duo_xuan.add("F");
			} else {
				if (duo_xuan.contains("F")) {
					duo_xuan.remove("F");
				}
			}
		}
		if (id == R.id.rb_ts_cp_select_g) {
			if (rbG.isChecked()) {
				duo_xuan.add("G");
			} else {
				if (duo_xuan.contains("G")) {
					duo_xuan.remove("G");
				}
			}
		}

		// The letters are copied into an array before sorting, so the list made by Arrays.asList
		// is separate from duo_xuan. For example, ticking C and then A leaves duo_xuan as [C, A]
		// and produces "AC".
		String[] strs = new String[duo_xuan.size()];
		for (int i = 0; i < duo_xuan.size(); i++) {
			strs[i] = duo_xuan.get(i);
		}
		List<String> lst = Arrays.asList(strs);
		Collections.sort(lst);
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < lst.size(); i++) {
			stringBuffer.append(lst.get(i));
		}
		// When every box is unticked, the answer is an empty string, and that empty answer is
		// still passed to the host activity.
		bean.setDxtDa(stringBuffer.toString());
		((TsXxbCePingActivity)getActivity()).setTmDa(position,bean);
	}
}
