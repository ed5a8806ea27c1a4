/*
 * Bean for one form field: a name, a type string and the validators to apply to it, kept in a
 * list.
 */
package net.quatenex.keel.config.form;

import java.util.ArrayList;
import java.util.List;

/**
 * 表单字段，对应form下的field节点；校验器按添加顺序保存。
 */
public class FormField {
    private String name;

    private String type;

    /**
     * Starts empty and is never null unless replaced, which no method here does.
     */
    private List<FieldValidator> validators = new ArrayList<FieldValidator>();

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

    public void addValidator(FieldValidator validator) {
        validators.add(validator);
    }

    public List<FieldValidator> getValidators() {
        // Returns the live list, not a copy, so changes made by a caller alter this field's
        // validators.
        return validators;
    }
}
