/*
 * Hands the whole request to the Buffalo invoker, which calls methods on the action instance and
 * writes its reply to the response writer.
 */
package net.quatenex.keel.interceptor;

import net.buffalo.service.invoker.BuffaloInvoker;
import net.quatenex.keel.action.ActionContext;
import net.quatenex.keel.action.ActionInvoker;

import org.apache.log4j.Logger;

public class BuffaloInterceptor implements Interceptor {
    private static final Logger log = Logger.getLogger(BuffaloInterceptor.class);

    public void destroy() {}

    public void init() {}

    public String intercept(ActionInvoker actionInvoker) throws Exception {
        // The encoding must be set before getWriter is called, or the writer would not use UTF-8.
        ActionContext.getResponse().setCharacterEncoding("UTF-8");
        BuffaloInvoker invoker = BuffaloInvoker.getInstance();
        try {
            invoker.invoke(actionInvoker.getActionInstance(), ActionContext.getRequest().getInputStream(), ActionContext.getResponse().getWriter());
        }
        catch (Throwable e) {
            log.error("Invoke buffalo error", e);
            throw new Exception("Could not invoke buffalo", e);
        }

        // Returns null because the reply has already been written directly.
        return null;
    }

}
