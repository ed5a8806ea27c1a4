/*
 * Front controller: all four HTTP methods go to perform. perform resolves the namespace and action
 * name from the servlet path, picks the service mapping, creates, validates and populates the
 * action, and invokes it. It then resolves a target and hands off to a target handler. init loads
 * the configuration from the "config" init parameter, or the default path, and destroy tears it
 * down. Per-request state travels through ActionContext and through the ActionChain request
 * attribute, which links forwarded requests back to the actions that dispatched them.
 */
package net.quatenex.keel.action;

import java.io.IOException;
import java.util.Map;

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
import net.quatenex.keel.util.Validators;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActionServlet extends HttpServlet {
	private static final long serialVersionUID = 3256721797079447607L;

	private static final Logger logger = LoggerFactory.getLogger(ActionServlet.class);

	private static final String CONFIG = "config";

	private static final String DEFAULT_CONFIG = "/WEB-INF/actionConfig.xml";

	/**
	 * A single SimpleAction shared by every mapping without a type, across all requests.
	 */
	private static final SimpleAction DEFAULT_ACTION = new SimpleAction();

	@Override
	public void destroy() {
		ActionHelper.destroyActionConfig(ActionContext.getActionConfig());

		super.destroy();
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		perform(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		perform(request, response);
	}

	public void init() throws ServletException {
		try {
			// Every failure, including a null result from initActionConfig, is logged and rethrown
			// wrapped in a ServletException.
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

	protected void doDelete(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		perform(request, response);
	}

	protected void doPut(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		perform(request, response);
	}

	private String execute(ActionInvoker actionInvoker) {
		// Any exception from invoke is logged and rethrown as an ActionException naming the
		// package and service.
		try {
			return actionInvoker.invoke();
		} catch (Exception cause) {
			String message = "Could not invoke action[" + actionInvoker.getActionPackage().getName()
					+ "." + actionInvoker.getServiceMapping().getName() + "]";
			logger.error(message, cause);

			throw new ActionException(message, cause);
		}
	}

	private ActionChain getActionChain(HttpServletRequest request) {
		Object obj = request.getAttribute(ActionChain.KEY);

		// Reuses the chain stored by an earlier action in this request, such as one that forwarded
		// here. Otherwise a new empty chain is created, and it is stored only if this action
		// dispatches.
		return obj == null ? new ActionChain() : (ActionChain) obj;
	}

	private void perform(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		ServletUtils.setCharacterEncoding(request);

		// Set before any lookup, so that helpers such as ActionChain.getActionChain can reach the
		// current request.
		ActionContext.setRequest(request);
		ActionContext.setResponse(response);

		String servletPath = request.getServletPath();

		logger.debug("request serverPath: {}", servletPath);

		String namespace = URLUtils.getNamespace(servletPath);
		String actionName = URLUtils.getActionName(servletPath);

		ActionConfig actionConfig = ActionContext.getActionConfig();
		ActionPackage actionPackage = actionConfig.getPackage(namespace);
		// An unknown namespace or action name gets a 404 carrying the servlet path.
		if (actionPackage == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, servletPath);
			return;
		}

		ActionMapping actionMapping = actionPackage.getAction(actionName);
		if (actionMapping == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, servletPath);
			return;
		}

		String method = request.getMethod();
		boolean isPost = ServletUtils.isPost(request);

		ActionChain actionChain = getActionChain(request);

		// 如果与链中最后一个Action同名且请求方法相同，则改为GET方法
		if (actionChain.hasAction() && isPost == actionChain.isLastPostMethod()
				&& actionName.equals(actionChain.getLastActionName())) {
			isPost = false;
			method = "GET";
		}

		// 根据请求获得对应的映射（GET，POST，PUT，DELETE）
		ServiceMapping serviceMapping = ActionHelper.getServiceMapping(actionMapping, method);
		if (serviceMapping == null) {
			throw new ActionException("Could not get service[" + actionMapping.getName() + "@"
					+ actionPackage.getName() + "] for " + method);
		}

		// 获取FORM的名称
		String formName = serviceMapping.getForm();

		Map<String, Object[]> parameters = ServletUtils.getParameters(request);

		// A mapping with a type gets a new instance per request.
		Object actionInstance = (actionMapping.getType() == null) ? DEFAULT_ACTION : ObjectUtils
				.createInstance(actionMapping.getType());
		// Validation runs only for a named form on an ActionSupport, before defines and parameters
		// are set, so validators see the raw request parameters.
		if (formName != null && (actionInstance instanceof ActionSupport)) {
			ActionHelper.validateForm(actionConfig.getValidators(), actionConfig.getForms()
					.getForm(formName), actionInstance, parameters);
		}

		// 设置service中设置的defines
		ActionDefine[] defines = serviceMapping.getDefines();
		// Defines are applied before request parameters, so a parameter of the same name may
		// overwrite a define.
		for (int i = 0; i < defines.length; i++) {
			ObjectUtils.setProperty(actionInstance, defines[i].getName(), defines[i].getValue());
		}

		// 设置service中设置的模型
		ActionModel[] models = serviceMapping.getModels();
		Map<String, Object> formattedParameters = ActionHelper.transferParameters(parameters);
		// Without models, every parameter goes onto the action itself.
		if (models.length == 0) {
			ObjectUtils.setProperties(actionInstance, formattedParameters);
		} else {
			// 设置HTTP请求值到service模型
			ActionHelper.setAliasProperties(models, actionInstance, formattedParameters);
		}

		ActionInvoker actionInvoker = new ActionInvoker();
		actionInvoker.setActionInstance(actionInstance);
		actionInvoker.setServiceMapping(serviceMapping);
		actionInvoker.setActionPackage(actionPackage);

		String targetName = execute(actionInvoker);

		// If the action already committed the response, no target is processed and nothing is
		// added to the chain.
		if (response.isCommitted()) {
			logger.debug("Response is committed");
			return;
		}

		// 是否需要清理页面缓存
		boolean needClearCache = actionConfig.getGlobal() != null
				&& !actionConfig.getGlobal().isHttpCache();
		// Cache-clearing applies only when a global config exists and disables HTTP caching.
		if (needClearCache) {
			ServletUtils.clearCache(response);
		}

		String targetDescription = "target[" + targetName + "@" + actionPackage.getName() + "."
				+ actionMapping.getName() + "]";
		// The target is looked up in the service mapping, then in the global config, and otherwise
		// a "plain" target is synthesized.
		ActionTarget actionTarget = serviceMapping.getTarget(targetName);

		// 如果在Service中找不到相应的目标映射，则在Global中查找
		if (actionTarget == null && actionConfig.getGlobal() != null) {
			actionTarget = actionConfig.getGlobal().getTarget(targetName);
		}

		if (actionTarget == null) {
			actionTarget = new ActionTarget();
			actionTarget.setType("plain");
		}

		// Printable actions with printing enabled default to "plain" and are never chained. Other
		// actions default to "dispatch".
		if ((actionInstance instanceof Printable) && (((Printable) actionInstance).isPrintEnabled())) {
			if (Validators.isEmpty(actionTarget.getType())) {
				actionTarget.setType("plain");
			}
		} else {
			if (Validators.isEmpty(actionTarget.getType())) {
				actionTarget.setType("dispatch");
			}

			if (actionTarget.isTypeDispatch()) {
				// Only dispatch targets record this action and store the chain on the request, so
				// a forwarded request can see it.
				actionChain.addAction(actionPackage.getName(), actionName, isPost, actionInstance);
				request.setAttribute(ActionChain.KEY, actionChain);
			}
		}

		// 调用目标处理器设置目标
		ActionTargetHandler targetHandler = ActionTargetHandlerFactory.getInstance()
				.getTargetHandler(actionConfig.getGlobal(), namespace, actionInstance, actionTarget,
						targetDescription);
		targetHandler.process(request, response);
	}
}
