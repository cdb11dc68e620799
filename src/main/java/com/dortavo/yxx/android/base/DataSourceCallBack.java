package com.dortavo.yxx.android.base;

/**
 * Result callback of a repository call: exactly one of onSuccess / onFail runs per request.
 */
public interface DataSourceCallBack<T> extends com.albetra.fzjyb_android.main.basemvp.DataSourceCallBack<T> {
}
