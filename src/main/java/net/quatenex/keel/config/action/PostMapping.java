/*
 * Keeps the post mapping's name in a field of this class, through overrides of ServiceMapping's
 * name accessors.
 */
package net.quatenex.keel.config.action;

/**
 * Post请求的服务映射，对应action下的post节点；名称为所属Action的名称。
 */
public class PostMapping extends ServiceMapping {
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
