package net.quatenex.keel.config.action;

/**
 * Action属性定义。
 * <p>对应配置文件define节点。</p>
 */
public class ActionDefine extends ActionParam {
    /**
     * 构造方法。
     */
    public ActionDefine() {
    }
}
