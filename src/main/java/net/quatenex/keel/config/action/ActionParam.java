/*
 * Name and text value of one param node, used for instance as an alias from a request parameter to
 * a model property.
 */
package net.quatenex.keel.config.action;

/**
 * 参数，对应配置文件param节点，值为节点文本。
 */
public class ActionParam {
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
