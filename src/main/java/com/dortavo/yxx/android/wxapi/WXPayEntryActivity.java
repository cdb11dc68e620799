package com.dortavo.yxx.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dortavo.payandshare.use.pay.paydd.PayDdOrderActivity;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.pay.YxxPayConstants;
import com.dortavo.yxx.dd.service.OrderService;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.LoginUser;

/**
 * The screen the WeChat app returns to after a WeChat Pay payment (the WeChat SDK opens
 * &lt;package&gt;.wxapi.WXPayEntryActivity). A payment WeChat reports as done counts only after the
 * order service confirms it (OrderService.check with the order id handed over as extData): then the
 * application is marked paid and the broadcast PaySuccessBroadcastReceiver is sent. Cancelled or
 * failed payments leave the order unpaid.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, YxxPayConstants.WX_APP_ID);
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
			finish();
			return;
		}
		if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			Toast.makeText(this, "已取消支付", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
			Toast.makeText(this, "支付失败，订单未支付", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		final String orderId = resp instanceof PayResp ? ((PayResp) resp).extData : null;
		final String tradeNo = resp instanceof PayResp ? ((PayResp) resp).prepayId : null;
		new ProgressExecutor<Boolean>(this, com.dortavo.yxx.android.R.drawable.progress_bar_loading) {
			@Override
			public Boolean execute() throws Exception {
				return orderId != null
						&& ClientFactory.createService(OrderService.class).check(LoginUser.getUserid(), orderId, tradeNo);
			}

			@Override
			public void doResult(Boolean paid) {
				if (paid != null && paid) {
					ZnpcApplication.getInstance().setPaySuccess(true);
					sendBroadcast(new Intent(PayDdOrderActivity.PAY_ACTION).putExtra("result", true));
					Toast.makeText(WXPayEntryActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(WXPayEntryActivity.this, "支付未确认，订单未支付", Toast.LENGTH_SHORT).show();
				}
				finish();
			}

			@Override
			public void doException(Exception ex) {
				Toast.makeText(WXPayEntryActivity.this, "支付未确认，订单未支付", Toast.LENGTH_SHORT).show();
				finish();
			}
		}.start();
	}
}
