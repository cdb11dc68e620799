/*
 * Delivers results to a DataSourceCallBack by posting Runnables to this Handler, so they run on
 * the thread of its Looper even when the work finished on another thread.
 */
package com.albetra.fzjyb_android.main.basemvp;

import android.os.Handler;

public class DataSourceHandler<T>
        extends Handler{
    private DataSourceCallBack<T> mCallBack;
    private OnCallBackListener<T> mCallBackListener;

    /**
     * The callback must be non-null; it is only dereferenced when a posted Runnable runs, so a
     * null fails then, not at construction.
     */
    public DataSourceHandler(DataSourceCallBack callBack) {
        this.mCallBack = callBack;
    }

    public DataSourceHandler(DataSourceCallBack callBack, OnCallBackListener callBackListener){
        this.mCallBack = callBack;
        this.mCallBackListener = callBackListener;
    }


    public void postSuccessRunnable(final T result){
        post(new Runnable() {
            @Override
            public void run() {
                mCallBack.onSuccess(result);
            }
        });
    }

    public void postFailRunnable(final Exception e){
        post(new Runnable() {
            @Override
            public void run() {
                mCallBack.onFail(e);
            }
        });
    }



    public interface OnCallBackListener<T>{
        void onStart(T result);
    }
}
