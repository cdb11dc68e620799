/*
 * Screen that lists per-subject results for one selected exam, driven by a presenter through
 * XueyeContract. onCreate builds XueyePresenter with this activity as its view, then calls
 * loadTestListData with the current exam index and calls getPingYu. The View methods implemented
 * here are how results reach the screen: setTestName, showKmzfData, gotoJiexi and the
 * refresh-finish methods. User actions are forwarded to the presenter: the exam button,
 * pull-to-refresh, load-more, list rows and the per-row buttons. kmzf holds the subject the user
 * last picked, and gotoJiexi reads it when it opens the question-analysis screen.
 */
package com.dortavo.yxx.android.xy.xy.v2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.controls.popmenu.PopMenu;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.ctb.xqv2.CuotibenXqNewFragmentActivity;
import com.dortavo.yxx.android.view.highlightguideview.HighLightGuideView;
import com.dortavo.yxx.android.view.pulltorefresh.PullToRefreshLayout;
import com.dortavo.znfx.xscx.shared.model.DataKmSt;
import com.dortavo.znfx.xscx.shared.model.DataKmZf;
import com.dortavo.znfx.xscx.shared.model.Vxsks;
import com.dortavo.znfx.xscx.shared.model.ZsdBean;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;

import eb.android.DialogUtils;
import eb.client.LoginUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XueyeActivity extends BaseActivity implements XueyeContract.View {
    private XueyeContract.Presenter mPresenter;
    private Button mBtnBack, mBtnTest;
    private ListView mListView;
    private PullToRefreshLayout mPtrl;
    private XyAdapter adapter;
    private Dialog loadingDialog;
    private PopMenu menu;
    private DataKmZf kmzf;
    private SharedPreferences zheZhaoJiLv;
    /**
     * Shows the one-time highlight guide over the first list row. It acts only while the "xueye"
     * flag in the ZheZhaoCeng preferences is false, the list has rows, LoginUser.isGzs is true and
     * ZnpcApplication.showTfb is set. After showing the guide it stores true, so the guide never
     * appears again. If no row exists yet, the flag stays false and the next showKmzfData tries
     * again.
     */
    @SuppressLint("HandlerLeak")
    Handler zhezhaoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            boolean flag = zheZhaoJiLv.getBoolean("xueye", false);
            if(!flag){
                if(mListView.getChildCount()>0&&LoginUser.isGzs()&&ZnpcApplication.showTfb){
                    HighLightGuideView.builder(XueyeActivity.this)
                            .addHighLightGuidView(mListView.getChildAt(0), R.drawable.click_me_uppoint1)  // 展示单个部分
                            .setHighLightStyle(0).show();
                    zheZhaoJiLv.edit().putBoolean("xueye",true).commit();
                }
            }
        }
    };
    /**
     * Index of the selected exam. It starts at 0, setTestName updates it, and it is passed back to
     * the presenter on load and refresh.
     */
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new XueyePresenter(this, new XueyeRepository(), this);
        mPresenter.loadTestListData(position);
        mPresenter.getPingYu(this);

        // Holds the "xueye" flag that zhezhaoHandler reads and writes.
        zheZhaoJiLv = getSharedPreferences("ZheZhaoCeng", Activity.MODE_PRIVATE);//遮罩层弹框记录

        setContentView(R.layout.xueye_main);

        initView();
        initListener();
    }

    @Override
    protected void onResume() {
        // Calls the presenter's start on every resume, before the base class's onResume.
        mPresenter.start();
        super.onResume();
    }

    private void initView() {
        mPtrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        mListView = (ListView) findViewById(R.id.lv_xueye);
        mBtnBack = (Button) findViewById(R.id.ib_top_back);
        ((TextView) findViewById(R.id.tv_top_title)).setText("学业");
        ((Button) findViewById(R.id.btn_top_ok)).setVisibility(View.GONE);
        mBtnTest = (Button) findViewById(R.id.btn_xueye_test);
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setTitle("加载中...");

    }

    private void initListener() {
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mBtnTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.openPopMenu(v,XueyeActivity.this);

            }
        });
        mPtrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-down and pull-up both reload the current exam through listviewRefresh.
                // Without a presenter, the spinner is ended at once with refreshFinish(1).
                if (mPresenter != null) {
                    mPresenter.listviewRefresh(position);
                } else {
                    mPtrl.refreshFinish(1);
                }

            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                if (mPresenter != null) {
                    mPresenter.listviewRefresh(position);
                } else {
                    mPtrl.refreshFinish(1);
                }

            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Remembers the clicked subject in kmzf and hands the presenter the adapter's full
                // list along with it.
                kmzf = (DataKmZf) parent.getItemAtPosition(position);
                mPresenter.listViewItemClick(XueyeActivity.this, kmzf, adapter.getListData());
            }
        });
    }

    @Override
    public void setPresenter(XueyeContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void showExceptionToast(String eMsg) {
        DialogUtils.showShortToast(this, eMsg);
    }

    @Override
    public void showPopMenu(View v, List<Map<String, Object>> xialaDatas, int w) {
        // Choosing a menu entry passes the object held at that row, cast unchecked to a map, to
        // changeTest.
        AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
                mPresenter.changeTest(map);
            }
        };
        // A new PopMenu is built on each call and kept in menu so that dismissMenu can close it.
        // Any exception from toggling it is printed and otherwise ignored.
        menu = new PopMenu(v, this, xialaDatas, clickListener, w);
        try {
            menu.changPopState(v);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void dismissMenu() {
        // Dismisses only a menu that exists and is open; with no menu, or a closed one, nothing
        // happens.
        if (menu != null && menu.isOpenPop) {
            menu.window.dismiss();
        }
    }

    @Override
    public void refreshFinish(int state) {
        mPtrl.refreshFinish(state);
    }

    @Override
    public void loadmoreFinish(int state) {
        mPtrl.loadmoreFinish(state);
    }

    @Override
    public void setTestName(Vxsks vxsks, int position) {
        // The index is recorded first, so later refreshes use the newly chosen exam even when
        // vxsks is null.
        this.position = position;

        if (vxsks != null) {
            // Exams whose kszt equals 1 are shown in black and all others in red. With no exam,
            // the button shows a fixed no-exam text.
            if (vxsks.getKszt() == 1) {
                mBtnTest.setTextColor(Color.BLACK);
            } else {
                mBtnTest.setTextColor(Color.RED);
            }
            mBtnTest.setText(vxsks.getTestmc());
        } else {
            mBtnTest.setText("没有考试");
        }

    }

    @Override
    public void showKmzfData(List<DataKmZf> kmzfs) {

        // These callbacks are used only when the adapter is first created; later calls keep the
        // listener given to the first adapter.
        XyAdapter.ItemButtonClickListener itemButtonClickListener = new XyAdapter.ItemButtonClickListener() {
            @Override
            public void zhuizongButtonClick(DataKmZf kmData) {
                mPresenter.gotoZuizhong(XueyeActivity.this, kmData);
            }

            @Override
            public void shitijiexiButtonClick(DataKmZf kmData) {
                // kmzf is set before getKmSt because gotoJiexi, which receives the questions,
                // reads testh and kmh from it.
                kmzf = kmData;
                mPresenter.getKmSt(kmData);
            }

            @Override
            public void datikaButtonClick(DataKmZf kmData) {
                mPresenter.gotoDatika(XueyeActivity.this, kmData);
            }
        };

        // A null list is treated as empty, so the adapter always receives a list.
        if (kmzfs == null) {
            kmzfs = new ArrayList<>();
        }
        if (adapter == null) {
            adapter = new XyAdapter(this, kmzfs, itemButtonClickListener);
            mListView.setAdapter(adapter);
        } else {
            adapter.setData(kmzfs);
        }

        // The 100 ms delay gives the list time to lay out its rows before the handler checks
        // getChildCount. The handler does not read the message code 1.
        zhezhaoHandler.sendEmptyMessageDelayed(1,100);

    }

    @Override
    public void gotoJiexi(List<DataKmSt> dataKmSt) {
        // Does nothing unless a subject has been picked. dataKmSt must not be null, because the
        // loop iterates it directly.
        if (kmzf != null) {
            Map<String, Object> map = new HashMap<>();
            List<Ts_Ctj> ctjDatas = new ArrayList<>();
            for (DataKmSt st : dataKmSt) {
                Ts_Ctj ts = new Ts_Ctj();
                ts.setKmh(st.getKmh());
                // xth is cast to int before it becomes text, so any fractional part is dropped.
                ts.setSth((int) st.getXth() + "");
                ts.setTk_sth(st.getSth());
                ts.setTk_mtsth(st.getMtsth());
                // Each score string is parsed with Double.valueOf, so a non-numeric value throws
                // NumberFormatException; null or empty becomes 0.0. For example, "0.75" gives 0.75
                // and "" gives 0.0.
                if (st.getBdfl() != null && !st.getBdfl().isEmpty()) {
                    ts.setBdfl(Double.valueOf(st.getBdfl()));
                } else {
                    ts.setBdfl(0.0);
                }

                if (st.getXdfl() != null && !st.getXdfl().isEmpty()) {
                    ts.setQtdfl(Double.valueOf(st.getXdfl()));
                } else {
                    ts.setQtdfl(0.0);
                }

                if (st.getGrdfl() != null && !st.getGrdfl().isEmpty()) {
                    ts.setDfl(Double.valueOf(st.getGrdfl()));
                } else {
                    ts.setDfl(0.0);
                }

                // A missing or empty full mark becomes the string "0".
                if (st.getMf() != null && !st.getMf().isEmpty()) {
                    ts.setMfval(st.getMf());
                } else {
                    ts.setMfval("0");
                }
                ts.setCwjb((short) 0);
                ts.setCwlx("");
                ts.setLylb((short) 1);
                ts.setLyh(st.getTesth() + "");
                // kgt is first set to 1 and then decided by kgda. With an answer it stays 1 and
                // zdda is filled in; without one it becomes 2.
                ts.setKgt((short) 1);
                if (st.getKgda() != null && !st.getKgda().isEmpty()) {
                    ts.setKgt((short) 1);
                    ts.setZdda(st.getKgda());
                } else {
                    ts.setKgt((short) 2);
                }
                List<ZsdBean> zsdBeans = st.getZsdList();
                List<String> zsdhs = st.getListZsdh();
                ts.setZsdList(zsdBeans);
                ts.setZsdhList(zsdhs);
                ctjDatas.add(ts);
            }
            // The map travels as a Serializable extra, so each value in it, including every
            // Ts_Ctj, has to be serializable for the intent to be delivered.
            map.put("ctjDatas", ctjDatas);
            map.put("zt", (short)0);
            Intent intent = new Intent(this, CuotibenXqNewFragmentActivity.class);
            intent.putExtra("title", "试题解析");
            intent.putExtra("testh", kmzf.getTesth() + "");
            intent.putExtra("map", (Serializable) map);
            intent.putExtra("type",1);
            intent.putExtra("kmh", kmzf.getKmh());
            intent.putExtra("isFromXueye", true);
            startActivityForResult(intent, 111);
        }

    }

    @Override
    public Activity getActvity() {
        return this;
    }
}
