/*
 * Watches the action configuration file and its include files for changes and rebuilds the
 * configuration when one changes. The constructor records each existing file's last-modified time
 * in a static map shared by all instances. run() then wakes every scanPeriod milliseconds and
 * compares each recorded time with the file on disk. A deleted or changed file triggers a re-init
 * from the root source. The old configuration is destroyed only after the new one builds, and the
 * map is then refilled from the new configuration.
 */
package net.quatenex.keel.plugin.helper;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.quatenex.keel.action.ActionContext;
import net.quatenex.keel.action.ActionHelper;
import net.quatenex.keel.action.ActionServlet;
import net.quatenex.keel.config.action.ActionConfig;
import net.quatenex.keel.config.action.IncludeConfig;
import net.quatenex.keel.util.DateUtils;

import org.apache.log4j.Logger;

public class ConfigMonitorThread implements Runnable {
    private ActionServlet actionServlet;
    private int scanPeriod;
    private String[] ignorePlugInNames;
    /**
     * Keys are context-relative source paths as the configuration gives them, and values are Long
     * timestamps. Files missing when the map is filled are never added, so they are not watched
     * until a later reset.
     */
    private static HashMap lastModifiedMap = new HashMap();
    private static Logger logger = Logger.getLogger(ConfigMonitorThread.class);
    /**
     * The snapshot is taken here, so the first scan compares against the state at construction
     * time.
     */
    public ConfigMonitorThread(ActionServlet actionServlet, int scanPeriod, String[] ignorePlugInNames) {
        this.actionServlet = actionServlet;
        this.scanPeriod = scanPeriod;
        this.ignorePlugInNames = ignorePlugInNames;
        resetLastModifiedMap();
    }
    /**
     * Clears and refills the map from whatever ActionContext currently holds, so the result
     * depends on which configuration is installed when it is called.
     */
    private void resetLastModifiedMap() {
        lastModifiedMap.clear();
        ActionConfig actionConfig = ActionContext.getActionConfig();
        File file = new File(actionServlet.getServletContext().getRealPath(actionConfig.getSrc()));
        if (file.exists()) {
            lastModifiedMap.put(actionConfig.getSrc(), new Long(file.lastModified()));
        }
        IncludeConfig[] includeConfigs = actionConfig.getIncludes();
        for (int i=0;i<includeConfigs.length;i++) {
            file = new File(actionServlet.getServletContext().getRealPath(includeConfigs[i].getSrc()));
            if (file.exists()) {
                lastModifiedMap.put(includeConfigs[i].getSrc(), new Long(file.lastModified()));
            }
        }
    }
    public void run() {
        while (true) {
            try {
                // Thread.sleep takes milliseconds; a scanPeriod of 5000 means one scan every five
                // seconds.
                Thread.sleep(scanPeriod);
            }catch(InterruptedException ie) {
                // Interrupting the thread while it sleeps is the only way the loop ends.
                break;
            }
            boolean needReInit = false;
            Iterator iterator = lastModifiedMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                String filename = (String)entry.getKey();
                String filePath = actionServlet.getServletContext().getRealPath(filename);
                if (logger.isDebugEnabled()) {
                    logger.debug("Scanning " + filePath);
                }
                File file = new File(filePath);
                // A watched file that has disappeared counts as a change; the next reset drops it
                // from the map.
                if (!file.exists()) {
                    needReInit = true;
                    System.out.println(filename + " deleted");
                    break;
                }
                Long oldLastModified = (Long)entry.getValue();
                if (oldLastModified == null) {
                    System.out.println(filename + " created at " + DateUtils.date2StringBySecond(new Date(file.lastModified())));
                    needReInit = true;
                    break;
                }
                // The test is inequality, so a timestamp that moves backwards also triggers a
                // re-init.
                if (file.lastModified() != oldLastModified.longValue()) {
                    System.out.println(filename + " modified at " + DateUtils.date2StringBySecond(new Date(file.lastModified())));
                    needReInit = true;
                    break;
                }
            }
            if (needReInit) {
                try {
                    // Timestamps are recorded before the rebuild, so if the rebuild fails or
                    // returns null, the same change is not detected again until the file changes
                    // once more.
                    resetLastModifiedMap();
                    ActionConfig oldActionConfig = ActionContext.getActionConfig();
                    // The rebuild always starts from the root source, which pulls in every include
                    // again.
                    ActionConfig newActionConfig = ActionHelper.initActionConfig(actionServlet, oldActionConfig.getSrc(), ignorePlugInNames);
                    if (newActionConfig != null) {
                        ActionHelper.destroyActionConfig(oldActionConfig, ignorePlugInNames);
                        // taken again from the new config, so includes it adds are watched too
                        resetLastModifiedMap();
                    }
                }catch(Throwable t) {
                    // Catching Throwable keeps the monitor loop running after a failed rebuild.
                    logger.error("Could not init actionConfig", t);
                }
            }
        }
    }
}
