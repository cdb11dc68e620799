/*
 * Builds a user's notice groups by combining per-type counts from the IM service's push history
 * with rows kept in a local msg table, and it stores incoming push notices in that table. One
 * shared instance serves all callers. loadRemoteData runs the query on a new thread and returns
 * the result through a DataSourceHandler, while insertReceiverData writes on the caller's thread.
 * Local rows are matched by userId, appid and msgtype, so rows inserted here can raise the counts
 * that the next load reports.
 */
package com.dortavo.yxx.android.hudong.tz.v2;

import android.content.ContentValues;
import android.database.Cursor;

import com.dortavo.jsxx.imc.PushMsg;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.android.PushMessage;
import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.base.DataSourceHandler;
import com.dortavo.yxx.android.db.TongZhiDBHelper;

import eb.dao.BaseRowSet;
import eb.dao.paging.PagingResultSetData;

import java.util.ArrayList;
import java.util.List;

public class HuDongTongZhiRepository {

    /**
     * 消息数据本地存储
     */
    private TongZhiDBHelper mTongZhiDBHelper;

    private static HuDongTongZhiRepository sInstance;

    /**
     * 获取入口
     * @return 返回实例
     */
    public synchronized static HuDongTongZhiRepository getInstance(TongZhiDBHelper tongZhiDBHelper) {
        // Only the helper passed on the first call is kept; helpers passed on later calls are
        // ignored.
        if (null == sInstance) {
            sInstance = new HuDongTongZhiRepository(tongZhiDBHelper);
        }
        return sInstance;
    }

    /**
     * 私有化
     */
    private HuDongTongZhiRepository(TongZhiDBHelper tongZhiDBHelper) {
        mTongZhiDBHelper = tongZhiDBHelper;
    }

    public void loadLocalData(String userId, String appId, final LoadTongZhiDataCallBack callBack) {
    }

    /**
     * 获取从远程服务拿数据
     */
    public void loadRemoteData(String userId, String appId, final DataSourceCallBack<List<GroupBean>> callBack) {

        final DataSourceHandler<List<GroupBean>> handler = new DataSourceHandler<>(callBack);

        // Every call starts its own thread, so overlapping refreshes run side by side and each one
        // reports to its own callback.
        new Thread() {
            @Override
            public void run() {
                try {
                    List<GroupBean> datas = _loadRemoteData(userId, appId);
                    handler.postSuccessRunnable(datas); // 主线程中回调结果
                } catch (Exception e) {
                    handler.postFailRunnable(e);
                }
            }
        }.start();
    }

    public void loadRemoteData(String userId, String appId, final LoadTongZhiDataCallBack callBack) {
    }

    /**
     * 把值写成 SQL 字符串字面量，单引号转义
     */
    private static String quote(String value) {
        // Doubling each single quote keeps the value inside one SQL literal; for example, it's
        // becomes 'it''s'. A null value turns into the text 'null' through String.valueOf.
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * 通过远程服务拿数据
     */
    public List<GroupBean> _loadRemoteData(String userId, String appId) throws Exception  {

        List<GroupBean> vgroups;
        String sqlWhere = null;
        // A null user id gives an empty list without any call to the server.
        if (userId == null) {
            vgroups = new ArrayList<GroupBean>();
        } else {
            PagingResultSetData rowSet = IMManager.imAppProvider.createIMCService()
                                                .queryPushHistoryTys(IMManager.getImUrl(), true, 0L,
                                                                     Integer.MAX_VALUE);
            vgroups = new ArrayList<GroupBean>();
            BaseRowSet brs = rowSet.getData().toBaseRowSet();
            Cursor localRows = null;
            // Each server row carries a type code TY and a count NUMS, and each row becomes one
            // GroupBean.
            while (brs.next()) {
                GroupBean bean = new GroupBean();
                int ty = brs.getInt("TY");
                int nums = brs.getInt("NUMS");
                sqlWhere = "select * from msg where userId=" + quote(userId) + " and appid=" + quote(appId)
                           + " and msgtype=" + ty;
                localRows = mTongZhiDBHelper.rawQuery(sqlWhere);
                // The reported count is the larger of the server count and the local row count for
                // that type. For example, NUMS 3 with 5 local rows gives 5, while NUMS 3 with no
                // local rows stays 3.
                if (localRows.getCount() != 0) {
                    if (nums < localRows.getCount()) {
                        nums = localRows.getCount();
                    }
                }
                localRows.close();
                bean.setTy(ty);
                bean.setNums(nums);
                // Unread counts come only from the local store, looked up per user, app and type.
                int noReadNums = mTongZhiDBHelper.getNoReadNum(userId, appId, ty);
                bean.setNoReadNums(noReadNums);
                vgroups.add(bean);
            }
        }
        return vgroups;
    }

    /**
     * Callback shape taken by loadLocalData and by the second loadRemoteData overload.
     */
    public interface LoadTongZhiDataCallBack {

        void onTongZhisLoaded(List<GroupBean> groups);

        void onLoadedFail(Exception exception);
    }


    /**
     * 插入 接受到的消息到数据库中
     */
    public void insertReceiverData(List<PushMessage> messages) {
        for (PushMessage message : messages) {
            // Only messages whose notice flag is set are stored; all other messages are passed
            // over.
            if (message.getImNoticeFlag()) {
                String sql = "select * from msg where userId=" + quote(message.getUserId())
                             + " and appid=" + quote(message.getAppId()) + " and msgtype="
                             + message.getMessageType() + " and id = "
                             + quote(message.getPacketId());
                Cursor cursor = mTongZhiDBHelper.rawQuery(sql);
                // A row with the same user, app, type and packet id means the message is already
                // stored, so a message delivered again is not inserted a second time.
                boolean exists = cursor.getCount() != 0;
                cursor.close();
                if (!exists) {
                    try {
                        ContentValues cv = new ContentValues();
                        cv.put("appid", message.getAppId());
                        cv.put("id", message.getPacketId());
                        cv.put("msgcenter", message.getContent());
                        // A message with no server time gets pushtime 0; otherwise its time is
                        // stored as epoch milliseconds.
                        if (message.getServerTime() == null)
                            cv.put("pushtime", 0);
                        else {
                            cv.put("pushtime", message.getServerTime().getTime());
                        }
                        cv.put("userId", message.getUserId());
                        cv.put("msgtype", message.getMessageType());
                        cv.put("status", PushMsg.STATUS_RECEIVED);
                        mTongZhiDBHelper.insert(cv, "msg");
                    } catch (Exception e) {
                        // A failed insert closes the helper and prints the trace, and the loop
                        // then moves on to the next message.
                        mTongZhiDBHelper.close();
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
