/*
 * Shows per-class exam results for one school. The extras give the exam number, school number,
 * starting subject code and school name. upDate loads the exam's subjects, resolves the starting
 * subject, fetches the class rows and creates the list adapter. Picking a subject from the pop-up
 * menu on btnKm sets kmVkscj and calls queryGbqk, which fetches again and hands the new rows to
 * that adapter, so upDate's result must arrive first. Both paths rebuild lsKmh, the ordered
 * subject codes sent to the service, and the adapter reads the same field to label the per-subject
 * columns that start at index 10 of each row.
 */
package com.dortavo.yxx.android.xy.xy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.controls.popmenu.PopMenu;
import com.dortavo.xmfx.jxzljc.kszlfx.xk.client.service.MKsXkCxService;
import com.dortavo.xmfx.jxzljc.kszlfx.xk.shared.model.Vkscj;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;
import com.dortavo.yxx.android.cache.KmClientCache;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.znfx.bzr.client.service.BzrcxService;
import com.dortavo.znfx.njz.client.service.NjzcxService;
import com.dortavo.znfx.xscx.shared.model.Tkm;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.pub.ListWrap;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @描述：教育教---各班情况
 */

public class JyjFenxiGbqkActivity extends BaseActivity {
    /**
     * Map key under which each pop-up menu entry holds a subject name; the item click handler
     * reads it back to find the matching Vkscj.
     */
    private static final String KEY = "key";
    private int testh; //考试号
    private int xxh; //学校号
    private String kmh; //默认科目号
    private String xxmc; // 学校名称
    private Button btnKm;
    /**
     * Filled by getUserVkscj in upDate; both the menu entries and the name lookup after a click
     * come from this list.
     */
    private List<Vkscj> kmList;
    /**
     * null means all subjects; a subject whose code is "00" is sent as that single code instead of
     * being matched against getAllKm.
     */
    private Vkscj kmVkscj;//选中科目
    private ListView mListView;
    /**
     * Each row is an Object[] whose indices 0 to 4 hold name, class, average, rank and rate, and
     * whose indices from 10 hold per-subject values. After an assignment from t.getList() this
     * field is that same list object.
     */
    private List<Object[]> gbqkList;
    /**
     * Position i here names the subject whose value sits at index i+10 of every row, so the
     * adapter depends on this list matching the query that produced the rows.
     */
    private ArrayList<String> lsKmh;
    /**
     * Kept in a field so the item click handler can dismiss the window that the button click
     * opened.
     */
    private PopMenu menu;
    private GbqkAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.njz_fx_njzb_main);
        // initData must run first because initView writes xxmc into the title and upDate sends
        // testh, xxh and kmh.
        initData();
        initView();
        initViewData();
        initListener();
    }

    private void initData(){
        // Bundle.getInt gives 0 when a key is absent, and getString gives null.
        testh= getIntent().getExtras().getInt("testh");
        xxh = getIntent().getExtras().getInt("xxh");
        kmh=getIntent().getExtras().getString("kmh");
        xxmc=getIntent().getExtras().getString("xxmc");
    }

    private void initView (){
        TextView tvTitle=(TextView) findViewById(R.id.title);
        tvTitle.setText(xxmc);
        ImageButton btnBack=(ImageButton) findViewById(R.id.xsjz_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btnKm=(Button) findViewById(R.id.xsjz_km);
        LinearLayout layoutTop=(LinearLayout)findViewById(R.id.layout_njz_fx_top);
        layoutTop.setVisibility(View.GONE);

        mListView=(ListView) findViewById(android.R.id.list);
    }
    private void initViewData(){
        // Starts empty because the single-subject branch of upDate's result adds rows to this list
        // instead of replacing it.
        gbqkList=new ArrayList<>();
        upDate();
    }
    private void initListener (){
        btnKm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Half of the first value from getWidthandHeight, so 1080 gives a 540-wide menu.
                int width = (int) (AppMethod.getWidthandHeight(JyjFenxiGbqkActivity.this)[0] * 0.5);
                // The menu is rebuilt from kmList on every click.
                menu=new PopMenu(v, JyjFenxiGbqkActivity.this,
                        JyjFenxiNjzbActivity.getKmToPopData(kmList), kmitemClickListener,width );
                menu.changPopState(v);
            }

            private AdapterView.OnItemClickListener kmitemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                    Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
                    String kmMc=(String) item.get(KEY);
                    // Each non-matching entry before the match resets the choice to all subjects,
                    // and a match stops the loop. Picking B from [A, B] clears on A, then sets B
                    // and breaks. A name that matches nothing leaves kmVkscj null and the button
                    // showing "全部".
                    for(Vkscj vkscj:kmList){
                        if(vkscj.getMc().equals(kmMc)){
                            kmVkscj=vkscj;
                            btnKm.setText(kmVkscj.getMc());
                            break;
                        }else{
                            kmVkscj=null;
                            btnKm.setText("全部");
                        }
                    }
                    if(menu!=null){
                        menu.window.dismiss();
                    }
                    // Fetches rows again for the new choice.
                    queryGbqk();
                }
            };
        });
    }

    public void queryGbqk(){
        ProgressExecutor<ListWrap<Object[]>> queryNjzb = new ProgressExecutor<ListWrap<Object[]>>(
                JyjFenxiGbqkActivity.this, R.drawable.progress_bar_loading) {
            @Override
            public ListWrap<Object[]> execute() throws Exception {
                List<Tkm> lsKm = ClientFactory
                        .createService(BzrcxService.class).getAllKm(testh);
                lsKmh = new ArrayList<String>();
                // With a selected code "03" and getAllKm returning "01" and "03", lsKmh becomes
                // ["03"]; a code missing from getAllKm leaves lsKmh empty.
                if(kmVkscj!= null){
                    if("00".equals(kmVkscj.getKmh())){
                        lsKmh.add("00");
                    }else{
                        for (Tkm km : lsKm) {
                            if(km.getKmh().equals(kmVkscj.getKmh())){
                                lsKmh.add(km.getKmh());
                            }
                        }
                    }
                }
                else{
                    for (Tkm km : lsKm) {
                        lsKmh.add(km.getKmh());
                    }
                }

                // The value returned here is what doResult receives as t.
                return ClientFactory.createService(NjzcxService.class).queryGbqk(testh, xxh, 30, lsKmh);
            }
            @Override
            public void doResult(ListWrap<Object[]> t) {
                // A null or empty result clears the list and shows a toast; otherwise the rows
                // replace the old ones.
                if (t != null && t.getList().size() > 0) {
                    gbqkList.clear();
                    if (kmVkscj != null) {
                        if(!"00".equals(kmVkscj.getKmh())){
                            List<Object[]> data = t.getList();
                            if(data!=null&&!data.isEmpty()){

                                for (Object[] objects : data) {
                                    // With one subject code, index 10 holds that subject's value,
                                    // and rows whose value is "-1" are dropped.
                                    if(!"-1".equals(objects[10].toString()))
                                    {   Log.i("TAG", "add");
                                        gbqkList.add(objects);
                                    }
                                }
                            }else{
                                gbqkList.clear();
                            }

                        }else{
                            // For "00" the rows are kept unfiltered, as in the all-subjects case.
                            gbqkList=t.getList();
                        }

                    }else{
                        gbqkList=t.getList();
                    }
                    // Reuses the adapter created in upDate's result and swaps in the new list.
                    adapter.notifyData(gbqkList);
                } else {
                    gbqkList.clear();
                    adapter.notifyData(gbqkList);
                    DialogUtils.showShortToast(JyjFenxiGbqkActivity.this, "没有找到该考试的各班情况信息！");
                }
            }
        };
        queryNjzb.start();
    }
    /**
     * 頁面數據
     */
    private void upDate(){
        ProgressExecutor<ListWrap<Object[]>> initData = new ProgressExecutor<ListWrap<Object[]>>(
                JyjFenxiGbqkActivity.this, R.drawable.progress_bar_loading) {
            @Override
            public ListWrap<Object[]> execute() throws Exception {
                kmList = ClientFactory.createService(MKsXkCxService.class)
                        .getUserVkscj(testh, true, true, null);
                List<Tkm> lsKm = ClientFactory
                        .createService(BzrcxService.class).getAllKm(testh);
                // Takes the first subject whose code equals kmh; with no match kmVkscj stays null
                // and every subject is queried.
                for(Vkscj vkscj:kmList){
                    if(kmh.equals(vkscj.getKmh())){
                        kmVkscj=vkscj;
                        break;
                    }
                }
                lsKmh = new ArrayList<String>();
                if (kmVkscj != null) {
                    if("00".equals(kmVkscj.getKmh())){
                        lsKmh.add("00");
                    }else{
                        for (Tkm km : lsKm) {
                            if(km.getKmh().equals(kmVkscj.getKmh())){
                                lsKmh.add(km.getKmh());
                            }
                        }
                    }
                }else{
                    for (Tkm km : lsKm) {
                        lsKmh.add(km.getKmh());
                    }
                }
                return ClientFactory.createService(NjzcxService.class)
                        .queryGbqk(testh, xxh, 30, lsKmh);
            }

            @Override
            public void doResult(ListWrap<Object[]> t) {
                // Unlike queryGbqk, a non-null but empty result still reaches the branch below and
                // ends with an empty adapter and a toast.
                if (t != null) {
                    if (kmVkscj == null) {
                        btnKm.setText("全部");
                        gbqkList=t.getList();
                    } else {
                        btnKm.setText(kmVkscj.getMc());
                        Log.i("TAG", "判断="+("00".equals(kmVkscj.getKmh())));
                        if("00".equals(kmVkscj.getKmh())){
                            Log.i("TAG", "t.getList()="+t.getList().size());
                            gbqkList=t.getList();
                        }else{
                            Log.i("TAG", "00000判断="+("00".equals(kmVkscj.getKmh())));
                            List<Object[]> data = t.getList();
                            if(data!=null&&!data.isEmpty()){
                                for (Object[] objects : data) {

                                    if(!"-1".equals(objects[10].toString()))
                                    {
                                        // Appends to the list created in initViewData.
                                        gbqkList.add(objects);
                                    }
                                }
                            }else{
                                gbqkList.clear();
                            }
                        }
                    }
                    Log.i("TAG", "gbqkList="+gbqkList.size());
                    if(gbqkList!=null&&gbqkList.size()>0){
                        // The adapter is created only here; queryGbqk reuses it later through
                        // notifyData.
                        adapter=new GbqkAdapter(JyjFenxiGbqkActivity.this,gbqkList);
                        mListView.setAdapter(adapter);
                    }else{
                        // Passing null makes the adapter use its own empty list, so the list view
                        // shows no rows.
                        adapter=new GbqkAdapter(JyjFenxiGbqkActivity.this, null);
                        mListView.setAdapter(adapter);
                        DialogUtils.showShortToast(JyjFenxiGbqkActivity.this, "没有找到该考试的各班情况信息！");
                    }
                } else {
                    // A null result also empties kmList, so the next menu has no subjects.
                    gbqkList.clear();
                    kmList.clear();
                    btnKm.setText("全部");
                    DialogUtils.showShortToast(JyjFenxiGbqkActivity.this, "没有找到该考试的各班情况信息！");
                }
            }
        };
        initData.start();
    }

    /**
     * 数据适配器
     */
    private class GbqkAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        /**
         * Held by reference, so it can be the same object as the activity's gbqkList.
         */
        private List<Object[]> gbqkList;
        public GbqkAdapter(Context context,List<Object[]> gbqkList) {
            // A null argument is replaced by an empty list so that getCount returns 0.
            if (gbqkList != null) {
                this.gbqkList = gbqkList;
            }else{
                this.gbqkList=new ArrayList<Object[]>();
            }
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Replaces the reference without copying and redraws the rows.
         */
        public void notifyData(List<Object[]> gbqkList){
            this.gbqkList=gbqkList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return gbqkList.size();
        }

        @Override
        public Object getItem(int position) {
            // No item object or id is exposed, so list clicks get null and 0.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are inflated and looked up only when there is no recycled row; the holder
            // stored in the tag saves the lookups later.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.njz_fenxi_gbqk_item, null);
                holder = new ViewHolder();
                holder.xm = (TextView) convertView
                        .findViewById(R.id.tv_njz_fx_gbqk_xm);
                holder.bj = (TextView) convertView
                        .findViewById(R.id.tv_njz_fx_gbqk_bj);
                holder.zf = (TextView) convertView
                        .findViewById(R.id.tv_njz_fx_gbqk_pjf);
                holder.layoutKm=(LinearLayout)convertView
                        .findViewById(R.id.layout_njz_fx_gbqk_km);
                holder.pm=(TextView)convertView
                        .findViewById(R.id.tv_njz_fx_gbqk_pm);
                holder.pjf=(TextView)convertView
                        .findViewById(R.id.tv_njz_fx_gbqk_pjf);
                holder.cjl=(TextView)convertView
                        .findViewById(R.id.tv_njz_fx_gbqk_cjl);
                holder.layoutBzrandBj=(LinearLayout)convertView
                        .findViewById(R.id.tv_njz_fx_gbqk_bzr_bj);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Example: 85.456 gives "85.5", and 0.5 gives "0.5".
            DecimalFormat df = new DecimalFormat("0.0");
            Object[] data=gbqkList.get(position);
            holder.xm.setText(data[0] == null ? "" : data[0].toString());
            holder.bj.setText(data[1] ==null?"":data[1].toString());
            // A row whose class column is "年级" is the grade total, so the class and teacher area
            // is hidden and the name reads "年级统计".
            if("年级".equals(data[1].toString())){
                holder.layoutBzrandBj.setVisibility(View.GONE);
                holder.xm.setText("年级统计");
            }else{
                holder.layoutBzrandBj.setVisibility(View.VISIBLE);
            }
            String pjf = null;
            // A null or empty average shows as "0".
            if(data[2]!= null&&!"".equals(data[2].toString())){
                pjf= "" + df.format(Double.parseDouble(data[2].toString()));
            }else{
                pjf = "0";
            }
            holder.pjf.setText(pjf);
            // The formatted average also goes into zf.
            holder.zf.setText(pjf);
            holder.pm.setText(data[3]== null?"":data[3].toString());
            String cjl = null;
            if(data[4] != null&&!"".equals(data[4].toString())){
                // The rate is stored as a fraction: 0.853 becomes 85.3 and shows as "85.3%".
                cjl= df.format(Double.parseDouble(data[4].toString())*100) + "%";
            }else{
                cjl = "0%";
            }
            holder.cjl.setText(cjl);
            // A recycled row still holds the subject rows of its previous position, so they are
            // removed first.
            holder.layoutKm.removeAllViews();
            // One sub-row per code in lsKmh, read from index i+10; lsKmh ["01","02"] reads indices
            // 10 and 11.
            for(int i=0;i<lsKmh.size();i++){
                LinearLayout rowLayout=(LinearLayout)mInflater.inflate(R.layout.njz_fenxi_item_item, null);
                TextView tvKm=(TextView)rowLayout.findViewById(R.id.tv_njz_fx_km_km);
                TextView tvKmMc=(TextView)rowLayout.findViewById(R.id.tv_njz_fx_km_km_mc);
                if(data!=null){
                    rowLayout.setVisibility(View.VISIBLE);
                    double kmValue= 0;
                    // An empty value counts as 0 and is shown.
                    if(!"".equals(data[i+10].toString())){
                        kmValue =Double.parseDouble(data[i+10].toString());
                    }
                    // A negative value such as -1 hides the sub-row, but the sub-row is still
                    // added to the layout.
                    if(kmValue>=0){
                        // The subject name comes from KmClientCache by code, and a missing entry
                        // leaves the label blank.
                        if (lsKmh != null && lsKmh.size()>i && lsKmh.get(i)!=null  && KmClientCache.cache.get(lsKmh.get(i)) != null)
                            tvKm.setText(KmClientCache.cache.get(lsKmh.get(i)).getMc()
                            );
                        else{
                            tvKm.setText("");
                        }
                        // The raw value string is shown without the "0.0" formatting.
                        tvKmMc.setText(data[i + 10].toString());
                    }else{
                        rowLayout.setVisibility(View.GONE);
                    }


                    holder.layoutKm.addView(rowLayout);
                }

            }
            return convertView;
        }

        /**
         * Caches the views of one inflated row so that getView can refill it without looking them
         * up again.
         */
        class ViewHolder{
            TextView xm;
            TextView bj;
            private LinearLayout layoutKm,layoutBzrandBj;
            TextView pm;
            TextView pjf;
            TextView zf;
            TextView cjl;
        }
    }
}
