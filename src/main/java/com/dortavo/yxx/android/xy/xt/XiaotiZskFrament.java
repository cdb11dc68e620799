/*
 * Shows one subject's knowledge-block results as a list grouped by mastery level. Loading waits
 * until the fragment's view has been inflated and the fragment is visible. lazyLoad reads the
 * subject record from the launching intent, falling back to the application. It then builds the
 * views, starts a background query in initValues and hooks swipe-to-refresh back to initValues.
 * The query result is split by mastery text into weakest-first groups in zskParentList, and
 * ZsdAdapter draws one row per group with a nested line and progress bar per knowledge block.
 */
package com.dortavo.yxx.android.xy.xt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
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
import com.dortavo.yxx.android.view.colorprogressbar.ColorProgressBar;
import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmZf;
import com.dortavo.znfx.xscx.shared.model.DataKmZsk;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 小题知识点
 *
 * @ClassName: XiaotiZskFrament
 */
@SuppressLint({"ValidFragment", "InflateParams"})
public class XiaotiZskFrament extends BaseFragment {
    // Supplies testh, ksh and kmh for the remote query and mc for the title; stays null when
    // neither the intent nor the application provides a record.
    private DataKmZf kmzf; // 知识点分析内容
    private ListView lvZsd;
    // One inner list per mastery group, weakest first; this same instance is handed to the adapter
    // and is cleared and refilled on every load.
    private List<List<DataKmZsk>> zskParentList; // 知识点详细内容
    private ZsdAdapter adapter;
    private SwipeRefreshLayout srlRefresh;
    // Set once the view is inflated, so lazyLoad cannot reach findViewById on a null
    // mFragmentView.
    private boolean isPrepared;
    // Set at the end of lazyLoad so later visibility changes never rebuild the views; reloading
    // goes through initValues instead.
    private boolean mHasLoadedOnce;

    /**
     * 创建实例
     */
    public static XiaotiZskFrament newInstance(int position) {
        // The position argument is stored, but no code in this class reads it back.
        XiaotiZskFrament fragment = new XiaotiZskFrament();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onVisible() {
        // Retries the load each time the fragment is shown until it has succeeded once; lazyLoad
        // itself refuses while the view is not yet inflated.
        if (!mHasLoadedOnce) {
            lazyLoad();
        }
        super.onVisible();
    }

    private View mFragmentView;// 缓存View

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating only on the first call keeps the same view, adapter and loaded groups across
        // later onCreateView calls.
        if (mFragmentView == null) {
            mFragmentView = inflater.inflate(R.layout.xiaoti_zsd, container, false);
            isPrepared = true;
            lazyLoad();
        }
        // The cached view may still be attached to the previous container; detaching it lets the
        // framework add it again without the "child already has a parent" error.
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
    protected void lazyLoad() {
        // Both onCreateView and onVisible call this, and together these three checks let the body
        // run only once, after inflation and while the isVisible flag is set.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        // 执行网络请求或者业务
        Bundle bundle;
        // A "launchBundle" extra takes precedence over the intent's top-level extras as the place
        // to look up "data".
        if (getActivity().getIntent().hasExtra("launchBundle")) {
            bundle = getActivity().getIntent().getBundleExtra("launchBundle");
        } else {
            bundle = getActivity().getIntent().getExtras();
        }
        kmzf = bundle != null ? (DataKmZf) bundle.getSerializable("data") : null;
        // The record kept in the application is the fallback when the intent carries none.
        if (kmzf == null) {
            ZnpcApplication znpc = (ZnpcApplication) getActivity()
                    .getApplication();
            kmzf = znpc.getKmzf();
        }
        // Order matters: initView creates srlRefresh and the adapter that initValues and
        // initListener use.
        this.initView();
        this.initValues();
        this.initData();
        this.initListener();
        mHasLoadedOnce = true;
    }

    /**
     * 初始化视图
     */
    private void initView() {
        TextView tvTitle = (TextView) mFragmentView.findViewById(R.id.edTitleText);
        ImageButton ibBack = (ImageButton) mFragmentView.findViewById(R.id.btBack);
        // 返回事件监听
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
        // The adapter receives this exact list object, which doResult later clears and refills in
        // place.
        zskParentList = new ArrayList<List<DataKmZsk>>();
        adapter = new ZsdAdapter(getActivity(), zskParentList);
        lvZsd.setAdapter(adapter);

        srlRefresh = (SwipeRefreshLayout) mFragmentView.findViewById(R.id.srl_xueye_zsd);

    }

    /**
     * 初始化数据
     */
    private void initValues() {
        // Without a subject record nothing is queried; a later swipe-refresh lands here again and
        // shows the same toast.
        if (kmzf == null) {
            srlRefresh.setRefreshing(false);
            DialogUtils.showShortToast(getActivity(), "数据丢失，请重新获取数据或联系管理员");
        } else {
            // 显示刷新效果
            srlRefresh.setRefreshing(true);

            // 远程获取知识点详细内容（单个科目）
            ProgressExecutor<List<DataKmZsk>> peFenXi = new ProgressExecutor<List<DataKmZsk>>(
                    null, R.drawable.progress_bar_loading) {
                // Maps each returned row to a DataKmZsk; numeric fields are cast to Double and
                // stored as text, so an mf of 10.0 becomes "10.0", which getView parses back to a
                // float.
                @Override
                public List<DataKmZsk> execute() throws Exception {
                    int testh = kmzf.getTesth();
                    String ksh = kmzf.getKsh();
                    String kmhh = kmzf.getKmh();
                    List<Map<String, Object>> zskRows = ClientFactory.createService(
                            XscxService.class).queryKmZsdZsk(ksh, testh, kmhh);
                    List<DataKmZsk> lzhishikuai = new ArrayList<DataKmZsk>();
                    for (Map<String, Object> item : zskRows) {
                        DataKmZsk kmZsk = new DataKmZsk();
                        kmZsk.setTzh((String) item.get("zskh"));
                        kmZsk.setMc((String) item.get("mc"));
                        kmZsk.setMf("" + (Double) item.get("mf"));
                        kmZsk.setCj("" + (Double) item.get("df"));
                        kmZsk.setBpjf("" + (Double) item.get("bpjf"));
                        kmZsk.setZwqk((String) item.get("zwqk"));
                        lzhishikuai.add(kmZsk);
                    }
                    return lzhishikuai;
                }

                @Override
                public void doException(Exception ex) {
                    // Emptying the list on failure makes the screen show no groups rather than
                    // results from an earlier load.
                    zskParentList.clear();
                    adapter.notifyData(zskParentList);
                    // 停止刷新
                    srlRefresh.setRefreshing(false);
                    DialogUtils.showShortToast(XiaotiZskFrament.this.getActivity(),
                            "获取知识块数据出错，请刷新！");
                }

                @Override
                public void doResult(List<DataKmZsk> lzhishikuai) {
                    if (lzhishikuai == null || lzhishikuai.isEmpty()) {
                        DialogUtils.showShortToast(XiaotiZskFrament.this.getActivity(),
                                "没有找到知识块数据");
                    }
                    List<DataKmZsk> yxList = new ArrayList<DataKmZsk>();
                    List<DataKmZsk> lhList = new ArrayList<DataKmZsk>();
                    List<DataKmZsk> jbjList = new ArrayList<DataKmZsk>();
                    List<DataKmZsk> brList = new ArrayList<DataKmZsk>();

                    // Matching is on exact mastery text; a row whose text matches none of the four
                    // values is left out of every group.
                    for (DataKmZsk zsd : lzhishikuai) {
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
                    // Groups are added weakest to strongest and empty ones are skipped, so every
                    // inner list has at least one element, which getView needs when it reads
                    // element 0. For example, two 良好 rows and one 薄弱 row give two groups, with 薄弱
                    // first.
                    zskParentList.clear();
                    if (!brList.isEmpty()) {
                        zskParentList.add(brList);
                    }
                    if (!jbjList.isEmpty()) {
                        zskParentList.add(jbjList);
                    }
                    if (!lhList.isEmpty()) {
                        zskParentList.add(lhList);
                    }
                    if (!yxList.isEmpty()) {
                        zskParentList.add(yxList);
                    }
                    // 停止刷新
                    srlRefresh.setRefreshing(false);
                    // The list passed here is the adapter's own list, so the call mainly triggers
                    // a redraw.
                    adapter.notifyData(zskParentList);
                }
            };
            peFenXi.start();
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {

    }

    /**
     * 初始化监听事件
     */
    private void initListener() {
        // Every swipe reruns the whole query through initValues; mHasLoadedOnce is not consulted.
        srlRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                initValues();
            }
        });
    }

    // Each adapter item is a whole mastery group, not a single knowledge block.
    class ZsdAdapter extends BaseAdapter {
        private LayoutInflater minflater;
        private List<List<DataKmZsk>> data;

        public ZsdAdapter(Context context, List<List<DataKmZsk>> data) {
            this.minflater = LayoutInflater.from(context);
            if (data != null) {
                this.data = data;
            } else {
                this.data = new ArrayList<List<DataKmZsk>>();
            }
        }

        /**
         * Replaces the backing reference and asks the ListView to redraw.
         */
        private void notifyData(List<List<DataKmZsk>> data) {
            this.data = data;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.data.size();
        }

        @Override
        public Object getItem(int position) {
            return this.data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Groups have no key of their own, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row reuses the views stored in its tag instead of looking them up again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = minflater.inflate(R.layout.xiaoti_zsd_item, null);
                holder.tvCd = (TextView) convertView
                        .findViewById(R.id.tv_xy_zsd_zwqk);
                holder.tvDf = (TextView) convertView
                        .findViewById(R.id.tv_xy_zsd_df);
                holder.layoutZskList = (LinearLayout) convertView
                        .findViewById(R.id.layout_zsdlist);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Reads from the fragment's list rather than this.data; in the shown code they are the
            // same object.
            List<DataKmZsk> zskList = zskParentList.get(position);
            String zwqk;
            // The 有待加强 group is labelled 加把劲, and the colour chain below keys on that displayed
            // label.
            if ("有待加强".equals(zskList.get(0).getZwqk())) {
                zwqk = "加把劲";
            } else {
                zwqk = zskList.get(0).getZwqk();
            }
            holder.tvCd.setText(zwqk);
            if (zwqk.equals("优秀")) {
                holder.tvCd.setTextColor(getActivity().getResources().getColor(
                        R.color.fuse_green));
            } else if (zwqk.equals("薄弱")) {
                holder.tvCd.setTextColor(getActivity().getResources().getColor(
                        R.color.fuse_red));
            } else if (zwqk.equals("良好")) {
                holder.tvCd.setTextColor(getActivity().getResources().getColor(
                        R.color.zhuse));
            } else if (zwqk.equals("加把劲")) {
                holder.tvCd.setTextColor(getActivity().getResources().getColor(
                        R.color.fuse_orange));
            } else {
                // Any label outside the four known ones gets this default colour.
                holder.tvCd.setTextColor(getActivity().getResources().getColor(
                        R.color.bl));
            }
            // The legend's colours match the per-item text below: blue for the score, orange for
            // the class average, uncoloured full marks.
            String dfTitle = "<font color=\"#35a3dd\">得分</font>/<font color=\"#f2b366\">班均分</font>/满分";
            holder.tvDf.setText(Html.fromHtml(dfTitle));
            // A recycled row still holds the item views of the group it showed before, so they are
            // cleared before rebuilding.
            holder.layoutZskList.removeAllViews();
            for (int i = 0; i < zskList.size(); i++) {
                DataKmZsk zsd = zskList.get(i);
                LinearLayout zsdLayout = (LinearLayout) minflater.inflate(
                        R.layout.xiaoti_zsd_item_item, null);
                TextView tvZsdMc = (TextView) zsdLayout
                        .findViewById(R.id.tv_xy_zsd_item_mc);
                tvZsdMc.setText(zsd.getMc());
                TextView tvZsdDf = (TextView) zsdLayout
                        .findViewById(R.id.tv_xy_zsd_item_df);
                String cj = "<font color=\"#35a3dd\">" + zsd.getCj()
                        + "</font>";
                String bjf = "<font color=\"#f2b366\">" + zsd.getBpjf()
                        + "</font>";
                String mf = zsd.getMf();

                // With cj "8.0", bpjf "6.5" and mf "10.0", this renders "8.0/6.5/10.0", with the
                // first two values coloured.
                String df = cj + "/" + bjf + "/" + mf;
                tvZsdDf.setText(Html.fromHtml(df));
                ColorProgressBar cpbDf = (ColorProgressBar) zsdLayout
                        .findViewById(R.id.cpb_xy_zsd_item_df);
                // The bar is scaled to full marks, with the class average and the student's score
                // as points on it, all parsed from the strings built in execute.
                cpbDf.setMaxPoint(Float.parseFloat(zsd.getMf()));
                cpbDf.setBjfPoint(Float.parseFloat(zsd.getBpjf()));
                cpbDf.setGrPoint(Float.parseFloat(zsd.getCj()));

                holder.layoutZskList.addView(zsdLayout);
            }
            return convertView;
        }

        /**
         * Holds the three views of a group row so that recycled rows skip findViewById.
         */
        class ViewHolder {
            private TextView tvCd;
            private TextView tvDf;
            private LinearLayout layoutZskList;
        }
    }

}
