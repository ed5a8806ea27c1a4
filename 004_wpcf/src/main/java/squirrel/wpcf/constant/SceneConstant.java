/*
 * Four-digit string codes, 0001 to 0015, that tag each classroom scene message: entering and
 * leaving class, quick-answer rounds, in-class broadcasts from teacher or student, forced entry
 * and exit, readiness, and board binding updates.
 */
package squirrel.wpcf.constant;

/**
 * Each constant holds a distinct code, so a single code string identifies one scene.
 */
public class SceneConstant {
	/* 老师进入课堂 */
	public static final String TEACHER_ENTER_CLASS = "0001";
	/* 学生进入课堂 */
	public static final String STUDENT_ENTER_CLASS = "0002";
	//退出课堂
	public static final String USER_OUT ="0003";
	//开始抢答
	public static final String STARTQUICKANSWER ="0004";
	//抢答
	public static final String QUICKANSWER ="0005";
	//抢答第一名
	public static final String FIRST_ANSWER ="0006";
	//取消抢答
	public static final String CANCEL_QUICK_ANSWER ="0007";
	//老师广播发送节点（课堂内互动）
	public static final String TEACHER_COMMON_MESSAGE ="0008";
	//学生广播发送节点（课堂内互动）
	public static final String STUDENT_COMMON_MESSAGE ="0009";
	//老师强制进入该课堂
	public static final String TEACHER_FORCE_ENTER_CLASS ="0010";
	//老师强制退出该课堂
	public static final String TEACHER_FORCE_OUT_CLASS ="0011";
	//准备进入课堂
	public static final String STUDENT_READY_CLASS ="0012";
	//PC端更新班牌的绑定状态
	public static final String PC_BUILD_ROOM ="0013";
	/* 老师进入课堂 */
	public static final String TEACHER_ENTER_CLASS_OTHER_DIELECTRIC = "0014";
	/* 老师离开课堂 */
	public static final String ROOM_IS_LOSE = "0015";
}
