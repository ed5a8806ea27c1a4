/*
 * Digester rules that build a FormConfig tree from a form XML document. Each form, field,
 * validator, param and message element creates an object and copies its attributes onto matching
 * bean properties. When the element ends, the object is attached to its parent through the named
 * method.
 */
package net.quatenex.keel.config.form;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.RuleSetBase;

public class FormRuleSet extends RuleSetBase {
    public void addRuleInstances(Digester digester) {
        String pattern = "form";
        digester.addObjectCreate(pattern, FormConfig.class);
        digester.addSetProperties(pattern);

        pattern = "form/field";
        digester.addObjectCreate(pattern, FormField.class);
        digester.addSetProperties(pattern);
        // When a field element ends, it is passed to the enclosing FormConfig's addField.
        digester.addSetNext(pattern, "addField", FormField.class.getName());

        pattern = "form/field/validator";
        digester.addObjectCreate(pattern, FieldValidator.class);
        digester.addSetProperties(pattern);
        // Here the parent is a FormField, so it must offer an addValidator method taking a
        // FieldValidator.
        digester.addSetNext(pattern, "addValidator", FieldValidator.class
                .getName());

        pattern = "form/field/validator/param";
        digester.addObjectCreate(pattern, ValidatorParam.class);
        digester.addSetProperties(pattern);
        // With zero parameters, the element's body text is passed to setValue.
        digester.addCallMethod(pattern, "setValue", 0);
        digester.addSetNext(pattern, "addParam", ValidatorParam.class.getName());

        pattern = "form/field/validator/message";
        digester.addObjectCreate(pattern, ValidatorMessage.class);
        digester.addSetProperties(pattern);
        // The body text goes to ValidatorMessage.setMessage, and then the message object goes to
        // FieldValidator.setMessage.
        digester.addCallMethod(pattern, "setMessage", 0);
        digester.addSetNext(pattern, "setMessage", ValidatorMessage.class
                .getName());
    }
}
