package com.dortavo.yxx.android.base;

/**
 * View side of an MVP contract: receives its presenter of type T through setPresenter.
 */
public interface BaseView<T> extends com.albetra.fzjyb_android.main.basemvp.BaseView<T> {
}
