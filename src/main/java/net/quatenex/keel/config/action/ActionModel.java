/*
 * Describes one model target and its alias params as read from a model node.
 */
package net.quatenex.keel.config.action;

import java.util.ArrayList;

/**
 * 模型配置，对应model节点。
 * <p>请求参数设置到Action中名为name的（嵌套）属性；type为action或未指定name时模型为Action本身。</p>
 * <p>param节点为别名参数：请求参数name的值设置到模型中以节点文本为名的属性。</p>
 */
public class ActionModel {
    private static final String TYPE_ACTION = "action";

    private String name;

    private String type;

    private ArrayList<ActionParam> params = new ArrayList<ActionParam>();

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

    /**
     * Case-insensitive: name user with no type binds to the user property, while type ACTION binds
     * to the action even when a name is set.
     */
    public boolean isActionType() {
        return TYPE_ACTION.equalsIgnoreCase(type) || name == null || name.length() == 0;
    }

    public void addParam(ActionParam param) {
        params.add(param);
    }

    /**
     * Returns a new array each call, so changing it leaves the stored list unchanged.
     */
    public ActionParam[] getParams() {
        return params.toArray(new ActionParam[0]);
    }
}
