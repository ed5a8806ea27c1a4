/*
 * Plain bean for one name/value pair passed to a validator; both values are stored as text, with
 * no conversion or checks.
 */
package net.quatenex.keel.config.form;

/**
 * 校验器参数，对应validator下的param节点，值为节点文本。
 */
public class ValidatorParam {
    private String name;

    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
