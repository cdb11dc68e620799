package com.dortavo.jsxx.imc.android;

/**
 * The app's persistence of received packets (IMManager.registerMsgBroadCastReceiver): runs on the main
 * thread for each packet before the screens' {@link MsgReceiveHandler}s see the batch.
 */
public abstract class MsgReceiveHandlers {

	/** Routes one packet to the method for its kind. */
	public void handle(PushMessage m) {
		if (m.isPresenceMessage()) {
			handlePresenceMessage(m);
		} else if (m.isPushMessage()) {
			handlePushMessage(m);
		} else {
			handleUserChatMessage(m);
		}
	}

	/** A chat message, a withdraw or the send status of an own message. */
	protected abstract void handleUserChatMessage(PushMessage message);

	/** A contact went online or offline. */
	protected abstract void handlePresenceMessage(PushMessage m);

	/** A push notice. */
	protected abstract void handlePushMessage(PushMessage m);
}
