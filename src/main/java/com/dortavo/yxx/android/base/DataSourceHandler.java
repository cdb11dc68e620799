package com.dortavo.yxx.android.base;

/**
 * Hands a repository result from a worker thread to its callback on the thread that created the
 * handler (create it on the UI thread).
 */
public class DataSourceHandler<T> extends com.albetra.fzjyb_android.main.basemvp.DataSourceHandler<T> {

	public DataSourceHandler(DataSourceCallBack<T> callBack) {
		super(callBack);
	}
}
