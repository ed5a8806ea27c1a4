/*
 * Its name stays null until ConfigParser copies in the owning action's name, unless the XML set
 * one.
 */
package net.quatenex.keel.config.action;

/**
 * Delete请求的服务映射，对应action下的delete节点；名称为所属Action的名称。
 */
public class DeleteMapping extends ServiceMapping {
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
