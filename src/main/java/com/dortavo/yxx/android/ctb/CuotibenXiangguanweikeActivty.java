/*
 * Shows the related micro-lessons for one Ts_Ctj record and opens the one the user picks. The
 * record arrives as the "ts_ct" Intent extra, and refresh asks XsCtjService.getZsdWkBySt for a
 * list of maps keyed by its getSth(). A non-empty result replaces the inner adapter's whole list.
 * Pull-to-refresh and load-more both call refresh again, and tapping a row passes that row's
 * "downloadUrl" to WeikeActivity as "url".
 */
package com.dortavo.yxx.android.ctb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.controls.fresco.ImageLoader;
import com.android.controls.fresco.controller.SingleImageControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.hd.tz.WeikeActivity;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.view.pulltorefresh.PullToRefreshLayout;
import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.ParamProviderFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 错题本相关微课查看
 */

public class CuotibenXiangguanweikeActivty extends BaseActivity {

    private Ts_Ctj ts_ct;
    private XiangguanweikeAdapter mAdapter;
    private Button btnBack;
    private ListView lv;
    private PullToRefreshLayout ptrl;
    private TextView tvTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ts_xxb_activity layout is reused here, so initView sets the title and hides the
        // search button and the two rows that this screen does not use.
        setContentView(R.layout.ts_xxb_activity);
        initView();
        initViewData();
        initListener();
    }

    private void initView() {
        btnBack = (Button) findViewById(R.id.ib_top_back);
        tvTitle = (TextView) findViewById(R.id.tv_top_title);
        tvTitle.setText("相关微课");
        findViewById(R.id.btn_top_search).setVisibility(View.GONE);
        findViewById(R.id.ll_ts_xxb_kemu).setVisibility(View.GONE);
        findViewById(R.id.ll_ts_xxb_jiage).setVisibility(View.GONE);
        ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        lv = (ListView) findViewById(R.id.lv_xxb);
    }

    private void initViewData() {
        // Read before refresh runs, since refresh needs ts_ct.getSth(); the extras must hold a
        // Ts_Ctj under "ts_ct".
        ts_ct = (Ts_Ctj) getIntent().getExtras().get("ts_ct");
        mAdapter = new XiangguanweikeAdapter(this);
        lv.setAdapter(mAdapter);
        refresh();
    }

    private void initListener() {
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each item is one map from the service result; its "downloadUrl" value is turned
                // into text with toString before being passed on.
                Map<String, Object> stringObjectMap = (Map) parent.getItemAtPosition(position);
                String wkdownloadUrl = stringObjectMap.get("downloadUrl").toString();
                Intent intent = new Intent(CuotibenXiangguanweikeActivty.this, WeikeActivity.class);
                intent.putExtra("url", wkdownloadUrl);
                startActivity(intent);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                refresh();
            }

            // Load-more does not page: it fetches the same full list again and replaces the
            // adapter contents, so rows never append.
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                refresh();
            }
        });
    }

    /**
     * refreshFinish gets 0 after a non-empty result and 1 after an empty result or an exception,
     * ending the pull gesture either way. An empty or null result leaves the previous rows on
     * screen and only shows the toast.
     */
    private void refresh() {
        ProgressExecutor<List<Map<String, Object>>> executor = new ProgressExecutor<List<Map<String, Object>>>
                (null, 0) {
            @Override
            public List<Map<String, Object>> execute() throws Exception {
                return ClientFactory.createService(XsCtjService.class).getZsdWkBySt(ts_ct.getSth());
            }

            @Override
            public void doException(Exception e) {
                ptrl.refreshFinish(1);
            }

            @Override
            public void doResult(List<Map<String, Object>> t) {
                if (t != null && !t.isEmpty()) {
                    ptrl.refreshFinish(0);
                    mAdapter.notifyDate(t);
                } else {
                    ptrl.refreshFinish(1);
                    DialogUtils.showShortToast(CuotibenXiangguanweikeActivty.this, "没有相关微课");
                }
            }
        };
        executor.start();
    }

    /**
     * Holds the current rows; it starts with an empty list so getCount is 0 before the first load.
     */
    class XiangguanweikeAdapter extends BaseAdapter {
        private Context mContext;
        private List<Map<String, Object>> adapterList = new ArrayList<>();

        public XiangguanweikeAdapter(Context ctx) {
            mContext = ctx;
        }

        /**
         * Replaces the list by reference, without copying it, then redraws every row.
         */
        public void notifyDate(List<Map<String, Object>> list) {
            adapterList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return adapterList.size();
        }

        @Override
        public Object getItem(int position) {
            return adapterList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycles rows through the Holder kept in each view's tag, so findViewById runs only
            // when a row is first inflated. The school and student-count views are hidden once at
            // that point and stay hidden on reuse.
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = (LinearLayout) View.inflate(mContext, R.layout.ts_tab_activity_item, null);
                //1.微课图片
                holder.ivPic = (SimpleDraweeView) convertView.findViewById(R.id.iv_ts_tb_activity_item_show);
                //2.微课标题
                holder.tvMc = (TextView) convertView.findViewById(R.id.tv_ts_tb_activity_item_title);
                //3.微课所属学校
                holder.tvSchool = (TextView) convertView.findViewById(R.id.tv_ts_tb_activity_item_school);
                holder.tvSchool.setVisibility(View.GONE);
                //4.微课创建人
                holder.tvCjr = (TextView) convertView.findViewById(R.id.tv_ts_tb_activity_item_teacher);
                //5.微课学生数
                holder.tvNum = (TextView) convertView.findViewById(R.id.tv_ts_tb_activity_item_people_num);
                holder.tvNum.setVisibility(View.GONE);
                //6.微课创建时间
                holder.tvCjsj = (TextView) convertView.findViewById(R.id.tv_ts_tb_activity_item_money);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Rows expect the keys "mc", "cjr", "cjsj" and "picUrl"; picUrl is relative and gets
            // the app base URL put in front of it before loading.
            if (adapterList.size() > position) {
                Map<String, Object> map = adapterList.get(position);
                String wkmc = map.get("mc").toString();
                String wkcjr = map.get("cjr").toString();
                String wkcjsj = map.get("cjsj").toString();
                String wkpicUrl = map.get("picUrl").toString();
                wkpicUrl = ParamProviderFactory.getParamProvider().getAppURL() + wkpicUrl;
                ImageLoader.loadImage(holder.ivPic, wkpicUrl, new SingleImageControllerListener(holder.ivPic));
                holder.tvMc.setText(wkmc);
                holder.tvCjr.setText("创建人：" + wkcjr);
                // AppMethod.StringPattern is given the full time-stamp pattern and a date-only
                // pattern, so the creation time is shown by its date part.
                wkcjsj = AppMethod.StringPattern(wkcjsj, "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd");
                holder.tvCjsj.setText("创建时间：" + wkcjsj);
                holder.tvCjsj.setTextColor(ContextCompat.getColor(mContext, R.color.gray_9));
                // The image takes a third of the first value returned by getWidthandHeight and a
                // 4:3 ratio from integer arithmetic: 1080 gives width 360 and height 270. Sizes
                // are worked out again on every bind.
                int width = AppMethod.getWidthandHeight(CuotibenXiangguanweikeActivty.this)[0] / 3;
                int height = width * 3 / 4;
                LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(width, height);
                ivParams.setMargins(10, 10, 10, 10);
                holder.ivPic.setLayoutParams(ivParams);
                holder.ivPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            return convertView;
        }

        /**
         * Caches a row's child views; tvNum and tvSchool point to views that are hidden and never
         * filled.
         */
        private class Holder {
            SimpleDraweeView ivPic;
            //标题
            TextView tvMc;
            //学生数
            TextView tvNum;
            //创建人
            TextView tvCjr;
            //所属学校
            TextView tvSchool;
            //创建时间
            TextView tvCjsj;
        }
    }
}
