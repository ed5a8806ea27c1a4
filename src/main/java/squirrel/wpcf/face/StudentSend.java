/*
 * Actions a student client sends. Methods returning String return the id of the message just sent,
 * while quickAnswer sends under the id the caller supplies.
 */
package squirrel.wpcf.face;

import java.util.Map;
import java.util.Set;

public interface StudentSend{
	
	String enterClass();
	
	void exitClass();
	
	void quickAnswer(String messageId, Map<String, Object> infos);
	
	String sendMessage(Map<String, Object> infos, Set<String> userIds);
	
	String studentReadyClass();

}
