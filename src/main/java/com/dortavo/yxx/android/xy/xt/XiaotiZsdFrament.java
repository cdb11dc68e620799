/*
 * A fragment that shows the DataKmZsd records for one DataKmZf, grouped by their getZwqk value, as
 * rows of a ListView. The DataKmZf comes from the launching intent or, failing that, from the
 * application, and its records come from a shared cache map or from XscxService through a
 * ProgressExecutor. Loading waits until the view is inflated and the fragment is visible, and it
 * runs once; a swipe refresh runs initValues again. Tapping an item that has a URL stores it in
 * zsdTemp and passes it to PayDialogUtils.checkState, and a "PaySuccessBroadcastReceiver"
 * broadcast whose result is true repeats that check. The first item's name view is the target of a
 * one-time highlight guide, which the handler shows and then records in SharedPreferences.
 */
package com.dortavo.yxx.android.xy.xt;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.dingyuedialog.PayDialogUtils;
import com.dortavo.yxx.android.view.colorprogressbar.ColorProgressBar;
import com.dortavo.yxx.android.view.highlightguideview.HighLightGuideView;
import com.dortavo.yxx.android.xy.xy.XueYeShuJvHuanCun;
import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmZf;
import com.dortavo.znfx.xscx.shared.model.DataKmZsd;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;
import eb.pub.ListWrap;

import java.util.ArrayList;
import java.util.List;

/**
 * 学业-知识点
 */
@SuppressLint({"ValidFragment", "InflateParams"})
public class XiaotiZsdFrament extends BaseFragment {

    // Set to true once the view is inflated; it is one of the three conditions lazyLoad checks
    // before doing any work.
    private boolean isPrepared;

    // Set at the end of lazyLoad, so the view, data, receiver and listener setup run only once per
    // fragment instance.
    private boolean mHasLoadedOnce;

    private ImageButton ibBack;

    private ListView lvZsd;

    private DataKmZf kmzf;

    // Each inner list holds the records that share one getZwqk value, and initValue2 never adds an
    // empty one, so getView's get(0) always finds an element.
    private List<List<DataKmZsd>> zsdParentList;

    private ZsdAdapter adapter;

    private SwipeRefreshLayout srlRefresh;

    private View mFragmentView;

    ListWrap<DataKmZsd> lzhishidian;

    // The item tapped most recently; the payment broadcast runs the check again for this item.
    private DataKmZsd zsdTemp;
    private MyBroadcastReceiver mBroadcastReceiver;
    // Preferences file "ZheZhaoCeng"; its key "xiaotizsdfragment" becomes true once the guide has
    // been shown.
    private SharedPreferences zheZhaoJiLv;

    // Puts the position into the arguments Bundle; no code in this class reads it back.
    public static XiaotiZsdFrament newInstance(int position) {
        XiaotiZsdFrament f = new XiaotiZsdFrament();
        Bundle b = new Bundle();
        b.putInt("position", position);
        f.setArguments(b);
        return f;
    }

    @Override
    protected void onVisible() {
        // The first time the fragment becomes visible, this triggers the deferred load, which
        // lazyLoad skipped if the view existed before visibility.
        if (!mHasLoadedOnce) {
            lazyLoad();
        }
        super.onVisible();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is inflated only once and reused. Later calls detach it from its old parent,
        // because a View with a parent cannot be attached to a new container.
        if (mFragmentView == null) {
            mFragmentView = inflater.inflate(R.layout.xiaoti_zsd, container, false);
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
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending guide message so it cannot run after destroy, and unregisters the
        // receiver that initData registered.
        handler.removeCallbacksAndMessages(null);
        if (mBroadcastReceiver != null) {
            getActivity().unregisterReceiver(mBroadcastReceiver);
        }
    }

    @Override
    protected void lazyLoad() {
        // All three conditions are needed: the view must exist, the fragment must be visible, and
        // the load must not have run yet.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }

        Bundle bundle;
        // A nested "launchBundle" extra takes priority over the intent's top-level extras.
        if (getActivity().getIntent().hasExtra("launchBundle")) {
            bundle = getActivity().getIntent().getBundleExtra("launchBundle");
        } else {
            bundle = getActivity().getIntent().getExtras();
        }
        kmzf = bundle == null ? null : (DataKmZf) bundle.getSerializable("data");
        // If no serialized "data" is found, this falls back to the DataKmZf held by the
        // application.
        if (kmzf == null) {
            ZnpcApplication znpc = (ZnpcApplication) getActivity().getApplication();
            kmzf = znpc.getKmzf();
        }
        zheZhaoJiLv = getActivity().getSharedPreferences("ZheZhaoCeng", Context.MODE_PRIVATE);
        // This order matters: initView creates srlRefresh and the adapter, which initValues uses
        // straight away.
        initView();
        initValues();
        initData();
        initListener();

        mHasLoadedOnce = true;
    }

    private void initView() {
        TextView tvTitle = (TextView) mFragmentView.findViewById(R.id.edTitleText);
        ibBack = (ImageButton) mFragmentView.findViewById(R.id.btBack);
        ibBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        if (kmzf != null) {
            tvTitle.setText(kmzf.getMc());
        }

        lvZsd = (ListView) mFragmentView.findViewById(R.id.lv_xy_zsd);
        // The adapter is given this same list instance, so clearing and refilling it in initValue2
        // is what the adapter shows.
        zsdParentList = new ArrayList<>();
        adapter = new ZsdAdapter(getActivity(), zsdParentList);
        lvZsd.setAdapter(adapter);

        srlRefresh = (SwipeRefreshLayout) mFragmentView.findViewById(R.id.srl_xueye_zsd);
    }

    private void initValues() {
        if (kmzf == null) {
            DialogUtils.showShortToast(getActivity(), "数据丢失，请重新获取数据或联系管理员");
        } else {
            srlRefresh.setRefreshing(true);
            final int testh = kmzf.getTesth();
            final String ksh = kmzf.getKsh();
            final String kmhh = kmzf.getKmh();
            // The cache key joins testh, kmh, ksh and user id with commas. For example, testh 3,
            // kmh "02", ksh "A1" and user "u7" give "3,02,A1,u7". Once an entry exists, a refresh
            // reuses it and does not query again.
            lzhishidian = XueYeShuJvHuanCun.getKmZsdListMap()
                    .get(testh + "," + kmhh + "," + ksh + "," + LoginUser.getUserid());
            if (lzhishidian == null) {
                ProgressExecutor<List<DataKmZsd>> peFenXi = new ProgressExecutor<List<DataKmZsd>>(null, R.drawable.progress_bar_loading) {
                    @Override
                    public List<DataKmZsd> execute() throws Exception {

                        // Queries the service and stores the whole ListWrap under the same key, so
                        // later calls with that key hit the cache.
                        lzhishidian = ClientFactory.createService(XscxService.class)
                                .queryKmzsd_M(testh, kmhh, ksh);

                        XueYeShuJvHuanCun.getKmZsdListMap()
                                .put(testh + "," + kmhh + "," + ksh + "," + LoginUser.getUserid(),
                                        lzhishidian);

                        return lzhishidian.getList();
                    }

                    @Override
                    public void doException(Exception ex) {
                        // On failure the list is emptied, the spinner stops, and a toast asks the
                        // user to refresh.
                        zsdParentList.clear();
                        adapter.notifyData(zsdParentList);
                        srlRefresh.setRefreshing(false);
                        DialogUtils.showShortToast(getActivity(), "获取知识点数据出错，请刷新！");
                    }

                    @Override
                    public void doResult(List<DataKmZsd> lzhishidianList) {
                        initValue2(lzhishidianList);
                    }
                };
                peFenXi.start();
            } else {
                initValue2(lzhishidian.getList());
            }

        }
    }

    // Sorts records into four buckets by exact getZwqk text. Any other value, including null, is
    // dropped. For example, values 优秀, 薄弱, 优秀 give two groups: [薄弱], then [优秀, 优秀].
    private void initValue2(List<DataKmZsd> lzhishidianList) {
        List<DataKmZsd> yxList = new ArrayList<>();
        List<DataKmZsd> lhList = new ArrayList<>();
        List<DataKmZsd> jbjList = new ArrayList<>();
        List<DataKmZsd> brList = new ArrayList<>();

        for (DataKmZsd zsd : lzhishidianList) {
            if ("优秀".equals(zsd.getZwqk())) {
                yxList.add(zsd);
            } else if ("良好".equals(zsd.getZwqk())) {
                lhList.add(zsd);
            } else if ("有待加强".equals(zsd.getZwqk())) {
                jbjList.add(zsd);
            } else if ("薄弱".equals(zsd.getZwqk())) {
                brList.add(zsd);
            }
        }
        zsdParentList.clear();
        // Groups are added weakest first (薄弱, 有待加强, 良好, 优秀), and empty groups are skipped, so
        // there are between zero and four rows.
        if (!brList.isEmpty()) {
            zsdParentList.add(brList);
        }
        if (!jbjList.isEmpty()) {
            zsdParentList.add(jbjList);
        }
        if (!lhList.isEmpty()) {
            zsdParentList.add(lhList);
        }
        if (!yxList.isEmpty()) {
            zsdParentList.add(yxList);
        }
        adapter.notifyData(zsdParentList);
        srlRefresh.setRefreshing(false);
    }

    private void initData() {
        // Listens for the payment result broadcast. It is registered only once because lazyLoad
        // runs once, and it is unregistered in onDestroy.
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("PaySuccessBroadcastReceiver");
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            boolean flag = zheZhaoJiLv.getBoolean("xiaotizsdfragment", false);
            if (!flag) {
                String kmhh = kmzf.getKmh();
                if (LoginUser.isGzs() && (kmhh.equals("02") || kmhh.equals("05") || kmhh.equals("06") || kmhh.equals("09") || kmhh.equals("18") || kmhh.equals("19"))) {
                    if (ZnpcApplication.showTfb) {
                        // Highlights the first item's name view, which getView stored in the
                        // adapter.
                        HighLightGuideView.builder(getActivity())
                                .addHighLightGuidView(adapter.getTv(), R.drawable.click_me_uppoint3)
                                .setHighLightStyle(2)
                                .setFragmentPosition(3)
                                .show();
                        // commit writes synchronously, so the flag is saved before the guide can
                        // be triggered again.
                        zheZhaoJiLv.edit().putBoolean("xiaotizsdfragment", true).commit();
                    }
                }
                super.handleMessage(msg);
            }
        }
    };

    private void initListener() {
        srlRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Refresh repeats the cache-or-query load and regroups the result.
                initValues();
            }
        });
    }

    private void gotoJfbH5(final DataKmZsd zsd) {
        // Passes the item's keyid, jc and url, together with the current kmh, to PayDialogUtils.
        PayDialogUtils.checkState(getActivity(),zsd.getKeyid(),zsd.getJc(),zsd.getUrl(),kmzf.getKmh());

    }

    class MyBroadcastReceiver extends BroadcastReceiver {
        public static final String TAG = "MyBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "result" extra counts as false. The check runs again only if an item was
            // tapped earlier.
            boolean isSuccess = intent.getBooleanExtra("result", false);
            if (isSuccess && zsdTemp != null) {
                ZnpcApplication.getInstance().setPaySuccess(false);
                PayDialogUtils.checkState(getActivity(), zsdTemp.getKeyid(),zsdTemp.getJc(), zsdTemp.getUrl(),kmzf.getKmh());
            }
        }
    }

    // One list row per group. Each row builds one nested child view per record in that group.
    class ZsdAdapter extends BaseAdapter {

        private List<List<DataKmZsd>> data;

        private LayoutInflater minflater;

        /**
         * Returns the name view of the first record in the first group, or null until getView has
         * bound that row.
         */
        public TextView getTv() {
            return tv;
        }

        private TextView tv;

        public ZsdAdapter(Context c, List<List<DataKmZsd>> data) {
            minflater = LayoutInflater.from(c);
            if (data != null) {
                this.data = data;
            } else {
                this.data = new ArrayList<List<DataKmZsd>>();
            }
        }

        /**
         * Replaces the backing list and redraws. In this class it is always called with
         * zsdParentList itself.
         */
        private void notifyData(List<List<DataKmZsd>> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the ViewHolder pattern to reuse inflated row views.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = minflater.inflate(R.layout.xiaoti_zsd_item, null);
                holder.tvCd = (TextView) convertView.findViewById(R.id.tv_xy_zsd_zwqk);
                holder.tvDf = (TextView) convertView.findViewById(R.id.tv_xy_zsd_df);
                holder.layoutZsdList = (LinearLayout) convertView.findViewById(R.id.layout_zsdlist);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            List<DataKmZsd> zsdList = zsdParentList.get(position);
            String zwqk = "";
            // The label 有待加强 is shown as 加把劲, and the colour chain below tests the shown label.
            if ("有待加强".equals(zsdList.get(0).getZwqk())) {
                zwqk = "加把劲";
            } else {
                zwqk = zsdList.get(0).getZwqk();
            }
            holder.tvCd.setText(zwqk);
            if (zwqk.equals("优秀")) {
                holder.tvCd.setTextColor(getActivity().getResources().getColor(R.color.fuse_green));
            } else if (zwqk.equals("薄弱")) {
                holder.tvCd.setTextColor(getActivity().getResources().getColor(R.color.fuse_red));
            } else if (zwqk.equals("良好")) {
                holder.tvCd.setTextColor(getActivity().getResources().getColor(R.color.zhuse));
            } else if (zwqk.equals("加把劲")) {
                holder.tvCd.setTextColor(getActivity().getResources().getColor(R.color.fuse_orange));
            } else {
                holder.tvCd.setTextColor(getActivity().getResources().getColor(R.color.bl));
            }

            // The legend's colours match the per-item colours below: blue for cj, orange for bpjf,
            // and plain text for mf.
            String dfTitle = "<font color=\"#35a3dd\">得分</font>/<font color=\"#f2b366\">班均分</font>/满分";
            holder.tvDf.setText(Html.fromHtml(dfTitle));
            // A recycled row still holds the previous group's child views, so they are removed
            // before new ones are added.
            holder.layoutZsdList.removeAllViews();
            for (int i = 0; i < zsdList.size(); i++) {
                final DataKmZsd zsd = zsdList.get(i);
                LinearLayout zsdLayout = (LinearLayout) minflater.inflate(R.layout.xiaoti_zsd_item_item, null);
                TextView tvZsdMc = (TextView) zsdLayout.findViewById(R.id.tv_xy_zsd_item_mc);
                if (zsd.getJc().equals("成语运用")) {

                }
                tvZsdMc.setText(zsd.getJc());
                TextView tvZsdDf = (TextView) zsdLayout.findViewById(R.id.tv_xy_zsd_item_df);
                // For example, cj "8", bpjf "6.5" and mf "10" display as blue 8 / orange 6.5 / 10.
                String cj = "<font color=\"#35a3dd\">" + zsd.getCj() + "</font>";
                String bjf = "<font color=\"#f2b366\">" + zsd.getBpjf() + "</font>";
                String mf = zsd.getMf();
                String df = cj + "/" + bjf + "/" + mf;
                tvZsdDf.setText(Html.fromHtml(df));

                // For the first record of the first group, the view is stored for the guide and
                // message 1 is rescheduled 100 ms later. Removing any pending message means
                // repeated binds leave only one message queued.
                if (position == 0 && i == 0) {
                    tv = tvZsdMc;
                    if (handler.hasMessages(1)) {
                        handler.removeMessages(1);
                    }
                    handler.sendEmptyMessageDelayed(1, 100);
                }
                // Items with no URL are grey and do nothing when tapped.
                if (zsd.getUrl() == null || zsd.getUrl().isEmpty()) {
                    tvZsdMc.setTextColor(Color.parseColor("#666666"));
                    tvZsdMc.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    });
                } else {
                    // Items with a URL are blue; a tap remembers the item for the payment
                    // broadcast and then runs the check.
                    tvZsdMc.setTextColor(Color.parseColor("#35a3dd"));
                    tvZsdMc.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            zsdTemp = zsd;
                            gotoJfbH5(zsd);
                        }
                    });
                }


                ColorProgressBar cpbDf = (ColorProgressBar) zsdLayout.findViewById(R.id.cpb_xy_zsd_item_df);
                // mf, bpjf and cj must be numeric strings: Float.parseFloat throws
                // NumberFormatException otherwise, and nothing here catches it. For the example
                // above, the bar's maximum is 10, the average marker is 6.5 and the personal value
                // is 8.
                cpbDf.setMaxPoint(Float.parseFloat(zsd.getMf()));
                cpbDf.setBjfPoint(Float.parseFloat(zsd.getBpjf()));
                cpbDf.setGrPoint(Float.parseFloat(zsd.getCj()));
                holder.layoutZsdList.addView(zsdLayout);
            }
            return convertView;
        }

        /**
         * Caches the three views of a row so reuse skips the findViewById lookups.
         */
        class ViewHolder {
            private TextView tvCd;
            private TextView tvDf;
            private LinearLayout layoutZsdList;
        }
    }
}
