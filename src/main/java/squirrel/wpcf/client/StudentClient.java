/*
 * Student side of the classroom protocol. Each outgoing action builds a Message, sets a scene code
 * and sends it; most return the newly generated message id. Incoming bodies are decoded from GBK
 * JSON and routed by scene to the StudentReceived set through setReceived. That callback must be
 * set before any message or disconnect arrives, because it is called without a null check.
 */
package squirrel.wpcf.client;

import com.alibaba.fastjson.JSON;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Set;

import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import squirrel.wpcf.entity.Message;
import squirrel.wpcf.face.StudentReceived;
import squirrel.wpcf.face.StudentSend;

public class StudentClient extends SquirrelClient implements StudentSend {

	private StudentReceived received = null;

	private final Logger log = LoggerFactory.getLogger(getClass());

	public StudentClient(String userId, String token, String serverName, String serverAddr, int serverPort, String entryServer){
		super(userId, token, serverName, serverAddr, serverPort, entryServer);
	}

	public void setReceived(StudentReceived received) {
		this.received = received;
	}

	/**
	 * Null bodies and messages without a scene are dropped, and so are scenes that match no branch
	 * below. The messageId passed on is the id the sender used.
	 */
	public void received(IoSession session, String serverName, String messageId, int command, byte[] messageBody, byte appVersion) {
		if (messageBody != null) {
			String msg = null;
			try {
				msg = new String(messageBody, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			Message message = JSON.parseObject(msg, Message.class);
			if (message.getScene() != null) {
				if (message.getScene().equals("0002")) {
					received.enterClass(message, messageId);
				} else if (message.getScene().equals("0001")) {
					received.teacherEnterClass(message, messageId);
					// 老师离开课堂
				} else if (message.getScene().equals("0003")) {
					received.teacherOutClass(message, messageId);
				} else if (message.getScene().equals("0004")) {
					received.startQuickAnswer(message, messageId);
					// 抢答结果
				} else if (message.getScene().equals("0006")) {
					received.firstAnswer(messageId, message);
					// 抢答结束
				} else if (message.getScene().equals("0007")) {
					received.cancelQuickAnswer(messageId);
				} else if (message.getScene().equals("0009") || message.getScene().equals("0008")) {
					received.commonReceived(messageId, message);
				} else if (message.getScene().equals("0012")) {
					received.studentReadyClass(message, messageId);
				}
			}
		}
	}

	public String enterClass() {
		Message msg = getMessage();
		msg.setScene("0002");
		String messageId = getMessageId();
		sendMessage(messageId, msg);
		return messageId;
	}


	/**
	 * Unlike enterClass, this returns nothing, so the generated id is not exposed. It uses scene
	 * "0003", the same code the teacher's exitClass sends.
	 */
	public void exitClass(){
		Message msg = getMessage();
		msg.setScene("0003");
		String messageId = getMessageId();
		sendMessage(messageId, msg);
	}

	/**
	 * Sends under the caller's messageId instead of generating a new one, and adds infos into the
	 * message's own map.
	 */
	public void quickAnswer(String messageId, Map<String, Object> infos){
		Message msg = getMessage();
		msg.setScene("0005");
		msg.getInfos().putAll(infos);
		sendMessage(messageId, msg);
	}


	/**
	 * Null or empty infos and userIds leave the message's defaults in place, so a call without
	 * userIds sets no recipients here.
	 */
	public String sendMessage(Map<String, Object> infos, Set<String> userIds) {
		Message msg = getMessage();
		msg.setScene("0009");
		String messageId = getMessageId();
		if (infos != null && infos.size() > 0) {
			msg.setInfos(infos);
		}
		if (userIds != null && userIds.size() > 0) {
			msg.setToUsers(userIds);
		}
		sendMessage(messageId,msg);
		return messageId;
	}


	public String studentReadyClass(){
		Message msg = getMessage();
		msg.setScene("0012");
		String messageId = getMessageId();
		sendMessage(messageId, msg);
		return messageId;
	}

	/**
	 * disType is "isKickedOutByServer" when the WpcfClient reports a kick-out, and an empty string
	 * otherwise.
	 */
	public void onDisconnected() {
		String disType = "";
		if(client.isKickedOutByServer()){
			log.info("异地登陆被踢");
			disType = "isKickedOutByServer";
		}
		received.onDisconnected(disType);
	}

}
