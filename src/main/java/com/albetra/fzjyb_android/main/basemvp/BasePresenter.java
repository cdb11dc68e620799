/*
 * Presenter contract for MVP screens with a single start entry point.
 */
package com.albetra.fzjyb_android.main.basemvp;

public interface BasePresenter  {
    void start();
}
