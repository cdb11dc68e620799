/*
 * Fetches tcdy data from remote services, starting a new thread for each call. Each method creates
 * a service with ClientFactory and makes one blocking call. It then passes either the result or
 * the caught exception to a DataSourceHandler built around the caller's callback. TcDyPresenter
 * supplies those callbacks, and getInstance hands out one shared instance.
 */
package com.dortavo.yxx.android.setting.tcdy;

import com.dortavo.yxx.android.base.DataSourceCallBack;
import com.dortavo.yxx.android.base.DataSourceHandler;
import com.dortavo.yxx.dd.model.Dd_tc;
import com.dortavo.yxx.dd.service.OrderService;
import com.dortavo.znpc2.student.tfb.service.TfbService;

import eb.client.ClientFactory;
import eb.client.LoginUser;

import java.util.List;

public class TcDyRepository {
    /**
     * Created the first time getInstance runs and reused on later calls.
     */
    public static TcDyRepository sInstance;

    public static TcDyRepository getInstance() {
        if (null == sInstance)
            sInstance = new TcDyRepository();
        return sInstance;
    }

    public void getYhTc(final DataSourceCallBack<List<Dd_tc>> callback) {
        // The handler is created on the calling thread, before the worker thread starts.
        final DataSourceHandler<List<Dd_tc>> handler = new DataSourceHandler<List<Dd_tc>>(callback);
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    OrderService orderService = ClientFactory.createService(OrderService.class);
                    // The request uses the id returned by LoginUser.getUserid() together with
                    // fixed arguments.
                    List<Dd_tc> listProvider = orderService.getYhTc(LoginUser.getUserid(), "100000", 1);
                    handler.postSuccessRunnable(listProvider);
                } catch (Exception e) {
                    // Any exception, including one thrown while creating the service, is printed
                    // and then sent down the fail path, so the callback hears about it.
                    e.printStackTrace();
                    handler.postFailRunnable(e);
                }
            }
        };
        t.start();
    }
    public void getDyTc(final DataSourceCallBack<List<Dd_tc>> callback) {
        final DataSourceHandler<List<Dd_tc>> handler = new DataSourceHandler<List<Dd_tc>>(callback);
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    OrderService orderService = ClientFactory.createService(OrderService.class);
                    // Unlike getYhTc, this call does not pass a user id.
                    List<Dd_tc> listProvider = orderService.getTcs(0, "100000");
                    handler.postSuccessRunnable(listProvider);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.postFailRunnable(e);
                }
            }
        };
        t.start();
    }

    public void getDyTip(final DataSourceCallBack<String> callback) {
        final DataSourceHandler<String> handler = new DataSourceHandler<String>(callback);
        Thread t = new Thread() {
            @Override
            public void run() {
                try {

                    // The tip comes from TfbService, not OrderService.
                    TfbService tfbService = ClientFactory.createService(TfbService.class);
                    String hint = tfbService.getHint();
                    handler.postSuccessRunnable(hint);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.postFailRunnable(e);
                }
            }
        };
        t.start();
    }
}
