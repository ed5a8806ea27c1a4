/*
 * Times each action invocation and logs a warning on the keel.action.timing logger when it exceeds
 * a configurable threshold; timing can be switched off. Only invocations that return normally are
 * measured.
 */
package net.quatenex.keel.interceptor;

import net.quatenex.keel.action.ActionInvoker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimerInterceptor implements Interceptor {
  private static final Logger logger = LoggerFactory.getLogger("keel.action.timing");
  /**
   * Default threshold of 30000 ms, i.e. 30 seconds.
   */
  private long warnThreshold = 30000l;
  private boolean timerDisabled;

  @Override
  public void init() {

  }

  @Override
  public void destroy() {

  }

  @Override
  public String intercept(ActionInvoker actionInvoker) throws Exception {
    long startTime = System.currentTimeMillis();
    String result = actionInvoker.invoke();
    logSlowAction(startTime, actionInvoker.getActionPackage().getName() + "."
        + actionInvoker.getServiceMapping().getName());
    return result;
  }

  public void setWarnThreshold(long warnThreshold) {
    this.warnThreshold = warnThreshold;
  }

  public void setTimerDisabled(boolean timerDisabled) {
    this.timerDisabled = timerDisabled;
  }

  private void logSlowAction(long startTime, String action) {
    if (timerDisabled) {
      return;
    }
    long elapsed = System.currentTimeMillis() - startTime;
    // Strictly greater: a run of exactly the threshold is not logged.
    if (elapsed > warnThreshold) {
      logger.warn("{} elapsed {} ms", action, elapsed);
    }
  }
}
