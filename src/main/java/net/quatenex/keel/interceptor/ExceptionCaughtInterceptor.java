/*
 * Runs the action and, on failure, turns the exception into a response according to the kind of
 * action. JSON actions get either an action error message for data-state exceptions or a JSON
 * error body. ReplyAction instances get the exception marshalled in Burlap or Buffalo format, and
 * any other action has the exception rethrown. The cause is unwrapped before handling, and JSON
 * and reply failures are logged here.
 */
package net.quatenex.keel.interceptor;

import com.caucho.burlap.io.BurlapOutput;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import net.buffalo.protocal.BuffaloProtocal;
import net.sf.json.JSONObject;
import net.quatenex.keel.action.ActionContext;
import net.quatenex.keel.action.ActionInvoker;
import net.quatenex.keel.action.Messageable;
import net.quatenex.keel.action.ReplyAction;
import net.quatenex.keel.config.PropertyConfigHelper;
import net.quatenex.keel.dao.DataExistsException;
import net.quatenex.keel.dao.DataMissingException;
import net.quatenex.keel.dao.DataModifiedException;
import net.quatenex.keel.util.ActionUtils;
import net.quatenex.keel.util.ServletUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExceptionCaughtInterceptor implements Interceptor {
  private static Logger logger = LoggerFactory.getLogger(ExceptionCaughtInterceptor.class);
  private static final String REPLY_ACTION_TYPE_BUFFALO = "buffalo";
  private static final String REPLY_ACTION_TYPE_BURLAP = "burlap";
  /**
   * Any value other than burlap selects the Buffalo format.
   */
  private String replyActionType = REPLY_ACTION_TYPE_BUFFALO;

  @Override
  public void init() {

  }

  @Override
  public void destroy() {

  }

  @Override
  public String intercept(ActionInvoker actionInvoker) throws Exception {
    String namespace = actionInvoker.getActionPackage().getNamespace();
    String actionName = actionInvoker.getServiceMapping().getMarkedName();
    logger.debug("actionPath: {}/{}", namespace, actionName);
    try {
      return actionInvoker.invoke();
    } catch (Exception e) {
      Object action = actionInvoker.getActionInstance();
      // Unwraps up to two levels: an exception whose cause is an InvocationTargetException ends at
      // that exception's own cause, the throwable raised by the action method.
      Throwable ex = (e.getCause() == null ? e : e.getCause());
      ex = (ex instanceof InvocationTargetException ? ex.getCause() : ex);
      if (ActionUtils.isJsonAction(actionInvoker)) {
        logExecption(actionName, ex);
        // These three data exceptions are shown to the user as action errors and the normal
        // success result continues, but only for Messageable actions.
        if ((ex instanceof DataExistsException || ex instanceof DataMissingException || ex instanceof DataModifiedException)
            && action instanceof Messageable) {
          ((Messageable) action).addActionError(ex.getMessage());
          return "success";
        } else {
          // Body shape: {"exception":{"message":...}}, with a stackTrace entry added in dev mode.
          Map<String, String> exceptionMap = new HashMap<String, String>();
          exceptionMap.put("message", ex.getMessage());
          // 堆栈只在开发模式下返回给客户端
          if (PropertyConfigHelper.isDevMode()) {
            StringWriter stringWriter = new StringWriter();
            ex.printStackTrace(new PrintWriter(stringWriter));
            exceptionMap.put("stackTrace", stringWriter.toString());
            stringWriter.close();
          }
          JSONObject jsonObject = new JSONObject();
          jsonObject.put("exception", exceptionMap);
          // The error body is written directly to the response before returning none.
          ServletUtils.print(ActionContext.getResponse(), jsonObject.toString(), "application/json");
          return "none";
        }
      } else if (action instanceof ReplyAction) {
        logExecption(actionName, ex);
        ReplyActionExceptionHandler.handle(replyActionType, ex);
        return "none";
      } else {
        // Rethrows a new Exception wrapping the unwrapped cause, so the outer wrappers are
        // dropped.
        throw new Exception(ex.getMessage(), ex);
      }
    }
  }

  public void setReplyActionType(String replyActionType) {
    this.replyActionType = replyActionType;
  }

  private void logExecption(String actionName, Throwable ex) {
    // Data-state exceptions log at warn level, everything else at error level.
    if (ex instanceof DataExistsException || ex instanceof DataMissingException
        || ex instanceof DataModifiedException) {
      logger.warn("Action[" + actionName + "] invoke error", ex);
    } else {
      logger.error("Action[" + actionName + "] invoke error", ex);
    }
  }

  private static class ReplyActionExceptionHandler {
    public static void handle(String replyActionType, Throwable cause) throws IOException {
      // Burlap writes a fault reply to the response stream; otherwise the throwable is marshalled
      // with Buffalo onto the response writer in UTF-8.
      if (REPLY_ACTION_TYPE_BURLAP.equals(replyActionType)) {
        BurlapOutput out = new BurlapOutput(ActionContext.getResponse().getOutputStream());
        out.startReply();
        out.writeFault("ServiceException", cause.getMessage(), cause);
        out.completeReply();
      } else { // 默认为buffalo的处理方式
        ActionContext.getResponse().setCharacterEncoding("UTF-8");
        BuffaloProtocal.getInstance().marshall(cause, ActionContext.getResponse().getWriter());
      }
    }
  }
}
