/*
 * Measures wall-clock time of the rest of the chain and prints the package and service names with
 * the elapsed milliseconds to standard output.
 */
package net.quatenex.keel.interceptor;

import net.quatenex.keel.action.ActionInvoker;

public class TimerInterceptor implements Interceptor {
    public TimerInterceptor() {
    }

    public void init() {
    }

    public void destroy() {
    }

    public String intercept(ActionInvoker actionInvoker) throws Exception {
        long startTime = System.currentTimeMillis();
        String result = actionInvoker.invoke();
        long executionTime = System.currentTimeMillis() - startTime;
        // This prints only after a normal return; if invoke throws, nothing is printed and the
        // exception propagates.
        System.out.println(actionInvoker.getActionPackage().getName() + "."
                + actionInvoker.getServiceMapping().getName() + " "
                + executionTime + " ms");
        return result;
    }
}
