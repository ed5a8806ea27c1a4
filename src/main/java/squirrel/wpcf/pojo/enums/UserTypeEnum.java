/*
 * Maps the two kinds of user, teacher and student, to the codes 1 and 2 and back, with a Chinese
 * label for each.
 */
package squirrel.wpcf.pojo.enums;

/**
 * 对使用人类型的枚举类
 * ClassName: UserTypeEnum
 * 
 */
public enum UserTypeEnum {
	TEACHER(1), // 老师
	STUDENT(2); // 学生
	
	private int value; 
    private UserTypeEnum(int value) { 
        this.value = value; 
    } 
    
    //根据值得到枚举实例
    public static UserTypeEnum valueOf(int value) {
        // Codes other than 1 and 2 return null rather than throwing; for example, valueOf(0)
        // yields null. This int overload is separate from the enum's built-in valueOf(String).
        UserTypeEnum ute = null;
        switch (value) {
	        case 1:
	        	ute = UserTypeEnum.TEACHER;
	            break;
	        case 2:
	        	ute = UserTypeEnum.STUDENT;
	            break;
	        default:
	        	break;
        }
        return ute;
    }

    //枚举实例描述
    public String getDescription() {
        String desc = "";
        switch (this) {
            case TEACHER:
                desc = "教师";
                break;
            case STUDENT:
                desc = "学生";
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
