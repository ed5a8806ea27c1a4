/*
 * Plain bean for a class member with an id, a real name and an int type code.
 */
package squirrel.wpcf.pojo;

/**
 * 班级用户(老师或学生)，type取UserTypeEnum的值
 * ClassName: User
 * 
 */
public class User {
	private String id;
	private String realName;
	private int type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// A new User prints as User[id=null, realName=null, type=0].
		return "User[id=" + id + ", realName=" + realName + ", type=" + type + "]";
	}
}
