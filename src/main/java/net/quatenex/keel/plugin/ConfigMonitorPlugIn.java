/*
 * Starts a background thread that watches configuration files, but only when dev mode or
 * configuration XML reload is enabled in PropertyConfigHelper. The scan period and the ignored
 * plug-in names are set through setters and handed to the thread in init. destroy interrupts the
 * thread when one was started.
 */
package net.quatenex.keel.plugin;

import java.util.ArrayList;

import net.quatenex.keel.action.ActionServlet;
import net.quatenex.keel.action.PlugIn;
import net.quatenex.keel.config.PropertyConfigHelper;
import net.quatenex.keel.config.action.ActionConfig;
import net.quatenex.keel.plugin.helper.ConfigMonitorThread;
import net.quatenex.keel.util.ArrayUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 配置文件监控器
 * 
 */
public class ConfigMonitorPlugIn implements PlugIn {
	private static final Logger logger = LoggerFactory.getLogger(ConfigMonitorPlugIn.class);

	/**
	 * Passed to ConfigMonitorThread when init starts it, so changes made after init do not reach
	 * the running thread.
	 */
	private int scanPeriod = 5000;

	/**
	 * Each setIgnorePlugIn call appends one name, so repeated calls accumulate; the list is
	 * converted to an array in init.
	 */
	private ArrayList<String> ignorePlugIns = new ArrayList<String>();

	private Thread configMonitorThread;

	@Override
	public void destroy() {
		// 监控线程只在启用时创建
		if (configMonitorThread != null) {
			// The field is null when init did not start a thread because both flags were off.
			configMonitorThread.interrupt();
		}
	}

	@Override
	public void init(ActionServlet actionServlet, ActionConfig actionConfig) {
		// Either flag enables monitoring, and both come from PropertyConfigHelper, whose values
		// are fixed when that class loads.
		if (PropertyConfigHelper.isDevMode() || PropertyConfigHelper.isConfigurationXmlReload()) {
			configMonitorThread = new Thread(new ConfigMonitorThread(actionServlet, scanPeriod, ArrayUtils.toArray(ignorePlugIns)));
			configMonitorThread.start();
			logger.info("ConfigMonitorThread is started[devMode={}, configurationXmlReload={}].", PropertyConfigHelper.isDevMode(),
					PropertyConfigHelper.isConfigurationXmlReload());
		} else {
			logger.info("ConfigMonitorThread is disabled[devMode={}, configurationXmlReload={}].", PropertyConfigHelper.isDevMode(),
					PropertyConfigHelper.isConfigurationXmlReload());
		}
	}

	public void setIgnorePlugIn(String ignorePlugIn) {
		this.ignorePlugIns.add(ignorePlugIn);
	}

	public void setScanPeriod(int scanPeriod) {
		this.scanPeriod = scanPeriod;
	}
}
