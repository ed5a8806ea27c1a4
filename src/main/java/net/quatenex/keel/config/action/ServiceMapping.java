/*
 * Holds the configuration of one mapped action: request method and form name, output targets
 * looked up by name, and ordered lists of models, interceptors and defines, with the name itself
 * left to subclasses. Callers fill it through the add and set methods, and
 * copyInterceptorsAndModelsAndDefines lets one mapping take on another's models, interceptors and
 * defines. getMarkedName reads the current request through ActionContext instead of using stored
 * state.
 */
package net.quatenex.keel.config.action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.keel.action.ActionContext;
import net.quatenex.keel.util.URLUtils;

public abstract class ServiceMapping {
	private String method;
	private String form;
	
    /**
     * Keyed by each target's name, so a second target with the same name replaces the first.
     */
    private Map<String,ActionTarget> targets;
    /**
     * These lists keep insertion order, and adding the same entry twice keeps both copies.
     */
    private ArrayList<ActionModel> models;
    private ArrayList<ActionInterceptor> interceptors;
    private ArrayList<ActionDefine> defines;
    
    /**
     * All four collections start empty rather than null, so the getters and hasTarget work on a
     * freshly built mapping.
     */
    public ServiceMapping(){
    	super();
    	targets = new HashMap<String, ActionTarget>();
    	models = new ArrayList<ActionModel>();
    	interceptors = new ArrayList<ActionInterceptor>();
    	defines = new ArrayList<ActionDefine>();
    }

    /**
     * 获取method
     * 
     * @return method
     */
    public String getMethod() {
        return method;
    }

    /**
     * 设置method
     * 
     * @param method 要设置的 method
     */
    public void setMethod(String method) {
        this.method = method;
    }


    /**
     * 获取form
     * 
     * @return form
     */
    public String getForm() {
        return form;
    }

    /**
     * 设置form
     * 
     * @param form 要设置的 form
     */
    public void setForm(String form) {
        this.form = form;
    }
    /**
     * 设置模型名称
     * 
     * @param modelName 模型名称
     */
    public void setModel(String modelName) {
        // Appends a new model named modelName instead of replacing earlier ones, so two calls
        // leave two models.
        ActionModel model = new ActionModel();
        model.setName(modelName);
        addModel(model);
    }
    /**
     * 设置模型
     * 
     * @param model 模型对象
     */
    public void addModel(ActionModel model) {
        models.add(model);
    }
    /**
     * 获取模型列表
     * 
     * @return 模型列表
     */
    public ActionModel[] getModels(){
    	// Returns a new array on each call; changing the array does not alter the list, though its
    	// elements are the shared model objects.
    	return models.toArray(new ActionModel[0]);
    }
    /**
     * 增加输出参数
     * 
     * @param target ActionTarget
     */
    public void addTarget(ActionTarget target) {
        targets.put(target.getName(), target);
    }
    

    /**
     * 获取指定名称的输出参数
     * 
     * @param targetName 输出参数的名称
     * @return ActionTarget
     */
    public ActionTarget getTarget(String targetName) {
        return targets.get(targetName);
    }
    /**
     * 获取是否有输出参数
     * 
     * @return boolean 有输出参数返回true否则false
     */
    public boolean hasTarget(){
    	return !(targets.isEmpty());
    }
    /**
     * 获取输出参数列表
     * 
     * @return 以名称为键的<code>ActionTarget</code>映射
     */
    public Map<String,ActionTarget> getTargets(){
    	// Returns the live map, so changes made through it change this mapping.
    	return targets;
    }
    
    /**
     * 增加拦截器
     * 
     * @param actionInterceptor  ActionInterceptor
     */
    public void addInterceptor(ActionInterceptor actionInterceptor) {
        interceptors.add(actionInterceptor);
    }
    /**
     * 获得拦截器数组
     * 
     * @return <code>ActionInterceptor</code>[] 此Action的所有拦截器
     */
    public ActionInterceptor[] getInterceptors(){
    	return interceptors.toArray(new ActionInterceptor[0]);
    }
    /**
	 * 将另一个ServiceMapping的model、interceptor、define拷贝到此对象
	 * 
	 * @param action
	 */
    public void copyInterceptorsAndModelsAndDefines(ServiceMapping action) {
        // Entries are appended after this mapping's own, in the source's order and with no
        // duplicate check, and the same objects end up shared by both mappings.
        ActionModel models[] = action.getModels();
        for (int j = 0; j <models.length; j++) {
            this.addModel(models[j]);
        }

        ActionInterceptor interceptors[] = action.getInterceptors();
        for (int k = 0; k < interceptors.length; k++) {
        	this.addInterceptor(interceptors[k]);            
        }
        
        ActionDefine define[] = action.getDefines();
        for (int l= 0; l < define.length; l++) {
        	this.addDefine(define[l]);            
        }
    }
    /**
     * 增加注册
     * 
     * @param actionDefine  ActionDefine
     */
    public void addDefine(ActionDefine actionDefine) {
        defines.add(actionDefine);
    }
    /**
     * 获得注册数组
     * 
     * @return <code>ActionDefine</code>[] 注册数组
     */
    public ActionDefine[] getDefines(){
    	return defines.toArray(new ActionDefine[0]);
    }

	public String getMarkedName() {
		// Works only while a request is bound to ActionContext, because the name comes from that
		// request's servlet path, not from getName.
		return URLUtils.getActionName(ActionContext.getRequest().getServletPath());
    }

	public abstract String getName();

    public abstract void setName(String name);
}
