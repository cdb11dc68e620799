package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the old WeChat SDK's WXWebpageObject (package com.tencent.mm.sdk, not served by any
 * registry; the served com.tencent.mm.opensdk is its successor): the web page a share points at.
 */
public class WXWebpageObject {
	public String webpageUrl;

	public WXWebpageObject() {
	}
}
