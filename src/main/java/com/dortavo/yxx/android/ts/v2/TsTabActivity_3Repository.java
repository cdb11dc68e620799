/*
 * Supplies the data for the online-learning home screen from two sources. getFuns reads the
 * logged-in user's index rows from the local database on the calling thread, keeps those with ty 1
 * as banners, uses placeholder banners when none match, and calls back before returning. refresh
 * runs the remote XsXxbService paged query through a ProgressExecutor and passes the result map or
 * exception to the callback.
 */
package com.dortavo.yxx.android.ts.v2;

import android.content.Context;
import android.database.Cursor;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.db.DBHelperIndex;
import com.dortavo.yxx.android.view.banner.ADInfo;
import com.dortavo.yxx.func.model.Yxx_index;
import com.dortavo.znpc2.student.ts.service.XsXxbService;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @类名：TsTabActivity_3Repository
 * @描述：在线学习首页
 */

public class TsTabActivity_3Repository {
    public void getFuns(Context context, DataSourceCallBack<List<ADInfo>> dataSourceCallBack) {
        // With no logged-in user the query matches rows whose userid is empty.
        String userId = "";
        if (LoginUser.user != null)
            userId = LoginUser.user.getUserid();

        List<ADInfo> infos = new ArrayList<>();
        List<Yxx_index> ads = new ArrayList<>();

        // escape single quotes so the user id cannot break out of the SQL literal
        String sql = "select * from index_db where userid='" + String.valueOf(userId).replace("'", "''") + "'";
        DBHelperIndex dbHelper = new DBHelperIndex(context);
        // Runs on the calling thread, so getFuns blocks until every row has been read.
        Cursor cursor = dbHelper.rawQuery(sql);

        // Each row is copied in full into a Yxx_index before it is filtered by type.
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("id"));
            String icon = cursor.getString(cursor.getColumnIndex("icon"));
            String iconPath = cursor.getString(cursor.getColumnIndex("icondb"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String act = cursor.getString(cursor.getColumnIndex("act"));
            String url = cursor.getString(cursor.getColumnIndex("url"));
            String userid = cursor.getString(cursor.getColumnIndex("userid"));
            int version = cursor.getInt(cursor.getColumnIndex("version"));
            short index = cursor.getShort(cursor.getColumnIndex("pxh"));
            short type = cursor.getShort(cursor.getColumnIndex("ty"));
            short zt = cursor.getShort(cursor.getColumnIndex("zt"));

            final Yxx_index yxx_index = new Yxx_index();
            yxx_index.setId(id);
            yxx_index.setIcon(icon);
            yxx_index.setIconPath(iconPath);
            yxx_index.setTitle(title);
            yxx_index.setAct(act);
            yxx_index.setUrl(url);
            yxx_index.setUserId(userid);
            yxx_index.setVersion(version);
            yxx_index.setPxh(index);
            yxx_index.setTy(type);
            yxx_index.setZt(zt);
            // Only rows with ty 1 become banners; all other types are dropped.
            switch (type) {
                case 1:
                    ads.add(yxx_index);
                    break;
            }
        }

        // The cursor is closed after iteration, before the results are built.
        cursor.close();
        // Each kept row gives one ADInfo with its icon, title, act and url.
        if (!ads.isEmpty()) {
            for (int i = 0; i < ads.size(); i++) {
                ADInfo info = new ADInfo();
                info.setIconUrl(ads.get(i).getIcon());
                info.setContent(ads.get(i).getTitle());
                info.setAct(ads.get(i).getAct());
                info.setUrl(ads.get(i).getUrl());
                infos.add(info);
            }
        } else {
            // One placeholder per imageUrls entry, all using the same icon, with the index in the
            // content and empty act and url.
            for (int i = 0; i < TsTabActivity_3.imageUrls.length; i++) {
                ADInfo info = new ADInfo();
                info.setIconUrl("http://www.yxx.example/public/yxx/cjfx.png");
                info.setContent("图片-->" + i);
                info.setAct("");
                info.setUrl("");
                infos.add(info);
            }
        }
        // Called synchronously, so the caller's onSuccess runs before getFuns returns.
        dataSourceCallBack.onSuccess(infos);
    }

    public void refresh(final String ksh, final Integer type, final String name, final String kmh, final Integer free, final Integer wczt,
                        final int page, final int pageSize, Context context, final DataSourceCallBack<Map<String, Object>> dataSourceCallBack) {
        // Callers pass null as context for pull refreshes and a real context otherwise; the
        // drawable is the loading indicator.
        ProgressExecutor<Map<String, Object>> executor = new ProgressExecutor<Map<String, Object>>(context, R.drawable.progress_bar_loading) {
            @Override
            public Map<String, Object> execute() throws Exception {
                // A new service client is made for each call, and the filters are passed on
                // unchanged.
                XsXxbService xsXxbService = ClientFactory.createService(XsXxbService.class);
                return xsXxbService.queryXxbList(ksh, type, name, kmh, free, wczt, page, pageSize);
            }

            @Override
            public void doException(Exception ex) {
                ex.printStackTrace();
                // Prints the trace, then reports the failure so the view can end the pull gesture.
                dataSourceCallBack.onFail(ex);
            }

            @Override
            public void doResult(Map<String, Object> result) {
                dataSourceCallBack.onSuccess(result);
            }
        };
        // Nothing runs until start; the outcome arrives through doResult or doException.
        executor.start();
    }
}
