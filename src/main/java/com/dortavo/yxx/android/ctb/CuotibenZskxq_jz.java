/*
 * Shows one month's knowledge-block statistics in a pull-to-refresh list, with a tappable month
 * label that opens a year-and-month picker. Setup is lazy: lazyLoad runs initView, initData and
 * initListener once, after the view is inflated and the fragment is visible. refresh() loads the
 * month's new-item count and per-block rows from XsCtjService for the current mYear/mMonthOfYear
 * and hands the rows to ZskXqAdapter. A pull gesture, a picked month or a local broadcast all call
 * refresh() again. The receiver is unregistered in onDestroy.
 */
package com.dortavo.yxx.android.ctb;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.znfx.xscx.client.service.XsCtjService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.view.pulltorefresh.library.PullToRefreshBase;
import eb.android.view.pulltorefresh.library.PullToRefreshListView;
import eb.client.ClientFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CuotibenZskxq_jz extends BaseFragment {

    private static final String ARG_POSITION = "position";

    /**
     * Caches one row's child views so recycled rows skip findViewById; getView stores it as the
     * row's tag.
     */
    class ViewHolder {
        TextView tvZskMc;// 标题
        TextView tvZskTmsl;// 题目数量
        TextView tvWzw;// 未掌握
        TextView tvYzw;// 已掌握
        TextView tvDjq;// 待加强
        RatingBar rbCd;// 程度
    }

    /**
     * Kept across onCreateView calls so the layout is inflated only once per fragment instance.
     */
    private View mFragmentView;
    /**
     * Set once the layout exists; together with visibility it gates lazyLoad.
     */
    private boolean isPrepared;
    /**
     * Becomes true after the first full setup so later visibility changes do not rebuild listeners
     * or re-register the receiver.
     */
    private boolean mHasLoadedOnce;
    private PullToRefreshListView lvZskqk;
    private TextView tvYf, tvByxz, tvBy;
    private ZskXqAdapter adapter;
    /**
     * Selected year and 1-based month (1 to 12) used by every query in refresh().
     */
    private int mYear, mMonthOfYear;
    private BroadcastReceiver mItemViewListClickReceiver;

    /**
     * Stores the position in the arguments Bundle; nothing shown here reads it back.
     */
    public static CuotibenZskxq_jz newInstance(int position) {
        CuotibenZskxq_jz f = new CuotibenZskxq_jz();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Init Fragment level's variable(s) here
        if (mFragmentView == null) {
            mFragmentView = inflater.inflate(
                    R.layout.cuotiben_main_zskxq, container, false);
            isPrepared = true;
            // Loads at once if the fragment is already visible; otherwise onVisible triggers it
            // later.
            lazyLoad();
        }
        // Do not inflate the layout again.
        // The returned View of onCreateView will be added into the fragment.
        // However it is not allowed to be added twice even if the parent is
        // same.
        // So we must remove mFragmentView from the existing parent view group
        // (it will be added back).
        ViewGroup parent = (ViewGroup) mFragmentView.getParent();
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
    protected void onVisible() {
        super.onVisible();
        lazyLoad();
    }

    @Override
    protected void lazyLoad() {
        // All three conditions must hold; e.g. a second onVisible after loading returns here
        // because mHasLoadedOnce is true.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        } else {
            // Order matters: initData uses views found by initView, and initListener attaches to
            // those same views.
            initView();
            initData();
            initListener();
            mHasLoadedOnce = true;
        }
    }

    private void initView() {
        lvZskqk = (PullToRefreshListView) mFragmentView.findViewById(R.id.lv_ctbzskxq);
        lvZskqk.setRemoveBlackBg();
        tvYf = (TextView) mFragmentView.findViewById(R.id.tv_ctb_zskxq_yuefen);
        tvByxz = (TextView) mFragmentView.findViewById(R.id.tv_ctb_zskxq_byxz);
        tvBy = (TextView) mFragmentView.findViewById(R.id.tv_ctb_zskxq_by);

    }

    private void initData() {
        // Today's date is taken in the GMT+8 zone, so near midnight the month can differ from the
        // device's local month.
        Time time = new Time("GMT+8");
        time.setToNow();
        mYear = time.year;
        // Time.month is 0-based, so January (0) becomes 1 here and in the label text.
        mMonthOfYear = time.month + 1;
        tvYf.setText(mMonthOfYear + "月");
        tvBy.setText(mYear + "年" + mMonthOfYear + "月新增");
        // Shows 0 until the first refresh result replaces it.
        tvByxz.setText(0 + "");
        // Starts with an empty list; the constructor turns null into an empty ArrayList so
        // getCount is 0 before data arrives.
        adapter = new ZskXqAdapter(null);
        lvZskqk.setHeaderDividerEnable(false);
        lvZskqk.setFooterDividerEnable(false);
        ListView actualListView = lvZskqk.getRefreshableView();
        registerForContextMenu(actualListView);
        actualListView.setAdapter(adapter);
        // The receiver is registered only here, so it exists only after the first lazy load.
        registerBroadCastReceiver();
        refresh();
    }

    private void refresh() {
        // A new executor is built on each call, so every refresh reads mYear and mMonthOfYear as
        // they stand when execute() runs.
        ProgressExecutor<Void> getData = new ProgressExecutor<Void>(
                getActivity(), R.drawable.progress_bar_loading) {
            private List<Map<String, Object>> zskxqs;
            private int byxz = 0;

            @Override
            public Void execute() throws Exception {
                String kmh = ZnpcApplication.getKmh(getActivity());
                String ksh = ZnpcApplication.getKsh(getActivity());
                byxz = ClientFactory.createService(XsCtjService.class)
                        .queryCtjNumByMonth(ksh,
                                kmh, mYear, mMonthOfYear);
                zskxqs = ClientFactory.createService(XsCtjService.class)
                        .queryZsdCtByMonth(ksh,
                                kmh, mYear, mMonthOfYear);
                return null;
            }

            @Override
            public void doResult(Void p) {
                // The count is shown even when the row list comes back empty.
                tvByxz.setText(byxz + "");
                if (zskxqs == null || zskxqs.isEmpty()) {
                    DialogUtils.showShortToast(getActivity(),
                            "找不到本月新增的知识块");
                }
                // A null result is turned into an empty list by the adapter, clearing old rows.
                adapter.notify(zskxqs);
                lvZskqk.onRefreshComplete();
            }

            // On any failure the list is cleared and the refresh indicator is stopped, the same
            // way doResult ends.
            @Override
            public void doException(Exception ex) {
                DialogUtils.showShortToast(getActivity(),
                        "找不到本月新增的知识块：异常");
                adapter.notify(null);
                lvZskqk.onRefreshComplete();
            }
        };
        getData.start();
    }

    private void initListener() {
        lvZskqk.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the pull header with the current date and time before reloading.
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                refresh();
            }
        });
        tvYf.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker always opens at today's date, not at the month last selected.
                final Calendar calendar = Calendar.getInstance();
                DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // DatePicker months are 0-based; e.g. picking March gives monthOfYear 2,
                        // stored as 3. The day of month is ignored.
                        mYear = year;
                        mMonthOfYear = monthOfYear + 1;
                        tvYf.setText((monthOfYear + 1) + "月");
                        tvBy.setText(mYear + "年" + mMonthOfYear + "月新增");
                        // Reloads at once for the newly chosen month.
                        refresh();
                    }
                };
                DatePickerDialog dialog;
                // SDK 11 and above get the holo light theme; the two branches differ only in that
                // argument.
                if (android.os.Build.VERSION.SDK_INT >= 11) {
                    dialog = new DatePickerDialog(getActivity(),
                            AlertDialog.THEME_HOLO_LIGHT, dateSetListener,
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                    dialog.setTitle("选择年月");
                } else {
                    dialog = new DatePickerDialog(getActivity(),
                            dateSetListener, calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                    dialog.setTitle("选择年月");
                }
                dialog.show();
                // The dialog must be shown first so its window and view tree exist for the search.
                DatePicker dp = findDatePicker((ViewGroup) dialog.getWindow()
                        .getDecorView());
                if (dp != null) {
                    // Hide the day column so only year and month can be picked
                    ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0))
                            .getChildAt(2).setVisibility(View.GONE);
                }
            }

            // Depth-first search of the view tree that returns the first DatePicker found, or null
            // if none is under the group.
            private DatePicker findDatePicker(ViewGroup group) {
                if (group != null) {
                    for (int i = 0, j = group.getChildCount(); i < j; i++) {
                        View child = group.getChildAt(i);
                        if (child instanceof DatePicker) {
                            return (DatePicker) child;
                        } else if (child instanceof ViewGroup) {
                            DatePicker result = findDatePicker((ViewGroup) child);
                            if (result != null)
                                return result;
                        }
                    }
                }
                return null;
            }
        });
    }

    private class ZskXqAdapter extends BaseAdapter {
        private LayoutInflater inflater = LayoutInflater
                .from(getActivity());
        private List<Map<String, Object>> zskxq;

        public ZskXqAdapter(List<Map<String, Object>> zskxq) {
            if (zskxq != null) {
                this.zskxq = zskxq;
            } else {
                this.zskxq = new ArrayList<Map<String, Object>>();
            }
        }

        /**
         * Replaces the whole backing list rather than merging; null becomes an empty list so
         * getCount and getItem stay valid.
         */
        private void notify(List<Map<String, Object>> zskxq) {
            if (zskxq != null) {
                this.zskxq = zskxq;
            } else {
                this.zskxq = new ArrayList<Map<String, Object>>();
            }
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return zskxq.size();
        }

        @Override
        public Object getItem(int position) {
            return zskxq.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position is the id; rows have no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflated without a parent because the ListView attaches it itself.
                convertView = inflater
                        .inflate(R.layout.cuotiben_main_zskxq_item,
                                null);
                holder = new ViewHolder();
                holder.tvZskMc = (TextView) convertView
                        .findViewById(R.id.tv_ctb_zskxq_zskmc);
                holder.tvZskTmsl = (TextView) convertView
                        .findViewById(
                                R.id.rb_ctb_zskxq_tmsl);
                holder.tvWzw = (TextView) convertView
                        .findViewById(R.id.tv_ctb_zskxq_wzw);
                holder.tvYzw = (TextView) convertView
                        .findViewById(R.id.tv_ctb_zskxq_yzw);
                holder.tvDjq = (TextView) convertView
                        .findViewById(R.id.tv_ctb_zskxq_djq);
                holder.rbCd = (RatingBar) convertView
                        .findViewById(R.id.rb_ctb_zskxq_cd);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            int i = position;
            Map<String, Object> zsk = zskxq.get(i);
            // A null map leaves the recycled row as it was; absent keys likewise leave their
            // TextViews unchanged.
            if (zsk != null) {
                if (zsk.get("mc") != null) {
                    holder.tvZskMc.setText(zsk.get("mc").toString());
                }
                // zs sums only the counts present; e.g. wzw=2, yzw=6, djq=2 gives zs=10.
                int zs = 0;
                int yzw = 0;
                int djq;
                int wzw;
                if (zsk.get("wzw") != null) {
                    wzw = Integer.parseInt(zsk.get("wzw").toString());
                    holder.tvWzw.setText("未掌握 " + wzw);
                    zs += wzw;
                }
                if (zsk.get("yzw") != null) {
                    yzw = Integer.parseInt(zsk.get("yzw").toString());
                    holder.tvYzw.setText("已掌握 " + yzw);
                    zs += yzw;
                }
                if (zsk.get("djq") != null) {
                    djq = Integer.parseInt(zsk.get("djq").toString());
                    holder.tvDjq.setText("待加强 " + djq);
                    zs += djq;
                }
                // Share of yzw scaled to 0..10; with the numbers above 6/10*10 = 6.0. zs of 0
                // gives 0 to avoid dividing by zero.
                float zwcd = zs > 0 ? (float) yzw / zs * 10 : 0;
                holder.rbCd.setRating(zwcd);
                // Shows the summed total zs, not any one count.
                holder.tvZskTmsl.setText(zs + "");
            }
            return convertView;
        }
    }

    @Override
    public void onDestroy() {
        // Null when the fragment was destroyed before its first lazy load, so nothing was
        // registered.
        if (mItemViewListClickReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity())
                    .unregisterReceiver(mItemViewListClickReceiver);
            // Cleared so a second onDestroy does not unregister again.
            mItemViewListClickReceiver = null;
        }
        super.onDestroy();
    }

    private void registerBroadCastReceiver() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager
                .getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        // Any local broadcast with this action, whatever its extras, triggers refresh().
        intentFilter.addAction("android.intent.action.CART_BROADCAST");
        mItemViewListClickReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    refresh();
                }
            }
        };
        broadcastManager.registerReceiver(mItemViewListClickReceiver,
                intentFilter);
    }
}
