/*
 * Static helpers that read the current request's action chain and render errors, messages and a
 * success notice as text. The markup comes from a PageStyle, which supplies an outer head and foot
 * for a block and an item head and foot for each entry. Any MessageSupport held in the session is
 * placed ahead of the chain's actions, so errors and messages stored by an earlier request are
 * shown first. Because each aggregate method may remove that session object,
 * actionErrors(PageStyle) must run before actionMessages(PageStyle) for session-held errors to
 * appear.
 */
package net.quatenex.keel.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.quatenex.keel.action.ActionChain;
import net.quatenex.keel.action.ActionContext;
import net.quatenex.keel.action.ActionHelper;
import net.quatenex.keel.action.MessageSupport;
import net.quatenex.keel.action.Messageable;
import net.quatenex.keel.page.PageStyle;

public final class ActionUtils {
    private ActionUtils() {
        super();
    }
    /**
     * 获取第一个 action
     * */
    public static Object getFirstAction() {
        return ActionChain.getActionChain().getFirstAction();
    }
    /**
     * 获取最后一个 action, 建议使用 getAction
     * */
    public static Object getLastAction() {
        return ActionChain.getActionChain().getLastAction();
    }
    /**
     * 获取最后一个 action
     * */
    public static Object getAction() {
        return getLastAction();
    }
    /**
     * 根据名字获取 action
     * */
    public static Object getAction(String name) {
        return ActionChain.getActionChain().getAction(name);
    }
    /**
     * 获取本次请求 action 链中的所有 action
     * */
    public static List getActions() {
        return ActionChain.getActionChain().getActions();
    }
    /**
     * 获取最后一个 action 所属的包名
     * */
    public static String getLastPackageName() {
        return ActionChain.getActionChain().getLastPackageName();
    }
    /**
     * 获取最后一个 action 的名字
     * */
    public static String getLastActionName() {
        return ActionChain.getActionChain().getLastActionName();
    }
    /**
     * Wraps each error in the item head and foot. The head flag adds the outer block, so the
     * aggregate method can put one block around many actions. For errors "a" and "b" with head
     * true, the result is ErrorsHead, ErrorHead a ErrorFoot, ErrorHead b ErrorFoot, then
     * ErrorsFoot.
     */
    private static String actionErrors(Messageable action, PageStyle pageStyle, boolean head) {
        // A null action or one with no errors gives an empty string and no outer block.
        if ((action == null) || (!action.hasActionErrors())) {
            return "";
        }
        Iterator iterator = action.getActionErrors().iterator();
        StringBuffer html = new StringBuffer();
        if (head) {
            html.append(pageStyle.getActionErrorsHead());
        }
        while (iterator.hasNext()) {
            html.append(pageStyle.getActionErrorHead());
            // Each error entry must be a String, or the cast throws ClassCastException.
            html.append((String)iterator.next());
            html.append(pageStyle.getActionErrorFoot());
        }
        if (head) {
            html.append(pageStyle.getActionErrorsFoot());
        }
        return html.toString();
    }
    public static String actionErrors(Messageable action, PageStyle pageStyle) {
        return actionErrors(action, pageStyle, true);
    }
    /**
     * 返回本次请求 action 中所有的 action error
     * */
    public static String actionErrors(PageStyle pageStyle) {
        // Session messages go in first, then the chain's actions in chain order, and output
        // follows that order.
        ArrayList actions = new ArrayList();
        MessageSupport messages = ActionHelper.getMessagesFromSession();
        if (messages != null) {
            if (messages.hasActionErrors() && !messages.hasActionMessages()) {
                // Session messages are removed only when they hold errors and no messages, so
                // messages that are still waiting stay for actionMessages to show.
                ActionHelper.removeMessagesFromSession();
            }
            actions.add(messages);
        }
        actions.addAll(ActionChain.getActionChain().getActions());
        StringBuffer html = new StringBuffer();
        // The outer head is written lazily at the first action that has errors, so the result is
        // an empty string when none has any.
        boolean appended = false;
        for (int i=0;i<actions.size();i++) {
            Object action = actions.get(i);
            // Chain entries that are not Messageable are skipped.
            if (action instanceof Messageable) {
                Messageable ma = (Messageable)action;
                if (ma.hasActionErrors()) {
                    if (!appended) {
                        appended = true;
                        html.append(pageStyle.getActionErrorsHead());
                    }
                    html.append(actionErrors(ma, pageStyle, false));
                }
            }
        }
        if (appended) {
            html.append(pageStyle.getActionErrorsFoot());
        }
        return html.toString();
    }
    /**
     * Same structure as the error renderer, using the message head and foot fragments instead.
     */
    private static String actionMessages(Messageable action, PageStyle pageStyle, boolean head) {
        if ((action == null) || (!action.hasActionMessages())) {
            return "";
        }
        Iterator iterator = action.getActionMessages().iterator();
        StringBuffer html = new StringBuffer();
        if (head) {
            html.append(pageStyle.getActionMessagesHead());
        }
        while (iterator.hasNext()) {
            html.append(pageStyle.getActionMessageHead());
            html.append((String)iterator.next());
            html.append(pageStyle.getActionMessageFoot());
        }
        if (head) {
            html.append(pageStyle.getActionMessagesFoot());
        }
        return html.toString();
    }
    public static String actionMessages(Messageable action, PageStyle pageStyle) {
        return actionMessages(action, pageStyle, true);
    }
    /**
     * 返回本次请求 action 中所有的 action Message
     * */
    public static String actionMessages(PageStyle pageStyle) {
        ArrayList actions = new ArrayList();
        MessageSupport messages = ActionHelper.getMessagesFromSession();
        if (messages != null) {
            // Removal here happens whenever messages exist, even if errors are also present. If
            // this runs first, a later actionErrors call no longer finds those session errors.
            if (messages.hasActionMessages()) {
                ActionHelper.removeMessagesFromSession();
            }
            actions.add(messages);
        }
        actions.addAll(ActionChain.getActionChain().getActions());
        StringBuffer html = new StringBuffer();
        boolean appended = false;
        for (int i=0;i<actions.size();i++) {
            Object action = actions.get(i);
            if (action instanceof Messageable) {
                Messageable ma = (Messageable)action;
                if (ma.hasActionMessages()) {
                    if (!appended) {
                        appended = true;
                        html.append(pageStyle.getActionMessagesHead());
                    }
                    html.append(actionMessages(ma, pageStyle, false));
                }
            }
        }
        if (appended) {
            html.append(pageStyle.getActionMessagesFoot());
        }
        return html.toString();
    }
    /**
     * 返回一个 action 中的第一个 action error，建议使用 actionErrors
     * */
    public static String firstActionError(Messageable action, PageStyle pageStyle) {
        if ((action == null) || (!action.hasActionErrors())) {
            return "";
        }
        Iterator iterator = action.getActionErrors().iterator();
        StringBuffer html = new StringBuffer();
        html.append(pageStyle.getActionErrorsHead());
        if (iterator.hasNext()) {
            html.append(pageStyle.getActionErrorHead());
            html.append((String)iterator.next());
            html.append(pageStyle.getActionErrorFoot());
        }
        html.append(pageStyle.getActionErrorsFoot());
        return html.toString();
    }
    /**
     * A null or empty list means the field has no errors and gives an empty string.
     */
    private static String fieldErrors(List list, PageStyle pageStyle, boolean head) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        StringBuffer html = new StringBuffer();
        if (head) {
            html.append(pageStyle.getFieldErrorsHead());
        }
        for (int i=0;i<list.size();i++) {
            html.append(pageStyle.getFieldErrorHead());
            html.append((String)list.get(i));
            html.append(pageStyle.getFieldErrorFoot());
        }
        if (head) {
            html.append(pageStyle.getFieldErrorsFoot());
        }
        return html.toString();
    }
    /**
     * 返回指定字段的出错信息
     * */
    public static String fieldErrors(Messageable action, String propertyName, PageStyle pageStyle) {
        if ((action == null) || (!action.hasFieldErrors())) {
            return "";
        }
        // The map lookup returns null for a field with no errors, which the list helper turns into
        // an empty string.
        return fieldErrors((List)action.getFieldErrors().get(propertyName), pageStyle, true);
    }
    /**
     * Action errors and every field's errors share one block that uses the action-errors outer
     * head and foot. Field errors follow the map's iteration order and use the field-error item
     * fragments.
     */
    public static String allErrors(Messageable action, PageStyle pageStyle) {
        if ((action == null) || (!action.hasErrors())) {
            return "";
        }
        StringBuffer html = new StringBuffer();
        html.append(pageStyle.getActionErrorsHead());
        if (action.hasActionErrors()) {
            html.append(actionErrors(action, pageStyle, false));
        }
        if (action.hasFieldErrors()) {
            Map map = action.getFieldErrors();
            Iterator iterator = map.values().iterator();
            while (iterator.hasNext()) {
                html.append(fieldErrors((List)iterator.next(), pageStyle, false));
            }
        }
        html.append(pageStyle.getActionErrorsFoot());
        return html.toString();
    }
    private static boolean isSuccessState(PageStyle pageStyle) {
        // The configured value is the receiver, so a missing request parameter (null) gives false
        // instead of throwing. With name "done" and value "1", only a request carrying done=1
        // counts as success.
        return pageStyle.getSuccessParameterValue().equals(ActionContext.getRequest().getParameter(pageStyle.getSuccessParameterName()));
    }
    /**
     * Returns an empty string unless the request is in the success state; otherwise wraps the
     * message in the success head and foot.
     */
    public static String successMessage(String message, PageStyle pageStyle) {
        if (!isSuccessState(pageStyle)) {
            return "";
        } else {
            StringBuffer html = new StringBuffer();
            html.append(pageStyle.getSuccessMessageHead());
            html.append(message);
            html.append(pageStyle.getSuccessMessageFoot());
            return html.toString();
        }
    }
}
