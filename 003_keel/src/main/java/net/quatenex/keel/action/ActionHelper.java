/*
 * Static steps that ActionServlet uses to start and stop the framework and to handle each request.
 * Startup parses the config, publishes it through ActionContext, and starts plug-ins and then
 * interceptors; shutdown stops them in reverse order. For each request, it picks the get or post
 * mapping, validates a form into an ActionSupport action, binds parameters onto the action or its
 * models, and builds the path of the chosen target.
 */
package net.quatenex.keel.action;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;

import net.quatenex.keel.config.ConfigParser;
import net.quatenex.keel.config.action.ActionConfig;
import net.quatenex.keel.config.action.ActionForm;
import net.quatenex.keel.config.action.ActionMapping;
import net.quatenex.keel.config.action.ActionModel;
import net.quatenex.keel.config.action.ActionParam;
import net.quatenex.keel.config.action.ActionTarget;
import net.quatenex.keel.config.action.DoctypeConfig;
import net.quatenex.keel.config.action.GetMapping;
import net.quatenex.keel.config.action.GlobalConfig;
import net.quatenex.keel.config.action.PostMapping;
import net.quatenex.keel.config.action.ServiceMapping;
import net.quatenex.keel.config.action.ValidatorConfig;
import net.quatenex.keel.config.action.ValidatorConfigs;
import net.quatenex.keel.config.form.FieldValidator;
import net.quatenex.keel.config.form.FormField;
import net.quatenex.keel.config.webapp.WebAppConfig;
import net.quatenex.keel.util.ObjectUtils;
import net.quatenex.keel.util.ServletUtils;
import net.quatenex.keel.util.URLUtils;

public final class ActionHelper {

    private static final String SEPARATOR = "/";

    /**
     * Prefix that marks a target parameter value as literal text rather than a property path.
     */
    private static final String STATIC_FLAG = "$";

    private ActionHelper() {
    }

    public static ActionConfig initActionConfig(ActionServlet actionServlet, String configSource)
            throws ServletException {
        return initActionConfig(actionServlet, configSource, null);
    }

    public static ActionConfig initActionConfig(ActionServlet actionServlet, String configSource,
            String[] ignorePlugInNames) throws ServletException {
    	long startTime = System.currentTimeMillis();
        // Checked before the new config is installed, so the startup message says "started" on the
        // first call and "restarted" on later ones.
        boolean isFirstInit = (ActionContext.getActionConfig() == null);
        ActionConfig actionConfig = ConfigParser.parse(actionServlet.getServletContext(),
                configSource);
        // A null parse result returns null without touching ActionContext, so any previous config
        // stays installed; ActionServlet.init turns that null into a ServletException.
        if (actionConfig == null) {
            return null;
        }
        // The config is published before plug-ins and interceptors are initialised, so anything
        // they reach through ActionContext already sees the new config.
        ActionContext.setActionConfig(actionConfig);
        ActionContext.setServletContext(actionServlet.getServletContext());
        actionConfig.setWebapp(new WebAppConfig(actionServlet.getServletContext()));
        if (actionConfig.getGlobal() != null) {
            URLUtils.setCharSet(actionConfig.getGlobal().getCharSet());
            ServletUtils.setCharSet(actionConfig.getGlobal().getCharSet());
            actionConfig.getGlobal().initPlugIns(actionServlet, actionConfig, ignorePlugInNames);
        }
        if (actionConfig.getInterceptors() != null) {
            actionConfig.getInterceptors().initInterceptors(actionConfig);
        }
        
        long executionTime = System.currentTimeMillis() - startTime;

        System.out.println("KEEL of [" + actionConfig.getWebapp().getDisplayName() + "] "
                + (isFirstInit ? "" : "re") + "started by [" + configSource + "] in "
                + executionTime + "ms");
        return actionConfig;
    }

    public static void destroyActionConfig(ActionConfig actionConfig) {
        destroyActionConfig(actionConfig, null);
    }

    public static void destroyActionConfig(ActionConfig actionConfig, String[] ignorePlugInNames) {
        if (actionConfig == null) {
            return;
        }
        // Interceptors are destroyed before plug-ins, which is the reverse of the order
        // initActionConfig starts them in.
        if (actionConfig.getInterceptors() != null) {
            actionConfig.getInterceptors().destroyInterceptors();
        }
        if (actionConfig.getGlobal() != null) {
            actionConfig.getGlobal().destroyPlugIns(ignorePlugInNames);
        }
    }

    /**
     * Builds the path in this order: the doctype prefix for the extension URLUtils finds, then the
     * namespace if the target is relative, then the target, then query parameters. With a doctype
     * value "/pages", target "list.jsp" in namespace "/user" gives "/pages/user/list.jsp", while
     * "/list.jsp" skips the namespace and gives "/pages/list.jsp".
     */
    public static String getTargetPath(GlobalConfig globalConfig, ActionTarget actionTarget,
            String namespace, Object actionInstance) {
        String targetPath = actionTarget.getValue();
        String extension = URLUtils.getExtension(targetPath);
        StringBuffer stringBuffer = new StringBuffer();
        if (extension != null && globalConfig != null) {
            DoctypeConfig doctype = globalConfig.getDoctype(extension);
            if (doctype != null) {
                stringBuffer.append(doctype.getValue());
            }
        }
        if (!targetPath.startsWith(SEPARATOR)) {
            stringBuffer.append(namespace);
            stringBuffer.append(SEPARATOR);
        }
        stringBuffer.append(targetPath);
        targetPath = stringBuffer.toString();
        ActionParam[] params = actionTarget.getParams();
        if (params.length > 0) {
            String[] paramNames = new String[params.length];
            Object[] paramValues = new Object[params.length];
            for (int i = 0; i < params.length; i++) {
                paramNames[i] = params[i].getName();
                String paramValue = params[i].getValue();
                // A value "$edit" adds the literal "edit"; any other value, such as "user.id", is
                // read as a nested property path of the action instance.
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

    /**
     * Unwraps single-value parameters, so {"id": ["7"], "tag": ["a", "b"]} becomes {"id": "7",
     * "tag": ["a", "b"]}. Null, empty and multi-value arrays are kept as they are. Every value
     * must be an Object array, or the cast throws ClassCastException.
     */
    public static Map transferParameters(Map valueMap) {
        HashMap parameters = new HashMap();
        Iterator iterator = valueMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Object key = entry.getKey();
            Object[] values = (Object[]) entry.getValue();
            if (values != null && values.length == 1) {
                parameters.put(key, values[0]);
            } else {
                parameters.put(key, values);
            }
        }
        return parameters;
    }

    /**
     * When the action mapping has neither a get nor a post mapping, the mapping itself serves both
     * methods. Otherwise the mapping for the request method is returned; it is null if only the
     * other one is configured, and ActionServlet then throws ActionException.
     */
    public static ServiceMapping getServiceMapping(ActionMapping actionMapping, boolean isPost) {
        GetMapping getMapping = actionMapping.getGetMapping();
        PostMapping postMapping = actionMapping.getPostMapping();
        ServiceMapping serviceMapping = null;
        if (getMapping == null && postMapping == null) {
            serviceMapping = actionMapping;
        } else {
            if (isPost) {
                serviceMapping = postMapping;
            } else {
                serviceMapping = getMapping;
            }
        }
        return serviceMapping;
    }

    /**
     * One MessageSupport collects results from every validator of every field, and each field
     * validator gets a fresh validator instance. Every validator type the form names must be
     * registered in validatorConfigs, and actionInstance must be an ActionSupport. Errors,
     * messages, raw parameters and the form config are copied onto it only after all validators
     * have run.
     */
    public static void validateForm(ValidatorConfigs validatorConfigs, ActionForm actionForm,
            Object actionInstance, Map parameters) {
        FormField[] fields = actionForm.getConfig().getFields();
        MessageSupport messageSupport = new MessageSupport();
        for (int i = 0; i < fields.length; i++) {
            FormField field = fields[i];
            List validators = field.getValidators();
            for (int j = 0; j < validators.size(); j++) {
                FieldValidator fieldValidator = (FieldValidator) validators.get(j);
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
        ActionSupport action = (ActionSupport) actionInstance;
        action.setActionErrors(messageSupport.getActionErrors());
        action.setFieldErrors(messageSupport.getFieldErrors());
        action.setActionMessages(messageSupport.getActionMessages());
        action.setOriginalData(parameters);
        action.setFormConfig(actionForm.getConfig());
    }

    public static void setAliasProperties(ActionModel[] actionModels, Object actionInstance,
            Map formattedParameters) {
        for (int i = 0; i < actionModels.length; i++) {
            ActionModel actionModel = actionModels[i];
            // An action-type model binds straight onto the action; any other model is the nested
            // property of the action named by the model.
            Object model = actionModel.isActionType() ? actionInstance : ObjectUtils
                    .getNestedProperty(actionInstance, actionModel.getName());
            // All parameters are bound by name first. Each param then copies one value: its name
            // is the request parameter key and its value is the property path, so name "uid" with
            // value "id" sets model.id from "uid". This runs after the bulk binding of "id".
            ObjectUtils.setProperties(model, formattedParameters);
            ActionParam[] actionParams = actionModel.getParams();
            for (int j = 0; j < actionParams.length; j++) {
                ObjectUtils.setProperty(model, actionParams[j].getValue(), formattedParameters
                        .get(actionParams[j].getName()));
            }
        }
    }

    /**
     * Returns null when nothing is stored under "KEEL.MessageSupport". The no-argument getSession
     * creates a session if the request has none.
     */
    public static MessageSupport getMessagesFromSession() {
        return (MessageSupport) ActionContext.getSession().getAttribute("KEEL.MessageSupport");
    }

    public static void removeMessagesFromSession() {
        ActionContext.getSession().removeAttribute("KEEL.MessageSupport");
    }

}
