/*
 * Keeps the interceptor definitions of the interceptors element in declaration order, keyed by
 * name, and drives their life cycle. initInterceptors configures and starts each instance in that
 * order, and destroyInterceptors stops them in the same order.
 */
package net.quatenex.keel.config.action;

import java.util.Iterator;
import java.util.LinkedHashMap;

import net.quatenex.keel.interceptor.ActionConfigurable;
import net.quatenex.keel.interceptor.Interceptor;
import net.quatenex.keel.util.ObjectUtils;

import org.apache.log4j.Logger;

/**
 * <p>拦截器配置组。</p>
 */
public class InterceptorConfigs {

    private static Logger logger =
        Logger.getLogger(InterceptorConfigs.class);

    /**
     * 拦截器配置，采用LinkedHashMap保存，保持添加顺序。
     */
    private LinkedHashMap interceptors;

    /**
     * 构造方法。
     */
    public InterceptorConfigs() {
        // LinkedHashMap keeps insertion order; re-adding a name replaces the config but keeps the
        // position of the first entry with that name.
        this.interceptors = new LinkedHashMap();
    }

    /**
     * <p>添加拦截器配置，配置文件解析时调用。</p>
     * @param interceptor 拦截器配置
     */
    public void addInterceptor(InterceptorConfig interceptor) {
        this.interceptors.put(interceptor.getName(), interceptor);
    }

    /**
     * 根据名称取得拦截器配置。
     * @param interceptorName 拦截器名称
     * @return 拦截器配置
     */
    public InterceptorConfig getInterceptor(String interceptorName) {
        return (InterceptorConfig) this.interceptors.get(interceptorName);
    }

    /**
     * 初始拦截器链。
     * @param actionConfig Action配置
     */
    public void initInterceptors(ActionConfig actionConfig) {
        Iterator iterator = this.interceptors.values().iterator();
        while (iterator.hasNext()) {
            InterceptorConfig interceptorConfig =
                (InterceptorConfig) iterator.next();
            long startTime = System.currentTimeMillis();
            Interceptor interceptor = interceptorConfig.getInstance();
            ActionDefine[] defines = interceptorConfig.getDefines();
            // Defines become bean properties of the instance before init, so init sees them.
            for (int i = 0; i < defines.length; i++) {
                ObjectUtils.setProperty(
                    interceptor, defines[i].getName(), defines[i].getValue()
                );
            }
            interceptor.init();
            // The action configuration is handed over only after init has returned, so an
            // ActionConfigurable interceptor cannot use it inside init.
            if (interceptor instanceof ActionConfigurable) {
                ((ActionConfigurable) interceptor).setActionConfig(actionConfig);
            }
            long endTime = System.currentTimeMillis();
            logger.debug(
                "Init Interceptor " + interceptorConfig.getName() +
                " in " + (endTime - startTime) + "ms"
            );
        }
    }

    /**
     * 销毁拦截器链。
     */
    public void destroyInterceptors() {
        Iterator iterator = this.interceptors.values().iterator();
        while (iterator.hasNext()) {
            InterceptorConfig interceptorConfig =
                (InterceptorConfig) iterator.next();
            // Interceptors are destroyed in declaration order, the same order as initialisation;
            // an exception from one destroy stops the rest.
            interceptorConfig.getInstance().destroy();
        }
    }
}
