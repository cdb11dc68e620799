package com.dortavo.yxx.android.eventbus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's event bus (Otto). Subscribers run on the main thread: an event posted from another thread
 * is handed to the main thread first.
 */
public class AppBus extends Bus {

	private static final AppBus INSTANCE = new AppBus();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private AppBus() {
		super(ThreadEnforcer.ANY, "AppBus");
	}

	public static AppBus getInstance() {
		return INSTANCE;
	}

	@Override
	public void post(final Object event) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			super.post(event);
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					AppBus.super.post(event);
				}
			});
		}
	}
}
