/*
 * Shows a paged, pull-to-refresh list of Ts_xxb rows for the logged-in user, filtered by search
 * text and by the 价格 and 科目 drop-down menus. onCreate registers a broadcast receiver whose
 * callback reloads the list, builds the views and menu options, loads page 1 and wires the
 * listeners. refresh() replaces list starting from page 1, and loadMore() appends the next page.
 * Both send the same query built from the shared fields type, searchName, kmh, free, page and
 * pageSize. UI events reach these loaders through loadHandler, and the two pop-up menus share one
 * menu field, with kemuOrJiage deciding which header label is restored when a menu closes.
 */
package com.dortavo.yxx.android.ts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.cache.KmClientCache;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.view.TsPopMenu;
import com.dortavo.yxx.android.view.pulltorefresh.PullToRefreshLayout;
import com.dortavo.znfx.xscx.shared.model.DataKmZsd;
import com.dortavo.znfx.xscx.shared.model.Vxsks;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;
import com.dortavo.znpc2.student.ts.service.XsXxbService;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取信息表信息的类
 */
public class TsXxbActivity extends BaseActivity {
    private LinearLayout llTitle, llSearch,llKemu,llJiage;
    private Button btnSearch, btnSearch2, btnClear, btnBack;
    private EditText edtSearch;
    private TextView tvTitle,tvKemu,tvJiage;
    /**
     * Rows the adapter shows: refresh replaces this list, loadMore appends to it, and item clicks
     * index into it.
     */
    private List<Ts_xxb> list = new ArrayList<Ts_xxb>();
    /**
     * page is the last page loaded, totalPage comes from each server reply, and every request asks
     * for pageSize (10) rows.
     */
    private int page = 1, totalPage = 1, pageSize = 10;
    private PullToRefreshLayout ptrl;
    private ListView lv;
    private List<Tkmbase> listKm;

    private TsListMyAdapter myAdapter;

    /**
     * Starts as "", is set to the typed text by btnSearch2 and to null by btnClear, and is passed
     * unchanged to queryXxbList.
     */
    private String searchName = "";
    /**
     * Stays null unless the starting intent carries the TYPE extra, so the query then gets a null
     * type.
     */
    private Integer type = null;
    private IntentFilter filter = new IntentFilter();
    private TsFinishReceiver finishReceiver = new TsFinishReceiver();
    /**
     * Any broadcast the receiver accepts reloads the list through refresh(null), which passes no
     * context, unlike the handler's refresh(this).
     */
    private TsFinishReceiver.TsFinishCallBack callBack = new TsFinishReceiver.TsFinishCallBack() {
        @Override
        public void onFinish() {
            refresh(null);
        }
    };
    //pop
    private ArrayList<Map<String, Object>> jiageXialaDatas;
    private ArrayList<Map<String, Object>> kemuXialaDatas;
    /**
     * null means no price filter; the 价格 menu sets 2 for position 1 and 1 for position 2.
     */
    private Integer free;
    /**
     * null at start, "" after choosing the all-option, otherwise the matching getKmh() converted
     * to text.
     */
    private String kmh;
    /**
     * One shared TsPopMenu, replaced on each header click; the item and dismiss listeners act on
     * whichever menu was opened last.
     */
    private TsPopMenu menu;
    private AdapterView.OnItemClickListener jiageClickListener,kemuClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_xxb_activity);
        // The receiver accepts only the two actions added here, and onDestroy undoes the
        // registration.
        filter.addAction("com.txx.tsxxb.uoloadsj");
        filter.addAction("com.txx.tsxxb.uoloadzgtzt");
        finishReceiver.setCallBack(callBack);
        registerReceiver(finishReceiver, filter);

        // initView must run first, because initViewData sets text and the adapter on those views
        // and initListener attaches listeners to them.
        initView();
        initViewData();
        initListener();
    }


    private void initView() {
        llTitle = (LinearLayout) findViewById(R.id.ll_top_title);
        llSearch = (LinearLayout) findViewById(R.id.ll_top_search);
        llKemu = (LinearLayout) findViewById(R.id.ll_ts_xxb_kemu);
        llJiage = (LinearLayout) findViewById(R.id.ll_ts_xxb_jiage);

        btnSearch = (Button) findViewById(R.id.btn_top_search);
        btnSearch2 = (Button) findViewById(R.id.btn_top_search_2);
        btnClear = (Button) findViewById(R.id.btn_top_clear);
        btnBack = (Button) findViewById(R.id.ib_top_back);

        edtSearch = (EditText) findViewById(R.id.edt_top_search);

        tvTitle = (TextView) findViewById(R.id.tv_top_title);
        tvKemu = (TextView) findViewById(R.id.tv_ts_xxb_kemu);
        tvKemu.setText("科目");
        tvJiage = (TextView) findViewById(R.id.tv_ts_xxb_jiage);
        tvJiage.setText("价格");

        ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);

        lv = (ListView) findViewById(R.id.lv_xxb);
    }

    // 初始化数据信息
    private void initViewData() {
        Intent getIntent = getIntent();

        String title = getIntent.getStringExtra(TITLE);
        if (getIntent.hasExtra(TYPE))
            type = getIntent.getIntExtra(TYPE, 0);
        tvTitle.setText(title);
        llTitle.setVisibility(View.VISIBLE);
        llSearch.setVisibility(View.GONE);

        // The order of these three entries matters, because jiageClickListener works by position:
        // 0 clears the filter, 1 sets free=2 and 2 sets free=1.
        jiageXialaDatas = new ArrayList<>();
        kemuXialaDatas = new ArrayList<>();
        Map<String,Object> jiageFullMap = new HashMap<String,Object>();//全部
        Map<String,Object> jiageChargeMap = new HashMap<String,Object>();//收费
        Map<String,Object> jiageFreeMap = new HashMap<String,Object>();//免费
        Vxsks jiageFullK = new Vxsks();
        jiageFullK.setTestmc("全部");
        jiageFullMap.put("key",jiageFullK);
        jiageXialaDatas.add(jiageFullMap);
        Vxsks jiageChargeK = new Vxsks();
        jiageChargeK.setTestmc("付费");
        jiageChargeMap.put("key",jiageChargeK);
        jiageXialaDatas.add(jiageChargeMap);
        Vxsks jiageFreeK = new Vxsks();
        jiageFreeK.setTestmc("免费");
        jiageFreeMap.put("key",jiageFreeK);
        jiageXialaDatas.add(jiageFreeMap);

        // The 科目 options are "全部科目" at index 0 followed by one entry per cached Tkmbase in
        // sequenceValues() order.
        listKm = KmClientCache.cache.sequenceValues();
        Map<String,Object> kemuMap = new HashMap<String,Object>();
        Vxsks kemuK = new Vxsks();
        Map<String,Object> kemuFullMap = new HashMap<String,Object>();//全部
        kemuK.setTestmc("全部科目");
        kemuFullMap.put("key",kemuK);
        kemuXialaDatas.add(kemuFullMap);
        // When the cache returns null, only the all-option exists, so kemuClickListener never
        // reaches its loop over listKm.
        if (listKm != null) {
            for (Tkmbase km:listKm){
                Vxsks kmk = new Vxsks();
                Map<String,Object> kemuMap1 = new HashMap<String,Object>();
                kmk.setTestmc(km.getMc());
                kemuMap1.put("key",kmk);
                kemuXialaDatas.add(kemuMap1);
            }
        }

        myAdapter = new TsListMyAdapter(this);
        lv.setAdapter(myAdapter);

        refresh(this);
    }

    /**
     * 刷新加载
     */
    private void refresh(Context context) {
        // execute() returns null, so the fetched rows are carried to doResult through the
        // refreshed field, and list is only replaced there.
        ProgressExecutor<List<DataKmZsd>> xxb = new ProgressExecutor<List<DataKmZsd>>(context, R.drawable.progress_bar_loading) {
            private List<Ts_xxb> refreshed;

            @Override
            public List<DataKmZsd> execute() throws Exception {
                String ksh;
                if (LoginUser.isStudent()) {
                    ksh = LoginUser.getStudent().getId();
                } else {
                    ksh = LoginUser.getUserid();
                }
                // page is reset before the query, so a reload after several loadMore calls starts
                // over; after pages 1–3 are shown, page becomes 1 again.
                page = 1;

                Map<String, Object> map = ClientFactory.createService(XsXxbService.class).queryXxbList(ksh, type, searchName,kmh,free, null, page, pageSize);
                // totalPage is refreshed on every reload so loadMore clamps against the latest
                // count; the reply map must hold an Integer under "totalPage".
                totalPage = (Integer) map.get("totalPage");
                refreshed = (List<Ts_xxb>) map.get("list");

                return null;
            }

            @Override
            public void doException(Exception ex) {
                // On failure list keeps its previous rows; only the pull-to-refresh state is
                // finished, with 1 instead of the 0 used on success.
                ptrl.refreshFinish(1);
            }

            @Override
            public void doResult(List<DataKmZsd> lxiaotiList) {

                ptrl.refreshFinish(0);

                // list takes the fetched list's reference rather than being cleared, so later
                // loadMore calls append to that fetched list.
                list = refreshed;
                myAdapter.notifyDate(list);


            }
        };
        xxb.start();
    }





    /**
     * 加载更多
     */
    private void loadMore() {

        // Rows are appended to list inside execute(), and the adapter is told only in doResult.
        ProgressExecutor<List<DataKmZsd>> xxb = new ProgressExecutor<List<DataKmZsd>>(null, R.drawable.progress_bar_loading) {

            @Override
            public List<DataKmZsd> execute() throws Exception {
                // Uses the same ksh rule as refresh: the student id for students, otherwise the
                // user id.
                String ksh;
                if (LoginUser.isStudent()) {
                    ksh = LoginUser.getStudent().getId();
                } else {
                    ksh = LoginUser.getUserid();
                }
                // Example: with totalPage 3 and page 3, the next page is 4, page is clamped to 3,
                // and nothing is fetched. loadmoreFinish(0) still runs.
                int nextPage = page + 1;
                if (nextPage > totalPage) {
                    page = totalPage;
                } else {
                    // Uses the same filters as refresh but asks for nextPage; page advances only
                    // after the rows are appended, so a failing query leaves page unchanged.
                    Map<String, Object> map = ClientFactory.createService(XsXxbService.class).queryXxbList(ksh, type, searchName,kmh,free, null, nextPage, pageSize);
                    totalPage = (Integer) map.get("totalPage");
                    List<Ts_xxb> moreList = (List<Ts_xxb>) map.get("list");
                    for (Ts_xxb more : moreList) {
                        list.add(more);
                    }
                    page = nextPage;
                }


                return null;
            }

            @Override
            public void doException(Exception ex) {
                ptrl.loadmoreFinish(1);
            }

            @Override
            public void doResult(List<DataKmZsd> lxiaotiList) {
                ptrl.loadmoreFinish(0);
                myAdapter.notifyDate(list);
            }
        };
        xxb.start();
    }

    private void initListener() {

        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Both pull gestures go through loadHandler with a 1000 ms delay rather than
                // calling refresh() or loadMore() directly.
                Message msg = new Message();
                msg.what = REFRESH;
                loadHandler.sendMessageDelayed(msg, 1000);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                Message msg = new Message();
                msg.what = LOAD_MORE;
                loadHandler.sendMessageDelayed(msg, 1000);
            }
        });

        // Only swaps the title bar for the search bar; no query runs until btnSearch2 is pressed.
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llTitle.setVisibility(View.GONE);
                llSearch.setVisibility(View.VISIBLE);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TsXxbActivity.this.finish();
            }
        });

        btnClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Clearing sets searchName to null rather than "", restores the title bar and
                // reloads immediately through the handler.
                searchName = null;

                llTitle.setVisibility(View.VISIBLE);
                llSearch.setVisibility(View.GONE);

                loadHandler.sendEmptyMessage(REFRESH);
            }
        });


        btnSearch2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The text is taken as typed and may be empty; the search bar stays visible while
                // the list reloads.
                searchName = edtSearch.getText().toString();

                loadHandler.sendEmptyMessage(REFRESH);
            }
        });

        llJiage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the menu turns the arrow up and colors the header; onDismiss in
                // initMenuListener undoes both.
                Drawable kemuUpdrawable = getResources().getDrawable(R.drawable.ts_up);
                kemuUpdrawable.setBounds(0, 0, kemuUpdrawable.getMinimumWidth(), kemuUpdrawable.getMinimumHeight());
                tvJiage.setCompoundDrawables(null, null, kemuUpdrawable, null);
                tvJiage.setTextColor(Color.parseColor("#35a3dd"));
                int[] wh = AppMethod.getWidthandHeight(TsXxbActivity.this);
                final int w = wh[0];

                // Must be set before the menu shows, so onDismiss restores tvJiage and not tvKemu.
                kemuOrJiage = false;
                // jiageClickListener is read at click time, after initListener has assigned it
                // further down, so it is not null here.
                menu = new TsPopMenu(v, TsXxbActivity.this, jiageXialaDatas, jiageClickListener, w);
                menu.changPopState(v);

                // Runs after the new TsPopMenu is built, because the dismiss listener is attached
                // to that instance's window.
                initMenuListener();
            }
        });
        llKemu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Drawable kemuUpdrawable = getResources().getDrawable(R.drawable.ts_up);
                kemuUpdrawable.setBounds(0, 0, kemuUpdrawable.getMinimumWidth(), kemuUpdrawable.getMinimumHeight());
                tvKemu.setCompoundDrawables(null, null, kemuUpdrawable, null);
                tvKemu.setTextColor(Color.parseColor("#35a3dd"));
                int[] wh = AppMethod.getWidthandHeight(TsXxbActivity.this);
                final int w = wh[0];

                kemuOrJiage = true;
                menu = new TsPopMenu(v, TsXxbActivity.this, kemuXialaDatas, kemuClickListener, w);
                menu.changPopState(v);

                initMenuListener();
            }
        });
        jiageClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                kemuOrJiage = false;
                Map<String,Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
                Vxsks ks = (Vxsks) map.get("key");
                String clickJiageMc = ks.getTestmc();
                // Example: tapping 免费 at position 2 sets free=1, shows 免费 as the label and keeps
                // the header blue after the menu closes.
                if(position == 0){
                    jiageBlueText = false;//全部的时候是false
                    tvJiage.setText("价格");
                    free = null;
                }else{
                    if(position == 1){
                        free = 2;
                    }else{
                        free = 1;
                    }
                    jiageBlueText = true;
                    tvJiage.setText(clickJiageMc);
                }
                loadHandler.sendEmptyMessage(REFRESH);
                menu.closeMenu();//点击后关闭
            }
        };
        kemuClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {

                kemuOrJiage = true;
                Map<String,Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
                Vxsks ks = (Vxsks) map.get("key");
                String clickKmMc = ks.getTestmc();
                // Finds the clicked name in listKm and keeps the first match; if no name matches,
                // kmh keeps its previous value while the label still changes.
                if(position != 0){
                    kemuBlueText = true;
                    tvKemu.setText(clickKmMc);
                    for(Tkmbase km :listKm){//根据科目名称来获取科目号
                        if(km.getMc().equals(clickKmMc)){
                            kmh = km.getKmh()+"";
                            break;
                        }
                    }
                }else{
                    kemuBlueText = false;//全部的时候是false
                    tvKemu.setText("科目");
                    kmh = "";
                }
                // Both menus reload from page 1 through the handler and then close the menu.
                loadHandler.sendEmptyMessage(REFRESH);
                menu.closeMenu();//点击后关闭
            }
        };

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                TsUtils.jxxxContexts.put("TsXxbActivity",TsXxbActivity.this);
                // position indexes list directly, so list must hold the rows the adapter last
                // received.
                TsUtils.gotoTsDetail(TsXxbActivity.this,list.get(position),false);
            }
        });
    }
    /**
     * Record whether a non-all option is active in each menu, so onDismiss keeps that header blue.
     */
    private boolean jiageBlueText,kemuBlueText;
    //true 代表科目 false代表价格
    private boolean kemuOrJiage = false;
    private void initMenuListener(){
        menu.window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Resets the menu's own open state and background, then turns the arrow down on
                // the header chosen by kemuOrJiage, blue (#35a3dd) while a filter is active and
                // #666666 otherwise.
                menu.isOpenPop = false;
                if (menu.mImageView != null) {
                    menu.mImageView.setBackgroundResource(0);
                }
                menu.backgroundAlpha(1f);
                if(kemuOrJiage){
                    Drawable down = getResources().getDrawable(R.drawable.ts_down);
                    down.setBounds(0, 0, down.getMinimumWidth(), down.getMinimumHeight());
                    tvKemu.setCompoundDrawables(null, null, down, null);
                    if(kemuBlueText){
                        tvKemu.setTextColor(Color.parseColor("#35a3dd"));
                    }else{
                        tvKemu.setTextColor(Color.parseColor("#666666"));
                    }
                }else {
                    Drawable down = getResources().getDrawable(R.drawable.ts_down);
                    down.setBounds(0, 0, down.getMinimumWidth(), down.getMinimumHeight());
                    tvJiage.setCompoundDrawables(null, null, down, null);
                    if(jiageBlueText){
                        tvJiage.setTextColor(Color.parseColor("#35a3dd"));
                    }else {
                        tvJiage.setTextColor(Color.parseColor("#666666"));
                    }
                }
            }
        });
    }

    /**
     * Message codes handled by loadHandler.
     */
    final int REFRESH = 1;
    final int LOAD_MORE = 2;
    @SuppressLint("HandlerLeak")
    Handler loadHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH:
                    refresh(TsXxbActivity.this);
                    break;
                case LOAD_MORE:
                    loadMore();
                    break;
            }
        }
    };



    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Any Exception or Error from unregistering is swallowed so that super.onDestroy still
        // runs.
        try {
            unregisterReceiver(finishReceiver);
        } catch (Error | Exception e) {

        }
        super.onDestroy();
    }

    /**
     * Intent extra keys read in initViewData: the title string is shown in tvTitle, and the
     * optional int becomes type.
     */
    public final static String TITLE = "title";
    public final static String TYPE = "type";

}
