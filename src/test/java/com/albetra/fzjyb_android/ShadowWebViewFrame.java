package com.albetra.fzjyb_android;

import android.view.View;
import android.webkit.WebView;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Host side only: WebView.setFrame hands the frame to its web engine, which on Android sets it as any view does
 * (View.setFrame); Robolectric's stand-in engine does nothing there, so every WebView lays out at 0x0. This lets the
 * frame be set as on Android.
 */
@Implements(value = WebView.class, isInAndroidSdk = false)
public class ShadowWebViewFrame extends ShadowWebView {

	@RealObject
	private WebView web;

	@Implementation
	protected boolean setFrame(int left, int top, int right, int bottom) throws Throwable {
		MethodHandle viewSetFrame = MethodHandles.privateLookupIn(WebView.class, MethodHandles.lookup()).findSpecial(
				View.class, "setFrame", MethodType.methodType(boolean.class, int.class, int.class, int.class, int.class),
				WebView.class);
		return (boolean) viewSetFrame.invoke(web, left, top, right, bottom);
	}
}
