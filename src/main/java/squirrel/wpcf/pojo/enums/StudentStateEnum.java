/*
 * Maps a student's classroom state to the integer codes 0, 1 and 99 and back, and gives each state
 * a short Chinese label for display.
 */
package squirrel.wpcf.pojo.enums;

/**
 * 学生状态枚举类
 * ClassName: StudentStateEnum
 * 
 */
public enum StudentStateEnum {
	EXIT(0), // 退出课堂
	DOING(1), // 上课中
	READY(99); // 准备进入课堂
	
	private int value; 
    private StudentStateEnum(int value) { 
        this.value = value; 
    } 
    
    //根据值得到枚举实例
    public static StudentStateEnum valueOf(int value) {
        // Any code other than 0, 1 or 99 falls to the default branch and returns null instead of
        // throwing, so callers must null-check; for example, valueOf(2) yields null.
        StudentStateEnum temp = null;
        switch (value) {
            case 0:
                temp = StudentStateEnum.EXIT;
                break;
            case 1:
                temp = StudentStateEnum.DOING;
                break;
            case 99:
                temp = StudentStateEnum.READY;
                break;
            default:
                break;
        }
        return temp;
    }

    //枚举实例描述
    public String getDescription() {
        // All three constants have a case, so the empty string is returned only for a constant
        // that has no case here.
        String desc = "";
        switch (this) {
        	case DOING:
                desc = "上课中";
                break;
            case EXIT:
                desc = "退出课堂";
                break;
            case READY:
                desc = "准备进入";
                break;
            default:
            	break;
        }
        return desc;
    }
	
	public int getValue() {
		return value;
	}
}
