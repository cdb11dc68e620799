/*
 * Shows a breakdown of the student's wrong-question book: totals per error level (cwjb codes 1–4),
 * totals per mastery state (zwzt codes 0–2), percentages with progress bars, and this month's new
 * count. onCreateView inflates the layout once and calls lazyLoad, which runs only when the view
 * is prepared and visible and nothing has loaded yet. It then binds the widgets, sets them to
 * zero, registers a local broadcast receiver and calls refresh. refresh fetches all three figures
 * through XsCtjService in execute and writes them to the views in doResult, or resets them in
 * doException. The receiver calls refresh again on each matching broadcast until onDestroy
 * unregisters it.
 */
package com.dortavo.yxx.android.ctb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.znfx.xscx.client.service.XsCtjService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.List;
import java.util.Map;

public class CuotibenMx_jz extends BaseFragment {

    private static final String ARG_POSITION = "position";
    private TextView tvZts;
    private TextView tvByxz;
    private TextView tvZero;
    private TextView tvYz;
    private TextView tvYb;
    private TextView tvQw;
    private TextView tvWzw;
    private TextView tvDjq;
    private TextView tvYzw;
    private TextView tvZeroBfb;
    private TextView tvYzBfb;
    private TextView tvYbBfb;
    private TextView tvQwBfb;
    private TextView tvWzwBfb;
    private TextView tvDjqBfb;
    private TextView tvYzwBfb;
    private ProgressBar pbZero;
    private ProgressBar pbYz;
    private ProgressBar pbYb;
    private ProgressBar pbQw;
    private ProgressBar pbWzw;
    private ProgressBar pbDjq;
    private ProgressBar pbYzw;
    /**
     * Month-count result, written by execute and read by doResult and setCwjbInitData; it keeps
     * its last fetched value when a later refresh fails.
     */
    private int byxz = 0;
    /**
     * Cached root view, kept across onCreateView calls so the widgets and loaded data survive view
     * re-creation.
     */
    private View mFragmentView;
    private boolean isPrepared;
    /**
     * Set after the first full initialisation so lazyLoad binds views and registers the receiver
     * once per fragment instance; later updates come only through refresh.
     */
    private boolean mHasLoadedOnce;
    private BroadcastReceiver mItemViewListClickReceiver;

    /**
     * Stores the position in the arguments bundle under ARG_POSITION, which the framework restores
     * when it re-creates the fragment.
     */
    public static CuotibenMx_jz newInstance(int position) {
        CuotibenMx_jz f = new CuotibenMx_jz();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mFragmentView == null) {// 第一次初始化
            mFragmentView = inflater.inflate(R.layout.cuotiben_main_mx, container, false);
            isPrepared = true;
            lazyLoad();
        }
        //加载完成之后从父View中删除，防止重复加载。销毁还是会重新加载
        ViewGroup parent = (ViewGroup) mFragmentView.getParent();
        // A View can have only one parent, so the cached view is detached from the container it
        // was last attached to before it is handed back for reattachment.
        if (parent != null) {
            parent.removeView(mFragmentView);
        }
        return mFragmentView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in initData and nulls it so a second call does
        // nothing; if lazyLoad never ran, there is nothing to unregister.
        if (mItemViewListClickReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
            mItemViewListClickReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * 懒加载：
     * 仅当fragment可见切view初始化之后才可以调用mFragmentView.findViewById();
     */
    @Override
    protected void lazyLoad() {
        // isVisible is inherited from BaseFragment; all three guards must pass, so a call before
        // inflation, while hidden, or after a completed load returns at once.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        // initView must run first because initData's refresh and the reset methods write to the
        // widget fields it assigns.
        initView();
        initData();
        initListener();
        mHasLoadedOnce = true;
    }
    private void registerBroadCastReceiver() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.CART_BROADCAST");
        // Any intent with the CART_BROADCAST action sent through LocalBroadcastManager triggers a
        // full refresh; the intent's extras are not read.
        mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent != null){
                    refresh();
                }
            }
        };
        broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
    }
    private void initView() {
        tvZts = (TextView) mFragmentView.findViewById(R.id.tv_ctb_mx_zts);
        tvByxz = (TextView) mFragmentView.findViewById(R.id.tv_ctb_mx_byxz);
        tvZero = (TextView) mFragmentView.findViewById(R.id.tv_ctb_mx_zero);
        tvYz = (TextView) mFragmentView.findViewById(R.id.tv_ctb_mx_yz);
        tvYb = (TextView) mFragmentView.findViewById(R.id.tv_ctb_mx_yb);
        tvQw = (TextView) mFragmentView.findViewById(R.id.tv_ctb_mx_qw);
        tvWzw = (TextView) mFragmentView.findViewById(R.id.tv_ctb_mx_wzw);
        tvDjq = (TextView) mFragmentView.findViewById(R.id.tv_ctb_mx_djq);
        tvYzw = (TextView) mFragmentView.findViewById(R.id.tv_ctb_mx_yzw);

        tvZeroBfb = (TextView) mFragmentView.findViewById(R.id.tv_ctb_mx_zero_bfb);
        tvYzBfb = (TextView) mFragmentView.findViewById(R.id.tv_ctb_mx_yz_bfb);
        tvYbBfb = (TextView) mFragmentView.findViewById(R.id.tv_ctb_mx_yb_bfb);
        tvQwBfb = (TextView) mFragmentView.findViewById(R.id.tv_ctb_mx_qw_bfb);
        tvWzwBfb = (TextView) mFragmentView.findViewById(R.id.tv_ctb_mx_wzw_bfb);
        tvDjqBfb = (TextView) mFragmentView.findViewById(R.id.tv_ctb_mx_djq_bfb);
        tvYzwBfb = (TextView) mFragmentView.findViewById(R.id.tv_ctb_mx_yzw_bfb);

        pbZero = (ProgressBar) mFragmentView.findViewById(R.id.pb_ctb_mx_zero);
        pbYz = (ProgressBar) mFragmentView.findViewById(R.id.pb_ctb_mx_yz);
        pbYb = (ProgressBar) mFragmentView.findViewById(R.id.pb_ctb_mx_yb);
        pbQw = (ProgressBar) mFragmentView.findViewById(R.id.pb_ctb_mx_qw);
        pbWzw = (ProgressBar) mFragmentView.findViewById(R.id.pb_ctb_mx_wzw);
        pbDjq = (ProgressBar) mFragmentView.findViewById(R.id.pb_ctb_mx_djq);
        pbYzw = (ProgressBar) mFragmentView.findViewById(R.id.pb_ctb_mx_yzw);
        // Widgets are filled with zero values right after binding so the screen is consistent
        // while the first refresh is still running.
        setViewInitData();
    }
    private void setViewInitData() {
        setCwjbInitData();
        setZwztInitData();
    }
    private void setZwztInitData() {
        tvWzw.setText("0");
        tvDjq.setText("0");
        tvYzw.setText("0");
        tvWzwBfb.setText("未掌握 0.0%");
        tvDjqBfb.setText("待加强 0.0%");
        tvYzwBfb.setText("已掌握 0.0%");
        pbWzw.setProgress(0);
        pbDjq.setProgress(0);
        pbYzw.setProgress(0);
    }
    private void setCwjbInitData() {
        tvZts.setText("0");
        // Uses the byxz field rather than a literal, so a reset after a failure still shows the
        // last successfully fetched month count.
        tvByxz.setText(byxz+"");
        tvZero.setText("0");
        tvYz.setText("0");
        tvYb.setText("0");
        tvQw.setText("0");

        tvZeroBfb.setText("0分 0.0%");
        tvYzBfb.setText("严重 0.0%");
        tvYbBfb.setText("一般 0.0%");
        tvQwBfb.setText("轻微 0.0%");

        pbZero.setProgress(0);
        pbYz.setProgress(0);
        pbYb.setProgress(0);
        pbQw.setProgress(0);
    }
    private void initData() {
        // The receiver is registered before the first refresh, so a broadcast that arrives during
        // the initial load queues another refresh instead of being lost.
        registerBroadCastReceiver();
        refresh();
    }
    private void refresh() {
        // The two lists are fields of the anonymous executor so the results fetched in execute are
        // still available when doResult reads them.
        ProgressExecutor<Void> getData = new ProgressExecutor<Void>(getActivity(), R.drawable.progress_bar_loading) {
            private List<Map<String, Object>> cwjbs;
            private List<Map<String, Object>> zwzts;

            @Override
            public Void execute() throws Exception {
                // Both the subject and student keys come from the application; the same pair
                // scopes all three queries below.
                String kmh = ZnpcApplication.getKmh(CuotibenMx_jz.this.getActivity());
                String ksh = ZnpcApplication.getKsh(CuotibenMx_jz.this.getActivity());
                //查出错误题的错误等级
                cwjbs = ClientFactory.createService(XsCtjService.class).queryCtjNumByCwjb(ksh, kmh, null);
                //查出错误题的掌握状态
                zwzts = ClientFactory.createService(XsCtjService.class).queryCtjNumByZwzt(ksh, kmh, null);
                //查询本月新增错题数
                Time time = new Time("GMT+8");
                // The clock is read in the GMT+8 zone, so the current month is decided by that
                // zone's date rather than the device's.
                time.setToNow();
                int mYear = time.year;
                int mMonthOfYear = time.month+1; //0-11
                // The month is sent 1-based, for example March gives time.month 2 and is sent as
                // 3.
                byxz = ClientFactory.createService(XsCtjService.class).queryCtjNumByMonth(ksh,kmh,mYear,mMonthOfYear);
                return null;
            }
            @Override
            public void doResult(Void t) {
                // Tallies start at zero, so any code missing from the response ends up shown as 0.
                int zeroCtjsCount = 0,yzCtjsCount = 0,ybCtjsCount = 0,qwCtjsCount = 0,wzwCtjsCount = 0,djqCtjsCount = 0,yzwCtjsCount= 0;
                // The mastery list is processed only inside this branch; when the level list is
                // null or empty the whole screen is reset, whatever zwzts holds.
                if (cwjbs!=null&&!cwjbs.isEmpty()) {
                    int ctbCount = 0;
                    for(Map<String, Object> map : cwjbs) {
                        int cwjb = 0;
                        // A null or empty-string value leaves the code at 0 and the count at 0; a
                        // non-numeric string makes Integer.parseInt throw NumberFormatException.
                        if(map.get("cwjb")!=null&&!"".equals(map.get("cwjb"))){
                            cwjb = Integer.parseInt(map.get("cwjb").toString());
                        }
                        int cwNum = 0;
                        if(map.get("num")!=null&&!"".equals(map.get("num"))){
                            cwNum = Integer.parseInt(map.get("num").toString());
                        }
                        // Every row adds to the total, including rows whose level code is not 1 to
                        // 4.
                        ctbCount+=cwNum;
                        //1:轻微   2:一般   3:严重   4:0分
                        switch (cwjb) {
                            // An assignment, not a sum, so if the same code appears twice, the
                            // later row's count replaces the earlier one.
                            case 1:
                                tvQw.setText(cwNum + "");
                                qwCtjsCount = cwNum;
                                break;
                            case 2:
                                tvYb.setText(cwNum + "");
                                ybCtjsCount = cwNum;
                                break;
                            case 3:
                                tvYz.setText(cwNum + "");
                                yzCtjsCount = cwNum;
                                break;
                            case 4:
                                tvZero.setText(cwNum + "");
                                zeroCtjsCount = cwNum;
                                break;
                            default:
                                break;
                        }
                    }
                    tvZts.setText(ctbCount+"");
                    tvByxz.setText(byxz+"");
                    // Mastery rows are not added to ctbCount; the total shown comes from the level
                    // rows alone.
                    for(Map<String, Object> map : zwzts){
                        int zwzt = 0;
                        if(map.get("zwzt")!=null&&!"".equals(map.get("zwzt"))){
                            zwzt = Integer.parseInt(map.get("zwzt").toString());
                        }
                        int cwNum = 0;
                        if(map.get("num")!=null&&!"".equals(map.get("num"))){
                            cwNum = Integer.parseInt(map.get("num").toString());
                        }
                        //0：未掌握 1：已掌握   2：待加强
                        switch (zwzt) {
                            case 0:
                                tvWzw.setText(cwNum + "");
                                wzwCtjsCount = cwNum;
                                break;
                            case 1:
                                tvYzw.setText(cwNum + "");
                                yzwCtjsCount = cwNum;
                                break;
                            case 2:
                                tvDjq.setText(cwNum + "");
                                djqCtjsCount = cwNum;
                                break;
                            default:
                                break;
                        }
                    }
                    // All seven percentages, mastery ones included, are divided by the level total
                    // ctbCount.
                    int zeroBfb = getBfb(zeroCtjsCount,ctbCount);
                    int yzBfb = getBfb(yzCtjsCount,ctbCount);
                    int ybBfb = getBfb(ybCtjsCount,ctbCount);
                    int qwBfb = getBfb(qwCtjsCount,ctbCount);
                    int wzwBfb = getBfb(wzwCtjsCount,ctbCount);
                    int djqBfb = getBfb(djqCtjsCount,ctbCount);
                    int yzwBfb = getBfb(yzwCtjsCount,ctbCount);
                    tvZeroBfb.setText("0分 "+zeroBfb+"%");
                    tvYzBfb.setText("严重 "+yzBfb+"%");
                    tvYbBfb.setText("一般 "+ybBfb+"%");
                    tvQwBfb.setText("轻微 "+qwBfb+"%");
                    tvWzwBfb.setText("未掌握 "+wzwBfb+"%");
                    tvDjqBfb.setText("待加强 "+djqBfb+"%");
                    tvYzwBfb.setText("已掌握 "+yzwBfb+"%");

                    pbZero.setProgress(zeroBfb);
                    pbYz.setProgress(yzBfb);
                    pbYb.setProgress(ybBfb);
                    pbQw.setProgress(qwBfb);
                    pbWzw.setProgress(wzwBfb);
                    pbDjq.setProgress(djqBfb);
                    pbYzw.setProgress(yzwBfb);


                    // Rewrites every count from the tallies so rows left over from an earlier
                    // refresh, whose code is absent this time, are reset to 0.
                    tvZero.setText(zeroCtjsCount + "");
                    tvYz.setText(yzCtjsCount + "");
                    tvYb.setText(ybCtjsCount + "");
                    tvQw.setText(qwCtjsCount + "");
                    tvWzw.setText(wzwCtjsCount + "");
                    tvDjq.setText(djqCtjsCount + "");
                    tvYzw.setText(yzwCtjsCount + "");
                }else{
                    // Reached when the level list is null or empty; the toast is shown, then every
                    // widget is reset to zero.
                    DialogUtils.showShortToast(CuotibenMx_jz.this.getActivity(), "找不到错题本明细数据");
                    setViewInitData();
                }
            }
            // Integer percentage that rounds down and is 0 when total is 0, which avoids division
            // by zero; for example part 3 and total 7 give 300/7 = 42.
            private int getBfb(int part,int total) {
                return (total==0?0:(part*100/total));
            }
            @Override
            public void doException(Exception ex) {
                // Logs the stack trace under the tag "TAG" before telling the user and resetting
                // the display.
                Log.i("TAG", "", ex);
                DialogUtils.showShortToast(CuotibenMx_jz.this.getActivity(), "无法查询错题本数据:异常");
                setViewInitData();
            }
        };
        // Nothing is fetched until start is called; the overrides above only define what runs.
        getData.start();
    }
    private void initListener() {

    }
}
