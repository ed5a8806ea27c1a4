/*
 * Plain bean that holds the path an include node names in its src value.
 */
package net.quatenex.keel.config.action;

/**
 * include节点配置，src为引入的配置文件。
 */
public class IncludeConfig {
    private String src;

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }
}
