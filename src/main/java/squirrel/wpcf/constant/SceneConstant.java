package squirrel.wpcf.constant;

/**
 * @描述
 * 场景常量
 */
public class SceneConstant {

	/**教师进班*/
	public final static String TEACHER_ENTER_CLASS = "0001"; 
	
	/**学生进班*/
	public final static String STUDENT_ENTER_CLASS = "0002"; 
	
	/**退班*/
	public final static String USER_OUT = "0003"; 
	
	/**开启抢答*/
	public final static String STARTQUICKANSWER = "0004";
	
	/**答题*/
	public final static String QUICKANSWER = "0005";
	
	/**抢答答题*/
	public final static String FIRST_ANSWER = "0006";
	
	/**取消抢答*/
	public final static String CANCEL_QUICK_ANSWER = "0007";
	
	/**教师通知消息*/
	public final static String TEACHER_COMMON_MESSAGE = "0008";
	
	/**学生通知消息*/
	public final static String STUDENT_COMMON_MESSAGE = "0009";
	
	/**教师强制进班*/
	public final static String TEACHER_FORCE_ENTER_CLASS = "0010";
	
	/**教师踢人下班*/
	public final static String TEACHER_FORCE_OUT_CLASS = "0011";
	
	/**学生准备好了*/
	public final static String STUDENT_READY_CLASS = "0012";
	
	/**电脑版建班*/
	public final static String PC_BUILD_ROOM = "0013";
	
	/**老师已入班 另一个短*/
	public final static String TEACHER_ENTER_CLASS_OTHER_DIELECTRIC = "0014";
	
	/**房间已被销毁*/
	public final static String ROOM_IS_LOSE = "0015";
	
	/**接收广播的交换机ip 修改*/
	public final static String BROADCAST_IP_CHANGE = "0016";
	
	/**电子白板关闭*/
	public final static String SESSION_CLOSING = "0017";
	
	/**老师检查点名状态*/
	public final static String TEACHER_CHECK_STUDENT = "0018";
}
