/*
 * Builds a form script from a configured form definition and a set of values. setFormName picks
 * the field list from the action configuration. setValueObject supplies values, either as a Map of
 * String arrays or read from a bean. getScript hands each field's name, mapped type and first
 * value to HtmlForm. Call setFormName first when the values come from a bean, because the bean is
 * read field by field from that configuration.
 */
package net.quatenex.keel.page;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.keel.action.ActionContext;
import net.quatenex.keel.config.action.ActionForm;
import net.quatenex.keel.config.action.ActionForms;
import net.quatenex.keel.config.form.FormConfig;
import net.quatenex.keel.config.form.FormField;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.log4j.Logger;

/**
 * 伪造表单, 把指定的表单转换成 html/javascript.
 */
public class FormTamper {
    private static Logger logger = Logger.getLogger(FormTamper.class);

    /**
     * Maps a field name to its values; getFieldValue uses only String[] entries and reads their
     * first element.
     */
    private Map valueMap = null;
    private FormConfig formConfig = null;

    /**
     * 设置 FormName
     *
     * @param formName
     */
    public void setFormName(String formName) {
        // When the action configuration has no forms, formConfig keeps its previous value (null at
        // first), and getScript then yields an empty string.
        ActionForms actionForms = ActionContext.getActionConfig().getForms();
        if (actionForms != null) {
            ActionForm actionForm = actionForms.getForm(formName);
            // An unknown form name throws instead of leaving the earlier formConfig in place.
            if (actionForm == null) {
                throw new IllegalArgumentException("Could not get " + formName);
            }
            formConfig = actionForm.getConfig();
        }
    }

    /**
     * 设置值 Object
     *
     * @param valueObject
     */
    public void setValueObject(Object valueObject) {
        // A Map is taken as is and replaces earlier values without being checked or converted;
        // getFieldValue can only read entries that are String arrays.
        if (valueObject instanceof Map) {
            valueMap = (Map)valueObject;
        } else if (formConfig != null) {
            // An existing map is reused, including one passed in earlier, so the bean's values are
            // added to it.
            if (valueMap == null) {
                valueMap = new HashMap();
            }
            FormField[] fields = formConfig.getFields();
            for (int i = 0; i < fields.length; i++) {
                String fieldName = fields[i].getName();
                try {
                    // Each property is stored as a one-element array to match the Map format; a
                    // property value "7" becomes {"7"}.
                    valueMap.put(fieldName, new String[] { BeanUtils.getProperty(valueObject, fieldName) });
                } catch (Exception e) {
                    // A property that can't be read is logged and left out, so that field later
                    // gets a null value.
                    logger.error(e);
                }
            }
        }
    }

    /**
     * 取出在 valueMap 中的值
     *
     * @return 表单脚本, 无表单配置或值时为空串
     */
    public String getScript() {
        // The script needs both a form and values; otherwise the result is the empty string.
        if ((formConfig != null) && (valueMap != null)) {
            HtmlForm htmlForm = new HtmlForm(formConfig.getName());
            FormField[] fields = formConfig.getFields();
            for (int i = 0; i < fields.length; i++) {
                FormField field = fields[i];
                htmlForm.add(field.getName(), HtmlField.getFieldType(field.getType()),
                    getFieldValue(field.getName()));
            }
            return htmlForm.toScript();
        }
        return "";
    }

    /**
     * 取得表单某项值
     *
     * @param fieldName
     */
    private String getFieldValue(String fieldName) {
        Object arrayObject = valueMap.get(fieldName);
        if (arrayObject == null) {
            return null;
        }
        // Missing keys, non-array values and empty arrays all give null; {"a","b"} gives "a".
        if (arrayObject instanceof String[]) {
            String[] values = (String[])arrayObject;
            if (values.length == 0) {
                return null;
            } else {
                return values[0];
            }
        }
        return null;
    }
}
