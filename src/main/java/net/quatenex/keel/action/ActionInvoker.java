/*
 * Runs one action through its interceptors. The servlet sets the service mapping and then the
 * package, and each setter pushes its interceptors, so the package's interceptors sit on top and
 * run first, followed by the mapping's. Each call to invoke pops one interceptor and hands it this
 * invoker, so calling invoke again moves to the next one. The action method runs once the stack is
 * empty.
 */
package net.quatenex.keel.action;

import java.lang.reflect.Method;
import java.util.Stack;

import net.quatenex.keel.config.action.ActionInterceptor;
import net.quatenex.keel.config.action.ActionPackage;
import net.quatenex.keel.config.action.InterceptorConfig;
import net.quatenex.keel.config.action.ServiceMapping;

import org.apache.log4j.Logger;

public class ActionInvoker {

    private Logger log = Logger.getLogger(ActionInvoker.class);

    private static final String DEFAULT_METHOD = "execute";

    private Object actionInstance = null;

    private ActionPackage actionPackage = null;

    private ServiceMapping serviceMapping = null;

    /**
     * Interceptors that invoke pops are not put back.
     */
    private Stack interceptors = new Stack();

    public void setActionInstance(Object actionInstance) {
        this.actionInstance = actionInstance;
    }

    public Object getActionInstance() {
        return actionInstance;
    }

    public ActionPackage getActionPackage() {
        return actionPackage;
    }

    public void setActionPackage(ActionPackage actionPackage) {
        this.actionPackage = actionPackage;
        addInterceptors(actionPackage.getInterceptors());
    }

    public ServiceMapping getServiceMapping() {
        return serviceMapping;
    }

    public void setServiceMapping(ServiceMapping serviceMapping) {
        this.serviceMapping = serviceMapping;
        addInterceptors(serviceMapping.getInterceptors());
    }

    private void addInterceptors(ActionInterceptor[] actionInterceptors) {
        // Pushed last to first so the array's first entry pops first: [a, b] pushes b then a, and
        // pops a then b.
        for (int i = actionInterceptors.length - 1; i >= 0; i--) {
            interceptors.push(actionInterceptors[i]);
            if (log.isDebugEnabled()) {
                log.debug("Push interceptor [" + actionInterceptors[i].getName() + "]");
            }
        }
    }

    private String invokeAction() throws Exception {
        String methodName = serviceMapping.getMethod();
        // Action instances are called directly for the default method. Any other class, or a named
        // method, is found by reflection as a public no-argument method, and its result is cast to
        // String.
        if ((methodName == null || DEFAULT_METHOD.equals(methodName))
                && actionInstance instanceof Action) {
            return ((Action) actionInstance).execute();
        }
        Method method = actionInstance.getClass().getMethod(
                methodName == null ? DEFAULT_METHOD : methodName, null);
        return (String) method.invoke(actionInstance, null);
    }

    public String invoke() throws Exception {
        if (interceptors.isEmpty()) {
            return invokeAction();
        }
        ActionInterceptor actionInterceptor = (ActionInterceptor) interceptors.pop();
        String interceptorName = actionInterceptor.getName();
        if (log.isDebugEnabled()) {
            log.debug("Pop interceptor [" + interceptorName + "]");
        }
        // An interceptor name with no registered config throws ActionException.
        InterceptorConfig interceptorConfig = ActionContext.getActionConfig().getInterceptors()
                .getInterceptor(interceptorName);
        if (interceptorConfig == null) {
            throw new ActionException("Could not find Interceptor[" + interceptorName + "]");
        }
        return interceptorConfig.getInstance().intercept(this);
    }

}
