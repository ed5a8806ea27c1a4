/*
 * Config bean for one form entry: name and src come from the XML, while config stays null until
 * ConfigParser parses src with the form rule set and stores the result here.
 */
package net.quatenex.keel.config.action;

import net.quatenex.keel.config.form.FormConfig;

/**
 * ActionForm配置，对应forms下的form节点。
 * <p>src为表单配置文件，解析后的表单配置由ConfigParser设置。</p>
 */
public class ActionForm {
    private String name;

    private String src;

    private FormConfig config;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public FormConfig getConfig() {
        return config;
    }

    public void setConfig(FormConfig config) {
        this.config = config;
    }
}
