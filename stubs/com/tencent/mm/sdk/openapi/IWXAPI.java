package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Stand-in for the old WeChat SDK's IWXAPI (package com.tencent.mm.sdk, not served by any
 * registry): registers the app with WeChat and sends share requests. Both answer false when no
 * WeChat client can take them.
 */
public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
