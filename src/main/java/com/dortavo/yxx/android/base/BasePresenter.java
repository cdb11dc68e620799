package com.dortavo.yxx.android.base;

/**
 * Presenter side of an MVP contract; start() begins its work. Shares the contract of the fz
 * flavour's basemvp presenter, so a presenter serves both.
 */
public interface BasePresenter extends com.albetra.fzjyb_android.main.basemvp.BasePresenter {
}
