/*
 * Front controller that turns each GET or POST into one action run. perform maps the servlet path
 * to a package and action, creates the action, validates and binds request parameters onto it, and
 * runs it through ActionInvoker with its interceptors. The result name then selects a target to
 * redirect or dispatch to, unless the action committed the response or printed its own output.
 * Forwards record the action in the request's ActionChain, which the next pass reads to serve a
 * repeated forward to the same action by its get mapping.
 */
package net.quatenex.keel.action;

import java.io.IOException;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.quatenex.keel.config.action.ActionConfig;
import net.quatenex.keel.config.action.ActionDefine;
import net.quatenex.keel.config.action.ActionMapping;
import net.quatenex.keel.config.action.ActionModel;
import net.quatenex.keel.config.action.ActionPackage;
import net.quatenex.keel.config.action.ActionTarget;
import net.quatenex.keel.config.action.ServiceMapping;
import net.quatenex.keel.util.ObjectUtils;
import net.quatenex.keel.util.ServletUtils;
import net.quatenex.keel.util.URLUtils;

import org.apache.log4j.Logger;

public class ActionServlet extends HttpServlet {

    private static final long serialVersionUID = 3256721797079447607L;

    /**
     * Servlet init parameter that names the config resource; DEFAULT_CONFIG is used when it is
     * absent.
     */
    private static final String CONFIG = "config";

    private static final String DEFAULT_CONFIG = "/WEB-INF/actionConfig.xml";

    private static final String REDIRECT = "redirect";

    /**
     * One shared instance serves every mapping that names no type.
     */
    private static final SimpleAction DEFAULT_ACTION = new SimpleAction();

    private static Logger logger = Logger.getLogger(ActionServlet.class);

    public void init() throws ServletException {
        try {
            String configSource = getInitParameter(CONFIG);
            if (configSource == null) {
                configSource = DEFAULT_CONFIG;
            }
            if (ActionHelper.initActionConfig(this, configSource) == null) {
                throw new ServletException("Could not find config[" + configSource + "]");
            }
        } catch (Throwable cause) {
            logger.error("Could not init actionServlet", cause);
            throw new ServletException("Could not init actionServlet", cause);
        }
    }

    /**
     * Reuses the chain an earlier pass stored on this request before forwarding here; otherwise
     * starts an empty one.
     */
    private ActionChain getActionChain(HttpServletRequest request) {
        Object obj = request.getAttribute(ActionChain.KEY);
        return obj == null ? new ActionChain() : (ActionChain) obj;
    }

    /**
     * Wraps any exception from the action or an interceptor in an unchecked ActionException whose
     * message names package and mapping, such as "Could not invoke action[user.save]".
     */
    private String execute(ActionInvoker actionInvoker) {
        try {
            return actionInvoker.invoke();
        } catch (Exception cause) {
            String message = "Could not invoke action[" + actionInvoker.getActionPackage().getName()
                    + "." + actionInvoker.getServiceMapping().getName() + "]";
            logger.error(message, cause);
            throw new ActionException(message, cause);
        }
    }

    private void perform(HttpServletRequest request, HttpServletResponse response, boolean isPost)
            throws ServletException, IOException {
        ServletUtils.setCharacterEncoding(request);
        // ActionChain.getActionChain, ActionHelper's session methods and ActionInvoker reach the
        // request or config through ActionContext, so the request and response must be set before
        // they run.
        ActionContext.setRequest(request);
        ActionContext.setResponse(response);
        String servletPath = request.getServletPath();
        if (logger.isDebugEnabled()) {
            logger.debug(servletPath);
        }
        String namespace = URLUtils.getNamespace(servletPath);
        String actionName = URLUtils.getActionName(servletPath);
        ActionConfig actionConfig = ActionContext.getActionConfig();
        ActionPackage actionPackage = actionConfig.getPackage(namespace);
        // An unknown package or action gets a 404 with the servlet path as its message.
        if (actionPackage == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, servletPath);
            return;
        }
        ActionMapping actionMapping = actionPackage.getAction(actionName);
        if (actionMapping == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, servletPath);
            return;
        }
        Object actionInstance = actionMapping.getType() == null ? DEFAULT_ACTION
                : ObjectUtils.createInstance(actionMapping.getType());
        ActionChain actionChain = getActionChain(request);
        // a repeated forward to the same action is served by its get mapping
        if (actionChain.hasAction() && isPost == actionChain.isLastPostMethod()
                && actionName.equals(actionChain.getLastActionName())) {
            // For example, a POST to save that forwards to save again arrives with isPost still
            // true, and the last entry is a post named save, so this pass uses the get mapping.
            // Only the action name is compared, not the package.
            isPost = false;
        }
        ServiceMapping serviceMapping = ActionHelper.getServiceMapping(actionMapping, isPost);
        if (serviceMapping == null) {
            throw new ActionException("Could not get service[" + actionMapping.getName() + "]@"
                    + actionPackage.getName() + " for " + (isPost ? "post" : "get"));
        }
        String formName = serviceMapping.getForm();
        Map parameters = ServletUtils.getParameters(request);
        // Validation runs only for ActionSupport actions and before any binding, so validators see
        // the raw parameter map.
        if (formName != null && actionInstance instanceof ActionSupport) {
            ActionHelper.validateForm(actionConfig.getValidators(), actionConfig.getForms().getForm(
                    formName), actionInstance, parameters);
        }
        // Defines set fixed values before request parameters are bound, so a request parameter
        // with the same property name can replace a define value.
        ActionDefine[] defines = serviceMapping.getDefines();
        for (int i = 0; i < defines.length; i++) {
            ObjectUtils.setProperty(actionInstance, defines[i].getName(), defines[i].getValue());
        }
        ActionModel[] models = serviceMapping.getModels();
        Map formattedParameters = ActionHelper.transferParameters(parameters);
        if (models.length == 0) {
            ObjectUtils.setProperties(actionInstance, formattedParameters);
        } else {
            ActionHelper.setAliasProperties(models, actionInstance, formattedParameters);
        }
        ActionInvoker actionInvoker = new ActionInvoker();
        actionInvoker.setActionInstance(actionInstance);
        actionInvoker.setServiceMapping(serviceMapping);
        actionInvoker.setActionPackage(actionPackage);
        String targetName = execute(actionInvoker);
        // A response already committed by the action or an interceptor ends the request here,
        // before any target lookup.
        if (response.isCommitted()) {
            logger.debug("Response is committed");
            return;
        }
        // Cache clearing applies only when a global config exists and turns HTTP caching off.
        boolean needClearCache = (actionConfig.getGlobal() != null && !actionConfig.getGlobal()
                .isHttpCache());
        if (actionInstance instanceof Printable) {
            Printable printable = (Printable) actionInstance;
            String printContent = printable.getPrintContent();
            // With printing enabled the request ends here even when the content is null, and in
            // that case nothing is written.
            if (printable.isPrintEnabled()) {
                if (printContent != null) {
                    if (needClearCache) {
                        ServletUtils.clearCache(response);
                    }
                    ServletUtils.print(response, printContent);
                }
                return;
            }
        }
        if (needClearCache) {
            ServletUtils.clearCache(response);
        }
        if (targetName == null) {
            logger.debug("targetName is null");
            return;
        }
        // The mapping's own targets take precedence over global targets with the same name.
        ActionTarget actionTarget = serviceMapping.getTarget(targetName);
        if (actionTarget == null && actionConfig.getGlobal() != null) {
            actionTarget = actionConfig.getGlobal().getTarget(targetName);
        }
        if (actionTarget == null) {
            throw new ActionException("Could not get target[" + targetName + "]@["
                    + actionPackage.getName() + "." + actionMapping.getName() + "]");
        }
        String targetPath = ActionHelper.getTargetPath(actionConfig.getGlobal(), actionTarget,
                namespace, actionInstance);
        if (actionInstance instanceof Preferences) {
            targetPath = URLUtils.addQueryString(targetPath, ((Preferences) actionInstance)
                    .getQueryString());
        }
        // Redirect paths get the context path prefixed, and pass through URLUtils.dynamicURL first
        // when HTTP caching is on.
        if (REDIRECT.equalsIgnoreCase(actionTarget.getType())) {
            if (actionConfig.getGlobal() != null && actionConfig.getGlobal().isHttpCache()) {
                targetPath = URLUtils.dynamicURL(targetPath);
            }
            response.sendRedirect(request.getContextPath() + targetPath);
        } else {
            // The chain is updated and stored before dispatching, so the target, or an action it
            // forwards to, can read this action.
            actionChain.addAction(actionPackage.getName(), actionName, isPost, actionInstance);
            request.setAttribute(ActionChain.KEY, actionChain);
            RequestDispatcher dispatcher = request.getRequestDispatcher(targetPath);
            // Include is used on a committed response, because the servlet API does not allow a
            // forward after commit.
            if (response.isCommitted()) {
                dispatcher.include(request, response);
            } else {
                dispatcher.forward(request, response);
            }
        }
        logger.debug(actionTarget.getType() + " " + targetPath);
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        perform(request, response, false);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        perform(request, response, true);
    }

    @Override
    public void destroy() {
        ActionHelper.destroyActionConfig(ActionContext.getActionConfig());
        super.destroy();
    }

}
