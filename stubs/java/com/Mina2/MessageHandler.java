// Plain stand-in of the Mina2 TCP client wrapper's message callback (the wrapper is not on Maven Central).
package com.Mina2;

/**
 * Callback of a MinaClient; both methods run on the client's reader thread.
 */
public interface MessageHandler {

	/** The connection was closed by the server or broke (not reported after the client's own close). */
	void onSessionClosed();

	/** One received message: a byte[] packet (client type 0) or its UTF-8 text (client type 1). */
	void onMessageReceived(Object message);
}
