/*
 * Reads contacts from in-memory caches on a new background thread for each request, and reports
 * through a DataSourceHandler that wraps the caller's callback. A single shared instance is
 * created lazily. Any exception raised while reading goes to the failure path instead of escaping
 * the thread.
 */
package com.dortavo.yxx.android.hudong.lianxiren;

import com.dortavo.jsxx.imc.bean.IM_Group;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.base.DataSourceHandler;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;

import java.util.List;

public class HuDongLianXiRenRepository {
    private static HuDongLianXiRenRepository sInstance;

    private HuDongLianXiRenRepository() { }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static HuDongLianXiRenRepository getInstance() {
        if(sInstance == null) {
            sInstance = new HuDongLianXiRenRepository();
        }
        return sInstance;
    }

    public void getIMGroup(final DataSourceCallBack<List<IM_Group>> callBack) {
        final DataSourceHandler<List<IM_Group>> handler = new DataSourceHandler<>(callBack);
        // Each call starts its own thread, and calls are not merged, so two quick calls read the
        // cache twice.
        new Thread() {
            @Override
            public void run() {
                try {
                    List<IM_Group> result = IMFriendCache.cache.sequenceValues();
                    handler.postSuccessRunnable(result);
                } catch (Exception e) {
                    handler.postFailRunnable(e);
                }
            }
        }.start();
    }

    public void getIMQunAndDiscusCache(final DataSourceCallBack<List<IM_Qun>> callBack) {
        final DataSourceHandler<List<IM_Qun>> handler = new DataSourceHandler<>(callBack);
        new Thread() {
            @Override
            public void run() {
                try {
                    // resetOnline runs before values on the same thread, so the returned list is
                    // read after that reset.
                    IMQunAndDiscusCache.cache.resetOnline();
                    List<IM_Qun> result = IMQunAndDiscusCache.cache.values();
                    handler.postSuccessRunnable(result);
                } catch (Exception e) {
                    handler.postFailRunnable(e);
                }
            }
        }.start();
    }
}
