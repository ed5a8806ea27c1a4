/*
 * Starts the Spring web application context for the servlet context when the plug-in is
 * initialized, and closes it on destroy. destroy depends on the loader and servlet that init
 * stored, so init must run first. Subclasses override createContextLoader to supply a different
 * ContextLoader.
 */
package net.quatenex.keel.plugin;

import net.quatenex.keel.action.ActionServlet;
import net.quatenex.keel.action.PlugIn;
import net.quatenex.keel.config.action.ActionConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.ContextLoader;

public class ContextLoaderPlugIn implements PlugIn {

    private static final Logger logger = LoggerFactory.getLogger(ContextLoaderPlugIn.class);

    private ActionServlet actionServlet;
	private ContextLoader contextLoader;
	
	public void init(ActionServlet actionServlet, ActionConfig actionConfig) {
	    this.actionServlet = actionServlet;
        // The elapsed time covers only the creation and start of the context and is logged in
        // milliseconds with the webapp display name.
        long startTime = System.currentTimeMillis();
	    contextLoader = createContextLoader();
	    contextLoader.initWebApplicationContext(actionServlet.getServletContext());
	    logger.info("Spring of [{}] loaded in {} ms", actionConfig.getWebapp().getDisplayName(), (System.currentTimeMillis() - startTime));
	}
	
	protected ContextLoader createContextLoader(){
        return new ContextLoader();
    }
	
	public void destroy() {
		contextLoader.closeWebApplicationContext(actionServlet.getServletContext());
	}

}
