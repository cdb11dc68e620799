/*
 * Shows a list of Ts_Ctj items as one CuotibenXqNewFragment per ViewPager page, with a
 * "current/total" title and a popup menu that switches zt between 0 and 1. onCreate builds the
 * views; initData then registers the pay receiver and asks the presenter for a URL.
 * handlerPjmarkUrl reads the launch extras and either takes a ready list from the "map" extra or
 * asks the presenter to query one. handlerCtjList stores the list, and handlerCwlx stores the
 * Ts_Cwlx list and then builds either the pager or the empty notice. ctjDatas and mTabs stay
 * index-aligned; mXueyePosition marks the page in view, and ts_ct holds the item at that index.
 */
package com.dortavo.yxx.android.ctb.xqv2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.controls.allutils.Utils;
import com.android.controls.popmenu.PopMenu;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.ctb.newv2.CtbTabNewActivityContract;
import com.dortavo.yxx.android.dingyuedialog.PayDialogUtils;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.znfx.xscx.shared.model.ZsdBean;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;
import com.dortavo.znts.tsxl.shared.model.Ts_Cwlx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CuotibenXqNewFragmentActivity extends FragmentActivity implements CuotibenXqNewFragmentContract.View{

    private LinearLayout llNoData;
    private TextView tvNoData;
    private ViewPager mViewPager;
    private Button btnTypeChange;
    private TextView tvTitle;
    private CuotibenXqNewFragmentAdapter mAdapter;
    private PopMenu mMenu;
    /**错题*/
    private List<Ts_Ctj> ctjDatas;
    private Map<String,Object> typeMap;
    private List<Ts_Cwlx> cwlxDatas;
    /**
     * Holds one fragment per entry of ctjDatas, in the same order. removeCt drops an entry from
     * both lists at the same index to keep them aligned.
     */
    protected List<Fragment> mTabs = new ArrayList<Fragment>();
    private int type;
    private CuotibenXqNewFragmentPresenter mPresenter = new CuotibenXqNewFragmentPresenter(this,new CuotibenXqNewFragmentRepositroy());
    private String mkmh = "";
    /**
     * Either 0 or 1; it is sent with queries and copied into every fragment. 0 labels the switch
     * button with the first menu entry and 1 with the second.
     */
    private short zt = 0;
    /**
     * Index of the page in view. It is first read from the "xueyePosition" extra, clamped to the
     * list in initViewPager, and reset to 0 on a menu switch.
     */
    private int mXueyePosition = 0;
    private boolean isFromXueye = false;
    private String ctUrl = "";
    /**
     * Set by a menu switch so that handlerPjmarkUrl ignores the "map" extra and queries afresh.
     * Only handlerCwlx clears it, and only when it builds a non-empty pager.
     */
    private boolean isRefreshing = false;
    private MyBroadcastReceiver mBroadcastReceiver;
    private Ts_Ctj ts_ct;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title must be requested before setContentView, and setFeatureInt must come
        // after it, or the title layout is not applied.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.cuotiben_xq);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.cuotiben_title);

        // initTitle runs before initData so that tvTitle and btnTypeChange exist by the time
        // results set their text.
        initView();
        initTitle();
        initData();
        initListener();

    }



    private void initView(){
        mViewPager = (ViewPager) findViewById(R.id.awesomepager);
        llNoData = (LinearLayout) findViewById(R.id.ll_loaderror);
        tvNoData = (TextView) findViewById(R.id.tv_loaderror);
    }

    private void initTitle(){
        Button btnBack = (Button) findViewById(R.id.btn_ctbxq_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tv_ctbxq_title);
        tvTitle.setText("0/0");
        btnTypeChange = (Button) findViewById(R.id.btn_ctbxq_right);
    }


    /**
     * Called from onCreate and again on each menu switch. The null check keeps the receiver
     * registered only once, which matches the single unregister in onDestroy.
     */
    private void initData(){
        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new MyBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("PaySuccessBroadcastReceiver");
            registerReceiver(mBroadcastReceiver,intentFilter);
        }
        // Both the first load and every menu refresh pass through this request.
        mPresenter.getPjmarkUrl();
    }

    /**
     * Rebuilds every page from ctjDatas. Callers only invoke it with a non-empty list, because an
     * empty one would clamp the index to -1 for ctjDatas.get.
     */
    private void initViewPager(boolean isShowScrollView){
        mTabs.clear();
        CuotibenXqNewFragment ctbXqFragment = null;

        for (int i=0;i<ctjDatas.size();i++) {

            // zt, ctUrl, isShowScrollView and the other arguments are copied into each fragment
            // when it is built, so a change to any of them needs a rebuild.
            ctbXqFragment = new CuotibenXqNewFragment().newInstance(ctjDatas.get(i),cwlxDatas,isFromXueye,mkmh,ctUrl,isShowScrollView,zt);

            mTabs.add(ctbXqFragment);
        }

        /**如果返回学业的数据大于屏幕能发现显示的数据,去最后一条数据的下标*/
        if (mXueyePosition >= mTabs.size()) {
            // Example: with 4 items and mXueyePosition 6, the index becomes 3 and the title reads
            // "4/4".
            mXueyePosition = mTabs.size() - 1;
        }
        tvTitle.setText((mXueyePosition + 1) + "/" + (mTabs.size()));
        ts_ct = ctjDatas.get(mXueyePosition);
        mAdapter = new CuotibenXqNewFragmentAdapter(getSupportFragmentManager(),this);
        mAdapter.setLists(mTabs);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(mXueyePosition);
        // Keeps up to two pages alive on each side of the current one.
        mViewPager.setOffscreenPageLimit(2);

        // Holds the last fragment built; every page change calls updateArguments on this one
        // instance.
        final CuotibenXqNewFragment finalCtbXqFragment = ctbXqFragment;
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                finalCtbXqFragment.updateArguments(position);
                mXueyePosition =  position;
                // ts_ct and the title follow the page, so removeCt and the pay receiver act on the
                // item now in view.
                ts_ct = ctjDatas.get(mXueyePosition);
                tvTitle.setText((position+1)+"/"+(mTabs.size()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void initListener(){

        // Position 0 selects zt 0 and any other position selects zt 1. Choosing the state already
        // shown returns early, before closeMenu, so the menu stays open.
        final AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        if (zt == 0) {
                            return;
                        }
                        zt = 0;
                        break;
                    default:
                        if (zt == 1) {
                            return;
                        }
                        zt = 1;
                        break;
                }
                // A switch reloads from the server: isRefreshing makes handlerPjmarkUrl skip the
                // "map" extra and send the new zt, and paging restarts at the first item.
                isRefreshing = true;
                mXueyePosition =  0;
                initData();
                mMenu.closeMenu();
            }
        };
        btnTypeChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu entries are rebuilt on every tap, and their order must match the
                // position test in clickListener.
                ArrayList<Map<String, Object>> mTimeXialaDatas = new ArrayList<Map<String, Object>>();
                Map<String, Object> mapWzw = new HashMap<String, Object>();
                mapWzw.put("key", "未掌握");
                mTimeXialaDatas.add(mapWzw);
                Map<String, Object> mapYzw = new HashMap<String, Object>();
                mapYzw.put("key", "已掌握");
                mTimeXialaDatas.add(mapYzw);

                int w = AppMethod.getWidthandHeight(CuotibenXqNewFragmentActivity.this)[0];

                mMenu = new PopMenu(v, CuotibenXqNewFragmentActivity.this, mTimeXialaDatas, clickListener, w);

                mMenu.changPopState(v);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Every back press returns result code 1 with an empty Intent before finishing.
        super.setResult(1, new Intent());
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        if (mMenu != null) {
            // Dismisses the popup window so it does not outlive the activity.
            mMenu.window.dismiss();
        }
    }

    @Override
    public void setPresenter(CtbTabNewActivityContract.Presenter presenter) {

    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }

    /**
     * Keeps the url for the fragments, reads the launch extras and picks the data source: a ready
     * "map" extra on the first load, otherwise a presenter query by type with every filter.
     */
    @Override
    public void handlerPjmarkUrl(String url) {
        ctUrl = url;
        String zsdh = "";
        String cwlx_id = "";
        short zwzt = 0;
        short cwjb = 0;
        Bundle bundle = getIntent().getExtras();
        type = bundle.getInt("type");
        if (getIntent().hasExtra("kmh")) {
            mkmh = bundle.getString("kmh");
        }
        String testh = bundle.getString("testh");

        if (getIntent().hasExtra("zsdh")) {
            zsdh = bundle.getString("zsdh");
        }
        if (getIntent().hasExtra("cwlx_id")) {
            cwlx_id = bundle.getString("cwlx_id");
        }
        if (getIntent().hasExtra("zwzt")) {
            zwzt = bundle.getShort("zwzt");
        }
        if (getIntent().hasExtra("xueyePosition")) {
            mXueyePosition =  bundle.getInt("xueyePosition");
        }
        if (getIntent().hasExtra("isFromXueye")) {
            // The presence of this extra is enough; its value is never read.
            isFromXueye =  true;
        }
        if (getIntent().hasExtra("cwjb")) {
            cwjb = bundle.getShort("cwjb");
        }
        String kmh = AppMethod.getKmh(this);
        String ksh = AppMethod.getKsh(this);

        // Example: type 8 with no "kmh" extra sends mkmh, which is still "", in place of
        // AppMethod.getKmh's value.
        if ((type == 8) || (getIntent().hasExtra("kmh"))) {
            kmh = mkmh;
        }
        Map<String,Object> map = new HashMap<>();
        // On the first load a ready "map" extra supplies the list and zt, so only the Ts_Cwlx list
        // is queried. After a menu switch, isRefreshing forces the full query instead.
        if (getIntent().hasExtra("map") && !isRefreshing) {
                typeMap  = (Map<String, Object>) getIntent().getExtras().get("map");
                ctjDatas = (List<Ts_Ctj>) typeMap.get("ctjDatas");
                // The cast needs the entry to be a Short. Any other type throws
                // ClassCastException, and a missing entry throws NullPointerException.
                zt = (short) typeMap.get("zt");
                map.put("kmh",kmh);
                map.put("ksh",ksh);
                mPresenter.queryCwlx(map);
        } else {
            map.put("kmh",kmh);
            map.put("ksh",ksh);
            // The current zt is sent so that a menu switch queries the chosen state; zwzt comes
            // separately, from the launch extras.
            map.put("zt",zt);
            map.put("testh",testh);
            map.put("zsdh",zsdh);
            map.put("cwlx_id",cwlx_id);
            map.put("zwzt",zwzt);
            map.put("cwjb",cwjb);
            mPresenter.queryCtjList(this,type,map);
        }

            // The label follows zt as it stands at this point, which on the first load may come
            // from the "map" extra.
            if (zt == 0) {
                btnTypeChange.setText("未掌握");
            } else if (zt == 1) {
                btnTypeChange.setText("已掌握");
            }

            if (isFromXueye) {
                btnTypeChange.setVisibility(View.GONE);
            } else {
                btnTypeChange.setVisibility(View.VISIBLE);
            }
    }

    @Override
    public void handlerCtjList(List<Ts_Ctj> result) {
          // A null or empty result becomes a new empty list, so later size checks never meet null.
          if (Utils.isEmpty(result)) {
             ctjDatas = new ArrayList<Ts_Ctj>();
          } else {
             ctjDatas = result;
          }
    }


    @Override
    public void handlerCwlx(List<Ts_Cwlx> result) {
         if (Utils.isEmpty(result)) {
             cwlxDatas = new ArrayList<Ts_Cwlx>();
          } else{
             cwlxDatas = result;
         }

        // ctjDatas must already be set, either from the "map" extra or by handlerCtjList. An empty
        // list shows the notice for the current zt and "0/0" instead of the pager.
        if (ctjDatas.size() == 0) {
            if(zt == 0){
                tvNoData.setText("该分类没有未掌握错题\n看看其他的吧");
            }else{
                tvNoData.setText("该分类没有已掌握错题\n看看其他的吧");
            }
            llNoData.setVisibility(View.VISIBLE);
            tvTitle.setText("0/0");
        } else {
            llNoData.setVisibility(View.GONE);
            // This is the only place isRefreshing is cleared. An empty refresh leaves it set, so
            // later loads keep skipping the "map" extra.
            isRefreshing = false;
            initViewPager(true);

        }

    }


    /**
     * Drops the item on the current page from ctjDatas and mTabs together, then shows the empty
     * notice or rebuilds the pager. Example: with 3 items at index 2, removal leaves 2 items,
     * initViewPager clamps to index 1, and the title reads "2/2".
     */
    public void removeCt(String msg){

        if (!eb.pub.Utils.isEmpty(ctjDatas)){
            ctjDatas.remove(mXueyePosition);
            mTabs.remove(mXueyePosition);

        }else{
            ctjDatas.clear();
            ts_ct = null;
        }

        if (ctjDatas.size() == 0) {

            // The adapter receives the now-empty tab list, so the pager stops showing the removed
            // page.
            mAdapter.UpdateList(mTabs);

            tvTitle.setText("0/0");
            llNoData.setVisibility(View.VISIBLE);
            if(zt == 0){
                tvNoData.setText("该分类没有未掌握错题\n看看其他的吧");
            }else{
                tvNoData.setText("该分类没有已掌握错题\n看看其他的吧");
            }
        } else {

            initViewPager(true);

        }
    }

    /**
     * Receives the "PaySuccessBroadcastReceiver" action registered in initData. On a true "result"
     * extra, and only while at least one page exists, it rechecks the knowledge point picked on
     * the current item.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        public static final String TAG = "MyBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isSuccess = intent.getBooleanExtra("result", false);
            if (isSuccess && !mTabs.isEmpty()) {
                // the knowledge point last tapped on the question shown
                ZsdBean bean = ts_ct.getZsdList().get(((CuotibenXqNewFragment) mTabs.get(mXueyePosition)).mZsdPosition);
                // The application's pay-success flag is cleared before checkState runs.
                ZnpcApplication.getInstance().setPaySuccess(false);
                PayDialogUtils.checkState(CuotibenXqNewFragmentActivity.this,bean.getZsdh(),bean.getMc(),bean.getTsUrl(),mkmh);
            }
        }
    }
}
