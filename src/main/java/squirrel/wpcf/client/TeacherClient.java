/*
 * Teacher side of the classroom protocol. Outgoing actions cover room requests, normal and forced
 * class entry, leaving, starting and cancelling a quick answer, and free messages. Each builds a
 * Message with a scene code and sends it through the base class, and most return the new message
 * id. Incoming GBK JSON bodies are routed by scene to the TeacherReceived set through setReceived,
 * which must be set before messages or a disconnect arrive.
 */
package squirrel.wpcf.client;

import com.alibaba.fastjson.JSON;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quatenex.keel.util.Validators;

import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import squirrel.wpcf.entity.Message;
import squirrel.wpcf.face.TeacherReceived;
import squirrel.wpcf.face.TeacherSend;
import squirrel.wpcf.pojo.User;

public class TeacherClient extends SquirrelClient implements TeacherSend {

	private TeacherReceived received;

	private final Logger log = LoggerFactory.getLogger(getClass());

	public TeacherClient(String userId, String token, String serverName, String serverAddr, int serverPort, String entryServer){
		super(userId, token, serverName, serverAddr, serverPort, entryServer);
	}

	public void setReceived(TeacherReceived received) {
		this.received = received;
	}


	/**
	 * Uses the same decoding and dropping rules as the student client. Student scenes "0002" and
	 * "0003" pass only the sender's user id on, not the whole message.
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
				if (message.getScene().equals("0001")) {
					received.enterClass(message, messageId);
				} else if (message.getScene().equals("0010")) {
					received.forceEnterClass(message, messageId);
				} else if (message.getScene().equals("0011")) {
					received.forceOutClass(message);
				} else if (message.getScene().equals("0002")) {
					received.studentEnterClass(message.getFromUser());
				} else if (message.getScene().equals("0003")) {
					received.studentOutClass(message.getFromUser());
				} else if (message.getScene().equals("0006")) {
					received.firstAnswer(messageId, message);
				} else if (message.getScene().equals("0009")
						|| message.getScene().equals("0008")) {
					received.commonReceived(messageId, message);
				} else if (message.getScene().equals("0013")) {
					received.getRoom(message, messageId);
				} else if (message.getScene().equals("0014")) {
					received.enterClassOtherDielectric(message, messageId);
				}else if(message.getScene().equals("0015")){
					received.roomLose(message);
				}
			}
		}
	}

	/**
	 * The message carries only the sender, the sign and the scene.
	 */
	public String getRoom(){
		Message msg = getMessage();
		String messageId = getMessageId();
		msg.setScene("0013");
		sendMessage(messageId,msg);
		return messageId;
	}




	/**
	 * classId is always sent. class_room is added only when userList is non-empty, and room only
	 * when room is non-empty. For example, a null room and an empty list send just classId.
	 */
	public String enterClass(String classId,String room, List<User> userList) {
		Message msg = getMessage();
		// 用户标识带有"-#"前缀时，前缀作为签名
		if(msg.getFromUser().indexOf("-#")>-1){
			msg.setSign(msg.getFromUser().split("-#")[0]);
		}
		if(!Validators.isEmpty(userList)) {
			msg.getInfos().put("class_room", userList);
		}

		msg.setScene("0001");
		String messageId = getMessageId();
		msg.getInfos().put("classId", classId);
		if(!Validators.isEmpty(room)) {
			msg.getInfos().put("room", room);
		}
		sendMessage(messageId,msg);
		return messageId;
	}

	/**
	 * Like enterClass, but it sends only classId under scene "0010".
	 */
	public String forceEnterClass(String classId) {
		Message msg = getMessage();
		msg.setScene("0010");
		String messageId = getMessageId();
		msg.getInfos().put("classId", classId);
		sendMessage(messageId,msg);
		return messageId;
	}

	public void exitClass(){
		Message msg = getMessage();
		msg.setScene("0003");
		String messageId = getMessageId();
		sendMessage(messageId,msg);
	}

	public String startQuickAnswer(){
		Message msg = getMessage();
		msg.setScene("0004");
		String messageId = getMessageId();
		sendMessage(messageId, msg);
		return messageId;
	}

	/**
	 * Reuses the messageId the caller passes in rather than generating one.
	 */
	public void cancelQuickStart(String messageId){
		Message msg = getMessage();
		msg.setScene("0007");
		sendMessage(messageId,msg);
	}

	/**
	 * Uses scene "0008", where the student version uses "0009"; both clients route either scene to
	 * commonReceived. Null or empty arguments leave the message's defaults in place.
	 */
	public String sendMessage(Map<String, Object> infos, Set<String> studentIds) {
		Message msg = getMessage();
		msg.setScene("0008");
		String messageId = getMessageId();
		if (infos != null && infos.size() > 0) {
			msg.setInfos(infos);
		}
		if (studentIds != null && studentIds.size() > 0) {
			msg.setToUsers(studentIds);
		}
		sendMessage(messageId,msg);
		return messageId;
	}

	/**
	 * disType is "isKickedOutByServer" after a kick-out and an empty string otherwise. This needs
	 * connect to have created the client.
	 */
	public void onDisconnected() {
		String disType = "";
		if(client.isKickedOutByServer()){
			log.info("异地登陆被踢");
			disType = "isKickedOutByServer";
		}
		received.onDisconnected(disType);
	}

	/**
	 * Prints the part of a sample user id before the first "-#", the same split that getMessage
	 * uses to set the sign.
	 */
	public static void main(String[] args) {

		String userId = "pc-#97315B6D1AD8430E9202C558FC396579";

		String prefix = userId.split("-#")[0];
		System.out.println(prefix);
	}
}
