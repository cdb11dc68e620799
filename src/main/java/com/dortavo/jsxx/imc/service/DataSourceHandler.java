package com.dortavo.jsxx.imc.service;

/**
 * Hands the result of an IM provider action from a worker thread to its callback on the thread that
 * created the handler.
 */
public class DataSourceHandler<T> extends com.albetra.fzjyb_android.main.basemvp.DataSourceHandler<T> {

	public DataSourceHandler(DataSourceCallBack<T> callBack) {
		super(callBack);
	}
}
