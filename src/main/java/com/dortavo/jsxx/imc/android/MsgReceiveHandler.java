package com.dortavo.jsxx.imc.android;

import java.util.List;

/**
 * A screen's interest in received packets (IMManager.addMsgHandler). Each batch is offered to every
 * handler; acceptMsg says whether the batch concerns it (and clears needNotify on what it shows), then
 * onMessageReceived runs for the handlers that accepted. Both run on the main thread.
 */
public interface MsgReceiveHandler {

	boolean acceptMsg(List<PushMessage> msgs);

	void onMessageReceived(List<PushMessage> msgs);
}
