/*
 * Inflates a row layout once, without attaching it to any parent, and exposes it through getView
 * so callers can place it in their container.
 */
package com.dortavo.yxx.android.hudong.hh.chat.v2.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 元素基类
 */
public abstract class ItemView implements ItemViewContract.View {
    protected View mRootLayoutView;
    protected Context mContext;

    public ItemView(Context context, int layoutRes) {
        this.mContext = context;
        mRootLayoutView = LayoutInflater.from(context).inflate(layoutRes, null, false);
    }

    public static class ViewHolder {
    }

    @Override
    public View getView() {
        return mRootLayoutView;
    }
}
