/*
 * Describes one form by its name and its fields, which are kept in the order they were added and
 * can be looked up by name.
 */
package net.quatenex.keel.config.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class FormConfig {
    private String name = null;
    private Map fields = null;

    public FormConfig() {
        // A LinkedHashMap keeps insertion order for getFields; a repeated field name replaces the
        // earlier field but keeps its original position.
        this.fields = new LinkedHashMap();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addField(FormField field) {
        fields.put(field.getName(), field);
    }

    public FormField getField(String fieldName) {
        return (FormField) fields.get(fieldName);
    }

    public FormField[] getFields() {
        return (FormField[]) fields.values().toArray(new FormField[0]);
    }
}
