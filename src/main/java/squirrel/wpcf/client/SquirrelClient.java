/*
 * Base client for the classroom messaging service. Subclasses build a Message with getMessage and
 * getMessageId, and sendMessage serializes it to JSON, encodes it as GBK and hands it to the
 * underlying WpcfClient. connect creates that WpcfClient once, with a SquirrelClientHandler that
 * calls back into received and a disconnect listener that calls onDisconnected. Both are empty
 * hooks here for subclasses to override. connect must run before sendMessage or close, because
 * both use the client field that connect fills.
 */
package squirrel.wpcf.client;

import com.alibaba.fastjson.JSON;
import com.winupon.base.wpcf.WpcfClient;
import com.winupon.base.wpcf.WpcfException;
import com.winupon.base.wpcf.exception.EntryServerConnectionException;
import com.winupon.base.wpcf.exception.EntryServerException;
import com.winupon.base.wpcf.listener.DisconnectedListener;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.atomic.AtomicLong;

import net.quatenex.keel.util.Validators;

import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import squirrel.wpcf.entity.Message;

public class SquirrelClient {

	private String userId;

	private String entryServer;

	private String token;

	private String serverName = null;

	private String serverAddr = null;

	private int serverPort;

	private final Logger logger = LoggerFactory.getLogger(getClass());

	protected WpcfClient client = null;

	/**
	 * Lets the anonymous listener in connect reach this object's onDisconnected; a bare call there
	 * would resolve to the listener's own onDisconnected and recurse.
	 */
	private final SquirrelClient self = this;

	/**
	 * Static, so ids stay unique across every client in the process, not just within one instance.
	 */
	private static final AtomicLong lastMessageId = new AtomicLong();

	/**
	 * When entryServer is non-empty, serverName and serverAddr stay null and serverPort stays 0,
	 * so the WpcfClient gets only the entry server to work with.
	 */
	public SquirrelClient(String userId, String token, String serverName, String serverAddr, int serverPort, String entryServer){
		this.userId = userId;
		this.token = token;
		// 未指定入口服务器时直接使用给定的服务器地址
		if (Validators.isEmpty(entryServer)) {
			this.serverName = serverName;
			this.serverAddr = serverAddr;
			this.serverPort = serverPort;
		}
		this.entryServer = entryServer;

	}

	/**
	 * Returns null, after logging, if the JVM lacks the GBK charset.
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

	/**
	 * Repeated calls reuse the existing WpcfClient and only connect again. Connection errors are
	 * logged and swallowed, so the caller cannot tell from this method whether it connected.
	 */
	public void connect() {
		if (client == null) {
			SquirrelClientHandler handler = new SquirrelClientHandler(this);
			client = new WpcfClient(serverName, serverAddr, serverPort, userId, null, handler, 10, entryServer);
			client.setToken(token);
			client.setDisconnectedListener(new DisconnectedListener() {
				@Override
				public void onDisconnected() {
					client.stopHelpThread();
					self.onDisconnected();
				}

			});
		}

		try {
			client.connect();
		} catch (WpcfException e) {
			logger.error(e.getMessage(), e);
		} catch (EntryServerConnectionException e1) {
			logger.error(e1.getMessage(), e1);
		} catch (EntryServerException e2) {
			logger.error(e2.getMessage(), e2);
		}
	}

	public void received(IoSession session, String serverName, String messageId, int command, byte[] messageBody, byte appVersion) {

	}

	public void onDisconnected() {

	}


	protected Message getMessage(){
		Message msg = new Message();
		msg.setFromUser(userId);
		// 用户标识带有"-#"前缀时，前缀作为签名
		if (userId.indexOf("-#") > -1) {
			// For example, "a-#b" gives sign "a", and an id that starts with "-#" gives an empty
			// sign.
			msg.setSign(userId.split("-#")[0]);
		}
		return msg;
	}

	/**
	 * Ids come from the current millisecond, raised past the last id this process gave, so no
	 * two messages get the same id.
	 */
	protected String getMessageId(){
		long now = System.currentTimeMillis();
		// For example, last id 1000 and clock 1000 gives 1001; last id 1001 and clock 2000 gives
		// 2000.
		return String.valueOf(lastMessageId.updateAndGet(last -> Math.max(last + 1, now)));
	}

	protected void sendMessage(String messageId, Message msg){
		// Every outgoing message uses the same command code; the scene inside the JSON is what
		// tells them apart.
		client.sendMessage(messageId, 0x0109, getBodyBytes(JSON.toJSONString(msg)), null);
	}

	/**
	 * Throws NullPointerException if connect was never called.
	 */
	public void close() {
		client.stopHelpThread();
		client.close();
	}

}
