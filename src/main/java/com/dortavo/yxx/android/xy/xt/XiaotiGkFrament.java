/*
 * Fills a subject's score overview screen: class and school percentiles, three score rings, a
 * radar chart of per-group score rates against the class, a pie of how the questions split into
 * four grades, a written remark, and a button that opens XueYeTfActivity. Loading is lazy:
 * onCreateView and onVisible both call lazyLoad, which works only once the view exists and the
 * fragment is visible, and mHasLoadedOnce keeps it to one pass. The subject (kmzf) comes from the
 * launch bundle, the intent extras, the application, or, when opened from a push notice, a server
 * query. initView must run before initData and initZhishidian, whose callbacks write into the
 * views it looks up; fetched lists are kept in XueYeShuJvHuanCun under 'testh,kmh,ksh,userid'
 * keys, so a reopen can skip the network.
 */
package com.dortavo.yxx.android.xy.xt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.controls.allutils.SerializableMap;
import com.dortavo.jsxx.imc.PushMsg;
import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.view.MyScrollView;
import com.dortavo.yxx.android.view.colorprogressbar.RoundProgressBar;
import com.dortavo.yxx.android.view.highlightguideview.HighLightGuideView;
import com.dortavo.yxx.android.view.xlc.ChartCallBack;
import com.dortavo.yxx.android.view.xlc.PieChart01View;
import com.dortavo.yxx.android.view.xlc.RadarChartWsyUpdateView;
import com.dortavo.yxx.android.xy.tf.XueYeTfActivity;
import com.dortavo.yxx.android.xy.xy.XueYePingYuGouZao;
import com.dortavo.yxx.android.xy.xy.XueYeShuJvHuanCun;
import com.dortavo.yxx.im.entity.YXXPushMessage;
import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmSt;
import com.dortavo.znfx.xscx.shared.model.DataKmTz;
import com.dortavo.znfx.xscx.shared.model.DataKmZf;
import com.dortavo.znfx.xscx.shared.model.DataKmZsd;

import eb.android.AndroidUtils;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;
import eb.pub.ListWrap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xclcharts.chart.PieData;
import org.xclcharts.chart.RadarData;
import org.xclcharts.event.click.ArcPosition;
import org.xclcharts.event.click.BarPosition;
import org.xclcharts.event.click.PointPosition;
import org.xclcharts.renderer.XEnum;

/**
 * 学情分析-小题总分概况fragment
 */
@SuppressLint("ValidFragment")
public class XiaotiGkFrament extends BaseFragment {

    /**总分-班百分位*/
    private TextView tvBanBaiFenWei; 
    /**总分-校百分位*/
    private TextView tvXiaoBaiFenWei;
    /**总分-学科评语*/
    private TextView tvXueYePingYu;
    /**总分-满分*/
    private TextView tvManFen;
    /**总分-整卡情况预测*/
    private TextView tvzhangkongqingkuang1;
    /**
     * Together with tvzhangkongqingkuang1, these four lines form the pie legend for 薄弱, 加把劲, 良好
     * and 优秀, filled by initData2.
     */
    private TextView tvzhangkongqingkuang2;
    private TextView tvzhangkongqingkuang3;
    private TextView tvzhangkongqingkuang4;
    /**雷达图*/
    private LinearLayout llZhizhuleidatu;
    /**饼状图*/
    private LinearLayout llBingTu;
    /**
     * Score rings for the class top score, the student's own result and the school top score;
     * setRpbData styles and fills them.
     */
    private RoundProgressBar rpbBzgf;
    private RoundProgressBar rpbDf;
    private RoundProgressBar rpbXzgf;
    
    /**总分数据*/
    private DataKmZf kmzf;
    /**饼状图父布局*/
    private LinearLayout llBingTuParent;
    /**雷达图父布局*/
    private LinearLayout llZhizhuleidatuParent;
    /**
     * Kept across onCreateView calls, so the built screen is reused rather than inflated again.
     */
    private View mFragmentView;// 布局view
    /**是否第一次加载数据*/
    private boolean mHasLoadedOnce;
    /**是否已被初始化*/
    private boolean isPrepared;
    /**学期滑动到那个位置时显示去提分引导框*/
    private MyScrollView scrollView;
    /**提分本按钮*/
    private Button btnTifen;
    /**
     * Last vertical scroll offset, handed to the guide view through setScrollY when it is shown.
     */
    private float scrollY;
    /**小题数据*/
    private ListWrap<DataKmSt> lxiaoti;
    /**自定义规则*/
    private List<DataKmTz> zidingyiList;
    /**提分宝链接集合*/
    private List<Map<String,Object>> kmDatas = new ArrayList<Map<String,Object>>();
    /**
     * Knowledge-point rows used only to build the remark text; they come from the cache or from
     * queryKmzsd_M.
     */
    private ListWrap<DataKmZsd> zhishidianList;
    
    /**
     * The chart views take this callback; every handler is empty, so taps on either chart do
     * nothing.
     */
    private ChartCallBack callBack = new ChartCallBack() {
        
        @Override
        public void pieCallBack(ArcPosition record) {
            
        }
        
        @Override
        public void lineCallBack(PointPosition record, String lableStr) {
            
        }
        
        @Override
        public void radarCallBack(PointPosition record) {
            
        }
        
        @Override
        public void barCallBack(BarPosition record, String binLabel) {
            
        }
    };
    
    /**
     * 只有该fragment可见时，才会被调用
     */
    @Override
    protected void onVisible() {
        // Skipped after the first full load, so returning to this tab does not refetch data or
        // redraw the charts.
        if (!mHasLoadedOnce) {
            lazyLoad();
        }
        super.onVisible();
    }

    /**
     * Stores the tab position in the arguments under the key 'position'.
     */
    public static XiaotiGkFrament newInstance(int position) {
        XiaotiGkFrament f = new XiaotiGkFrament();
        Bundle b = new Bundle();
        b.putInt("position", position);
        f.setArguments(b);
        return f;
    }
    
    /**
     * 当fragment第一次被创建时被调用
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused when the view is recreated, so charts and texts already
        // drawn survive; isPrepared is set before lazyLoad so that its guard can pass.
        if(mFragmentView == null){
            mFragmentView = inflater.inflate(R.layout.xiaoti_gaikuang, container ,false);
            isPrepared = true;
            lazyLoad();
        }
        // A reused view may still be attached to its previous container, and Android refuses to
        // add a view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) mFragmentView.getParent();
        if(parent != null){
            parent.removeView(mFragmentView);
        }
        return mFragmentView;
    }
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    protected void lazyLoad() {
        //此处一定要判断是否已被初始化
        if(isPrepared && isVisible && !mHasLoadedOnce){
            // The launch bundle wins over the plain extras: a screen opened through the common
            // framework packs its arguments inside 'launchBundle', while other screens put them
            // straight on the intent.
            Bundle bundle = null;
            if(getActivity().getIntent().hasExtra("launchBundle")){//公共框架的跳转过来的
                bundle = getActivity().getIntent().getBundleExtra("launchBundle");
            }else{//其他界面跳转过来的
                bundle = getActivity().getIntent().getExtras();
            }
            // With no 'data' entry, or no bundle at all, the subject falls back to the one held by
            // ZnpcApplication, so kmzf is still null if that is empty too.
            kmzf = bundle == null ? null : (DataKmZf) bundle.getSerializable("data");
            if(kmzf == null){
                ZnpcApplication znpc = (ZnpcApplication) getActivity().getApplication();
                kmzf = znpc.getKmzf();
            }
            // Only an explicit fromTz of true takes the push-notice path; a missing key or false
            // runs the same init sequence as the final else branch, setting mHasLoadedOnce before
            // initZhishidian starts.
            if(bundle != null && bundle.containsKey("fromTz")){
                boolean fromTz = bundle.getBoolean("fromTz");
                if(fromTz){
                    // On this path mHasLoadedOnce is set only in the query's result callback
                    // inside initTzData.
                    initTzData((PushMsg) bundle.get("pm"));
                }else{
                    initView();
                    initValues();
                    initData();
                    initListener();
                    mHasLoadedOnce = true;
                    initZhishidian();
                }
            }else{
                initView();
                initValues();
                initData();
                initListener();
                mHasLoadedOnce = true;
                initZhishidian();
            }
        }
    }
    
    /**
     * 显示提分引导遮罩层
     */
    @SuppressLint("HandlerLeak")
    Handler zhezhaoHandler = new Handler(){
        // Runs 100 ms after the latest scroll that left the 提分 button on screen, and returns early
        // once the fragment has no activity. The guide is shown once until the app data is
        // cleared: the 'xiaotigk' flag in the 'ZheZhaoCeng' preferences is written only after the
        // guide is actually shown. It uses the same login role, subject codes and showTfb switch
        // that make the button visible in initView.
        public void handleMessage(Message msg) {
            if(getActivity() == null){
                return;
            }
            SharedPreferences zheZhaoJiLv = getActivity().getSharedPreferences("ZheZhaoCeng", Context.MODE_PRIVATE);
            boolean flag = zheZhaoJiLv.getBoolean("xiaotigk", false);
            if(!flag && LoginUser.isGzs()){
                String kmhh = kmzf.getKmh();
                if(kmhh.equals("02") || kmhh.equals("05") || kmhh.equals("06") || kmhh.equals("09") || kmhh.equals("18") || kmhh.equals("19")){
                    if(ZnpcApplication.showTfb){
                        HighLightGuideView.builder(getActivity())
                        .addHighLightGuidView(btnTifen, R.drawable.click_me_uppoint3)
                        .setHighLightStyle(0)
                        .setScrollY(scrollY)
                        .show();
                        zheZhaoJiLv.edit().putBoolean("xiaotigk", true).commit();
                    }
                }
            }
        };
    };
    
    /**
     * 初始化view
     */
    @SuppressLint("NewApi")
    private void initView() {
        // Reads kmzf, so lazyLoad or initTzData must resolve the subject before calling it.
        TextView tvTitle = (TextView) mFragmentView.findViewById(R.id.edTitleText);
        ImageButton ibBack = (ImageButton) mFragmentView.findViewById(R.id.btBack);
        ibBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        
        scrollView = (MyScrollView) mFragmentView.findViewById(R.id.scrollView);
        //总分-班百分位
        tvBanBaiFenWei = (TextView) mFragmentView.findViewById(R.id.tv_xiaoti_zongfen_banbaifenwei);
        //总分-校百分位
        tvXiaoBaiFenWei = (TextView) mFragmentView.findViewById(R.id.tv_xiaoti_zongfen_xiaobaifenwei);
        //总分-学科评语    
        tvXueYePingYu = (TextView) mFragmentView.findViewById(R.id.tv_xiaoti_zongfen_xuekepingyu);
        //满分
        tvManFen = (TextView) mFragmentView.findViewById(R.id.tv_manfen);
        //总分-整卡情况预测1
        tvzhangkongqingkuang1 = (TextView) mFragmentView.findViewById(R.id.tv_zhangkongqingkuang1);
        //总分-整卡情况预测2
        tvzhangkongqingkuang2 = (TextView) mFragmentView.findViewById(R.id.tv_zhangkongqingkuang2);
        //总分-整卡情况预测3
        tvzhangkongqingkuang3 = (TextView) mFragmentView.findViewById(R.id.tv_zhangkongqingkuang3);
        //总分-整卡情况预测4
        tvzhangkongqingkuang4 = (TextView) mFragmentView.findViewById(R.id.tv_zhangkongqingkuang4);
        llZhizhuleidatu = (LinearLayout) mFragmentView.findViewById(R.id.ll_xiaoti_zongfen_leidatu);
        llBingTu = (LinearLayout) mFragmentView.findViewById(R.id.ll_xiaoti_zongfen_bingtu);
        llBingTuParent = (LinearLayout) mFragmentView.findViewById(R.id.ll_xiaoti_zongfen_bingtu_parent);
       llZhizhuleidatuParent = (LinearLayout) mFragmentView.findViewById(R.id.ll_xiaoti_zongfen_leidatu_parent);
       // These are starting heights for the chart containers; makePieChart and makeRadarChart
       // replace them with values derived from the screen width once the charts are built.
       llBingTuParent.getLayoutParams().height = 600;
       llZhizhuleidatuParent.getLayoutParams().height = 700;
        if(kmzf != null){
            tvTitle.setText(kmzf.getMc());
           // The percentile is treated as a fraction: it is multiplied by 100 and passed through
           // AndroidUtils.decimalDouble, then shown with a percent sign.
           if(!"".equals(kmzf.getBbfw())){
               double bbfw = AndroidUtils.decimalDouble(kmzf.getBbfw() * 100);
                tvBanBaiFenWei.setText(bbfw + "%");
           }else{
               tvBanBaiFenWei.setText("-");
           }
           if(!"".equals(kmzf.getXbfw())){
               double xbfw = AndroidUtils.decimalDouble(kmzf.getXbfw() * 100);
               tvXiaoBaiFenWei.setText(xbfw + "%");
           }else{
               tvXiaoBaiFenWei.setText("-");
           }
           tvManFen.setText("满分" + kmzf.getMf() + "分");
        }
        //-----------------------------------
        
        rpbBzgf = (RoundProgressBar) mFragmentView.findViewById(R.id.rpb_xy_zz_bzgf);
        rpbDf = (RoundProgressBar) mFragmentView.findViewById(R.id.rpb_xy_zz_df);
        rpbXzgf = (RoundProgressBar) mFragmentView.findViewById(R.id.rpb_xy_zz_xzgf);
        // setRpbData parses mf and the scores with Double.valueOf. A value that does not parse
        // throws, the stack trace is printed, and any ring not yet configured keeps its defaults,
        // while the rest of initView still runs.
        try {
            setRpbData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //TODO  学科评语显示
        tvXueYePingYu.setText("");
        
        btnTifen = (Button) mFragmentView.findViewById(R.id.btn_xiaoti_gaikuang_tifen);
        // Hidden by default. It is shown only when a subject is loaded, the showTfb switch is on,
        // the login passes LoginUser.isGzs(), and the subject code is one of the six listed;
        // zhezhaoHandler repeats the same checks.
        btnTifen.setVisibility(View.GONE);
        if(kmzf != null && ZnpcApplication.showTfb && LoginUser.isGzs()){
            String kmhh = kmzf.getKmh();
            if(kmhh.equals("02") || kmhh.equals("05")  || kmhh.equals("06") || kmhh.equals("09")|| kmhh.equals("18") || kmhh.equals("19")){
                btnTifen.setVisibility(View.VISIBLE);
            }
        }
        
        //当滚动条滚动的时候
        scrollView.setScrollViewListener(new MyScrollView.ScrollViewListener() {
            
            @Override
            public void onScrollChanged(int x, int y, int oldx, int oldy) {
                scrollY = y;
             Rect scrollBounds = new Rect();
            scrollView.getHitRect(scrollBounds);
            // getLocalVisibleRect returns true while any part of the button lies inside the
            // visible area.
            if (btnTifen.getLocalVisibleRect(scrollBounds)) {
                //控件显示
                if(zhezhaoHandler.hasMessages(1)){
                     // Any pending message is dropped and a new one is posted 100 ms later, so
                     // during a fling the guide check runs once, after scrolling pauses.
                     zhezhaoHandler.removeMessages(1);
                }
                zhezhaoHandler.sendEmptyMessageDelayed(1, 100);
            }  
            }
        });
        //---------------
        
    }
    
    private void initValues() {
       
    }
    /**
     * The notice body is copied into a YXXPushMessage to read its 'testh' and 'kmh' parameters.
     * The student id comes from the login: a student uses their own id, a parent the student
     * chosen through AppMethod, and anyone else an empty id. If either parameter is missing, the
     * query is skipped and kmzf keeps the value lazyLoad found.
     */
    private void initTzData(PushMsg pm0){
        final YXXPushMessage pm = new YXXPushMessage();
        pm.setBody(pm0.getBody());
        ProgressExecutor<DataKmZf> getCj = new ProgressExecutor<DataKmZf>(getContext(), false, R.drawable.progress_bar_loading) {
            
            @Override
            public DataKmZf execute() throws Exception {
                String testhText = pm.getParam("testh");
                String kmhText = pm.getParam("kmh");
                if (testhText == null || kmhText == null){
                    return null;
                }
                int testh = Integer.parseInt(testhText);
                String kmh = kmhText;
                String ksh = "";
                if (LoginUser.isStudent()) {
                    ksh = LoginUser.getStudent().getId();
                } else if (LoginUser.isParent()){
                    ksh = AppMethod.getStudent(getActivity()).getId();
                }
                XscxService service = ClientFactory.createService(XscxService.class);
                // The field is set here as well as returned, so the init calls in doResult see the
                // queried subject, even though the callback parameter shadows the field.
                kmzf = service.queryKmcj(testh, ksh, kmh);
                return kmzf;
            }
            
            @Override
            public void doResult(DataKmZf kmzf) {
                // The other tabs read the subject from the launch bundle or the intent extras: give them the notice's one.
                if (kmzf != null) {
                    Intent launchIntent = getActivity().getIntent();
                    if (launchIntent.hasExtra("launchBundle")) {
                        launchIntent.getBundleExtra("launchBundle").putSerializable("data", kmzf);
                    } else {
                        launchIntent.putExtra("data", kmzf);
                    }
                }
                // Runs whether or not a subject came back; if kmzf is null here, initData shows
                // its data-lost toast and the rings show dashes.
                initView();
                initValues();
                initData();
                initListener();
                mHasLoadedOnce = true;
                initZhishidian();
            }
        };
        getCj.start();
    }
    /**
     * 加载数据
     */
    private void initData() {
        // Without a subject nothing can be keyed or queried, so the user is told the data is lost
        // and the charts stay empty.
        if(kmzf == null){
        	DialogUtils.showShortToast(getActivity(), "数据丢失，请重新获取数据或联系管理员");
            return;
        }
		final int testh = kmzf.getTesth();
		final String ksh = kmzf.getKsh();
		final String kmhh = kmzf.getKmh();
		  // The cache key is 'testh,kmh,ksh,userid'. For example, test 12, subject 02, student s1
		  // and user u1 give '12,02,s1,u1', so different logins get separate entries for the same
		  // student.
		  lxiaoti =  XueYeShuJvHuanCun.getKmStListMap().get(testh+","+kmhh+","+ksh+","+LoginUser.getUserid());
		  zidingyiList = XueYeShuJvHuanCun.getKmTzListMap().get(testh+","+kmhh+","+ksh+","+LoginUser.getUserid());
		 // Both lists are refetched if either one is missing or empty, so a subject with no
		 // question groups is queried again on every open.
		 if(zidingyiList==null||lxiaoti==null||lxiaoti.getList().size()==0||zidingyiList.size()==0){
			 ProgressExecutor<ListWrap<DataKmSt>> peFenXi = new ProgressExecutor<ListWrap<DataKmSt>>(getActivity(), false, R.drawable.progress_bar_loading) {
		            @Override
		            public ListWrap<DataKmSt> execute() throws Exception {
		                // Both queries run in this one background task, and doResult caches the
		                // pair together, so the two cache maps stay in step.
		                lxiaoti = ClientFactory.createService(XscxService.class).queryKmst_M(kmzf.getTesth(),kmzf.getKmh(),kmzf.getKsh());
		                zidingyiList = ClientFactory.createService(XscxService.class).queryKmTxTz(testh,kmhh,ksh);
		                return lxiaoti;
		            }

		            @Override
		            public void doResult(ListWrap<DataKmSt> lxiaoti) {
		            	XueYeShuJvHuanCun.getKmStListMap().put(testh+","+kmhh+","+ksh+","+LoginUser.getUserid(), lxiaoti);
		            	XueYeShuJvHuanCun.getKmTzListMap().put(testh+","+kmhh+","+ksh+","+LoginUser.getUserid(), zidingyiList);
		                initData2();
		            }
		        };
		        peFenXi.start();
		 }else{
			 initData2();
		 }
		 // This query starts whichever cache branch was taken above and runs independently, so the
		 // 提分 links may arrive before or after the charts. Each row is reduced to its name (stored
		 // under 'key'), 'zsdh' and 'url'. All three are turned into strings by concatenation, so
		 // a missing value becomes the text 'null'. Rows are appended to kmDatas, which the 提分
		 // button passes on.
		 new ProgressExecutor<List<Map<String,Object>>>(null, R.drawable.progress_bar_loading){
				@Override
				public List<Map<String,Object>> execute() throws Exception{
					return ClientFactory.createService(XscxService.class).queryZsdTfbUrl(ksh,testh, kmhh);
				}
				@Override
				public void doResult(List<Map<String,Object>> jfbMapList){
					for(Map<String,Object> map:jfbMapList){
						String xtMc = map.get("mc")+"";
						Map<String,Object> xt = new HashMap<String,Object>();
						xt.put("key", xtMc);
						xt.put("zsdh", map.get("zsdh")+"");
					    xt.put("url", map.get("url")+"");
						kmDatas.add(xt);
					}
				}
			}.start();
	}
        
   
    
    /**
     * 初始化知识点数据
     */
    private void initZhishidian() {
        // Builds the remark under the score rings. Every path makes sure XueYeShuJvHuanCun holds
        // the comment templates before XueYePingYuGouZao.gouZaoDanKe runs, fetching them only when
        // the map is null or empty. The knowledge-point list is fetched only when its cache entry
        // is missing.
        if(kmzf != null){
            final int testh = kmzf.getTesth();
            final String ksh = kmzf.getKsh();
            final String kmhh = kmzf.getKmh();
            zhishidianList = XueYeShuJvHuanCun.getKmZsdListMap().get(testh+","+kmhh+","+ksh+","+LoginUser.getUserid());
            if(zhishidianList==null){
            	// Templates and knowledge points are fetched in one background task, templates
            	// first; the list is cached from the worker thread before the result reaches the
            	// UI.
            	ProgressExecutor<List<DataKmZsd>> peFenXi = new ProgressExecutor<List<DataKmZsd>>(null, R.drawable.progress_bar_loading) {
                    @Override
                    public List<DataKmZsd> execute() throws Exception {
                    	 if(XueYeShuJvHuanCun.getKmCommentMap()==null||XueYeShuJvHuanCun.getKmCommentMap().size()==0){
                             Map<Integer, String[]> commentMap = ClientFactory.createService(XscxService.class).getAllCommentTemplates();
                             XueYeShuJvHuanCun.setKmCommentMap(commentMap);
                         }
                    	zhishidianList = ClientFactory.createService(XscxService.class).queryKmzsd_M(testh,kmhh,ksh);
                    	XueYeShuJvHuanCun.getKmZsdListMap().put(testh+","+kmhh+","+ksh+","+LoginUser.getUserid(), zhishidianList);
                        return zhishidianList.getList();
                    }
                    // A failure is shown and leaves the remark text as initView set it; the next
                    // open tries again.
                    @Override
                    public void doException(Exception ex) {
                        DialogUtils.showShortToast(getActivity(), ex.getMessage());
                    }
                    @Override
                    public void doResult(List<DataKmZsd> lxiaotiList) {
                        String pingYu = XueYePingYuGouZao.gouZaoDanKe(kmzf, lxiaotiList);
                        // An empty remark hides both the text and the horizontal_view divider;
                        // otherwise the text is indented by two full-width spaces.
                        if(pingYu.length() == 0){
                            mFragmentView.findViewById(R.id.horizontal_view).setVisibility(View.GONE);
                            tvXueYePingYu.setVisibility(View.GONE);
                        }
                        tvXueYePingYu.setText("　　" + pingYu);
                    }
                };
                peFenXi.start();
            }else{
            	if(XueYeShuJvHuanCun.getKmCommentMap()==null||XueYeShuJvHuanCun.getKmCommentMap().size()==0){
            		// Knowledge points are cached but the templates are not, so only the templates
            		// are fetched before the remark is built.
            		ProgressExecutor<Void> getCommentTemplates = new ProgressExecutor<Void>(null, R.drawable.progress_bar_loading) {
            			@Override
            			public Void execute() throws Exception {
            				Map<Integer, String[]> commentMap = ClientFactory.createService(XscxService.class).getAllCommentTemplates();
            				XueYeShuJvHuanCun.setKmCommentMap(commentMap);
            				return null;
            			}
            			@Override
            			public void doException(Exception ex) {
            				DialogUtils.showShortToast(getActivity(), ex.getMessage());
            			}
            			@Override
            			public void doResult(Void t) {
            				String pingYu = XueYePingYuGouZao.gouZaoDanKe(kmzf,zhishidianList.getList());
                            if(pingYu.length() == 0){
                                mFragmentView.findViewById(R.id.horizontal_view).setVisibility(View.GONE);
                                tvXueYePingYu.setVisibility(View.GONE);
                            }
                            tvXueYePingYu.setText("　　" + pingYu);
            			}
            		};
            		getCommentTemplates.start();
            	}else{
            		// With both the list and the templates cached, the remark is built at once on
            		// the UI thread, using the same hiding rule.
            		String pingYu = XueYePingYuGouZao.gouZaoDanKe(kmzf,zhishidianList.getList());
                    if(pingYu.length() == 0){
                        mFragmentView.findViewById(R.id.horizontal_view).setVisibility(View.GONE);
                        tvXueYePingYu.setVisibility(View.GONE);
                    }
                    tvXueYePingYu.setText("　　" + pingYu);
            	}
            }
        }
    }
    /**
     * Draws both charts from lxiaoti and zidingyiList, which initData has already filled from the
     * cache or the server.
     */
    private void initData2() {
        //题组名称集合
        List<String> la = new ArrayList<String>();
        double grdfl = 0;
        double bdfl = 0;
        //个人得分率
        LinkedList<Double> dataSeriesA = new LinkedList<Double>( );
        //班得分率
        LinkedList<Double> dataSeriesB = new LinkedList<Double>( );
        //整卡情况预测-薄弱
        double br = 0;
        //整卡情况预测-加把劲
        double jbj = 0;
        //整卡情况预测-良好
        double lh = 0;
        //整卡情况预测-优秀
        double yx = 0;
        //总数
        double zts = 0;
        
        ArrayList<PieData> pieChartData = new ArrayList<PieData>();
        // A radar needs at least three axes, so two or fewer question groups hide the whole radar
        // block. Null groups are skipped, which keeps the names and both rate series the same
        // length.
        if(zidingyiList == null || zidingyiList.size() <= 2){
            llZhizhuleidatuParent.setVisibility(View.GONE);
        }else{
            llZhizhuleidatuParent.setVisibility(View.VISIBLE);
            for (DataKmTz zidingyi : zidingyiList) {
                if(zidingyi == null){
                   continue; 
                }
                String tizu = zidingyi.getMc();
                grdfl = zidingyi.getGrdfl();
                bdfl = zidingyi.getBdfl();
                la.add(tizu);
                dataSeriesA.add(grdfl);
                dataSeriesB.add(bdfl);
            }
            try {
                makeRadarChart(la,dataSeriesA,dataSeriesB);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        // Checked after the radar, so a subject with groups but no question rows still gets its
        // radar before the toast.
        if(lxiaoti == null || lxiaoti.getList() == null || lxiaoti.getList().size() == 0){
            DialogUtils.showShortToast(getActivity(), "该科目没有数据");
            return;
        }
        // Every question adds to zts. A grade outside the four known ones is only logged, so the
        // four percentages can then add up to less than 100.
        for (DataKmSt dm : lxiaoti.getList()) {
            String zwqk = dm.getZwqk();
            if(zwqk.equals("优秀")){
                yx += 1;
            }else if(zwqk.equals("薄弱")){
                br += 1;
            }else if(zwqk.equals("良好")){
                lh += 1;
            }else if(zwqk.equals("有待加强")){
                jbj += 1;
            }else{
                Log.e("push", "饼图，其它：" + zwqk);
            }
            zts += 1;
        }
        if(zts == 0){
            return;
        }
        // Each share is rounded half up. For example, 7 of 9 questions gives 700/9 = 77.8; adding
        // 0.5 gives 78.3, which is cut to 78.
        int brBfb = (int) ((br * 100 / zts) + 0.5);
        int jbjBfb = (int) ((jbj * 100 / zts) + 0.5);
        int lhBfb = (int) ((lh * 100 / zts) + 0.5);
        int yxBfb = (int) ((yx * 100 / zts) + 0.5);
        //优秀
        yxBfb = br + jbj + lh + yx < zts ? yxBfb : Math.max(0, 100 -(brBfb + jbjBfb + lhBfb));
        pieChartData.add(new PieData("薄弱", "", brBfb, Color.parseColor("#E9967A")));
        pieChartData.add(new PieData("加把劲", "", jbjBfb, Color.parseColor("#66CDAA")));
        pieChartData.add(new PieData("良好", "", lhBfb, Color.parseColor("#DAA520")));
        pieChartData.add(new PieData("优秀", "", yxBfb, Color.parseColor("#B0E0E6")));
        // Each legend line shows the rounded percent in the slice's colour and the raw question
        // count in grey.
        tvzhangkongqingkuang1.setText(Html.fromHtml("<span><font color=\"#E9967A\">薄弱&nbsp;" + brBfb + "%</span><span><font color=\"#D6D6D6\">（" + (int)br + "道）</span>"));
        tvzhangkongqingkuang2.setText(Html.fromHtml("<span><font color=\"#66CDAA\">加把劲&nbsp;" + jbjBfb + "%</span><span><font color=\"#D6D6D6\">（" + (int)jbj + "道）</span>"));
        tvzhangkongqingkuang3.setText(Html.fromHtml("<span><font color=\"#DAA520\">良好&nbsp;" + lhBfb + "%</span><span><font color=\"#D6D6D6\">（" + (int)lh + "道）</span>"));
        tvzhangkongqingkuang4.setText(Html.fromHtml("<span><font color=\"#B0E0E6\">优秀&nbsp;" + yxBfb + "%</span><span><font color=\"#D6D6D6\">（" + (int)yx + "道）</span>"));
        
        try {
            makePieChart(pieChartData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**设置监听*/
    private void initListener() {
        int[] arr = AppMethod.getWidthandHeight(getActivity());
        // The button reads kmDatas when tapped, not when the listener is set. It therefore passes
        // whatever the 提分 link query in initData has added by then, which may be nothing.
        btnTifen.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent tfIntent = new Intent(getActivity(), XueYeTfActivity.class);
                SerializableMap serializableMap = new SerializableMap();
                serializableMap.setMapList(kmDatas);//将map数据添加到封装的myMap中  
                // The button only became visible if kmzf was set when initView ran.
                tfIntent.putExtra("kmh", kmzf.getKmh());
                tfIntent.putExtra("kmData", serializableMap);
                startActivity(tfIntent);
            }
        });
    }
    /**
     * @Title: setRpbData
     * @Description: 设置进度条的相关数据
     * @return void
     * @throws Exception
     */
    private void setRpbData() throws Exception{
        // Configures the three rings in the same order (colours, width, text size, then value):
        // class top, personal, school top. Each ring's maximum is the full mark mf and its
        // progress is the score, both parsed as doubles and truncated to int, with null read as 0.
        // Without a subject, the rings show a dash with maximum and progress 0.
        int textsize = (int) getResources().getDimension(R.dimen.s16);
        int roundWidth = (int) getResources().getDimension(R.dimen.d5);
        //进度条的底色
        rpbBzgf.setCricleColor(getResources().getColor(R.color.gray_d));
        //绿色进度圆的样式
        rpbBzgf.setCricleProgressColor(getResources().getColor(R.color.fuse_green));
        //绿色文字样式
        rpbBzgf.setTextColor(getResources().getColor(R.color.fuse_green));
        rpbBzgf.setTextIsDisplayable(true);
        rpbBzgf.setRoundWidth(roundWidth);
        //设置字体大小
        rpbBzgf.setTextSize(textsize);
        if(kmzf != null){
            //中圆
            rpbBzgf.setText(kmzf.getBzgf() + "分");
            rpbBzgf.setTextType("班霸");
            //满分
            rpbBzgf.setMax(Double.valueOf(kmzf.getMf() == null ? "0" : kmzf.getMf()).intValue());
            rpbBzgf.setProgress(Double.valueOf(kmzf.getBzgf() == null ? "0" : kmzf.getBzgf()).intValue());
        }else{
            //中圆
            rpbBzgf.setText("-");
            rpbBzgf.setTextType("班霸");
            //满分
            rpbBzgf.setMax(0);
            rpbBzgf.setProgress(0);
        }
        //---------------------------------------------
        //进度条的底色
        rpbDf.setCricleColor(getResources().getColor(R.color.gray_d));
        //进度圆的样式
        rpbDf.setCricleProgressColor(getResources().getColor(R.color.zhuse));
        //文字样式
        rpbDf.setTextColor(getResources().getColor(R.color.zhuse));
        rpbDf.setTextIsDisplayable(true);
        rpbDf.setRoundWidth(roundWidth);
        //设置字体大小
        rpbDf.setTextSize(textsize + 5 );
        
        // A letter grade A to E, in either case, cannot be parsed as a score, so it is shown as
        // the letter with an empty ring. Any other value, e.g. '86.5', shows '86.5分' with progress
        // 86.
        if(kmzf != null){
            //中圆
            if(kmzf.getCj() != null && (kmzf.getCj().equals("a") 
                    || kmzf.getCj().equals("A")
                    || kmzf.getCj().equals("b")
                    || kmzf.getCj().equals("B")
                    || kmzf.getCj().equals("c")
                    || kmzf.getCj().equals("C")
                    || kmzf.getCj().equals("e")
                    || kmzf.getCj().equals("E")
                    || kmzf.getCj().equals("d")
                    || kmzf.getCj().equals("D"))){
                rpbDf.setText(kmzf.getCj());
                rpbDf.setTextType("个人");
                //满分
                rpbDf.setMax(Double.valueOf(kmzf.getMf() == null ? "0" : kmzf.getMf()).intValue());
                rpbDf.setProgress(Double.valueOf("0").intValue());
            }else{
                rpbDf.setText(kmzf.getCj() + "分");
                rpbDf.setTextType("个人");
                //满分
                rpbDf.setMax(Double.valueOf(kmzf.getMf() == null ? "0" : kmzf.getMf()).intValue());
                rpbDf.setProgress(Double.valueOf(kmzf.getCj() == null ? "0" : kmzf.getCj()).intValue());
            }
        }else{
            //中圆
            rpbDf.setText("-");
            rpbDf.setTextType("个人");
            //满分
            rpbDf.setMax(0);
            rpbDf.setProgress(0);
        }
        //---------------------------------------------
        //进度条的底色
        rpbXzgf.setCricleColor(getResources().getColor(R.color.gray_d));
        //橙色进度圆的样式
        rpbXzgf.setCricleProgressColor(getResources().getColor(R.color.fuse_orange));
        //橙色文字样式
        rpbXzgf.setTextColor(getResources().getColor(R.color.fuse_orange));
        rpbXzgf.setTextIsDisplayable(true);
        rpbXzgf.setRoundWidth(roundWidth);
        //设置字体大小
        rpbXzgf.setTextSize(textsize);
        if(kmzf != null){
            //中圆
            rpbXzgf.setText(kmzf.getXzgf() + "分");
            rpbXzgf.setTextType("校霸");
            //满分
            rpbXzgf.setMax(Double.valueOf(kmzf.getMf() == null ? "0" : kmzf.getMf()).intValue());
            rpbXzgf.setProgress(Double.valueOf(kmzf.getXzgf() == null ? "0" : kmzf.getXzgf()).intValue());
        }else{
            //中圆
            rpbXzgf.setText("-");
            rpbXzgf.setTextType("校霸");
            //满分
            rpbXzgf.setMax(0);
            rpbXzgf.setProgress(0);
        }
       
   }
    
    /**
     * 生成饼图
     * @param pieChartData
     * @throws Exception
     */
    private void makePieChart(ArrayList<PieData> pieChartData) throws Exception{
       // The chart height follows the screen width: the width rounded down to hundreds, plus 50
       // when the remainder is 60 or more, minus 100, and at least 100. For 1080 px that starts at
       // 1000 - 100 = 900; because 1080 rounded to tens minus 100 is 980, which exceeds 950, it
       // becomes 950. For 720 px it stays 600.
       try {
           PieChart01View wsy1 = new PieChart01View(getActivity());
           
           WindowManager wm = getActivity().getWindowManager();
           int windowwidth = wm.getDefaultDisplay().getWidth();
           wsy1.initView(pieChartData,"","",callBack);
           //高度换成随着屏幕变化而变化
           int height = (windowwidth / 100) * 100  - 100;
           int tens = windowwidth / 10;
           int roundedWidth = (tens * 10);
           int checkHeight = roundedWidth  - 100;
           if(checkHeight > height + 50){
               height += 50;
           }
           if(height < 100){
               height = 100;
           }
           // The chart view gets 100 px more than that height, and its container another 80; a
           // 1080 px screen gives 1050 and 1130.
           wsy1.setLayoutParams( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height + 100));
           llBingTu.addView(wsy1);
           llBingTuParent.getLayoutParams().height = height + 80 + 100;
        } catch (Exception e) {
            // Errors are logged rather than thrown, so the legend text set by initData2 stays even
            // without a pie.
            Log.e("", "", e);
        }
    }
    
    /**
     * 生成雷达图
     * @param la
     * @param dataSeriesA
     * @param dataSeriesB
     * @throws Exception
     */
    private void makeRadarChart(List<String> la, LinkedList<Double> dataSeriesA, LinkedList<Double> dataSeriesB) throws Exception{
        // Personal rates are drawn as a filled area and class rates as an outline on the same
        // axes, one axis per group name in la. Both series use the same label size and
        // right-aligned labels.
        RadarChartWsyUpdateView wsy1 = new RadarChartWsyUpdateView(getActivity());
       List<RadarData> rd = new ArrayList<RadarData>();
       RadarData lineData1 = new RadarData("个人得分率", dataSeriesA,Color.parseColor("#009acd"),XEnum.DataAreaStyle.FILL);
       lineData1.getPlotLine().getDotLabelPaint().setTextAlign(Paint.Align.RIGHT);
       
         RadarData lineData2 = new RadarData("班得分率",dataSeriesB,Color.parseColor("#7acda1"),XEnum.DataAreaStyle.STROKE);
         lineData2.getPlotLine().getDotLabelPaint().setTextAlign(Paint.Align.RIGHT);
       int textsize = (int) getResources().getDimension(R.dimen.s13);
       lineData1.getDotLabelPaint().setTextSize(textsize);
       lineData2.getDotLabelPaint().setTextSize(textsize);
          rd.add(lineData1);
          rd.add(lineData2);
       
       wsy1.initView(la, rd,"","",1.0,0,0.2,"#0.0",callBack);
       int windowwidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
       // The container height is tied to the screen width, e.g. 1080 px gives 860, replacing the
       // 700 set in initView; the chart fills it.
       llZhizhuleidatuParent.getLayoutParams().height = windowwidth - 220;
       wsy1.setLayoutParams( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
       llZhizhuleidatu.addView(wsy1);
    }
}
