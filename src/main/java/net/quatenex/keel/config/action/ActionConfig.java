/*
 * Root object for a parsed action configuration file. The rule set creates it for the config
 * element and hangs the global settings, validator, interceptor and form groups, includes and
 * packages on it. Each single-valued group stays null when its element is absent. Packages are
 * indexed three ways at once: by namespace, by name and by insertion order. copyPackages merges
 * another configuration's packages into these indexes.
 */
package net.quatenex.keel.config.action;

import java.util.ArrayList;
import java.util.HashMap;

import net.quatenex.keel.config.webapp.WebAppConfig;

/**
 * Action配置。
 * <p>对应配置文件中config节点。</p>
 */
public class ActionConfig {

    /**
     * Web应用配置。
     */
    private WebAppConfig webapp;

    /**
     * 全局配置。
     */
    private GlobalConfig global;

    /**
     * 校验器配置组。
     */
    private ValidatorConfigs validators;

    /**
     * 拦截器配置组。
     */
    private InterceptorConfigs interceptors;

    /**
     * <p>ActionForm配置组。</p>
     */
    private ActionForms forms;

    /**
     * <p>包配置。</p>
     * <p>采用HashMap保存，根据命名空间取得配置。</p>
     */
    private HashMap namespacePackages;

    /**
     * <p>包配置，根据名称取得配置。</p>
     */
    private HashMap namePackages;

    /**
     * <p>按添加顺序保存的包配置。</p>
     */
    private ArrayList ordinalPackages;

    /**
     * include节点配置。
     */
    private ArrayList includes;

    /**
     * 原src配置。
     */
    private String src;

    /**
     * 构造方法。
     */
    public ActionConfig() {
        // Single-valued groups stay null until the rule set calls their setter, so callers of
        // getGlobal, getInterceptors and the like must allow for null.
        this.webapp = null;
        this.global = null;
        this.validators = null;
        this.interceptors = null;
        this.forms = null;
        this.namespacePackages = new HashMap();
        this.namePackages = new HashMap();
        this.ordinalPackages = new ArrayList();
        this.includes = new ArrayList();
        this.src = null;
    }

    /**
     * 将另一Action配置的包配置追加至本配置。
     * @param otherConfig Action配置
     */
    public void copyPackages(ActionConfig otherConfig) {
        // This reads the other configuration's namespace-indexed view, so if it held two packages
        // with the same namespace only the later-added one is copied; packages arrive in that
        // map's unspecified order.
        ActionPackage[] otherPackages = otherConfig.getPackages();
        for (int i = 0; i < otherPackages.length; i++) {
            this.addPackage(otherPackages[i]);
        }
    }

    /**
     * 返回web应用配置。
     * @return Web应用配置
     */
    public WebAppConfig getWebapp() {
        return this.webapp;
    }

    /**
     * 设置web应用配置。
     * @param webapp Web应用配置
     */
    public void setWebapp(WebAppConfig webapp) {
        this.webapp = webapp;
    }

    /**
     * 返回全局配置。
     * @return 全局配置
     */
    public GlobalConfig getGlobal() {
        return this.global;
    }

    /**
     * 设置全局配置。
     * @param global 全局配置
     */
    public void setGlobal(GlobalConfig global) {
        this.global = global;
    }

    /**
     * 返回校验器配置组。
     * @return 校验器配置组
     */
    public ValidatorConfigs getValidators() {
        return this.validators;
    }

    /**
     * 设置校验器配置组。
     * @param validators 校验器配置组
     */
    public void setValidators(ValidatorConfigs validators) {
        this.validators = validators;
    }

    /**
     * 返回拦截器配置组。
     * @return 拦截器配置组
     */
    public InterceptorConfigs getInterceptors() {
        return this.interceptors;
    }

    /**
     * 设置拦截器配置组。
     * @param interceptors 拦截器配置组
     */
    public void setInterceptors(InterceptorConfigs interceptors) {
        this.interceptors = interceptors;
    }

    /**
     * 返回ActionForm配置组。
     * @return ActionForm配置组
     */
    public ActionForms getForms() {
        return this.forms;
    }

    /**
     * 设置ActionForm配置组。
     * @param forms ActionForm配置组
     */
    public void setForms(ActionForms forms) {
        this.forms = forms;
    }

    /**
     * <p>添加包配置，配置文件解析时调用。</p>
     * @param actionPackage 包配置
     */
    public void addPackage(ActionPackage actionPackage) {
        // All three indexes are written on every add. A later package with an existing namespace
        // or name replaces the earlier one in that map, while the ordered list keeps both, so
        // getOrdinalPackages can return more entries than getPackages. A package with no namespace
        // set is keyed under its default, the empty string.
        this.namespacePackages.put(actionPackage.getNamespace(), actionPackage);
        this.namePackages.put(actionPackage.getName(), actionPackage);
        this.ordinalPackages.add(actionPackage);
    }

    /**
     * 根据命名空间取得包配置。
     * @param namespace 命名空间
     * @return 包配置
     */
    public ActionPackage getPackage(String namespace) {
        return (ActionPackage) this.namespacePackages.get(namespace);
    }

    /**
     * 根据名称取得包配置。
     * @param name 名称
     * @return 包配置
     */
    public ActionPackage getPackageByName(String name) {
        return (ActionPackage) this.namePackages.get(name);
    }

    /**
     * <p>返回按命名空间保存的包配置组，顺序不固定。</p>
     * @return 包配置组
     */
    public ActionPackage[] getPackages() {
        // Built from the namespace map, so it holds one package per distinct namespace in HashMap
        // iteration order; use getOrdinalPackages when declaration order matters.
        return (ActionPackage[]) this.namespacePackages.values().toArray(new ActionPackage[0]);
    }

    /**
     * 返回按添加顺序保存的包配置。
     * @return 包配置组
     */
    public ActionPackage[] getOrdinalPackages() {
        return (ActionPackage[]) this.ordinalPackages.toArray(new ActionPackage[0]);
    }

    /**
     * <p>由配置文件解析时调用。</p>
     * @param include 引入配置
     */
    public void addInclude(IncludeConfig include) {
        // Includes are only recorded here, in file order; nothing in this class resolves them.
        this.includes.add(include);
    }

    /**
     * 返回include节点配置。
     * @return include节点配置
     */
    public IncludeConfig[] getIncludes() {
        return (IncludeConfig[]) this.includes.toArray(new IncludeConfig[0]);
    }

    /**
     * 返回src配置。
     * @return src配置
     */
    public String getSrc() {
        // Filled from the config element's src attribute by the rule set's attribute copy when
        // that attribute is present; otherwise it stays null.
        return src;
    }

    /**
     * 设置src配置。
     * @param src src配置
     */
    public void setSrc(String src) {
        this.src = src;
    }
}
