/*
 * Static holder that lets code without request arguments reach servlet state. The servlet context
 * and action config are static and shared by every thread; ActionHelper.initActionConfig sets
 * them. The request and response live in a per-thread Context that ActionServlet.perform fills at
 * the start of each request.
 */
package net.quatenex.keel.action;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.quatenex.keel.config.action.ActionConfig;

public final class ActionContext {

    private static ServletContext servletContext = null;

    private static ActionConfig actionConfig = null;

    /**
     * Each thread gets its own Context, which getContext creates on first use; the thread keeps
     * its last request and response until perform sets the next ones.
     */
    private static ThreadLocal currentContext = new ThreadLocal();

    private ActionContext() {
    }

    public static ServletContext getServletContext() {
        return servletContext;
    }

    public static void setServletContext(ServletContext servletContext) {
        ActionContext.servletContext = servletContext;
    }

    public static ActionConfig getActionConfig() {
        return actionConfig;
    }

    public static void setActionConfig(ActionConfig actionConfig) {
        ActionContext.actionConfig = actionConfig;
    }

    private static Context getContext() {
        Context context = (Context) currentContext.get();
        if (context == null) {
            context = new Context();
            currentContext.set(context);
        }
        return context;
    }

    public static void setRequest(HttpServletRequest request) {
        getContext().setRequest(request);
    }

    public static HttpServletRequest getRequest() {
        return getContext().getRequest();
    }

    /**
     * Uses the no-argument getSession, which creates a session when the request has none; throws
     * NullPointerException if no request was set on this thread.
     */
    public static HttpSession getSession() {
        return getRequest().getSession();
    }

    public static void setResponse(HttpServletResponse response) {
        getContext().setResponse(response);
    }

    public static HttpServletResponse getResponse() {
        return getContext().getResponse();
    }

    private static class Context {

        private HttpServletRequest request = null;

        private HttpServletResponse response = null;

        public Context() {
        }

        public HttpServletRequest getRequest() {
            return request;
        }

        public void setRequest(HttpServletRequest request) {
            this.request = request;
        }

        public HttpServletResponse getResponse() {
            return response;
        }

        public void setResponse(HttpServletResponse response) {
            this.response = response;
        }

    }

}
