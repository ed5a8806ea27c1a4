/*
 * Runnable that polls the last-modified times of the main action config file and its includes.
 * When a file has been deleted or changed, it rebuilds the ActionConfig by destroying the current
 * one and initializing it again from the same source path, passing along the plug-in names to
 * skip. The snapshot map is static, so it is shared by every instance, and each constructor call
 * replaces it. The loop ends when the thread is interrupted while sleeping.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigMonitorThread implements Runnable {

    private ActionServlet actionServlet;

    private int scanPeriod;

    private String[] ignorePlugInNames;

    /**
     * Keys are src paths as written in the config, and values are File.lastModified milliseconds.
     * The map is a plain HashMap, written by the constructor's thread and by the monitor thread.
     */
    private static HashMap<String, Long> lastModifiedMap = new HashMap<String, Long>();

    private static final Logger logger = LoggerFactory.getLogger(ConfigMonitorThread.class);

    public ConfigMonitorThread(ActionServlet actionServlet, int scanPeriod, String[] ignorePlugInNames){
        this.actionServlet = actionServlet;
        this.scanPeriod = scanPeriod;
        this.ignorePlugInNames = ignorePlugInNames;
        // Requires ActionContext.getActionConfig to return the current config already, on the
        // constructing thread.
        resetLastModifiedMap();
    }

    /**
     * A file that does not exist at snapshot time is left out, so it is not watched until a later
     * reset picks it up. Paths are resolved against the web application through getRealPath.
     */
    private void resetLastModifiedMap(){
        lastModifiedMap.clear();
        ActionConfig actionConfig = ActionContext.getActionConfig();
        File file = new File(actionServlet.getServletContext().getRealPath(actionConfig.getSrc()));
        if (file.exists()) {
            lastModifiedMap.put(actionConfig.getSrc(), file.lastModified());
        }
        IncludeConfig[] includeConfigs = actionConfig.getIncludes();
        for (int i = 0; i < includeConfigs.length; i++) {
            file = new File(actionServlet.getServletContext().getRealPath(includeConfigs[i].getSrc()));
            if (file.exists()) {
                lastModifiedMap.put(includeConfigs[i].getSrc(), file.lastModified());
            }
        }
    }

    /**
     * Each cycle sleeps first, so the first check comes one scanPeriod after start. If the thread
     * is interrupted during a scan, the flag stays set, the next sleep throws at once, and run
     * returns.
     */
    public void run(){
        while (true) {
            try {
                Thread.sleep(scanPeriod);
            }
            catch (InterruptedException e) {
                return;
            }

            boolean needReInit = false;

            // Stops at the first deleted or changed file, so any number of edits within one period
            // cause a single reload.
            for (Iterator<Map.Entry<String, Long>> iterator = lastModifiedMap.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry<String, Long> entry = iterator.next();
                String filename = entry.getKey();
                String filePath = actionServlet.getServletContext().getRealPath(filename);

                if (logger.isDebugEnabled()) {
                    logger.debug("Scanning " + filePath);
                }
                File file = new File(filePath);

                if (!file.exists()) {
                    needReInit = true;
                    System.out.println(filename + " deleted");
                    break;
                }
                Long oldLastModified = entry.getValue();
                if (oldLastModified == null) {
                    System.out.println(filename + " created at "
                            + DateUtils.date2StringBySecond(new Date(file.lastModified())));
                    needReInit = true;
                    break;
                }
                if (file.lastModified() != oldLastModified.longValue()) {
                    System.out.println(filename + " modified at "
                            + DateUtils.date2StringBySecond(new Date(file.lastModified())));
                    needReInit = true;
                    break;
                }
            }

            if (needReInit) {
                try {
                    // The snapshot is refreshed before the reload, so if the reload fails the same
                    // change is not detected again on every cycle. Another reload then happens
                    // only after a further edit.
                    resetLastModifiedMap();
                    // The old config is read before it is destroyed, because its src is the path
                    // used to load the new one.
                    ActionConfig oldActionConfig = ActionContext.getActionConfig();
                    ActionHelper.destroyActionConfig(oldActionConfig, ignorePlugInNames);
                    ActionHelper.initActionConfig(actionServlet, oldActionConfig.getSrc(), ignorePlugInNames);
                    // Taken again from the reloaded config, so includes it adds are watched too.
                    resetLastModifiedMap();
                }
                catch (Throwable cause) {
                    // Catching Throwable keeps the loop alive after a failed reload, so monitoring
                    // continues.
                    logger.error("Could not init actionConfig", cause);
                }
            }
        }
    }
}
