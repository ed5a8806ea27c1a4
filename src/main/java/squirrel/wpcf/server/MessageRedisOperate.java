/*
 * Declares the classroom operations that MessageHandler selects by scene code: building a room,
 * teachers and students entering or leaving, quick-answer rounds, and teacher and student channel
 * messages. Operations that belong to a message exchange also receive its messageId.
 */
package squirrel.wpcf.server;

import squirrel.wpcf.entity.Message;

/**
 * Redis的操作接口
 * ClassName: MessageRedisOperate
 * 
 */
public interface MessageRedisOperate {
	
	public void buildRoom(Message message);  //建立课堂

	public void teacherEnterClass(Message message); //老师进入课堂
	
	public void teacherForceEnterClass(Message message); //老师强制进入课堂
	
	public void studentEnterClass(Message message); //学生进入课堂
	
	public void exitClass(Message message); 	//退出课堂
	
	public void startQuickAnswer(String messageId, Message message);  //开启抢答
	
	public void quickAnswer(String messageId, Message message); //进行抢答

	public void cancelQuickAnswer(String messageId, Message message);//关闭抢答
	
	public void teacherCommonMessage(String messageId, Message message); //常规课堂,老师频道
	
	public void studentCommonMessage(String messageId, Message message); //常规课堂，学生频道

	/**
	 * MessageHandler calls this for scene code 0012.
	 */
	public void studentReadyClass(Message message);
}
