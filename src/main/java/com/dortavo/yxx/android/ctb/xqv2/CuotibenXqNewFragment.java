/*
 * Shows one wrong-question entry, the Ts_Ctj handed to newInstance: its question, answer,
 * explanation and answer card, plus spinners and rows that edit its cwlx, cwjb and memo. Loading
 * is lazy: onCreateView inflates and caches the root view, and lazyLoad runs initView and then
 * initData once, when the fragment is both prepared and visible. initData hands the entry to
 * CuotibenXqNewFragmentPresenter, which was built with this fragment as its XqView; setViewtoData,
 * one of those view methods, fills the WebViews, answer card and knowledge point buttons. User
 * edits go back through the presenter's changeTsCt or deleteCwlx, and handlerChangeCtTc and
 * handlerDeleteCtTc pass result text to the host activity's removeCt.
 */
package com.dortavo.yxx.android.ctb.xqv2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.controls.allutils.Utils;
import com.android.controls.fresco.ImageLoader;
import com.android.controls.fresco.controller.SingleImageControllerListener;
import com.android.controls.imageviews.ZoomSimpleImageViewActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.ctb.CuotibenXiangguanweikeActivty;
import com.dortavo.yxx.android.ctb.newv2.CtbTabBean;
import com.dortavo.yxx.android.ctb.newv2.CtbTabNewActivityContract;
import com.dortavo.yxx.android.ctb.zipaiguileiv2.CtbBeizhuActivity;
import com.dortavo.yxx.android.ctb.zipaiguileiv2.SpAdapter;
import com.dortavo.yxx.android.dingyuedialog.PayDialogUtils;
import com.dortavo.yxx.android.hudong.hh.chat.ChatUntils;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.view.FlowRadioGroup;
import com.dortavo.yxx.android.view.MyScrollView;
import com.dortavo.yxx.android.view.PhotoShowActivity;
import com.dortavo.yxx.android.view.highlightguideview.HighLightGuideView;
import com.dortavo.znfx.xscx.shared.model.ZsdBean;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;
import com.dortavo.znts.tsxl.shared.model.Ts_Cwlx;

import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.client.ClientLoginUser;
import eb.client.LoginUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * mActivity, set in onAttach, is cast to CuotibenXqNewFragmentActivity in handlerChangeCtTc and
 * handlerDeleteCtTc, so this fragment has to be hosted by that activity.
 */
public class CuotibenXqNewFragment extends BaseFragment implements CuotibenXqNewFragmentContract.XqView {

  /**
   * Static, so a single value is shared by every instance and each newInstance call overwrites it.
   * initView shows btnMoveToYzw for 0, hides it for 1, and leaves the layout's default for any
   * other value.
   */
  private static int mZt = 0;
  private MyMaxWebView wvCttmMt;// 错题本题目题目
  private WebView wvCttmZt;// 错题本题目题目
  private LinearLayout llDajx;
  private WebView wvBzDa;// 错题本的答案
  private WebView wvJx;// 错题本的解析
  private SimpleDraweeView sdDtk;// 错题本的答题卡
  private TextView tvDf;
  private ImageView ivCwjb;
  private FlowRadioGroup frZsd;
  private SimpleDraweeView imgDtk;
  private TextView tvDajx;
  private TextView tvBz;
  private Button btnXgwk;// 相关微课按钮
  private Button btnXgxt;// 相关习题按钮
  private LinearLayout layoutShow;
  private LinearLayout llBz, llCwjb, llShezhi, llZsd, llCwlx;
  private TextView tvZsd;
  private TextView tvSjtjMt, tvSjtjZt;
  private Button btnDel, btnMoveToYzw;
  private Spinner spnCwjb, spnCwlx;
  private TextView txwCtbMyDa;
  private ImageView voiceDtk;
  private Dialog dlg;
  private View firstZsdButton;
  private MyScrollView scrollView;
  private SharedPreferences spZyse;// 获得主页面的共享首选项（共享对象 ）
  /**
   * Preference file ZheZhaoCeng. Its xiaotixiangqing flag records that the knowledge point guide
   * was shown, so zhezhaoHandler shows that guide at most once per install of the flag.
   */
  private SharedPreferences zheZhaoJiLv;
  private boolean isLxFirst = false;// 判断是否是第一次进入选择错题类型
  private boolean isJbFirst = false;// 判断是否是第一次进入选择错题等级
  protected Activity mActivity;

  /**
   * Created together with the instance, before any arguments are read; setPresenter does not
   * replace it.
   */
  private CuotibenXqNewFragmentPresenter mPresenter =
      new CuotibenXqNewFragmentPresenter(this, new CuotibenXqNewFragmentRepositroy());
  private Ts_Ctj ts_ct;
  /**
   * Static like mZt: newInstance replaces it for all instances. initData turns null into an empty
   * list before the spinner code calls size() on it.
   */
  private static List<Ts_Cwlx> mCwlxDatas;
  /**
   * Filled by setSpinnerData in the same order as jbItems, so one spinner position indexes both;
   * the ids in that order are 1, 2, 3, 4, 0.
   */
  private List<CtbTabBean> cwjbBeans = new ArrayList<>();

  /**
   * Comma-joined zsdh values, built once in setSpinnerData.
   */
  private String selectZsdId = "";
  private String selectCwjbId = "";
  private String selectCwlxId = "";

  private boolean isFromXueye = false;

  /**
   * Set in initView, width to the display width in pixels and height to 0. setViewtoData reapplies
   * them as layoutShow's minimum size for entries whose lylb is not 3.
   */
  private int height;
  private int width;

  /**
   * Flipped by each tvDajx tap; setViewtoData reads it so a reload keeps llDajx open or closed as
   * the user left it.
   */
  private boolean isShowDa;

  int mZsdPosition = 0;

  /**
   * Set by updateArguments and handed to HighLightGuideView.setFragmentPosition when the guide is
   * shown.
   */
  private int mViewPagerPosition;
  private View mFragmentView;
  /**
   * isPrepared becomes true once the root view is inflated; mHasLoadedOnce then keeps lazyLoad
   * from running initView and initData a second time.
   */
  private boolean isPrepared;
  private boolean mHasLoadedOnce;

  private String mimeType = "text/html";
  private String encoding = "utf-8";
  /**
   * Passed to PayDialogUtils.checkState when a knowledge point button is tapped.
   */
  private String mkmh = "";
  private String ctUrl = "";
  /**
   * Only overwritten when the map given to setViewtoData has a dtkUrl entry, so otherwise it keeps
   * its last value. Whether it is empty chooses the main branch in setViewtoData.
   */
  private String dtkUrl = "";
  private boolean isShowScrollView = false;

  /**
   * The entry and the flags go into the Bundle that onCreateView reads back. cwlxDatas and zt are
   * written to static fields instead, so they are not part of the saved arguments.
   */
  public static CuotibenXqNewFragment newInstance (Ts_Ctj ts_ct, List<Ts_Cwlx> cwlxDatas,
      boolean isFromXueYe, String mKmh, String ctUrl, boolean isShowScrollview, int zt) {
    CuotibenXqNewFragment f = new CuotibenXqNewFragment();

    mCwlxDatas = cwlxDatas;
    mZt = zt;
    Bundle b = new Bundle();
    b.putSerializable("tsct", ts_ct);
    b.putBoolean("isFromXueYe", isFromXueYe);
    b.putString("kmh", mKmh);
    b.putString("ctUrl", ctUrl);
    b.putBoolean("isShowScrollView", isShowScrollview);

    f.setArguments(b);
    return f;
  }

  /**
   * Always stores the pager position in the field. Writes it under pos only when arguments exist,
   * so the Bundle is untouched if setArguments was never called.
   */
  public void updateArguments (int viewpagerPosition) {
    mViewPagerPosition = viewpagerPosition;
    Bundle args = getArguments();
    if (args != null) {

      args.putInt("pos", mViewPagerPosition);
    }
  }

  /**
   * The body needs isPrepared, meaning the root is inflated, and isVisible to both hold;
   * mHasLoadedOnce makes it run once, whether it is reached from onCreateView or from onVisible.
   * The preferences must be opened first, because initView reads dtkIsCheck from spZyse.
   */
  @Override
  protected void lazyLoad () {
    if (isPrepared && isVisible) {
      if (!mHasLoadedOnce) {
        spZyse = mActivity.getSharedPreferences("znpc_sp", 0);
        zheZhaoJiLv = mActivity.getSharedPreferences("ZheZhaoCeng", 0);
        this.initView();
        this.initData();
        mHasLoadedOnce = true;
      }

    }
  }

  @Nullable
  @Override
  public View onCreateView (LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {

    // Arguments are read on every onCreateView, even when the cached root is returned.
    // getArguments() must be non-null here, which newInstance ensures.
    ts_ct =
        (Ts_Ctj) getArguments().getSerializable("tsct");

    isFromXueye = getArguments().getBoolean("isFromXueYe");

    mkmh = getArguments().getString("kmh");

    ctUrl = getArguments().getString("ctUrl");

    isShowScrollView = getArguments().getBoolean("isShowScrollView");

    // Inflates only the first time. Later calls return the same view tree, including the WebViews
    // already loaded.
    if (mFragmentView == null) {
      mFragmentView = inflater.inflate(R.layout.cuotiben_xq_new_item, container, false);

      isPrepared = true;
      lazyLoad();

    }

    //缓存的rootView需要判断是否已经被加过parent，
    //如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
    ViewGroup parent = (ViewGroup) mFragmentView.getParent();
    if (parent != null) {
      parent.removeView(mFragmentView);
    }

    return mFragmentView;
  }

  /**
   * Covers a view that was prepared while hidden: the load starts on the first visible call
   * instead.
   */
  @Override protected void onVisible () {
    super.onVisible();
    if (!mHasLoadedOnce){
      Log.i("push","OnVisible...LazyLoad...");
      lazyLoad();
    }
  }

  @SuppressLint ("JavascriptInterface")
  private void initView () {
    // 滚动的ScrollView
    scrollView = (MyScrollView) mFragmentView.findViewById(R.id.sv_ctbxq);

    // The whole scroll area follows the isShowScrollView argument.
    if (isShowScrollView) {
      scrollView.setVisibility(View.VISIBLE);

    } else {
      scrollView.setVisibility(View.GONE);
    }

    // 题目
    tvSjtjMt = (TextView) mFragmentView.findViewById(R.id.tv_ctbxq_sjtm_mt);
    wvCttmMt = (MyMaxWebView) mFragmentView.findViewById(R.id.wv_ctbxq_tm_mt);

    // 题目
    tvSjtjZt = (TextView) mFragmentView.findViewById(R.id.tv_ctbxq_sjtm_zt);
    wvCttmZt = (WebView) mFragmentView.findViewById(R.id.wv_ctbxq_tm_zt);
    // Exposes this fragment to page scripts as window.ctb. The lylb 3 answer-card HTML built in
    // setViewtoData calls window.ctb.jumpToImg() from an onclick, which also needs JavaScript
    // enabled on the next line.
    wvCttmZt.addJavascriptInterface(this, "ctb");
    wvCttmZt.getSettings().setJavaScriptEnabled(true);
    wvCttmZt.setWebViewClient(new WebViewClient() {

      @Override
      public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
      }

      @Override
      public boolean shouldOverrideUrlLoading (WebView view, String url) {

        // Returning false lets the WebView load any URL it navigates to by itself.
        return false;
      }

      @Override
      public void onPageFinished (WebView view, String url) {
        // The scroll listener is attached only after the question page finishes loading.
        // firstZsdButton is the first knowledge point button created in setZsdData, and it stays
        // null until the data has arrived.
        scrollView.setScrollViewListener(new MyScrollView.ScrollViewListener() {
          @Override
          public void onScrollChanged (int x, int y, int oldx, int oldy) {

            // Stored so zhezhaoHandler can pass the current offset to the guide's setScrollY.
            scrollY = y;
            /**
             * 获取ScrollView的显示区域
             */
            Rect scrollBounds = new Rect();
            scrollView.getHitRect(scrollBounds);
            /**
             * 如果第一个知识点按钮在显示区域内，则延迟显示引导层
             */
            if (firstZsdButton != null && firstZsdButton.getLocalVisibleRect(scrollBounds)) {

              // Removing the pending message before sending a new one debounces scrolling: a burst
              // of scroll events yields a single message 100 ms after the last event.
              if (zhezhaoHandler.hasMessages(1)) {
                zhezhaoHandler.removeMessages(1);
              }
              zhezhaoHandler.sendEmptyMessageDelayed(1, 100);
            }
          }
        });
        super.onPageFinished(view, url);
      }

      @Override
      public void onPageStarted (WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
      }

      @Override
      public boolean shouldOverrideKeyEvent (WebView view, KeyEvent event) {
        return super.shouldOverrideKeyEvent(view, event);
      }
    });

    // 答案解析
    llDajx = (LinearLayout) mFragmentView.findViewById(R.id.ll_cuotiben_dajx);
    wvBzDa = (WebView) mFragmentView.findViewById(R.id.wv_ctbxq_da);
    wvJx = (WebView) mFragmentView.findViewById(R.id.wv_ctbxq_jx);
    sdDtk = (SimpleDraweeView) mFragmentView.findViewById(R.id.wv_ctbxq_dtk);

    tvDf = (TextView) mFragmentView.findViewById(R.id.tv_cuotiben_df);

    frZsd = (FlowRadioGroup) mFragmentView.findViewById(R.id.rg_cuotiben_zsd);

    imgDtk = (SimpleDraweeView) mFragmentView.findViewById(R.id.img_ctbxq_dtk);// 答题卡图片

    txwCtbMyDa = (TextView) mFragmentView.findViewById(R.id.tv_ctbxq_my_da);
    voiceDtk = (ImageView) mFragmentView.findViewById(R.id.iv_ctbxq_dtk_voice);
    // The preference defaults to true, so the answer-card image is shown unless false was saved.
    // It stays hidden for a null entry or for kgt 1, and setViewtoData repeats this same check.
    boolean dtkIsCheck =
        spZyse.getBoolean("dtkIsCheck", true);
    // 用户设置显示答题卡
    if (!dtkIsCheck || ts_ct == null || ts_ct.getKgt() == 1) {
      imgDtk.setVisibility(View.GONE);
    } else {
      imgDtk.setVisibility(View.VISIBLE);
      txwCtbMyDa.setVisibility(View.GONE);
    }
    
    tvDajx = (TextView) mFragmentView.findViewById(R.id.tv_ctbxq_dajx);

    layoutShow = (LinearLayout) mFragmentView.findViewById(R.id.layout_show);
    // Display width in pixels. height stays 0, so the minimum height set next imposes nothing.
    WindowManager wm = mActivity.getWindowManager();
    width = wm.getDefaultDisplay().getWidth();
    height = 0;
    layoutShow.setMinimumWidth(width);
    layoutShow.setMinimumHeight(height);

    
    btnXgxt = (Button) mFragmentView.findViewById(R.id.btn_ctbxq_xgxt);
    // Always hidden here; btnXgwk is hidden in initData as well.
    btnXgxt.setVisibility(View.GONE);
    btnXgwk = (Button) mFragmentView.findViewById(R.id.btn_ctbxq_xgwk);

    llShezhi = (LinearLayout) mFragmentView.findViewById(R.id.ll_cuotiben_xq_shezhi);
    // The editing row is hidden when the fragment was opened with isFromXueYe.
    if (isFromXueye) {
      llShezhi.setVisibility(View.GONE);
    } else {
      llShezhi.setVisibility(View.VISIBLE);
    }

    llZsd = (LinearLayout) mFragmentView.findViewById(R.id.ll_ctb_xq_zsd);
    llCwjb = (LinearLayout) mFragmentView.findViewById(R.id.ll_ctb_xq_cwjb);
    llCwlx = (LinearLayout) mFragmentView.findViewById(R.id.ll_ctb_xq_cwlx);
    llBz = (LinearLayout) mFragmentView.findViewById(R.id.ll_ctb_xq_bz);
    tvZsd = (TextView) mFragmentView.findViewById(R.id.tv_ctb_xq_show_zsd);
    tvBz = (TextView) mFragmentView.findViewById(R.id.tv_ctb_xq_show_bz);
    spnCwjb = (Spinner) mFragmentView.findViewById(R.id.spn_ctb_xq_show_cwjb);
    ivCwjb = (ImageView) mFragmentView.findViewById(R.id.iv_ctb_xq_show_cwjb);
    spnCwlx = (Spinner) mFragmentView.findViewById(R.id.spn_ctb_xq_show_cwlx);
    btnMoveToYzw = (Button) mFragmentView.findViewById(R.id.btn_ctb_move_yzw);
    if (mZt == 0) {
      //未掌握
      btnMoveToYzw.setVisibility(View.VISIBLE);
    } else if (mZt == 1) {
      //已掌握
      btnMoveToYzw.setVisibility(View.GONE);
    }
    btnDel = (Button) mFragmentView.findViewById(R.id.btn_ctb_del);

    // Runs after every view lookup above, because the listeners use these fields.
    initListener();
  }

  private void initData () {
    btnXgwk.setVisibility(View.GONE);

    // Set before setSpinnerData. The first onItemSelected of each spinner, which reports the
    // initial selection, is then skipped rather than sent to the presenter as a change.
    isLxFirst = true;
    isJbFirst = true;

    if (mCwlxDatas == null) {
      mCwlxDatas = new ArrayList<>();
    }
    setSpinnerData();
    // Called last, once the spinners already show the stored values. Passes the ctUrl field and
    // the isFromXueye flag along with the entry.
    mPresenter.getTmDtkJx(mActivity, ts_ct, ctUrl, isFromXueye);
  }

  private void initListener () {

    btnXgwk.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick (View v) {

        Intent intent = new Intent(mActivity, CuotibenXiangguanweikeActivty.class);
        intent.putExtra("ts_ct", ts_ct);
        startActivity(intent);

      }
    });

    tvDajx.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick (View v) {

        isShowDa = !isShowDa;
        if (isShowDa) {
          // Scrolls to tvDajx 100 ms later, after the visibility change on the next line has been
          // applied.
          dajxHandler.sendEmptyMessageDelayed(1, 100);
          llDajx.setVisibility(View.VISIBLE);
        } else {
          llDajx.setVisibility(View.GONE);
        }
      }
    });

    imgDtk.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick (View view) {
        // ts_ct is non-null whenever this runs, because imgDtk is only made visible when ts_ct is
        // set.
        String xth = ts_ct.getSth();

        Intent intent = new Intent();
        intent.putExtra("url", dtkUrl);
        intent.putExtra("xth", xth);
        intent.setClass(mActivity, PhotoShowActivity.class);
        startActivity(intent);
      }
    });

    btnDel.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick (View v) {
        if (ts_ct != null) {
          DialogAction okAction = new DialogAction() {

            @Override
            public boolean action () {
              mPresenter.deleteCwlx(mActivity, ts_ct);
              return true;
            }
          };
          // The presenter delete runs only from the dialog's confirm action. dlg is kept so
          // onDestroy can dismiss a dialog that is still open.
          dlg =
              DialogUtils.showConfirmDialog(mActivity, "提示", "您是否要删除该错题？", okAction);
        }
      }
    });

    llCwjb.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick (View v) {
        spnCwjb.performClick();
      }
    });

    llCwlx.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick (View v) {
        // The type spinner opens from its row only for entries whose lylb is 3.
        if (ts_ct != null && ts_ct.getLylb() == 3) {
          spnCwlx.performClick();
        }
      }
    });

    spnCwjb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      @Override
      public void onItemSelected (AdapterView<?> parent, View view, int position,
          long id) {
        // The bounds check guards the list lookup. Example: position 2 gives id 3 (严重), and
        // Short.valueOf turns it into the short passed as changeTsCt's fourth argument.
        if (position >= 0 && position < cwjbBeans.size()) {
          selectCwjbId = cwjbBeans.get(position).getId();

          // Restyles the selected row view, found by R.id.text, as gray, 18 sp and right-aligned.
          TextView tv = (TextView) view.findViewById(R.id.text);
          tv.setTextColor(getResources().getColor(R.color.gray_9));
          tv.setTextSize(18);// 字体大小
          tv.setGravity(Gravity.RIGHT);
          if (isJbFirst) {
            isJbFirst = false;
          } else {
            mPresenter.changeTsCt(mActivity, ts_ct, null, Short.valueOf(selectCwjbId),
                null, null, null, false, false);
          }
        }
      }

      @Override
      public void onNothingSelected (AdapterView<?> parent) {
        selectCwjbId = "";
      }
    });

    spnCwlx.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      @Override
      public void onItemSelected (AdapterView<?> parent, View view, int position,
          long id) {
        // Position 0 is the blank entry that setSpinnerData prepends, so the upper bound is size()
        // + 1 and a list item sits at position - 1. Example: position 1 picks mCwlxDatas.get(0),
        // and position 0 sends an empty id.
        if (position >= 0 && position < mCwlxDatas.size() + 1) {
          if (position == 0) {
            selectCwlxId = "";
          } else {
            selectCwlxId = mCwlxDatas.get(position - 1).getId();
          }
          TextView tv = (TextView) view.findViewById(R.id.text);
          tv.setTextColor(getResources().getColor(R.color.gray_9));
          tv.setTextSize(18);// 字体大小
          tv.setGravity(Gravity.RIGHT);
          if (isLxFirst) {
            isLxFirst = false;
          } else {
            mPresenter.changeTsCt(mActivity, ts_ct, null, null, selectCwlxId, null, null,
                false, false);
          }

        }
      }

      @Override
      public void onNothingSelected (AdapterView<?> parent) {
        selectCwlxId = "";
      }
    });

    llBz.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick (View v) {
        Intent intent = new Intent(mActivity, CtbBeizhuActivity.class);
        intent.putExtra("beizhu", tvBz.getText().toString());
        // Request code 10 is matched in onActivityResult, which receives the edited memo.
        startActivityForResult(intent, 10);
      }
    });

    btnMoveToYzw.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick (View v) {
        // Passes (short) 1 as the third argument. This is the only changeTsCt call in this class
        // with true as its last argument.
        mPresenter.changeTsCt(mActivity, ts_ct, (short) 1, null,
            null, null, null, false, true);
      }
    });

    sdDtk.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick (View view) {
        Intent intent = new Intent();
        String xth = ts_ct.getSth();
        String testh = ts_ct.getLyh();
        String kmh = ts_ct.getKmh();
        String ksh = AppMethod.getKsh(mActivity);
        // Built from the ctUrl field, the newInstance argument, not from the map value that
        // setViewtoData uses to load the same image.
        String url =
            ctUrl + "/res.do?rt=ksdtk&testh=" + testh + "&kmh=" + kmh
                + "&type=1&th=" + xth + "&ksh=" + ksh;
        intent.putExtra("url", url);
        intent.setClass(mActivity, ZoomSimpleImageViewActivity.class);
        startActivity(intent);
      }
    });
  }

  /**
   * Builds both spinners from the entry and preselects its stored values; a null entry leaves them
   * empty. Example: with two types whose second id equals ts_ct.getCwlx(), lxItems is blank, first
   * name, second name, and the selection is 2.
   */
  private void setSpinnerData () {
    if (ts_ct != null) {
      int selection = 0;// spinner默认选择项
      int i = 0;
      String[] lxItems = new String[mCwlxDatas.size() + 1];
      lxItems[i] = "";
      i++;
      for (Ts_Cwlx cwlx : mCwlxDatas) {
        if (ts_ct.getCwlx() != null && ts_ct.getCwlx().equals(cwlx.getId())) {
          selection = i;// 有默认选择项
        }
        lxItems[i] = cwlx.getMc();
        i++;
      }

      SpAdapter lxAdapter = new SpAdapter(mActivity, lxItems);
      spnCwlx.setAdapter(lxAdapter);
      spnCwlx.setSelection(selection);

      String[] jbItems = {
          "轻微", "一般", "严重", "0分", "未定义"
      };

      cwjbBeans.add(new CtbTabBean("1", jbItems[0], null, null, null, false));
      cwjbBeans.add(new CtbTabBean("2", jbItems[1], null, null, null, false));
      cwjbBeans.add(new CtbTabBean("3", jbItems[2], null, null, null, false));
      cwjbBeans.add(new CtbTabBean("4", jbItems[3], null, null, null, false));
      cwjbBeans.add(new CtbTabBean("0", jbItems[4], null, null, null, false));

      SpAdapter jbAdapter = new SpAdapter(mActivity, jbItems);
      spnCwjb.setAdapter(jbAdapter);

      // A cwjb of 1 to 4 maps to positions 0 to 3, and 0 maps to position 4, the entry whose id is
      // 0.
      if (ts_ct.getCwjb() != 0) {
        spnCwjb.setSelection(ts_ct.getCwjb() - 1);
      } else {
        spnCwjb.setSelection(4);
      }
      if (ts_ct.getZsdList() != null) {
        String lin = "";
        String selectZsdName = "";
        // Joins knowledge point ids and names with commas: ids 12 and 34 make selectZsdId "12,34",
        // and tvZsd shows the names joined the same way. selectZsdId is appended to, not reset
        // first.
        for (ZsdBean zsd : ts_ct.getZsdList()) {
          selectZsdId += lin + zsd.getZsdh();
          selectZsdName += lin + zsd.getMc();
          lin = ",";
        }
        tvZsd.setText(selectZsdName);
      }
    }
  }

  /**
   * Rebuilds frZsd with one RadioButton per knowledge point, removing old buttons first so
   * repeated calls do not stack. Points with a non-empty tsUrl get the blue outline and a click
   * handler; the rest are gray with no handler. The first button created, whatever its style,
   * becomes firstZsdButton, which the scroll listener and the guide use.
   */
  private void setZsdData () {
    List<ZsdBean> beans = ts_ct.getZsdList();
    frZsd.removeAllViews();
    if (beans != null) {

      int index = 0;
      for (int i = 0; i < beans.size(); i++) {
        final ZsdBean bean = beans.get(i);

        RadioButton radioButton = new RadioButton(mActivity);
        radioButton.setButtonDrawable(android.R.color.transparent);
        if (bean.getTsUrl() != null && bean.getTsUrl().length() > 0) {
          radioButton.setBackgroundResource(R.drawable.button_hollow);
          radioButton.setTextColor(Color.parseColor("#35a3dd"));
          // The tag holds the list index, which the click copies into mZsdPosition before opening
          // PayDialogUtils.checkState.
          radioButton.setTag(i);
          radioButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick (View v) {
              mZsdPosition = (Integer) v.getTag();
              PayDialogUtils.checkState(mActivity, bean.getZsdh(), bean.getMc(),
                  bean.getTsUrl(), mkmh);
            }
          });
        } else {
          radioButton.setBackgroundResource(R.drawable.button_hollow_hover_9);
          radioButton.setTextColor(Color.parseColor("#999999"));
        }

        radioButton.setText(bean.getMc());
        // Padding, minimum width and margins are raw pixel values, not density-scaled.
        radioButton.setPadding(25, 5, 25, 5);
        radioButton.setMinWidth(70);
        LinearLayout.LayoutParams params =
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 5, 10, 5);
        radioButton.setLayoutParams(params);

        frZsd.addView(radioButton);
        if (index == 0) {
          firstZsdButton = radioButton;
        }
        index++;
      }
    }
  }

  /**
   * Left empty: the presenter is created in the field initializer, so the one passed in is not
   * kept.
   */
  @Override
  public void setPresenter (CtbTabNewActivityContract.Presenter presenter) {

  }

  @Override
  public void showToast (String msg) {
    Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
  }

  /**
   * Reads optional values from map and keeps the defaults for missing keys, with wjlx defaulting
   * to 1. The layout is then chosen from lylb, whether dtkUrl is empty, isFromXueye and kgt. A
   * null entry instead shows placeholder texts and zero scores.
   */
  @Override
  public void setViewtoData (Map<String, Object> map) {
    String tmUrl = "";
    String tmJxUrl = "";
    String mtStUrl = "";
    // 我的答案
    String daUrl = "";
    // This local shadows the ctUrl field. The answer-card image URLs below use the map value, or
    // an empty prefix when the key is absent.
    String ctUrl = "";
    // 文件类型
    int wjlx = 1;

    if (map != null) {
      if (!Utils.mapIsEmpty(map, "tmUrl")) {
        tmUrl = map.get("tmUrl").toString();
      }
      if (!Utils.mapIsEmpty(map, "tmJxUrl")) {
        tmJxUrl = map.get("tmJxUrl").toString();
      }
      if (!Utils.mapIsEmpty(map, "mtStUrl")) {
        mtStUrl = map.get("mtStUrl").toString();
      }

      if (!Utils.mapIsEmpty(map, "daUrl")) {
        daUrl = map.get("daUrl").toString();
      }

      if (!Utils.mapIsEmpty(map, "dtkUrl")) {
        dtkUrl = map.get("dtkUrl").toString();
      }

      if (!Utils.mapIsEmpty(map, "ctUrl")) {
        ctUrl = map.get("ctUrl").toString();
      }

      if (!Utils.mapIsEmpty(map, "wjlx")) {
        // parseInt throws NumberFormatException when the wjlx value is not an integer.
        wjlx = Integer.parseInt(map.get("wjlx").toString());
      }
    }

    boolean dtkIsCheck =
        spZyse.getBoolean("dtkIsCheck", true);
    // 用户设置显示答题卡
    if (!dtkIsCheck || ts_ct == null || ts_ct.getKgt() == 1) {
      imgDtk.setVisibility(View.GONE);
    } else {
      imgDtk.setVisibility(View.VISIBLE);
      txwCtbMyDa.setVisibility(View.GONE);
    }

    if (ts_ct != null) {
      // A null or empty memo leaves the memo text blank.
      if (!"".equals(ts_ct.getMemo()) && ts_ct.getMemo() != null) {
        tvBz.setText(ts_ct.getMemo());
      } else {
        tvBz.setText("");
      }

      btnXgwk.setVisibility(View.GONE);// 相关微课
      // lylb 3 shows only the question area, with no answer toggle, and drops layoutShow's minimum
      // size. Other entries load each HTML fragment, wrapped in <br> tags, into its WebView.
      if (ts_ct.getLylb() == 3) {
        btnXgxt.setVisibility(View.GONE);
        btnXgwk.setVisibility(View.GONE);
        // 题目图
        wvCttmMt.setVisibility(View.GONE);
        wvCttmZt.setVisibility(View.VISIBLE);
        tvSjtjMt.setVisibility(View.VISIBLE);
        tvSjtjZt.setVisibility(View.VISIBLE);

        llDajx.setVisibility(View.GONE);
        tvDajx.setVisibility(View.GONE);

        layoutShow.setMinimumWidth(0);
        layoutShow.setMinimumHeight(0);
      } else {

        wvCttmZt.setVisibility(View.VISIBLE);
        tvSjtjZt.setVisibility(View.VISIBLE);

        if (isShowDa) {
          llDajx.setVisibility(View.VISIBLE);
        } else {
          llDajx.setVisibility(View.GONE);
        }
        tvDajx.setVisibility(View.VISIBLE);
        tvSjtjZt.setVisibility(View.VISIBLE);

        layoutShow.setMinimumWidth(width);
        layoutShow.setMinimumHeight(height);

        // The mt question view is shown only when tk_mtsth is non-empty, capped at half the
        // display height: a 1920-pixel-tall display gives 960.
        if (ts_ct.getTk_mtsth() != null && !ts_ct.getTk_mtsth().isEmpty()) {
          // 题目图
          wvCttmMt.setVisibility(View.VISIBLE);
          wvCttmMt.setMaxHeight(mActivity.getWindowManager()
              .getDefaultDisplay()
              .getHeight() / 2);
          wvCttmMt.loadDataWithBaseURL("", "<br>" + mtStUrl + "<br>", mimeType, encoding,
              "");
        } else {
          wvCttmMt.setVisibility(View.GONE);
        }
        wvCttmZt.loadDataWithBaseURL("", "<br>" + tmUrl + "<br>", mimeType, encoding, "");
        wvBzDa.loadDataWithBaseURL("", "<br>" + daUrl + "<br>", mimeType, encoding, "");
        wvJx.loadDataWithBaseURL("", "<br>" + tmJxUrl + "<br>", mimeType, encoding, "");
      }
      // For lylb 1, each rate is multiplied by 100 before get2decimal formats it, so a dfl of 0.85
      // becomes 85.0 in the percentage text.
      if (ts_ct.getLylb() == 1) {
        String zsdPy =
            "本题满分"
                + ts_ct.getMfval()
                + "分，你的得分率是"
                + AppMethod.get2decimal(ts_ct.getDfl() * 100.0)
                + "%，班级平均得分率是"
                + AppMethod.get2decimal(ts_ct.getBdfl() * 100.0)
                + "%,全体得分率是"
                + AppMethod.get2decimal(ts_ct.getQtdfl() * 100.0) + "%";

        tvDf.setText(zsdPy);
      }

      // With no dtkUrl the answer comes from the entry. For lylb 1 or isFromXueye, kgt 1 shows
      // getZdda as text, and other kgt values load the answer-card image from ctUrl/res.do built
      // from lyh, kmh, sth and ksh. Other lylb values show getBzda, or a fallback line, in both
      // wvBzDa and txwCtbMyDa.
      if ("".equals(dtkUrl)) {
        if (!isFromXueye) {
          if (ts_ct.getLylb() == 1) {
            if (ts_ct.getKgt() == 1) {

              String daUrl1 = "";
              if (ts_ct.getZdda() != null) {
                daUrl1 = "<br>&nbsp;&nbsp;" + ts_ct.getZdda() + "<br>";
              } else {
                daUrl1 = "<br>&nbsp;&nbsp;没有答案，怪我咯？<br>";
              }

              txwCtbMyDa.setVisibility(View.VISIBLE);
              txwCtbMyDa.setText(Html.fromHtml(daUrl1));

              sdDtk.setVisibility(View.GONE);
            } else {
              txwCtbMyDa.setVisibility(View.VISIBLE);
              sdDtk.setVisibility(View.VISIBLE);
              String xth = ts_ct.getSth();
              String testh = ts_ct.getLyh();
              String kmh = ts_ct.getKmh();
              String ksh = AppMethod.getKsh(mActivity);
              ImageLoader.loadImage(sdDtk, ctUrl
                  + "/res.do?rt=ksdtk&testh="
                  + testh
                  + "&kmh="
                  + kmh
                  + "&type=1&th="
                  + xth
                  + "&ksh="
                  + ksh, new SingleImageControllerListener(sdDtk));

            }
          } else {
            if (ts_ct.getZdda() != null) {
              String s = "<br>&nbsp;&nbsp;" + ts_ct.getZdda() + "<br>";
            }
            String daUrl1;
            if (ts_ct.getBzda() != null) {
              daUrl1 = ts_ct.getBzda() + "<br>";
              wvBzDa.loadDataWithBaseURL("", daUrl1, mimeType, encoding, "");
            } else {
              daUrl1 = "还没有答案呦~<br>";
              wvBzDa.loadDataWithBaseURL("", daUrl1, mimeType, encoding, "");
            }
            txwCtbMyDa.setVisibility(View.VISIBLE);
            txwCtbMyDa.setText(Html.fromHtml(daUrl1));
            sdDtk.setVisibility(View.GONE);
          }
        } else {
          if (ts_ct.getKgt() == 1) {
            sdDtk.setVisibility(View.GONE);
            txwCtbMyDa.setVisibility(View.VISIBLE);
            txwCtbMyDa.setText(" " + ts_ct.getZdda());
          } else {
            txwCtbMyDa.setVisibility(View.GONE);
            sdDtk.setVisibility(View.VISIBLE);

            String xth = ts_ct.getSth();
            String testh = ts_ct.getLyh();
            String kmh = ts_ct.getKmh();
            String ksh = AppMethod.getKsh(mActivity);
            ImageLoader.loadImage(sdDtk, ctUrl
                + "/res.do?rt=ksdtk&testh="
                + testh
                + "&kmh="
                + kmh
                + "&type=1&th="
                + xth
                + "&ksh="
                + ksh, new SingleImageControllerListener(sdDtk));
          }
        }
      } else {

        // With a dtkUrl, lylb 1 and isFromXueye behave as in the branch above. lylb 3 shows the
        // card inside the question WebView. Any other lylb uses wjlx: 1 loads it into imgDtk, 2
        // swaps in the voice button, and any other value shows the standard answer text.
        if (!isFromXueye) {
          if (ts_ct.getLylb() == 1) {

            if (ts_ct.getKgt() == 1) {
              String daUrl1 = "";
              if (ts_ct.getZdda() != null) {
                daUrl1 = "<br>&nbsp;&nbsp;" + ts_ct.getZdda() + "<br>";
              } else {
                daUrl1 = "<br>&nbsp;&nbsp;没有答案，怪我咯？<br>";
              }

              txwCtbMyDa.setVisibility(View.VISIBLE);
              txwCtbMyDa.setText(Html.fromHtml(daUrl1));

              sdDtk.setVisibility(View.GONE);
            } else {
              txwCtbMyDa.setVisibility(View.GONE);
              sdDtk.setVisibility(View.VISIBLE);
              String xth = ts_ct.getSth();
              String testh = ts_ct.getLyh();
              String kmh = ts_ct.getKmh();
              String ksh = AppMethod.getKsh(mActivity);
              ImageLoader.loadImage(sdDtk, ctUrl
                  + "/res.do?rt=ksdtk&testh="
                  + testh
                  + "&kmh="
                  + kmh
                  + "&type=1&th="
                  + xth
                  + "&ksh="
                  + ksh, new SingleImageControllerListener(sdDtk));
            }
          } else if (ts_ct.getLylb() == 3) {
            // htmlEncode escapes the URL for the src attribute. The image height is a quarter of
            // the display height, e.g. 480px on a 1920-pixel display, and a tap calls jumpToImg
            // through the ctb interface.
            wvCttmZt.loadDataWithBaseURL("", "<div style='text-align:center;width:100%' "
                + "onclick='window.ctb.jumpToImg();'><img src='"
                + TextUtils.htmlEncode(dtkUrl)
                + "' style='height:"
                + mActivity.getWindowManager().getDefaultDisplay().getHeight() / 4
                + "px;'/></div>", mimeType, encoding, "");
          } else {
            if (wjlx == 1) {
              ImageLoader.loadImage(imgDtk, dtkUrl, new SingleImageControllerListener(
                  imgDtk));
            } else if (wjlx == 2) {
              imgDtk.setVisibility(View.GONE);
              txwCtbMyDa.setVisibility(View.GONE);
              voiceDtk.setVisibility(View.VISIBLE);
              // The copy fixes the URL when the listener is bound, so a later setViewtoData that
              // changes the dtkUrl field does not alter what this button plays.
              final String finalDtkUrl = dtkUrl;
              voiceDtk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v) {

                  // The SSO URL is built at tap time from the token ClientLoginUser holds at that
                  // moment.
                  String url = eb.pub.Utils.genSsoUrl(finalDtkUrl, ClientLoginUser.user
                      .getUser()
                      .getToken());
                  Log.e("push", "after url:" + url);

                  ChatUntils.playMusic(url, 0);
                }
              });
            } else {
              if (ts_ct.getZdda() != null) {
                String s = "<br>&nbsp;&nbsp;" + ts_ct.getZdda() + "<br>";
              }
              String daUrl1;
              if (ts_ct.getBzda() != null) {
                daUrl1 = ts_ct.getBzda() + "<br>";
                wvBzDa.loadDataWithBaseURL("", daUrl1, mimeType, encoding, "");
              } else {
                daUrl1 = "还没有答案呦~<br>";
                wvBzDa.loadDataWithBaseURL("", daUrl1, mimeType, encoding, "");
              }
              txwCtbMyDa.setVisibility(View.VISIBLE);
              txwCtbMyDa.setText(Html.fromHtml(daUrl1));
            }
          }
        } else {
          if (ts_ct.getKgt() == 1) {
            sdDtk.setVisibility(View.GONE);

            txwCtbMyDa.setVisibility(View.VISIBLE);
            txwCtbMyDa.setText(" " + ts_ct.getZdda());
          } else {
            txwCtbMyDa.setVisibility(View.GONE);
            sdDtk.setVisibility(View.VISIBLE);
            String xth = ts_ct.getSth();
            String testh = ts_ct.getLyh();
            String kmh = ts_ct.getKmh();
            String ksh = AppMethod.getKsh(mActivity);
            ImageLoader.loadImage(sdDtk, ctUrl
                + "/res.do?rt=ksdtk&testh="
                + testh
                + "&kmh="
                + kmh
                + "&type=1&th="
                + xth
                + "&ksh="
                + ksh, new SingleImageControllerListener(sdDtk));
          }
        }
      }
      // 推荐知识点
      setZsdData();

    } else {
      // With no entry, the placeholder texts are loaded as plain strings, without the <br>
      // wrapping, into WebViews reset to full width and content height.
      String zsdPy =
          "本题满分0分，你的得分率是0%，班级平均得分率是0%,全体得分率是0%";
      tvDf.setText(zsdPy);
      tvBz.setText("");
      tmUrl = "试题题目:无";
      daUrl = "试题答案:无";
      tmJxUrl = "试题解析:无";

      LinearLayout.LayoutParams params =
          new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
      wvCttmZt.setLayoutParams(params);
      wvBzDa.setLayoutParams(params);
      wvJx.setLayoutParams(params);

      wvCttmZt.loadDataWithBaseURL("", tmUrl, mimeType, encoding, "");
      wvBzDa.loadDataWithBaseURL("", daUrl, mimeType, encoding, "");
      wvJx.loadDataWithBaseURL("", tmJxUrl, mimeType, encoding, "");

      if (isShowDa) {
        llDajx.setVisibility(View.VISIBLE);
      } else {
        llDajx.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Shows myUrl as HTML answer text only for kgt 1 outside isFromXueye and only when it is
   * non-null, hiding the card image. Otherwise the views stay as setViewtoData left them.
   */
  @Override public void handlergetTmDtkJx (String myUrl) {
    if (!isFromXueye && (ts_ct.getKgt() == 1) && myUrl != null) {
      txwCtbMyDa.setVisibility(View.VISIBLE);
      txwCtbMyDa.setText(Html.fromHtml(myUrl));
      sdDtk.setVisibility(View.GONE);
    }
  }

  /**
   * Toasts success or failure. Only on success with isRefresh set does it pass the text 已清空所有错题 to
   * the host activity's removeCt.
   */
  @Override
  public void handlerChangeCtTc (boolean isSuccess, boolean isRefresh) {
    if (isSuccess) {
      showToast("修改归类成功");
      if (isRefresh) {
        ((CuotibenXqNewFragmentActivity) mActivity).removeCt("已清空所有错题");
      }
    } else {
      showToast("修改归类失败");
    }
  }

  /**
   * Passes the text 已删除所有错题 to the host activity's removeCt.
   */
  @Override
  public void handlerDeleteCtTc (boolean isSuccess) {
    ((CuotibenXqNewFragmentActivity) mActivity).removeCt("已删除所有错题");
  }

  /**
   * Last vertical scroll offset, written by the scroll listener.
   */
  private float scrollY;
  /**
   * Handler() binds to the Looper of the thread that constructs the fragment, so the guide is
   * built on that thread.
   */
  @SuppressLint ("HandlerLeak")
  Handler zhezhaoHandler = new Handler() {

    @Override
    public void handleMessage (Message msg) {
      // Once the flag is true the guide is not shown again; the flag is written only right after
      // show().
      boolean guideShown = zheZhaoJiLv.getBoolean("xiaotixiangqing", false);
      if (!guideShown) {
        String kmh = ts_ct.getKmh();

        // Requires LoginUser.isGzs, kmh to be one of the six listed values, and
        // ZnpcApplication.showTfb. kmh must be non-null for the equals calls.
        if (LoginUser.isGzs()
            && (kmh.equals("02") || kmh.equals("05") || kmh.equals("06") || kmh.equals(
            "09") || kmh.equals("18") || kmh.equals("19")) && ZnpcApplication.showTfb) {
          // Needs firstZsdButton to be non-null. Messages are only sent when it exists, from the
          // scroll listener.
          HighLightGuideView.builder(mActivity)
              .addHighLightGuidView(firstZsdButton, R.drawable.click_me_uppoint3)
              .setHighLightStyle(2)
              .setFragmentPosition(mViewPagerPosition)
              .setScrollY(scrollY)
              .show();
          // commit writes the flag synchronously.
          zheZhaoJiLv.edit().putBoolean("xiaotixiangqing", true).commit();
        }
      }
    }

  };
  /**
   * Scrolls so tvDajx sits at the top of scrollView. getTop is read when the message runs, 100 ms
   * after the tap.
   */
  private Handler dajxHandler = new Handler() {
    @Override
    public void handleMessage (Message msg) {
      scrollView.scrollTo(0, tvDajx.getTop());
      super.handleMessage(msg);
    }
  };

  @Override
  public void onDestroy () {
    super.onDestroy();
    // Dismisses the delete confirmation if one was shown, so it does not outlive the fragment.
    if (dlg != null) {
      dlg.dismiss();
    }
  }

  @Override
  public void onActivityResult (int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Acts on any result code for request 10 as long as data is returned. The new memo is shown
    // first, then sent as changeTsCt's sixth argument.
    if (requestCode == 10) {
      if (data != null) {
        tvBz.setText(data.getStringExtra("beizhu"));
        mPresenter.changeTsCt(mActivity, ts_ct, null, null, null,
            data.getStringExtra("beizhu"), null, false, false);
      }
    }
  }

  /**
   * Called from JavaScript in wvCttmZt, on a WebView background thread rather than the UI thread.
   * Like the imgDtk click, it starts PhotoShowActivity with dtkUrl and sth.
   */
  @JavascriptInterface
  public void jumpToImg () {
    String xth = ts_ct.getSth();

    Intent intent = new Intent();
    intent.putExtra("url", dtkUrl);
    intent.putExtra("xth", xth);
    intent.setClass(mActivity, PhotoShowActivity.class);
    startActivity(intent);
  }

  /**
   * mActivity is set here, before lazyLoad and every listener that uses it can run.
   */
  @Override public void onAttach (Context context) {
    super.onAttach(context);

    mActivity= (Activity) context;
  }
}
