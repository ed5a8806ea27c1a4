/*
 * Keeps ActionForm configurations keyed by form name, filled by the rule set from
 * config/forms/form elements.
 */
package net.quatenex.keel.config.action;

import java.util.HashMap;

/**
 * <p>ActionForm配置组。</p>
 */
public class ActionForms {

    /**
     * <p>ActionForm配置，采用HashMap保存，根据名称取得配置。</p>
     */
    private HashMap forms;

    /**
     * 构造方法。
     */
    public ActionForms() {
        this.forms = new HashMap();
    }

    /**
     * <p>添加ActionForm配置，配置文件解析时调用。</p>
     * @param form ActionForm配置
     */
    public void addForm(ActionForm form) {
        // A form whose name is already present replaces the earlier one; getForm returns null for
        // an unknown name, and getForms lists the forms in no fixed order.
        this.forms.put(form.getName(), form);
    }

    /**
     * 根据名称取得ActionForm配置。
     * @param formName 名称
     * @return ActionForm配置
     */
    public ActionForm getForm(String formName) {
        return (ActionForm) this.forms.get(formName);
    }

    /**
     * 返回ActionForm配置组。
     * @return ActionForm配置组
     */
    public ActionForm[] getForms() {
        return (ActionForm[]) this.forms.values().toArray(new ActionForm[0]);
    }
}
