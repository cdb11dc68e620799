package com.dortavo.payandshare.pay;

/**
 * Alipay settings of the pay module: the app's Alipay constants (public key, seller account set
 * from the server's payment provider list).
 */
public class ZfbConstants extends com.dortavo.yxx.android.zfbapi.ZfbConstants {
}
