/*
 * Shows Dd_tc records on the tcdy screens and keeps a local copy of them in the SQLite table dytc.
 * Remote calls go through TcDyRepository and come back through DataSourceCallBack. The lists
 * handed to the view are always read from dytc. Rows with kmh "00" go under the map key "qk" and
 * rows with kmh "02" go under "dk". Each constructor binds at most one view type. getYhTc,
 * getDyTc, getDyTcLocal and getTip call mView, so they need the constructor that takes
 * TcDyContract.View.
 */
package com.dortavo.yxx.android.setting.tcdy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.android.controls.allutils.DateUtils;
import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.db.DBHelperDyTc;
import com.dortavo.yxx.dd.model.Dd_tc;

import eb.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TcDyPresenter implements TcDyContract.Presenter {

    private TcDyRepository mRepository;
    /**
     * Only the view field that matches the constructor used is set; the other view fields stay
     * null.
     */
    private TcDyContract.View mView;
    private TcDyContract.DkView mDkView;
    private TcDyContract.QkView mQkView;
    /**
     * Builds a presenter with no view; it can only use the query helpers, because the callback
     * methods dereference mView.
     */
    public TcDyPresenter(TcDyRepository repository) {
        this.mRepository = repository;
    }
    /**
     * Hands itself to the view through setPresenter before returning, once both fields are set.
     */
    public TcDyPresenter(TcDyContract.View view, TcDyRepository repository) {
        this.mView = view;
        this.mRepository = repository;
        view.setPresenter(this);
    }
    public TcDyPresenter(TcDyContract.DkView view, TcDyRepository repository) {
        this.mDkView = view;
        this.mRepository = repository;
        view.setPresenter(this);
    }
    public TcDyPresenter(TcDyContract.QkView view, TcDyRepository repository) {
        this.mQkView = view;
        this.mRepository = repository;
        view.setPresenter(this);
    }
    @Override
    public void start() {
    }

    @Override
    public void getYhTc(){
        mRepository.getYhTc(new DataSourceCallBack<List<Dd_tc>>() {
            @Override
            public void onSuccess(List<Dd_tc> result) {
                // The server list goes straight to the view and is not cached in dytc, unlike
                // getDyTc.
                mView.setYhTc(result);

            }

            @Override
            public void onFail(Exception e) {
                // The view first gets null, so it must handle an empty state; the toast with the
                // fixed failure text comes after it.
                mView.setYhTc(null);
                mView.showToast("获取已购买的套餐失败");
            }
        });
    }
    @Override
    public void getDyTcLocal(Context context){
        // Reads only dytc. If nothing has been saved yet, both map entries are empty lists, not
        // null.
        Map<String, List<Dd_tc>> map = new HashMap<>();
        List<Dd_tc> listDdTc = getListDdTcByKmh("00",context);
        map.put("qk",listDdTc);
        listDdTc = getListDdTcByKmh("02",context);
        map.put("dk",listDdTc);
        mView.setDyTc(map);
    }

    @Override
    public void getDyTc(final Context context) {

        mRepository.getDyTc(new DataSourceCallBack<List<Dd_tc>>() {
            @Override
            public void onSuccess(List<Dd_tc> result) {
                // saveDyTc must run before the reads below. In the other order the view would get
                // the previous cache instead of the new list.
                saveDyTc(result,context);
                Map<String, List<Dd_tc>> map = new HashMap<>();

                List<Dd_tc> listDdTc = getListDdTcByKmh("00",context);
                map.put("qk",listDdTc);
                listDdTc = getListDdTcByKmh("02",context);
                map.put("dk",listDdTc);
                mView.setDyTc(map);
            }

            @Override
            public void onFail(Exception e) {
                // On a network failure the view gets whatever the last successful download stored,
                // and no toast is shown.
                getDyTcLocal(context);
            }
        });

    }



    @Override
    public void getTip() {
        mRepository.getDyTip(new DataSourceCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                mView.setDyTip(result);
            }

            @Override
            public void onFail(Exception e) {
                // Null means there is no tip; unlike getYhTc, no toast is shown.
                mView.setDyTip(null);

            }
        });
    }

    /**
     * 根据kmh取套餐
     * kmh  科目号
     */
    public List<Dd_tc> getListDdTcByKmh(String kmh, Context context){
        // kmh is passed as a bound selection argument, not joined into the SQL text.
        String sql = "select * from dytc where kmh =?";
        List<Dd_tc> listDdTc = formatDdTc(sql, new String[]{String.valueOf(kmh)}, context);
        return listDdTc;
    }
    //按kmh   qx 获取套餐
    public List<Dd_tc> getListDdTcByKmhAndQx(String kmh, int qx, Context context) {
        // kmh is bound, while qx is written into the SQL as a quoted integer. For example, qx = 3
        // adds and qx='3' to the query.
        String sql = "select * from dytc where kmh =? and qx='"+qx+"'";
        List<Dd_tc> listDdTc = formatDdTc(sql, new String[]{String.valueOf(kmh)}, context);
        return listDdTc;
    }
    //取所有套餐
    public List<Dd_tc> getListDdTc(Context context){
        String sql = "select * from dytc";
        // The selection arguments are null because this query has no placeholders.
        List<Dd_tc> listDdTc = formatDdTc(sql, null, context);
        return listDdTc;
    }

    public Map<String,String> getListDdTcKm(Context context){
        String sql = "select distinct kmh,mc from dytc";
        Map<String, String> map = new HashMap<>();
        Cursor query = null;
        try {
            query = DBHelperDyTc.getInstance(context).getInstanceDB().rawQuery(sql, null);
            while (query.moveToNext()) {
                String kmhs = query.getString(query.getColumnIndex("kmh"));
                String mc = query.getString(query.getColumnIndex("mc"));
                // The map is keyed by kmh, so if two distinct rows share a kmh but have different
                // mc, the row read last wins.
                map.put(kmhs,mc);
            }
        } finally {
            // query stays null when rawQuery throws, so it is checked before closing.
            if (query != null)
                query.close();
        }

        return map;
    }
    //格式化
    private List<Dd_tc> formatDdTc(String sql, String[] selectionArgs, Context context) {
        Cursor query = null;

        List<Dd_tc> listDdTc = new ArrayList<>();
        try {
            query = DBHelperDyTc.getInstance(context).getInstanceDB().rawQuery(sql, selectionArgs);
            // Each row is mapped by column name; an empty result gives an empty list, never null.
            while (query.moveToNext()) {
                Dd_tc ddTc = new Dd_tc();
                String id = query.getString(query.getColumnIndex("id"));
                int sxh = query.getInt(query.getColumnIndex("sxh"));
                int xxh = query.getInt(query.getColumnIndex("xxh"));
                String mc = query.getString(query.getColumnIndex("mc"));
                String kmhs = query.getString(query.getColumnIndex("kmh"));
                double jg = query.getDouble(query.getColumnIndex("jg"));
                int qx = query.getInt(query.getColumnIndex("qx"));
                int cs = query.getInt(query.getColumnIndex("cs"));
                int zt = query.getInt(query.getColumnIndex("zt"));
                int pxh = query.getInt(query.getColumnIndex("pxh"));
                String ms = query.getString(query.getColumnIndex("ms"));
                String cjsj = query.getString(query.getColumnIndex("cjsj"));
                String xgsj = query.getString(query.getColumnIndex("xgsj"));
                String xgr = query.getString(query.getColumnIndex("xgr"));
                String cateid = query.getString(query.getColumnIndex("cateid"));
                ddTc.setId(id);
                ddTc.setSxh(sxh);
                ddTc.setXxh(xxh);
                ddTc.setMc(mc);
                ddTc.setKmh(kmhs);
                ddTc.setJg(jg);
                ddTc.setQx(qx);
                ddTc.setCs(cs);
                ddTc.setZt(zt);
                ddTc.setPxh(pxh);
                ddTc.setMs(ms);
                // An empty date string becomes a null timestamp, which reverses saveDyTc writing
                // null dates as "".
                if(!Utils.isEmpty(cjsj)){
                    ddTc.setCjsj(DateUtils.stringToTimeStamp(cjsj));
                }else{
                    ddTc.setCjsj(null);
                }
                if(!Utils.isEmpty(xgsj)){
                    ddTc.setXgsj(DateUtils.stringToTimeStamp(xgsj));
                }else {
                    ddTc.setXgsj(null);
                }
                ddTc.setXgr(xgr);
                // crj is not read from the row; every record built here gets the constant "crj".
                ddTc.setCrj("crj");
                ddTc.setCateid(cateid);

                listDdTc.add(ddTc);
            }
        } finally {
            if (query != null)
                query.close();
        }
        return listDdTc;
    }

    //存 dytc 表
    private void saveDyTc(List<Dd_tc> listDdTc, Context context) {
        DBHelperDyTc helperDyTc = DBHelperDyTc.getInstance(context);
        // Every row is deleted before the inserts, so the table holds only the latest server list.
        // An empty list leaves the table empty.
        helperDyTc.getInstanceDB().delete("dytc", null, null);
        for (Dd_tc ddTc: listDdTc) {
        ContentValues values = new ContentValues();
        values.put("id", ddTc.getId());
        values.put("sxh", ddTc.getSxh());
        values.put("xxh", ddTc.getXxh());
        values.put("mc", ddTc.getMc());
        values.put("kmh", ddTc.getKmh());
        values.put("jg", ddTc.getJg());
        values.put("qx", ddTc.getQx());
        values.put("cs", ddTc.getCs());
        values.put("zt", ddTc.getZt());
        values.put("pxh", ddTc.getPxh());
        values.put("ms", ddTc.getMs());
        if(ddTc.getCjsj()!=null){
            // Dates are stored with the pattern yyyy-MM-dd, so only the day survives a save and
            // reload; a time such as 14:30 is lost.
            values.put("cjsj", DateUtils.timestampToString(ddTc.getCjsj(),"yyyy-MM-dd"));
        }else{
            values.put("cjsj", "");

        }
        if(ddTc.getXgsj()!=null){
            values.put("xgsj", DateUtils.timestampToString(ddTc.getXgsj(),"yyyy-MM-dd"));
        }else {

                values.put("xgsj", "");
        }
        values.put("xgr", ddTc.getXgr());
        values.put("cateid", ddTc.getCateid());
        // Each record is inserted separately through the helper.
        helperDyTc.insert(values,"dytc");
        }
    }

}
