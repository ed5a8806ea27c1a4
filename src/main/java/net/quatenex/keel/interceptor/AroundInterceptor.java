/*
 * Base for interceptors that run a hook before and after the rest of the chain; subclasses
 * implement only before and after.
 */
package net.quatenex.keel.interceptor;

import net.quatenex.keel.action.ActionInvoker;

import org.apache.log4j.Logger;

public abstract class AroundInterceptor implements Interceptor {
    protected static Logger logger = Logger.getLogger(AroundInterceptor.class);

    public AroundInterceptor() {
    }

    public abstract void before(ActionInvoker actionInvoker) throws Exception;

    public abstract void after(ActionInvoker actionInvoker, String result)
            throws Exception;

    public void destroy() {
    }

    public void init() {
    }

    public String intercept(ActionInvoker actionInvoker) throws Exception {
        String result = null;
        before(actionInvoker);
        // after runs only if before and invoke both return normally, and it sees the same result
        // string that is then returned unchanged.
        result = actionInvoker.invoke();
        after(actionInvoker, result);
        return result;
    }
}
