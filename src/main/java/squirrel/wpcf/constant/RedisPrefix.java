/*
 * String prefixes and separators for Redis keys, plus one helper that builds quick-answer keys.
 */
package squirrel.wpcf.constant;

public class RedisPrefix {
	public static final String UNIT_SCHEDULE = "unitSchedule:";
	public static final String CLASS_KEY= "classKey:";
	
	public static final String STUDENT_ROOM = "student_room";
	public static final String TEACHER_ROOM = "teacher_room";
	public static final String QUICKANSWER = "quick_answer:";
	public static final String SIGNSPLIT = "-#";
	public static final String CLASS_ROOM = "class_room";
	
	/**
	 * Joins the prefix, the literal text teacherId: and messageId, so messageId m1 yields
	 * quick_answer:teacherId:m1.
	 */
	public static String getQuickanswerKey(String teacherId,String messageId){
		return QUICKANSWER+"teacherId:"+messageId;
	}
}
