/*
 * Plain bean that names a validator and holds the type string of its implementation, with no
 * checks on either value.
 */
package net.quatenex.keel.config.action;

/**
 * 校验器配置，对应validators下的validator节点。
 */
public class ValidatorConfig {
    private String name;

    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
