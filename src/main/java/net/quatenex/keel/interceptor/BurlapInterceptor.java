/*
 * Passes the raw request body to a BurlapInvoker bound to the action instance, which writes its
 * reply to the response output stream.
 */
package net.quatenex.keel.interceptor;

import net.quatenex.keel.action.ActionContext;
import net.quatenex.keel.action.ActionInvoker;
import net.quatenex.keel.interceptor.helper.BurlapInvoker;

public class BurlapInterceptor implements Interceptor {

    public BurlapInterceptor() {
    }

    public void init() {
    }

    public void destroy() {
    }

    public String intercept(ActionInvoker actionInvoker) throws Exception {
        BurlapInvoker invoker = new BurlapInvoker(
                actionInvoker.getActionInstance());
        try {
            invoker.invoke(ActionContext.getRequest().getInputStream(),
                    ActionContext.getResponse().getOutputStream());
        }
        catch (Throwable ex) {
            throw new Exception("Invoke burlap error", ex);
        }

        // Returns null since the response body has already been produced.
        return null;
    }
}
