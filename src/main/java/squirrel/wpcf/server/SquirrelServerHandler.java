/*
 * Receives WPCF messages, decodes each body as GBK JSON into a Message, lets MessageHandler
 * process it and forwards it to the users it names. receivedMessage walks a chain of messages
 * through getNext and sends each one to every user in its toUsers set. onUserSessionClosed builds
 * a scene "0003" message for the user who left, lets MessageHandler pick the recipients and pushes
 * it with command 265. Both paths need setServer to have been called first, and both encode
 * outgoing bodies with getBodyBytes.
 */
package squirrel.wpcf.server;

import com.alibaba.fastjson.JSON;
import com.winupon.base.wpcf.WpcfServer;
import com.winupon.base.wpcf.WpcfServerHandler;

import java.io.UnsupportedEncodingException;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import squirrel.wpcf.entity.Message;

public class SquirrelServerHandler implements WpcfServerHandler {
	private WpcfServer server;

	private static final Logger logger = LoggerFactory.getLogger(SquirrelServerHandler.class);

	/**
	 * The receive path and the session-close path use this same instance.
	 */
	MessageHandler messageHandler = new MessageHandler();

	public void setServer(WpcfServer server) {
		this.server = server;
	}

	@Override
	public String getUserPassword(String userName, byte[] extendedInformation) {
		return null;
	}

	@Override
	public boolean verifyToken(String userName, String token, byte[] extendedInformation) {
		return true;
	}

	@Override
	public void receivedMessage(IoSession session, String fromUser, String messageId, int command, byte[] messageBody, byte appVersion) {
		logger.debug("SquirrelServerHandler.receivedMessage" + fromUser + "+++" + messageId + "++++" + command);
		// A null body is dropped, so nothing is forwarded.
		if (messageBody == null) {
			return;
		}

		try {
			String msg = new String(messageBody, "GBK");
			Message message = JSON.parseObject(msg, Message.class);
			// handle runs once, on the head of the chain; later messages in the chain are
			// forwarded without passing through it.
			messageHandler.handle(messageId, message, session);
			while (message != null) {
				Set<String> userIds = message.getToUsers();
				if (!CollectionUtils.isEmpty(userIds)) {
					for (String userId : userIds) {
						server.isUserOnline(userId);

						logger.debug("SquirrelServerHandler.receivedMessage.sendMessage" + fromUser + "+++" + messageId + "++++" + command);
						// Each recipient gets the message serialised to JSON and encoded as GBK,
						// with the incoming messageId, command and appVersion.
						server.sendMessage(userId, messageId, command, getBodyBytes(JSON.toJSONString(message)), appVersion);
					}

				}
				// The loop stops at the first message with no next.
				message = message.getNext();
			}
		} catch (UnsupportedEncodingException e) {
			logger.error("UnsupportedEncodingException");
		}
	}

	@Override
	public void messageResponsed(String fromUser, String messageId, int command, byte[] messageBody, byte appVersion) {
	}

	@Override
	public void onUserSessionClosed(String userId) {
		Message message = new Message();
		message.setFromUser(userId);
		message.setScene("0003");
		message.getInfos().put("type", 1);
		// The messageId and session are null because no client request started this.
		messageHandler.handle(null, message, null);
		// Recipients come only from what MessageHandler set; if it set none, nothing is sent.
		Set<String> userIds = message.getToUsers();
		if (!CollectionUtils.isEmpty(userIds)) {
			for (String targetId : userIds) {
				//发给这些客户端
				server.sendMessage(targetId, "", 265, getBodyBytes(JSON.toJSONString(message)), (byte) 0);
			}

		}
	}

	/**
	 * Returns null after logging if the GBK charset is unavailable.
	 */
	protected byte[] getBodyBytes(String obj) {
		byte[] bytes = null;
		try {
			bytes = obj.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			logger.error(e.getMessage(), e);
		}
		return bytes;
	}

	
}
