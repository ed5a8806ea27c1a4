/*
 * Holds the configuration of one service entry: a method name, a form name, targets keyed by name,
 * and ordered lists of models, interceptors and defines. While parsing, the rule set fills it
 * through addModel, addTarget, addInterceptor and addDefine. Readers get the lists back as fresh
 * arrays in insertion order. copyInterceptorsAndModelsAndDefines appends another mapping's three
 * lists behind this one's own. Subclasses must supply getName and setName, while getMarkedName
 * takes a name from the current request instead.
 */
package net.quatenex.keel.config.action;

import java.util.ArrayList;
import java.util.HashMap;

import net.quatenex.keel.action.ActionContext;
import net.quatenex.keel.util.URLUtils;

/**
 * <p>Action服务映射对象。</p>
 * <p>基类。</p>
 */
public abstract class ServiceMapping {
    /**
     * 服务方法名称。
     */
    private String method;

    /**
     * ActionForm名称。
     */
    private String form;

    /**
     * <p>目标配置。</p>
     * <p>采用HashMap保存，根据名称取得配置。</p>
     */
    private HashMap targets;

    /**
     * Action物理实体。
     */
    private ArrayList models;

    /**
     * Action拦截器。
     */
    private ArrayList interceptors;

    /**
     * Action属性定义。
     */
    private ArrayList defines;

    /**
     * 构造方法。
     */
    public ServiceMapping() {
        // Method and form start as null and every collection starts empty, so getters return null
        // or zero-length arrays until parsing fills them.
        this.method = null;
        this.form = null;
        this.targets = new HashMap();
        this.models = new ArrayList();
        this.interceptors = new ArrayList();
        this.defines = new ArrayList();
    }

    /**
     * 返回服务方法名称。
     * @return 服务方法名称
     */
    public String getMethod() {
        return this.method;
    }

    /**
     * 设置服务方法名称。
     * @param method 服务方法名称
     */
    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * 返回ActionForm名称。
     * @return ActionForm名称
     */
    public String getForm() {
        return this.form;
    }

    /**
     * 设置ActionForm名称。
     * @param form ActionForm名称
     */
    public void setForm(String form) {
        this.form = form;
    }

    /**
     * 设置Action物理实体。
     * @param modelName Action物理名称
     */
    public void setModel(String modelName) {
        // Despite the setter name, each call appends a new ActionModel that carries only the given
        // name, so calling it twice gives two models rather than replacing one.
        ActionModel model = new ActionModel();
        model.setName(modelName);
        this.addModel(model);
    }

    /**
     * <p>添加Action物理实体，配置文件解析时调用。</p>
     * @param model Action物理实体
     */
    public void addModel(ActionModel model) {
        this.models.add(model);
    }

    /**
     * 返回Action物理实体配置组。
     * @return Action物理实体配置组
     */
    public ActionModel[] getModels() {
        // toArray copies the list into a new array on each call, so changing the returned array
        // leaves the mapping untouched; the ActionModel objects inside are still shared.
        return (ActionModel[]) this.models.toArray(new ActionModel[0]);
    }

    /**
     * <p>添加目标配置，配置文件解析时调用。</p>
     * @param target 目标配置
     */
    public void addTarget(ActionTarget target) {
        // Targets are keyed by their name, so a second target with the same name replaces the
        // first and getTarget then returns the later one; an unknown name gives null.
        this.targets.put(target.getName(), target);
    }

    /**
     * 根据名称取得目标配置。
     * @param targetName 目标名称
     * @return 目标配置
     */
    public ActionTarget getTarget(String targetName) {
        return (ActionTarget) this.targets.get(targetName);
    }

    /**
     * 返回是否有目标配置。
     * @return true 有目标配置；false 没有目标配置
     */
    public boolean hasTarget() {
        return !this.targets.isEmpty();
    }

    /**
     * <p>添加Action拦截器，配置文件解析时调用。</p>
     * @param actionInterceptor Action拦截器配置
     */
    public void addInterceptor(ActionInterceptor actionInterceptor) {
        this.interceptors.add(actionInterceptor);
    }

    /**
     * 返回Action拦截器配置。
     * @return Action拦截器配置
     */
    public ActionInterceptor[] getInterceptors() {
        return (ActionInterceptor[]) this.interceptors.toArray(new ActionInterceptor[0]);
    }

    /**
    * 将另一服务配置的物理实体、拦截器和属性定义追加至本配置。
    * @param serviceMapping 服务配置
    */
   public void copyInterceptorsAndModelsAndDefines(ServiceMapping serviceMapping) {
       // Entries are appended after this mapping's own, in the other mapping's order, and the same
       // object references are added rather than copies; targets, method and form are not carried
       // over.
       ActionModel[] otherActionModels = serviceMapping.getModels();
       for (int i = 0; i < otherActionModels.length; i++) {
           this.addModel(otherActionModels[i]);
       }
       ActionInterceptor[] otherActionInterceptors = serviceMapping.getInterceptors();
       for (int i = 0; i < otherActionInterceptors.length; i++) {
           this.addInterceptor(otherActionInterceptors[i]);
       }
       ActionDefine[] otherActionDefines = serviceMapping.getDefines();
       for (int i = 0; i < otherActionDefines.length; i++) {
           this.addDefine(otherActionDefines[i]);
       }
   }

    /**
     * <p>添加Action属性定义，配置文件解析时调用。</p>
     * @param actionDefine Action属性定义
     */
    public void addDefine(ActionDefine actionDefine) {
        this.defines.add(actionDefine);
    }

    /**
     * 返回Action属性定义组。
     * @return Action属性定义组
     */
    public ActionDefine[] getDefines() {
        return (ActionDefine[]) this.defines.toArray(new ActionDefine[0]);
    }

    /**
     * 取本服务配置标记。
     * @return 本服务配置标记
     */
    public String getMarkedName() {
        // The result depends only on the servlet path of the request returned by
        // ActionContext.getRequest(), passed through URLUtils.getActionName, and not on any field
        // of this mapping.
        return
            URLUtils.getActionName(
                ActionContext.getRequest().getServletPath()
            );
    }

    public abstract String getName();

    public abstract void setName(String name);
}
