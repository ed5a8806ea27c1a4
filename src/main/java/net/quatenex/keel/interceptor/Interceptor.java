/*
 * Contract for a step in the action chain: init, destroy, and intercept, which returns a result
 * string.
 */
package net.quatenex.keel.interceptor;

import net.quatenex.keel.action.ActionInvoker;

public interface Interceptor {
    public void init();

    public void destroy();

    public String intercept(ActionInvoker actionInvoker) throws Exception;
}
