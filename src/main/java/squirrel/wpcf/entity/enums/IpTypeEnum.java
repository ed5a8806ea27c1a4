/*
 * Sorts values into three classes, A, B and C, either from an int code or from the first dotted
 * segment of an IP string, and gives each class a short Chinese label.
 */
package squirrel.wpcf.entity.enums;

public enum IpTypeEnum {
    A(1),
    B(2),
    C(3);

    private int value;

    private IpTypeEnum(int value) {
        this.value = value;
    }

    /**
     * Codes 1 and 2 map to A and B, and any other int, such as 3, 0 or -5, falls to C.
     */
    public static IpTypeEnum valueOf(int value) {
		IpTypeEnum ute = null;
        switch (value) {
            case 1:
                ute = A;
                break;
            case 2:
                ute = B;
                break;
            default:
                ute = C;
                break;
        }

        return ute;
    }

	public String getDescription() {
		String desc;
        switch (this) {
            case A:
                desc = "a类";
                break;
            case B:
                desc = "b类";
                break;
            default:
                desc = "c类";
                break;
        }
		return desc;
	}
	
	public static IpTypeEnum validate(String ip){
		IpTypeEnum ute = null;
		String[] sec = ip.split("\\.");
		switch (Integer.valueOf(sec[0])) {
	        case 10:
	            ute = A;
	            break;
	        case 172:
	            ute = B;
	            break;
	        default:
	            ute = C;
	            break;
	    }
		return ute;
    }

    /**
     * Overloads rather than overrides Object.equals, so a call through an Object-typed argument
     * still uses identity.
     */
    public boolean equals(IpTypeEnum typeEnum) {
        if (typeEnum == null) {
            return false;
        }

        return this.value == typeEnum.value;
    }
}
