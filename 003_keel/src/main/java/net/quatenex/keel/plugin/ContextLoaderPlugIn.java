/*
 * Loads the Spring web application context into the servlet's ServletContext at init and logs how
 * long that took. destroy closes the context using the same loader and servlet.
 */
package net.quatenex.keel.plugin;

import net.quatenex.keel.action.ActionServlet;
import net.quatenex.keel.action.PlugIn;
import net.quatenex.keel.config.action.ActionConfig;

import org.apache.log4j.Logger;
import org.springframework.web.context.ContextLoader;

/**
 * ContextLoader 插件。用于装入Spring。
 */
public class ContextLoaderPlugIn implements PlugIn {

	private static Logger logger = Logger
			.getLogger(ContextLoaderPlugIn.class);

	/**
	 * Kept from init so destroy can reach the same ServletContext.
	 */
	private ActionServlet actionServlet;
	private ContextLoader contextLoader;

	public ContextLoaderPlugIn() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.quatenex.keel.action.PlugIn#init(net.quatenex.keel.action.ActionServlet,
	 *      net.quatenex.keel.config.action.ActionConfig)
	 */
	public void init(ActionServlet actionServlet, ActionConfig actionConfig) {
		this.actionServlet = actionServlet;

		long startTime = System.currentTimeMillis();
		// Made through createContextLoader, so a subclass can supply its own loader.
		contextLoader = createContextLoader();
		contextLoader.initWebApplicationContext(actionServlet
				.getServletContext());

		// The check keeps the display-name lookup and string building out of the path when info
		// logging is off.
		if (logger.isInfoEnabled()) {
			logger.info("Spring of ["
					+ actionConfig.getWebapp().getDisplayName()
					+ "] loaded in "
					+ (System.currentTimeMillis() - startTime) + "ms");
		}
	}

	protected ContextLoader createContextLoader() {
		return new ContextLoader();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.quatenex.keel.action.PlugIn#destroy()
	 */
	public void destroy() {
		// Requires init to have run, because both fields are null before it.
		contextLoader.closeWebApplicationContext(actionServlet
				.getServletContext());
	}

}
