/*
 * Stand-in for the messaging library com.winupon.base.wpcf, which no registry serves.
 * The callbacks WpcfServer makes into the application.
 */
package com.winupon.base.wpcf;

import org.apache.mina.core.session.IoSession;

public interface WpcfServerHandler {

	/** the password a user logging in without a token must give */
	String getUserPassword(String userName, byte[] extendedInformation);

	/** false refuses the login */
	boolean verifyToken(String userName, String token, byte[] extendedInformation);

	void receivedMessage(IoSession session, String fromUser, String messageId, int command, byte[] messageBody, byte appVersion);

	/** the user has handled a message the server sent */
	void messageResponsed(String fromUser, String messageId, int command, byte[] messageBody, byte appVersion);

	/** the connection of a logged-in user has ended (not called for a connection replaced by a newer login) */
	void onUserSessionClosed(String userId);
}
