/*
 * Supplies the create presenter's data on background threads. Each result or exception is
 * delivered through a DataSourceHandler that wraps the caller's callback. The map of subjects,
 * grades and classes is requested from JyhdService and cached, so later loads reuse it instead of
 * asking again. The current time comes from the device clock.
 */
package com.dortavo.yxx.android.jiaoyan.create;

import android.app.Activity;

import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.base.DataSourceHandler;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.zypt2.jyhd.service.JyhdService;

import eb.client.ClientFactory;

import java.util.Date;
import java.util.Map;

public class CreateJiaoyanRepository {

    /**
     * This stays null until a fetch succeeds and is assigned nowhere else, so once set it is
     * reused for the repository's lifetime.
     */
    private Map<String, Object> kmNjBj; // 用来保持科目年纪班级

    /**
     * 科目年级班级
     *
     * @param userId
     * @param callback
     */
    public void loadKmNjBj(final String userId, final DataSourceCallBack<Map<String, Object>> callback) {
        final DataSourceHandler<Map<String, Object>> handler = new DataSourceHandler<>(callback);
        new Thread() {

            @Override
            public void run() {
                try {
                    // A failed fetch leaves the field null, so the next call tries the service
                    // again.
                    if (kmNjBj == null) {
                        kmNjBj = ClientFactory.createService(JyhdService.class).getTeacherKmNjBj(userId);
                    }
                    // The map is posted in the same way whether it was just fetched or came from
                    // the cache.
                    handler.postSuccessRunnable(kmNjBj);
                } catch (Exception e) {
                    handler.postFailRunnable(e);
                }
            }
        }.start();
    }

    public void getCurrentTime(final DataSourceCallBack<Date> callback){
        final DataSourceHandler<Date> handler = new DataSourceHandler<>(callback);
        new Thread() {

            @Override
            public void run() {
                try {
                    // The date is read from the device clock, not from the service, even though it
                    // is delivered through the same threaded callback path.
                    long time = System.currentTimeMillis();
                    Date curDate = new Date(time);
                    handler.postSuccessRunnable(curDate);
                } catch (Exception e) {
                    handler.postFailRunnable(e);
                }
            }
        }.start();
    }

    public int getWidth(Activity activity){
        // Returns the first element of the array from AppMethod.getWidthandHeight.
        return AppMethod.getWidthandHeight(activity)[0];
    }
}
