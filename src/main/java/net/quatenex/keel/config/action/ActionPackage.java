/*
 * Describes one package element: its name, its namespace, the name it extends from, its actions
 * keyed by name and an ordered list of interceptors. Actions are found with getAction, which drops
 * any suffix after '!' before the lookup. copyInterceptors appends another package's interceptors
 * after this one's.
 */
package net.quatenex.keel.config.action;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>命名空间配置。</p>
 * <p>对应配置文件config下的package节点。</p>
 */
public class ActionPackage {

    /**
     * 目标后缀分离符。
     */
    private static final int SUFFIX_SEPARATOR = '!';

    /**
     * 命名空间名称。
     */
    private String name;

    /**
     * 命名空间。
     */
    private String namespace;

    /**
     * 从其他命名空间继承。
     */
    private String extendsFrom;

    /**
     * Action配置组。
     */
    private HashMap actions;

    /**
     * 拦截器配置组。
     */
    private ArrayList interceptors;

    /**
     * 构造方法。
     */
    public ActionPackage() {
        this.name = null;
        // The namespace defaults to the empty string rather than null, so a package with no
        // namespace attribute is still a usable key in ActionConfig.
        this.namespace = "";
        this.extendsFrom = null;
        this.actions = new HashMap();
        this.interceptors = new ArrayList();
    }

    /**
     * 将另外的命名空间配置拦截器追加至本命名空间配置。
     * @param otherActionPackage 命名空间配置
     */
    public void copyInterceptors(ActionPackage otherActionPackage) {
        // The other package's interceptors are appended after the ones already here, in their
        // order; the same interceptor objects end up in both packages.
        ActionInterceptor[] otherInterceptors = otherActionPackage.getInterceptors();
        for (int i = 0; i < otherInterceptors.length; i++) {
            this.addInterceptor(otherInterceptors[i]);
        }
    }

    /**
     * 返回命名空间名称。
     * @return 命名空间名称
     */
    public String getName() {
        return this.name;
    }

    /**
     * 设置命名空间名称。
     * @param name 命名空间名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 返回命名空间。
     * @return 命名空间
     */
    public String getNamespace() {
        return this.namespace;
    }

    /**
     * 设置命名空间。
     * @param namespace 命名空间
     */
    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    /**
     * <p>返回继承源的命名空间名称。</p>
     * <p>使用方法名而非属性名，是因为用于匹配digester的setProperties方法。</p>
     * @return 继承源的命名空间
     */
    public String getExtends() {
        return this.extendsFrom;
    }

    /**
     * <p>设置继承源的命名空间名称。</p>
     * <p>使用方法名而非属性名，是因为用于匹配digester的setProperties方法。</p>
     * @param extendsFrom 继承源的命名空间
     */
    public void setExtends(String extendsFrom) {
        this.extendsFrom = extendsFrom;
    }

    /**
     * <p>添加Action配置，配置文件解析时调用。</p>
     * @param actionMapping Action配置
     */
    public void addAction(ActionMapping actionMapping) {
        // A second action with the same name replaces the first.
        this.actions.put(actionMapping.getName(), actionMapping);
    }

    /**
     * 根据名称取得Action配置。
     * @param actionName Action名称
     * @return Action配置
     */
    public ActionMapping getAction(String actionName) {
        // 去掉'!'之后的目标后缀
        int index = actionName.indexOf(SUFFIX_SEPARATOR);
        // The suffix is stripped only when '!' sits past position 0. For example, "user!edit"
        // gives index 4 and looks up "user"; "user" gives -1 and is used as is; "!edit" gives 0
        // and is looked up unchanged.
        if (index > 0) {
            actionName = actionName.substring(0, index);
        }
        return (ActionMapping) this.actions.get(actionName);
    }

    /**
     * 返回Action配置组。
     * @return Action配置组
     */
    public ActionMapping[] getActions() {
        // HashMap values come back in no fixed order.
        return
            (ActionMapping[]) this.actions.values().toArray(
                new ActionMapping[0]
            );
    }

    /**
     * <p>添加拦截器配置，配置文件解析时调用。</p>
     * @param actionInterceptor 拦截器配置
     */
    public void addInterceptor(ActionInterceptor actionInterceptor) {
        this.interceptors.add(actionInterceptor);
    }

    /**
     * 返回拦截器配置组。
     * @return 拦截器配置组
     */
    public ActionInterceptor[] getInterceptors() {
        return
            (ActionInterceptor[]) this.interceptors.toArray(
                new ActionInterceptor[0]
           );
    }
}
