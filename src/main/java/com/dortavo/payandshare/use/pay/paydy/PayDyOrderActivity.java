package com.dortavo.payandshare.use.pay.paydy;

import com.dortavo.yxx.android.setting.PayOrderActivity;

/**
 * Order screen of the legacy package subscription (dy): the app's pay-order screen for a Dy_tc
 * package (extra "tc"), used from the booking list and the unpaid orders of "my orders".
 */
public class PayDyOrderActivity extends PayOrderActivity {
}
