package com.dortavo.yxx.android.jiaoyan.xiangqing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.utils.DialogUtils;
import com.dortavo.yxx.android.view.pulltorefresh.PullToRefreshLayout;
import com.dortavo.zypt2.jyhd.service.JyhdService;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lazily loaded list of the people registered for one activity. The activity id is passed through
 * the constructor and kept in a field; newInstance also puts it with the position into the arguments bundle.
 */
@SuppressLint("ValidFragment")
public class JiaoyanBaomingListFragment extends BaseFragment {
    private boolean isPrepared;
    private JiaoyanBaomingrenListAdapter mAdapter;
    private List<Map<String, Object>> mDataLists;
    private View mFragmentView;
    private boolean mHasLoadedOnce;
    private String mJyhdid;
    private ListView mListView;
    private PullToRefreshLayout mPtrl;

    public JiaoyanBaomingListFragment() {
    }

    public JiaoyanBaomingListFragment(String jyhdid) {
        this.mJyhdid = jyhdid;
    }

    public static JiaoyanBaomingListFragment newInstance(int position, String jyhdid) {
        JiaoyanBaomingListFragment jFragment = new JiaoyanBaomingListFragment(jyhdid);
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putString("jyhdid", jyhdid);
        jFragment.setArguments(args);
        return jFragment;
    }

    @Override // com.dortavo.jsxx.imc.android.BaseFragment
    protected void onVisible() {
        // The list is fetched the first time the fragment becomes visible, and never again by this
        // path.
        if (!this.mHasLoadedOnce) {
            lazyLoad();
        }
        super.onVisible();
    }

    @Override // android.support.v4.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.mJyhdid == null && getArguments() != null) {
            this.mJyhdid = getArguments().getString("jyhdid");
        }
        // The view is inflated once and reused across calls. isPrepared is set before lazyLoad,
        // which refuses to run without it.
        if (this.mFragmentView == null) {
            this.mFragmentView = inflater.inflate(R.layout.ts_tab_activity, container, false);
            this.isPrepared = true;
            lazyLoad();
        }
        ViewGroup parent = (ViewGroup) this.mFragmentView.getParent();
        // A reused view may still be attached to its old container. Android does not allow adding
        // a view that already has a parent, so it is detached first.
        if (parent != null) {
            parent.removeView(this.mFragmentView);
        }
        return this.mFragmentView;
    }

    @Override // com.dortavo.jsxx.imc.android.BaseFragment
    protected void lazyLoad() {
        // Loading needs both an inflated view and visibility, and runs at most once.
        // mHasLoadedOnce is set even if the request later fails, so further attempts come only
        // from pull-to-refresh.
        if (this.isPrepared && this.isVisible && !this.mHasLoadedOnce) {
            initView();
            initViewData(0);
            // This runs after initView because the listener is attached to mPtrl.
            initListener();
            this.mHasLoadedOnce = true;
        }
    }

    private void initView() {
        this.mPtrl = (PullToRefreshLayout) this.mFragmentView.findViewById(R.id.refresh_view);
        this.mListView = (ListView) this.mFragmentView.findViewById(R.id.lv_tisheng);
    }

    private void initViewData(int loadType) {
        // loadType 0 shows a progress indicator through the hosting activity, while a refresh (1)
        // passes null.
        new ProgressExecutor<Map<String, Object>>(loadType == 0 ? getActivity() : null, R.drawable.progress_bar_loading) {
            @Override // eb.android.ProgressExecutor
            public Map<String, Object> execute() throws Exception {
                return ClientFactory.createService(JyhdService.class).getBmryList(JiaoyanBaomingListFragment.this.mJyhdid);
            }

            @Override // eb.android.ProgressExecutor
            public void doException(Exception ex) {
                DialogUtils.showShortToast(JiaoyanBaomingListFragment.this.getActivity(), ex.getMessage());
                JiaoyanBaomingListFragment.this.mPtrl.refreshFinish(1);
            }

            @Override // eb.android.ProgressExecutor
            public void doResult(Map<String, Object> resultMap) {
                String code = resultMap.get("code").toString();
                if ("-1".equals(code)) {
                    DialogUtils.showShortToast(JiaoyanBaomingListFragment.this.getActivity(), "无法获取邀请人名单信息");
                    JiaoyanBaomingListFragment.this.mPtrl.refreshFinish(1);
                    return;
                }
                Map<String, Object> baomingList = (Map) resultMap.get("result");
                // "byqs" may be absent. The adapter then substitutes an empty list, so a missing
                // list shows no rows.
                JiaoyanBaomingListFragment.this.mDataLists = (List) baomingList.get("byqs");
                JiaoyanBaomingListFragment.this.mAdapter = new JiaoyanBaomingrenListAdapter(JiaoyanBaomingListFragment.this.getActivity(), JiaoyanBaomingListFragment.this.mDataLists);
                JiaoyanBaomingListFragment.this.mListView.setAdapter(JiaoyanBaomingListFragment.this.mAdapter);
                JiaoyanBaomingListFragment.this.mPtrl.refreshFinish(0);
            }
        }.start();
    }

    private void initListener() {
        this.mPtrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override // com.dortavo.yxx.android.view.pulltorefresh.PullToRefreshLayout.OnRefreshListener
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                JiaoyanBaomingListFragment.this.initViewData(1);
            }

            @Override // com.dortavo.yxx.android.view.pulltorefresh.PullToRefreshLayout.OnRefreshListener
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                JiaoyanBaomingListFragment.this.mPtrl.loadmoreFinish(0);
            }
        });
    }

    class JiaoyanBaomingrenListAdapter extends BaseAdapter {
        private LayoutInflater minflater;
        private List<Map<String, Object>> mDataLists;

        private class ViewHolder {
            private TextView tvXh;
            private TextView tvXm;
            private TextView tvZt;

            private ViewHolder() {
            }
        }

        /**
         * A null list is replaced with an empty one, so getCount and getView never see null.
         */
        public JiaoyanBaomingrenListAdapter(Context mcontext, List<Map<String, Object>> mDataLists) {
            this.minflater = LayoutInflater.from(mcontext);
            this.mDataLists = mDataLists;
            if (this.mDataLists == null) {
                this.mDataLists = new ArrayList<>();
            }
        }

        @Override // android.widget.Adapter
        public int getCount() {
            return this.mDataLists.size();
        }

        @Override // android.widget.Adapter
        public Object getItem(int position) {
            return this.mDataLists.get(position);
        }

        @Override // android.widget.Adapter
        public long getItemId(int position) {
            // Rows have no stable ids, so the position doubles as the id.
            return position;
        }

        @Override // android.widget.Adapter
        public View getView(int position, View convertView, ViewGroup arg2) {
            String name;
            String qrzt;
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflating with a null parent means the root layout parameters from the XML are
                // not applied.
                convertView = this.minflater.inflate(R.layout.activity_jiaoyanxiangqing_baomingren_item, (ViewGroup) null);
                holder.tvXh = (TextView) convertView.findViewById(R.id.tv_jiaoyan_xh);
                holder.tvXm = (TextView) convertView.findViewById(R.id.tv_jiaoyan_xm);
                holder.tvZt = (TextView) convertView.findViewById(R.id.tv_jiaoyan_zt);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Map<String, Object> data = this.mDataLists.get(position);
            // A missing name shows as "未知" (unknown).
            if (data.get("name") != null) {
                name = data.get("name").toString();
            } else {
                name = "未知";
            }
            // "0" means unconfirmed and "1" confirmed. Any other value, or a missing one, shows
            // "状态异常".
            if (data.get("qrzt") != null) {
                String qrztValue = data.get("qrzt").toString();
                if ("0".equals(qrztValue)) {
                    qrzt = "未确认";
                } else if ("1".equals(qrztValue)) {
                    qrzt = "已确认";
                } else {
                    qrzt = "状态异常";
                }
            } else {
                qrzt = "状态异常";
            }
            // Row numbers are 1-based, e.g. position 0 shows "1".
            holder.tvXh.setText("" + (position + 1));
            holder.tvXm.setText("" + name);
            holder.tvZt.setText("" + qrzt);
            return convertView;
        }
    }
}
