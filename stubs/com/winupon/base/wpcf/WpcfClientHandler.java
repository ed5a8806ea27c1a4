/*
 * Stand-in for the messaging library com.winupon.base.wpcf, which no registry serves.
 * The callbacks WpcfClient makes into the application.
 */
package com.winupon.base.wpcf;

import org.apache.mina.core.session.IoSession;

public interface WpcfClientHandler {

	void receivedMessage(IoSession session, String serverName, String messageId, int command, byte[] messageBody, byte appVersion);

	/** the server has handled a message this client sent */
	void messageResponsed(String serverName, String messageId, int command, byte[] messageBody, byte appVersion);

	/** the same user has logged in elsewhere; the server closes this connection */
	void kickedOutByServer();
}
