/*
 * Holds only the name of a referenced interceptor, as set by the configuration reader.
 */
package net.quatenex.keel.config.action;

/**
 * 拦截器引用，对应package、action、get、post、put、delete下的interceptor节点。
 */
public class ActionInterceptor {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
