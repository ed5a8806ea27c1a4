/*
 * Describes one plug-in by name, implementation class and an ordered list of property definitions,
 * and builds one shared instance of that class when it is first asked for.
 */
package net.quatenex.keel.config.action;

import java.util.ArrayList;

import net.quatenex.keel.action.PlugIn;
import net.quatenex.keel.util.ObjectUtils;

/**
 * PlugIn配置，对应global/plugin节点。
 * <p>type为实现类，define节点为设置到实例的属性；实例在首次取得时创建，此后共用。</p>
 */
public class PlugInConfig {
    private String name;

    private String type;

    /**
     * Definitions are kept in the order added, and duplicates are not merged.
     */
    private ArrayList<ActionDefine> defines = new ArrayList<ActionDefine>();

    private PlugIn instance;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void addDefine(ActionDefine define) {
        defines.add(define);
    }

    public ActionDefine[] getDefines() {
        // Returns a new array on each call, so changing it does not touch the stored list.
        return defines.toArray(new ActionDefine[0]);
    }

    /**
     * Synchronized so that concurrent first calls create exactly one instance. type must be set
     * first, and a later change of type does not replace the instance. If creation fails,
     * ObjectUtils throws IllegalArgumentException, instance stays null, and the next call tries
     * again.
     */
    public synchronized PlugIn getInstance() {
        if (instance == null) {
            instance = (PlugIn) ObjectUtils.createInstance(type);
        }
        return instance;
    }
}
