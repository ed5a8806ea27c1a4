/*
 * Callbacks that TeacherClient.received invokes for each scene it recognizes. studentEnterClass
 * and studentOutClass receive only the sender's user id, forceOutClass and roomLose receive only
 * the message, and onDisconnected receives "isKickedOutByServer" or an empty string.
 */
package squirrel.wpcf.face;

import squirrel.wpcf.entity.Message;

public interface TeacherReceived {
	
	void getRoom(Message message, String messageId);
	
	void enterClass(Message message, String messageId);
	
	void forceEnterClass(Message message,String messageId);
	
	void forceOutClass(Message message);

	void studentEnterClass(String userId);

	void studentOutClass(String userId);

	void firstAnswer(String messageId, Message message);

	void commonReceived(String messageId, Message message);
	
	void onDisconnected(String disType);
	
	void enterClassOtherDielectric(Message message, String messageId);
	
	void roomLose(Message message);
}
