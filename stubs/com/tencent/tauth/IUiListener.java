package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's IUiListener: these machines have no QQ app and the SDK is not served
 * by any registry. The result callback of a QQ share request.
 */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
