/*
 * Holds the settings of the global element: whether HTTP caching is on, the character set,
 * doctypes and targets keyed by name, and plug-ins in file order. It also drives the plug-in life
 * cycle. initPlugIns applies each plug-in's defines as properties and then calls init, and
 * destroyPlugIns calls destroy. Both skip the plug-in names they are given.
 */
package net.quatenex.keel.config.action;

import java.util.ArrayList;
import java.util.HashMap;

import net.quatenex.keel.action.ActionServlet;
import net.quatenex.keel.util.ArrayUtils;
import net.quatenex.keel.util.ObjectUtils;

import org.apache.log4j.Logger;

/**
 * <p>全局配置</p>
 * <p>对应配置文件global节点。</p>
 */
public class GlobalConfig {

    private static Logger logger =
        Logger.getLogger(GlobalConfig.class);

    /**
     * 是否使用Http缓存。
     */
    private boolean httpCache;

    /**
     * 字符集。
     */
    private String charSet;

    /**
     * <p>Doctype配置，采用HashMap保存，根据名称取得配置。</p>
     */
    private HashMap doctypes;

    /**
     * <p>ActionTarget配置，采用HashMap保存，根据名称取得配置。</p>
     */
    private HashMap targets;

    /**
     * <p>PlugIn配置。</p>
     */
    private ArrayList plugIns;

    /**
     * 构造方法。
     */
    public GlobalConfig() {
        // These defaults apply when the global element omits the attributes: caching on and the
        // GBK character set.
        this.httpCache = true;
        this.charSet = "GBK";
        this.doctypes = new HashMap();
        this.targets = new HashMap();
        this.plugIns = new ArrayList();
    }

    /**
     * 返回是否使用Http缓存。
     * @return 是否使用Http缓存
     */
    public boolean isHttpCache() {
        return httpCache;
    }

    /**
     * 设置是否使用Http缓存。
     * @param httpCache 是否使用Http缓存
     */
    public void setHttpCache(boolean httpCache) {
        this.httpCache = httpCache;
    }

    /**
     * 取得Http字符集。
     * @return Http字符集。
     */
    public String getCharSet() {
        return charSet;
    }

    /**
     * 设置Http字符集。
     * @param charSet Http字符集。
     */
    public void setCharSet(String charSet) {
        this.charSet = charSet;
    }

    /**
     * <p>添加Doctype配置，配置文件解析时调用。</p>
     * @param doctype Doctype配置
     */
    public void addDoctype(DoctypeConfig doctype) {
        // Doctypes and targets are keyed by name, so a repeated name replaces the earlier entry
        // and an unknown name returns null.
        this.doctypes.put(doctype.getName(), doctype);
    }

    /**
     * 根据名称取得Doctype配置。
     * @param doctypeName Doctype名称
     * @return Doctype配置
     */
    public DoctypeConfig getDoctype(String doctypeName) {
        return (DoctypeConfig) this.doctypes.get(doctypeName);
    }

    /**
     * <p>添加PlugIn配置，配置文件解析时调用。</p>
     * @param plugIn PlugIn配置
     */
    public void addPlugIn(PlugInConfig plugIn) {
        this.plugIns.add(plugIn);
    }

    /**
     * 返回PlugIn配置组。
     * @return PlugIn配置组
     */
    public PlugInConfig[] getPlugIns() {
        return (PlugInConfig[]) this.plugIns.toArray(new PlugInConfig[0]);
    }

    /**
     * <p>添加ActionTarget配置，配置文件解析时调用。</p>
     * @param target 目标配置
     */
    public void addTarget(ActionTarget target) {
        this.targets.put(target.getName(), target);
    }

    /**
     * 根据名称取得目标配置。
     * @param targetName 目标名称
     * @return 目标配置
     */
    public ActionTarget getTarget(String targetName) {
        return (ActionTarget) this.targets.get(targetName);
    }

    /**
    * <p>初始化PlugIn.</p>
    * @param actionServlet Servlet
    * @param actionConfig Action配置
    * @param ignorePlugInNames 忽略的PlugIn
    */
   public void initPlugIns(
       ActionServlet actionServlet, ActionConfig actionConfig,
       String[] ignorePlugInNames) {
       // Plug-ins are initialised one at a time in declaration order, so each init runs after
       // every earlier, non-ignored plug-in's init has returned; an exception from one plug-in
       // leaves the later ones uninitialised.
       for (int i = 0; i < plugIns.size(); i++) {
           PlugInConfig plugInConfig = (PlugInConfig) plugIns.get(i);
           if (ArrayUtils.contains(
                   ignorePlugInNames, plugInConfig.getName())) {
               logger.debug(
                   "PlugIn[" + plugInConfig.getName() + "] init ignored"
               );
               continue;
           }
           long startTime = System.currentTimeMillis();
           ActionDefine[] defines = plugInConfig.getDefines();
           for (int j = 0; j < defines.length; j++) {
               // Defines are applied before init so the values are in place when init runs; each
               // define's name is the property and its value is the value set.
               ObjectUtils.setProperty(
                   plugInConfig.getInstance(),
                   defines[j].getName(), defines[j].getValue()
               );
           }
           plugInConfig.getInstance().init(actionServlet, actionConfig);
           // The elapsed time covers both property setting and init, and it is logged at debug
           // level only.
           long endTime = System.currentTimeMillis();
           logger.debug(
               "Init PlugIn " + plugInConfig.getName() +
               " in " + (endTime - startTime) + "ms"
           );
       }
   }

   /**
    * <p>销毁PlugIn.</p>
    * @param ignorePlugInNames 忽略的PlugIn
    */
   public void destroyPlugIns(String[] ignorePlugInNames) {
       // Destruction runs in the same forward order as initialisation, not reversed, and applies
       // the same ignore-list check.
       for (int i = 0; i < plugIns.size(); i++) {
           PlugInConfig plugInConfig = (PlugInConfig) plugIns.get(i);
           if (ArrayUtils.contains(
                   ignorePlugInNames, plugInConfig.getName())) {
               logger.debug(
                   "PlugIn[" + plugInConfig.getName() + "] destroy ignored"
               );
               continue;
           }
           plugInConfig.getInstance().destroy();
       }
   }
}
