/*
 * Keeps the put mapping's name in a field of this class, through overrides of ServiceMapping's
 * name accessors.
 */
package net.quatenex.keel.config.action;

/**
 * Put请求的服务映射，对应action下的put节点；名称为所属Action的名称。
 */
public class PutMapping extends ServiceMapping {
    private String name;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }
}
