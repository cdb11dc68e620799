package com.dortavo.yxx.android.hd.hh.chat;

/**
 * The pick-list row under its older package name (used by the older ts screens); it is
 * {@link com.dortavo.yxx.android.hudong.hh.chat.ListViewSelected}.
 */
public class ListViewSelected extends com.dortavo.yxx.android.hudong.hh.chat.ListViewSelected {
}
