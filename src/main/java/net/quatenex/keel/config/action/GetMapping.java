/*
 * Keeps the get mapping's name in a field of this class, through overrides of ServiceMapping's
 * name accessors.
 */
package net.quatenex.keel.config.action;

/**
 * Get请求的服务映射，对应action下的get节点；名称为所属Action的名称。
 */
public class GetMapping extends ServiceMapping {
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
