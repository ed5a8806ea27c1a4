/*
 * Static helpers that ActionServlet uses for the configuration lifecycle and for each request.
 * initActionConfig parses the configuration, publishes it and the servlet context to
 * ActionContext, sets the charset, starts plug-ins and then interceptors, and prints a startup
 * banner. destroyActionConfig tears down interceptors first and then plug-ins. Per request,
 * getServiceMapping picks the method-specific mapping, transferParameters flattens parameter
 * arrays, and validateForm and setAliasProperties fill the action. getTargetPath builds the target
 * URL from the action's properties. Messages are read from and removed from the session under one
 * fixed attribute key.
 */
package net.quatenex.keel.action;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.servlet.ServletException;

import net.quatenex.keel.config.ConfigParser;
import net.quatenex.keel.config.action.ActionConfig;
import net.quatenex.keel.config.action.ActionForm;
import net.quatenex.keel.config.action.ActionMapping;
import net.quatenex.keel.config.action.ActionModel;
import net.quatenex.keel.config.action.ActionParam;
import net.quatenex.keel.config.action.ActionTarget;
import net.quatenex.keel.config.action.DeleteMapping;
import net.quatenex.keel.config.action.DoctypeConfig;
import net.quatenex.keel.config.action.GetMapping;
import net.quatenex.keel.config.action.GlobalConfig;
import net.quatenex.keel.config.action.PostMapping;
import net.quatenex.keel.config.action.PutMapping;
import net.quatenex.keel.config.action.ServiceMapping;
import net.quatenex.keel.config.action.ValidatorConfig;
import net.quatenex.keel.config.action.ValidatorConfigs;
import net.quatenex.keel.config.form.FieldValidator;
import net.quatenex.keel.config.form.FormField;
import net.quatenex.keel.config.webapp.WebAppConfig;
import net.quatenex.keel.util.ObjectUtils;
import net.quatenex.keel.util.ServletUtils;
import net.quatenex.keel.util.URLUtils;
import net.quatenex.keel.util.Validators;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ActionHelper {
	/**
	 * Marks an absolute target path and joins the namespace to a relative one.
	 */
	private static final String SEPARATOR = "/";

	/**
	 * Prefix that marks a literal parameter value; substring(1) strips it, so "$5" yields "5".
	 */
	private static final String STATIC_FLAG = "$";

	public static void destroyActionConfig(ActionConfig actionConfig) {
		destroyActionConfig(actionConfig, null);
	}

	/**
	 * A null config is a no-op; ignorePlugInNames is passed straight to destroyPlugIns.
	 */
	public static void destroyActionConfig(ActionConfig actionConfig, String[] ignorePlugInNames) {
		if (actionConfig == null) {
			return;
		}

		if (actionConfig.getInterceptors() != null) {
			actionConfig.getInterceptors().destroyInterceptors();
		}

		if (actionConfig.getGlobal() != null) {
			actionConfig.getGlobal().destroyPlugIns(ignorePlugInNames);
		}
	}

	/**
	 * Returns null when ActionContext has no session.
	 */
	public static MessageSupport getMessagesFromSession() {
		if (ActionContext.getSession() == null) {
			return null;
		}

		return (MessageSupport) ActionContext.getSession().getAttribute("KEEL.MessageSupport");
	}

	/**
	 * 获取对应请求（GET，POST，PUT，DELETE）的服务映射
	 * 
	 * @param actionMapping
	 * @param method
	 * @return
	 */
	public static ServiceMapping getServiceMapping(ActionMapping actionMapping, String method) {
		PostMapping postMapping = actionMapping.getPostMapping();
		GetMapping getMapping = actionMapping.getGetMapping();
		PutMapping putMapping = actionMapping.getPutMapping();
		DeleteMapping deleteMapping = actionMapping.getDeleteMapping();

		ServiceMapping serviceMapping = null;

		// If none of the four method mappings is configured, the action mapping itself serves
		// every method. Otherwise the method is matched ignoring case, and any other method, HEAD
		// included, falls to the GET mapping. The result is null when that method's mapping is
		// absent: with only a POST mapping configured, a GET request gets null, which
		// ActionServlet turns into an ActionException.
		if (postMapping == null && getMapping == null && putMapping == null
				&& deleteMapping == null) {
			serviceMapping = actionMapping;
		} else if ("POST".equalsIgnoreCase(method)) {
			serviceMapping = postMapping;
		} else if ("PUT".equalsIgnoreCase(method)) {
			serviceMapping = putMapping;
		} else if ("DELETE".equalsIgnoreCase(method)) {
			serviceMapping = deleteMapping;
		} else {
			serviceMapping = getMapping;
		}

		return serviceMapping;
	}

	/**
	 * <pre>
	 *   目标名的格式如下：
	 *       . 如果以'/'打头的，说明是绝对路径
	 *       . 否则，为相对路径，需要加上namespace作为目录
	 *       . 如果扩展名配置了doctype，则在路径前加上doctype的值
	 *       . 以'$'打头的参数值为静态值，否则从actionInstance中读取属性
	 * </pre>
	 * 
	 * @param globalConfig
	 * @param actionTarget
	 * @param namespace
	 * @param actionInstance
	 * @return
	 */
	public static String getTargetPath(GlobalConfig globalConfig, ActionTarget actionTarget,
			String namespace, Object actionInstance) {
		String targetPath = actionTarget.getValue();
		// An empty target value yields null, and no doctype, namespace or parameters are applied.
		if (Validators.isEmpty(targetPath)) {
			return null;
		}

		String extension = URLUtils.getExtension(targetPath);

		StringBuilder stringBuilder = new StringBuilder();
		// The doctype value is prepended verbatim, before the namespace, so both can combine.
		// Example: target "list.jsp" with namespace "/user" and a doctype value "/WEB-INF/pages"
		// for its extension gives "/WEB-INF/pages/user/list.jsp". An absolute "/list.jsp" skips
		// the namespace but still gets the doctype prefix.
		if (extension != null && globalConfig != null) {
			DoctypeConfig doctype = globalConfig.getDoctype(extension);
			if (doctype != null) {
				stringBuilder.append(doctype.getValue());
			}
		}

		if (!targetPath.startsWith(SEPARATOR)) {
			stringBuilder.append(namespace).append(SEPARATOR);
		}

		stringBuilder.append(targetPath);
		targetPath = stringBuilder.toString();

		ActionParam[] params = actionTarget.getParams();
		if (params.length > 0) {
			String[] paramNames = new String[params.length];
			Object[] paramValues = new Object[params.length];
			for (int i = 0; i < params.length; i++) {
				paramNames[i] = params[i].getName();

				String paramValue = params[i].getValue();
				// A value without "$" is read as a nested property path of actionInstance, for
				// example "user.id". The values are added to the query string in declared order.
				if (paramValue.startsWith(STATIC_FLAG)) {
					paramValues[i] = paramValue.substring(1);
				} else {
					paramValues[i] = ObjectUtils.getNestedProperty(actionInstance, paramValue);
				}
			}
			targetPath = URLUtils.addQueryString(targetPath, paramNames, paramValues);
		}

		return targetPath;
	}

	public static ActionConfig initActionConfig(ActionServlet actionServlet, String configSource)
			throws ServletException {
		return initActionConfig(actionServlet, configSource, null);
	}

	public static ActionConfig initActionConfig(ActionServlet actionServlet, String configSource,
			String[] ignorePlugInNames) throws ServletException {
		long startTime = System.currentTimeMillis();
		// Captured before parsing, because setActionConfig below replaces the stored config; on a
		// reload it makes the banner print "restarted".
		boolean isFirstInit = ActionContext.getActionConfig() == null;

		ActionConfig actionConfig = ConfigParser.parse(actionServlet.getServletContext(),
				configSource);
		// When parsing yields nothing, ActionContext is left untouched; init turns this null into
		// a ServletException.
		if (actionConfig == null) {
			return null;
		}

		ActionContext.setActionConfig(actionConfig);
		ActionContext.setServletContext(actionServlet.getServletContext());
		actionConfig.setWebapp(new WebAppConfig(actionServlet.getServletContext()));

		if (actionConfig.getGlobal() != null) {
			// 在初始化插件之前设置字符集
			URLUtils.setCharSet(actionConfig.getGlobal().getCharSet());
			ServletUtils.setCharSet(actionConfig.getGlobal().getCharSet());

			// Runs only after the config and servlet context are set in ActionContext and the
			// charset is set in URLUtils and ServletUtils.
			actionConfig.getGlobal().initPlugIns(actionServlet, actionConfig, ignorePlugInNames);
		}

		if (actionConfig.getInterceptors() != null) {
			actionConfig.getInterceptors().initInterceptors(actionConfig);
		}

		// Elapsed time covers parsing and the startup of plug-ins and interceptors, but not the
		// banner.
		long elapsed = System.currentTimeMillis() - startTime;

		// 显示完整的服务名字、版本和启动耗时
		Map<String, String> webappMetaInfo = ServletUtils
				.getWebappMetaInfo(actionServlet.getServletContext());
		// Falls back to the web app's display name only when the meta info reports exactly
		// "unknown".
		String appName = "unknown".equals(webappMetaInfo.get("appName")) ? actionConfig.getWebapp()
				.getDisplayName() : webappMetaInfo.get("appName");
		String fullVersion = webappMetaInfo.get("fullVersion");

		Logger logger = LoggerFactory.getLogger(ActionServlet.class);
		if (logger.isInfoEnabled()) {
			logger.info(StringUtils.repeat("-", 64));
			logger.info("{}, Version: {}", StringUtils.capitalize(appName), fullVersion);
			logger.info("KEEL v{} {}started by [{}] in {} ms", getKeelVersion(), isFirstInit ? ""
					: "re", configSource, elapsed);
			logger.info(StringUtils.repeat("-", 64));
		} else {
			System.out.printf(StringUtils.repeat("-", 64) + "\n");
			System.out.printf("%s, Version: %s\n", StringUtils.capitalize(appName), fullVersion);
			System.out.printf("KEEL v%s %sstarted by [%s] in %d ms\n", getKeelVersion(),
					isFirstInit ? "" : "re", configSource, elapsed);
			System.out.printf(StringUtils.repeat("-", 64) + "\n");
		}

		return actionConfig;
	}

	/**
	 * Removes the same key that getMessagesFromSession reads.
	 */
	public static void removeMessagesFromSession() {
		ActionContext.getSession().removeAttribute("KEEL.MessageSupport");
	}

	/**
	 * <pre>
	 *   设置模型的属性：
	 *     1 模型为Action本身，或Action中对应名称的（嵌套）属性
	 *     2 将所有参数设置到模型
	 *     3 按别名参数，将指定参数的值设置到模型的对应属性
	 * </pre>
	 */
	public static void setAliasProperties(ActionModel[] actionModels, Object actionInstance,
			Map<String, Object> formattedParameters) {
		for (int i = 0; i < actionModels.length; i++) {
			ActionModel actionModel = actionModels[i];
			Object model = null;
			if (actionModel.isActionType()) {
				model = actionInstance;
			} else {
				model = ObjectUtils.getNestedProperty(actionInstance, actionModel.getName());
			}

			// All parameters are set on the model first, so the alias parameters below overwrite
			// them. Each alias copies the request parameter named by getName into the model
			// property named by getValue. For example, name "uid" with value "userId" copies the
			// "uid" parameter into userId; a missing parameter passes null.
			ObjectUtils.setProperties(model, formattedParameters);

			ActionParam[] actionParams = actionModel.getParams();
			for (int j = 0; j < actionParams.length; j++) {
				ObjectUtils.setProperty(model, actionParams[j].getValue(),
						formattedParameters.get(actionParams[j].getName()));
			}
		}
	}

	public static Map<String, Object> transferParameters(Map<String, Object[]> valueMap) {
		HashMap<String, Object> parameters = new HashMap<>();
		for (Map.Entry<String, Object[]> entry : valueMap.entrySet()) {
			String key = entry.getKey();
			Object[] values = entry.getValue();
			// 仅有一个值的HTTP参数，单独取出该值
			if (values != null && values.length == 1) {
				parameters.put(key, values[0]);
			} else {
				parameters.put(key, values);
			}
		}
		return parameters;
	}

	public static void validateForm(ValidatorConfigs validatorConfigs, ActionForm actionForm,
			Object actionInstance, Map<String, Object[]> parameters) {
		FormField[] fields = actionForm.getConfig().getFields();
		// One MessageSupport is handed to every validator, and its errors and messages are then
		// copied onto the action.
		MessageSupport messageSupport = new MessageSupport();

		for (int i = 0; i < fields.length; i++) {
			FormField field = fields[i];
			List<FieldValidator> validators = field.getValidators();
			for (int j = 0; j < validators.size(); j++) {
				FieldValidator fieldValidator = validators.get(j);
				// A new validator instance is created for each field and validator pair, from the
				// class configured for the validator's type. The validators run in field order,
				// then in list order.
				ValidatorConfig validatorConfig = validatorConfigs.getValidator(fieldValidator
						.getType());

				ValidatorSupport validator = (ValidatorSupport) ObjectUtils
						.createInstance(validatorConfig.getType());
				validator.setMessageSupport(messageSupport);
				validator.setFieldName(field.getName());
				validator.setFieldValidator(fieldValidator);
				validator.setParameters(parameters);
				validator.validate();
			}
		}

		// The cast requires an ActionSupport, which ActionServlet checks before calling. The raw
		// parameters and the form config are also stored on the action.
		ActionSupport action = (ActionSupport) actionInstance;
		action.setActionErrors(messageSupport.getActionErrors());
		action.setFieldErrors(messageSupport.getFieldErrors());
		action.setActionMessages(messageSupport.getActionMessages());
		action.setOriginalData(parameters);
		action.setFormConfig(actionForm.getConfig());
	}

	private static String getKeelVersion() {
		String keelVersion = null;
		try {
			// Finds ActionServlet's own class file URL, and reads the manifest only when that URL
			// starts with "jar".
			String className = ActionServlet.class.getSimpleName() + ".class";
			String classPath = ActionServlet.class.getResource(className).toString();
			if (classPath.startsWith("jar")) {
				// Class 文件在 jar 中，读取META-INF/MANIFEST.MF
				String manifestPath = classPath.substring(0, classPath.lastIndexOf("!") + 1)
						+ "/META-INF/MANIFEST.MF";
				InputStream manifestStream = new URL(manifestPath).openStream();
				try {
					Manifest manifest = new Manifest(manifestStream);
					Attributes atts = manifest.getMainAttributes();
					keelVersion = atts.getValue("Implementation-Version");
				} finally {
					// Closes the stream even when manifest parsing throws.
					manifestStream.close();
				}
			}
		} catch (IOException e) {
			LoggerFactory.getLogger(ActionServlet.class).error(
					"Read keel's META-INF/MANIFEST.MF error", e);
		}

		// Returns null when running outside a jar, when the Implementation-Version attribute is
		// absent, or after a logged IOException.
		return keelVersion;
	}

	private ActionHelper() {
	}
}
