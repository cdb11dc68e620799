package com.dortavo.payandshare.common;

/**
 * Result callback of the pay module's repositories: the app's data-source callback, so the app's
 * DataSourceHandler delivers to it.
 */
public interface DataSourceCallBack<T> extends com.dortavo.yxx.android.base.DataSourceCallBack<T> {
}
