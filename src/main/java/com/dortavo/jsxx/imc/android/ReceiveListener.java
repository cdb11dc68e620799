package com.dortavo.jsxx.imc.android;

/**
 * A screen that wants every received packet (legacy path, IMManager.registerListener): called on the
 * main thread while it is neither stopped nor destroyed; returning true means the screen showed it.
 */
public interface ReceiveListener {

	boolean onMessageReceive(IMMsg msg);

	boolean isStop();

	boolean isDestroy();
}
