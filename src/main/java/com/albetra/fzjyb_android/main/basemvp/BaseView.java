/*
 * View contract that receives its presenter of type T through setPresenter.
 */
package com.albetra.fzjyb_android.main.basemvp;

public interface BaseView <T>{
    void setPresenter(T t);
}
