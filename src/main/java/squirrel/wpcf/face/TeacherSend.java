/*
 * Actions a teacher client sends. Methods returning String return the newly generated message id,
 * while cancelQuickStart sends under the id the caller passes in.
 */
package squirrel.wpcf.face;

import java.util.List;
import java.util.Map;
import java.util.Set;

import squirrel.wpcf.pojo.User;

public interface TeacherSend {
	
	String getRoom();
	
	String enterClass(String classId, String room, List<User> userList);
	
	String forceEnterClass(String classId);
	
	void exitClass();
	
	String startQuickAnswer();
	
	void cancelQuickStart(String messageId);
	
	String sendMessage(Map<String, Object> infos, Set<String> studentIds);
	
}
