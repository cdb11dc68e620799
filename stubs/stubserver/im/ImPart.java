/*
 * 服务器替身 (stand-in server): IM part of the stand-in for the app's server (relay, object store, IMC* services).
 */
package stubserver.im;

import stubserver.StubServer;

/**
 * 服务器替身: installs the IM part on the stand-in server: the message relay under appURL + "/im/",
 * the object store under appURL + "/obj/" and the IMC* RPC services.
 */
public class ImPart {

	private ImPart() {
	}

	/** Called by StubServer at start. */
	public static void install(StubServer server) {
		ImServer.install(server);
	}
}
