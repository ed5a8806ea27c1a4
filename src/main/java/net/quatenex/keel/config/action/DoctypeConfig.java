/*
 * Plain holder for one doctype node; both fields are set by the configuration reader and read back
 * through the getters.
 */
package net.quatenex.keel.config.action;

/**
 * Doctype配置，对应global下的doctype节点：扩展名为name的目标路径前加上节点文本。
 */
public class DoctypeConfig {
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
