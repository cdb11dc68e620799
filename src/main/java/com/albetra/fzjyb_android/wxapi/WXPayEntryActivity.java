package com.albetra.fzjyb_android.wxapi;

/**
 * The fz flavour's return screen after a WeChat Pay payment (the WeChat SDK opens it by the fz
 * package name): the app's WXPayEntryActivity.
 */
public class WXPayEntryActivity extends com.dortavo.yxx.android.wxapi.WXPayEntryActivity {
}
