/*
 * Starts a background thread at init that polls the action configuration files for changes, and
 * interrupts it at destroy. Set the scan period (milliseconds, default 5000) and the plug-in names
 * to skip before init, because init copies them into the ConfigMonitorThread it creates.
 */
package net.quatenex.keel.plugin;

import java.util.ArrayList;

import net.quatenex.keel.action.ActionServlet;
import net.quatenex.keel.action.PlugIn;
import net.quatenex.keel.config.action.ActionConfig;
import net.quatenex.keel.plugin.helper.ConfigMonitorThread;
import net.quatenex.keel.util.ArrayUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 配置文件变化自动reload
 */
public class ConfigMonitorPlugIn implements PlugIn {

    private static final Logger logger = LoggerFactory.getLogger(ConfigMonitorPlugIn.class);

    private int                 scanPeriod     = 5000;

    private ArrayList<String>   ignorePlugIns  = new ArrayList<String>();

    private Thread              configMonitorThread;

    public void destroy(){
        // Requires init to have run first, since the thread field is only assigned there.
        configMonitorThread.interrupt();
    }

    public void init(ActionServlet actionServlet, ActionConfig actionConfig){
        configMonitorThread = new Thread(new ConfigMonitorThread(actionServlet, scanPeriod, ArrayUtils.toArray(ignorePlugIns)));
        configMonitorThread.start();
        logger.info("ConfigMonitorThread started");
    }

    /**
     * Each call appends one name, so repeated settings add up and duplicates are kept.
     */
    public void setIgnorePlugIn(String ignorePlugIn){
        ignorePlugIns.add(ignorePlugIn);
    }

    public void setScanPeriod(int scanPeriod){
        this.scanPeriod = scanPeriod;
    }
}
