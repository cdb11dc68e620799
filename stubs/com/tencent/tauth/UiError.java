package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's UiError: these machines have no QQ app and the SDK is not served by
 * any registry. Describes why a QQ request did not complete (code, message, detail), as handed to
 * {@link IUiListener#onError(UiError)}.
 */
public class UiError {
	public int errorCode;
	public String errorMessage;
	public String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}

	@Override
	public String toString() {
		return "UiError[" + errorCode + "] " + errorMessage + (errorDetail != null ? " (" + errorDetail + ")" : "");
	}
}
