/*
 * Callbacks that StudentClient.received invokes, one per scene it recognizes, with both "0008" and
 * "0009" going to commonReceived. onDisconnected receives "isKickedOutByServer" or an empty
 * string. messageId is the id the sending side used.
 */
package squirrel.wpcf.face;

import squirrel.wpcf.entity.Message;

public interface StudentReceived {
	
	void enterClass(Message message, String messageId);
	
	void teacherEnterClass(Message message, String messageId);

	void teacherOutClass(Message message, String messageId);

	void startQuickAnswer(Message message, String messageId);

	void firstAnswer(String messageId, Message message);

	void cancelQuickAnswer(String messageId);

	void commonReceived(String messageId, Message message);

	void onDisconnected(String disType);

	void studentReadyClass(Message message, String messageId);
}
