/*
 * Adapter that passes each incoming message from the WpcfClient to SquirrelClient.received. Its
 * response and kick-out callbacks do nothing, and subclasses read kick-out state later through
 * isKickedOutByServer in onDisconnected.
 */
package squirrel.wpcf.client;

import com.winupon.base.wpcf.WpcfClientHandler;

import org.apache.mina.core.session.IoSession;

/**
 * Wpcf客户端处理器
 *
 */
public class SquirrelClientHandler implements WpcfClientHandler {

	private SquirrelClient client;


	public SquirrelClientHandler(SquirrelClient client){
		this.client = client;
	}

	@Override
	public void receivedMessage(IoSession session, String serverName, String messageId, int command, byte[] messageBody, byte appVersion) {
		client.received(session, serverName, messageId, command, messageBody, appVersion);
	}

	@Override
	public void messageResponsed(String serverName, String messageId, int command, byte[] messageBody, byte appVersion) {

	}

	@Override
	public void kickedOutByServer() {
	}

}
