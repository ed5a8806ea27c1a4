/*
 * Starts a background ConfigMonitorThread when the plug-in is initialized and interrupts it on
 * destroy. The scan period and the names of plug-ins to skip are collected by the setters and
 * passed to the thread's constructor at init. Setter calls made after init therefore don't reach
 * the running thread.
 */
package net.quatenex.keel.plugin;

import java.util.ArrayList;

import net.quatenex.keel.action.ActionServlet;
import net.quatenex.keel.action.PlugIn;
import net.quatenex.keel.config.action.ActionConfig;
import net.quatenex.keel.plugin.helper.ConfigMonitorThread;
import net.quatenex.keel.util.ArrayUtils;

import org.apache.log4j.Logger;

/**
 * 监控配置文件变更
 */
public class ConfigMonitorPlugIn implements PlugIn {
    private static Logger logger = Logger.getLogger(ConfigMonitorPlugIn.class);
    /**
     * Defaults to 5 * 1000 and is handed unchanged to the thread.
     */
    private int scanPeriod = 5 * 1000;
    private ArrayList ignorePlugIns = new ArrayList();
    private Thread configMonitorThread;

    public ConfigMonitorPlugIn() {
    }

    public void setIgnorePlugIn(String ignorePlugIn) {
        // Each call appends one name, and duplicates are kept.
        ignorePlugIns.add(ignorePlugIn);
    }

    public void setScanPeriod(int scanPeriod) {
        this.scanPeriod = scanPeriod;
    }

    public void init(ActionServlet actionServlet, ActionConfig actionConfig) {
        configMonitorThread = new Thread(new ConfigMonitorThread(actionServlet,
                    scanPeriod, ArrayUtils.toArray(ignorePlugIns)));
        configMonitorThread.start();
        logger.info("ConfigMonitorThread started");
    }

    public void destroy() {
        // Needs init to have run first, because the thread field is set only there.
        configMonitorThread.interrupt();
    }

}
