/*
 * Callback for a data load, reporting either the result or the exception.
 */
package com.albetra.fzjyb_android.main.basemvp;

public interface DataSourceCallBack<T> {

    void onSuccess(T object);

    void onFail(Exception e);
}
