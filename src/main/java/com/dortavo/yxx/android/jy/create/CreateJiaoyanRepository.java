/*
 * Fetches the data the create screen needs, running each request on a new background Thread and
 * sending its result or exception to the caller's DataSourceCallBack through a DataSourceHandler.
 * The Vrkkm and Vrkkmbj lists are kept in fields after the first non-null fetch from
 * RkjscxService, so later loads reuse them without another service call. getCurrentTime reads the
 * device clock rather than a server, and getWidth reads a screen measure through AppMethod.
 */
package com.dortavo.yxx.android.jy.create;

import android.app.Activity;

import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.base.DataSourceHandler;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.znfx.rkjs.client.service.RkjscxService;
import com.dortavo.znfx.xscx.shared.model.Vrkkm;
import com.dortavo.znfx.xscx.shared.model.Vrkkmbj;

import eb.client.ClientFactory;

import java.util.Date;
import java.util.List;

public class CreateJiaoyanRepository {
    /**
     * These caches are filled on the first successful load and never cleared, and they are not
     * keyed by user, so a later call with another userId gets the first list.
     */
    private List<Vrkkm> rkkmList;
    private List<Vrkkmbj> rkbjList;
    public CreateJiaoyanRepository() {
    }

    public void loadRkkm(final String userId, DataSourceCallBack<List<Vrkkm>> dataSourceCallBack){
        final DataSourceHandler<List<Vrkkm>> handler=new DataSourceHandler<>(dataSourceCallBack);
        new Thread(){
            @Override
            public void run() {
                try {
                    // If the fetch returns null or throws, the field stays null and the next call
                    // asks the service again; any exception goes to onFail.
                    if (rkkmList == null){
                        rkkmList=ClientFactory.createService(RkjscxService.class).getRkkmList(userId,null,-1);
                    }
                    handler.postSuccessRunnable(rkkmList);

                } catch (Exception e) {
                    handler.postFailRunnable(e);
                }
            }
        }.start();
    }


    public void loadRkbj(final String userId, DataSourceCallBack<List<Vrkkmbj>> dataSourceCallBack){
        final DataSourceHandler<List<Vrkkmbj>> handler=new DataSourceHandler<>(dataSourceCallBack);
        new Thread(){
            @Override
            public void run() {
                try {
                    if (rkbjList == null){
                        rkbjList=ClientFactory.createService(RkjscxService.class).getRkkmbjList(userId,null);
                    }
                    handler.postSuccessRunnable(rkbjList);

                } catch (Exception e) {
                    handler.postFailRunnable(e);
                }
            }
        }.start();
    }


    /**
     * The value comes straight from System.currentTimeMillis but is still delivered through the
     * handler like the other loads, so callers handle it the same asynchronous way.
     */
    public void getCurrentTime(DataSourceCallBack<Date> dataSourceCallBack){
        final DataSourceHandler<Date> handler=new DataSourceHandler<>(dataSourceCallBack);
        new Thread(){
            @Override
            public void run() {
                try {
                    Date result=null;
                    long time=System.currentTimeMillis();
                    Date date = new Date(time);
                    result=date;
                    handler.postSuccessRunnable(result);

                } catch (Exception e) {
                    handler.postFailRunnable(e);
                }
            }
        }.start();
    }
    /**
     * Takes index 0 of the array that AppMethod.getWidthandHeight returns for the activity.
     */
    public int getWidth(Activity activity){
        return AppMethod.getWidthandHeight(activity)[0];
    }


}
