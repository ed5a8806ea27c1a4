/*
 * Static helpers that render action errors, action messages, field errors and a success notice as
 * HTML fragments, using head and foot markup from a PageStyle, together with shortcuts into the
 * current ActionChain. The overloads that take no action gather the MessageSupport stored in the
 * session plus every action in the chain, and wrap all of them in one outer head/foot pair. The
 * private overloads render one action's items with an optional outer wrapper, so callers that
 * combine several sources avoid nested wrappers.
 */
package net.quatenex.keel.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.quatenex.keel.action.ActionChain;
import net.quatenex.keel.action.ActionContext;
import net.quatenex.keel.action.ActionHelper;
import net.quatenex.keel.action.ActionInvoker;
import net.quatenex.keel.action.MessageSupport;
import net.quatenex.keel.action.Messageable;
import net.quatenex.keel.config.action.ActionTarget;
import net.quatenex.keel.page.PageStyle;

public abstract class ActionUtils {

    /**
     * Renders one action with its outer head and foot. It returns an empty string when the action
     * is null or has no action errors.
     */
    public static String actionErrors(Messageable action, PageStyle pageStyle) {
        return actionErrors(action, pageStyle, true);
    }

    public static String actionErrors(PageStyle pageStyle) {
        // Sources are ordered as the session messages first, then the chain's actions in chain
        // order.
        List<Object> actions = new ArrayList<Object>();
        MessageSupport message = ActionHelper.getMessagesFromSession();
        if (message != null) {
            // The session copy is removed only when it holds errors, so it is shown once. When it
            // also holds messages it stays until actionMessages consumes them.
            if (message.hasActionErrors() && !message.hasActionMessages()) {
                ActionHelper.removeMessagesFromSession();
            }
            actions.add(message);
        }
        if (ActionChain.getActionChain() != null) {
            actions.addAll(ActionChain.getActionChain().getActions());
        }

        StringBuilder html = new StringBuilder();
        // The head is emitted lazily on the first action that has errors, so no errors at all
        // yields "". For example, a chain of [A without errors, B with 2 errors] gives errorsHead,
        // B's two items, then errorsFoot.
        boolean hasActionErrors = false;
        for (int i = 0; i < actions.size(); i++) {
            Object object = actions.get(i);
            if (object instanceof Messageable) {
                Messageable action = (Messageable) object;
                if (action.hasActionErrors()) {
                    if (!hasActionErrors) {
                        hasActionErrors = true;
                        html.append(pageStyle.getActionErrorsHead());
                    }
                    html.append(actionErrors(action, pageStyle, false));
                }
            }
        }
        if (hasActionErrors) {
            html.append(pageStyle.getActionErrorsFoot());
        }
        return html.toString();
    }

    public static String actionMessages(Messageable action, PageStyle pageStyle) {
        return actionMessages(action, pageStyle, true);
    }

    public static String actionMessages(PageStyle pageStyle) {
        List<Object> actions = new ArrayList<Object>();
        MessageSupport message = ActionHelper.getMessagesFromSession();
        if (message != null) {
            // The copy is removed whenever it holds messages, even if it also holds errors.
            // Calling this before actionErrors(PageStyle) can therefore take the errors away
            // before they are shown.
            if (message.hasActionMessages()) {
                ActionHelper.removeMessagesFromSession();
            }
            actions.add(message);
        }
        if (ActionChain.getActionChain() != null) {
            actions.addAll(ActionChain.getActionChain().getActions());
        }

        StringBuilder html = new StringBuilder();
        boolean hasActionMessages = false;
        for (int i = 0; i < actions.size(); i++) {
            Object object = actions.get(i);
            if (object instanceof Messageable) {
                Messageable action = (Messageable) object;
                if (action.hasActionMessages()) {
                    if (!hasActionMessages) {
                        hasActionMessages = true;
                        html.append(pageStyle.getActionMessagesHead());
                    }
                    html.append(actionMessages(action, pageStyle, false));
                }
            }
        }
        if (hasActionMessages) {
            html.append(pageStyle.getActionMessagesFoot());
        }
        return html.toString();
    }

    public static String allErrors(Messageable action, PageStyle pageStyle) {
        // Action errors and every field's errors share one errorsHead/errorsFoot wrapper. Field
        // errors are rendered as bare items, without fieldErrors head or foot, in the map's value
        // iteration order.
        if (action == null || !action.hasErrors()) {
            return "";
        }
        StringBuilder html = new StringBuilder();
        html.append(pageStyle.getActionErrorsHead());
        if (action.hasActionErrors()) {
            html.append(actionErrors(action, pageStyle, false));
        }
        if (action.hasFieldErrors()) {
            Map<String, List<String>> fieldErrors = action.getFieldErrors();
            for (Iterator<List<String>> iterator = fieldErrors.values().iterator(); iterator.hasNext();) {
                List<String> errors = iterator.next();
                html.append(fieldErrors(errors, pageStyle, false));
            }
        }
        html.append(pageStyle.getActionErrorsFoot());
        return html.toString();
    }

    public static String fieldErrors(Messageable action, String fieldName, PageStyle pageStyle) {
        if (action == null || !action.hasFieldErrors()) {
            return "";
        }
        // An unknown fieldName gives a null list from the map, which renders as "".
        return fieldErrors(action.getFieldErrors().get(fieldName), pageStyle, true);
    }

    /**
     * Only the first action error is shown, still inside the outer errors wrapper.
     */
    public static String firstActionError(Messageable action, PageStyle pageStyle) {
        if (action == null || !action.hasActionErrors()) {
            return "";
        }

        Iterator<String> iterator = action.getActionErrors().iterator();
        StringBuilder html = new StringBuilder();
        html.append(pageStyle.getActionErrorsHead());
        if (iterator.hasNext()) {
            html.append(pageStyle.getActionErrorHead());
            html.append(iterator.next());
            html.append(pageStyle.getActionErrorFoot());
        }
        html.append(pageStyle.getActionErrorsFoot());
        return html.toString();
    }

    public static Object getAction() {
        return getLastAction();
    }

    /**
     * These getters need ActionChain.getActionChain() to return a chain, because they do not check
     * it for null.
     */
    public static Object getAction(String actionName) {
        return ActionChain.getActionChain().getAction(actionName);
    }

    public static List<Object> getActions() {
        return ActionChain.getActionChain().getActions();
    }

    public static Object getFirstAction() {
        return ActionChain.getActionChain().getFirstAction();
    }

    public static Object getLastAction() {
        return ActionChain.getActionChain().getLastAction();
    }

    public static String getLastActionName() {
        return ActionChain.getActionChain().getLastActionName();
    }

    public static String getLastPackageName() {
        return ActionChain.getActionChain().getLastPackageName();
    }

    /**
     * 是否是向前段返回json数据的action
     */
    public static boolean isJsonAction(ActionInvoker actionInvoker) {
        // Only the first target in the map's iteration order is checked. For example, a first
        // target of type "json" gives true, and an empty map gives false.
        boolean isJsonAction = false;
        Map<String, ActionTarget> targets = actionInvoker.getServiceMapping().getTargets();
        if (!targets.isEmpty()) {
            ActionTarget target = targets.values().iterator().next();
            if ("json".equals(target.getType())) {
                isJsonAction = true;
            }
        }
        return isJsonAction;
    }

    public static String successMessage(String message, PageStyle pageStyle) {
        // The message is appended exactly as given.
        if (!isSuccessState(pageStyle)) {
            return "";
        }
        StringBuilder html = new StringBuilder();
        html.append(pageStyle.getSuccessMessageHead());
        html.append(message);
        html.append(pageStyle.getSuccessMessageFoot());
        return html.toString();
    }

    /**
     * hasHeadFoot is false when the caller already supplies the outer wrapper.
     */
    private static String actionErrors(Messageable action, PageStyle pageStyle, boolean hasHeadFoot) {
        if (action == null || !action.hasActionErrors()) {
            return "";
        }

        Iterator<String> iterator = action.getActionErrors().iterator();
        StringBuilder html = new StringBuilder();
        if (hasHeadFoot) {
            html.append(pageStyle.getActionErrorsHead());
        }
        while (iterator.hasNext()) {
            html.append(pageStyle.getActionErrorHead());
            html.append(iterator.next());
            html.append(pageStyle.getActionErrorFoot());
        }
        if (hasHeadFoot) {
            html.append(pageStyle.getActionErrorsFoot());
        }
        return html.toString();
    }

    private static String actionMessages(Messageable action, PageStyle pageStyle, boolean hasHeadFoot) {
        if (action == null || !action.hasActionMessages()) {
            return "";
        }

        Iterator<String> iterator = action.getActionMessages().iterator();
        StringBuilder html = new StringBuilder();
        if (hasHeadFoot) {
            html.append(pageStyle.getActionMessagesHead());
        }
        while (iterator.hasNext()) {
            html.append(pageStyle.getActionMessageHead());
            html.append(iterator.next());
            html.append(pageStyle.getActionMessageFoot());
        }
        if (hasHeadFoot) {
            html.append(pageStyle.getActionMessagesFoot());
        }
        return html.toString();
    }

    private static String fieldErrors(List<String> fieldErrors, PageStyle pageStyle, boolean hasHeadFoot) {
        if (fieldErrors == null || fieldErrors.isEmpty()) {
            return "";
        }
        StringBuilder html = new StringBuilder();
        if (hasHeadFoot) {
            html.append(pageStyle.getFieldErrorsHead());
        }
        for (int i = 0; i < fieldErrors.size(); i++) {
            html.append(pageStyle.getFieldErrorHead());
            html.append(fieldErrors.get(i));
            html.append(pageStyle.getFieldErrorFoot());
        }
        if (hasHeadFoot) {
            html.append(pageStyle.getFieldErrorsFoot());
        }
        return html.toString();
    }

    private static boolean isSuccessState(PageStyle pageStyle) {
        // Calling equals on the configured value means a missing request parameter (null) gives
        // false. For example, a name "ok" with value "1" matches only when the request carries
        // ok=1.
        return pageStyle.getSuccessParameterValue().equals(
                ActionContext.getRequest().getParameter(pageStyle.getSuccessParameterName()));
    }
}
