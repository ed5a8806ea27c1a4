/*
 * Lets an object receive an ActionConfig through a single setter.
 */
package net.quatenex.keel.interceptor;

import net.quatenex.keel.config.action.ActionConfig;

public interface ActionConfigurable {
    public void setActionConfig(ActionConfig actionConfig);
}
