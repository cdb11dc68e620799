package com.dortavo.jsxx.imc.service;

/**
 * Result callback of an IM provider action: exactly one of onSuccess / onFail runs per request.
 */
public interface DataSourceCallBack<T> extends com.albetra.fzjyb_android.main.basemvp.DataSourceCallBack<T> {
}
