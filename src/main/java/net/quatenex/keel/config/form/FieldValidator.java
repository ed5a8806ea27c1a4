/*
 * Holds one validator entry from a form definition: its type, its message and its named
 * parameters, which FormRuleSet fills in while parsing.
 */
package net.quatenex.keel.config.form;

import java.util.HashMap;

public class FieldValidator {
    private String type = null;
    private ValidatorMessage message = null;
    /**
     * Keyed by parameter name, so adding a second parameter with the same name replaces the first.
     */
    private HashMap params = null;

    public FieldValidator() {
        this.params = new HashMap();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ValidatorMessage getMessage() {
        return message;
    }

    public void setMessage(ValidatorMessage message) {
        this.message = message;
    }

    public void addParam(ValidatorParam param) {
        this.params.put(param.getName(), param);
    }

    public ValidatorParam getParam(String paramName) {
        // Returns null when no parameter of that name was added.
        return (ValidatorParam) this.params.get(paramName);
    }
}
