/*
 * Spring AOP interceptor that hands calls to a MethodCacheHandler when the target's implementation
 * of the method carries @Cacheable or @CacheFlush, and lets every other call proceed unchanged.
 * initialize must run after the setters and before the first call. It supplies a SimpleCache,
 * DefaultCacheManager or DefaultMethodCacheHandler for whatever was not set, starts a
 * MemcachedCache, and registers the cache with the manager. invoke maps the called method to the
 * one on the target class so annotations placed on the implementation are seen, then wraps the
 * invocation in InnerMethodInvoker for the handler.
 */
package net.quatenex.keel.cache.aop;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.quatenex.keel.cache.Cache;
import net.quatenex.keel.cache.CacheManager;
import net.quatenex.keel.cache.DefaultCacheManager;
import net.quatenex.keel.cache.annotation.CacheFlush;
import net.quatenex.keel.cache.annotation.Cacheable;
import net.quatenex.keel.cache.provider.MemcachedCache;
import net.quatenex.keel.cache.provider.SimpleCache;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.support.AopUtils;

/**
 * 方法缓存的实现
 */
public class MethodCacheAdvice implements MethodInterceptor {

    private static final Logger logger = LoggerFactory.getLogger(MethodCacheAdvice.class);
    private static final String METHOD_CACHE_NAME = MethodCacheAdvice.class.getName() + ".METHOD_CACHE";

    private Cache<String, Object> cache;
    private CacheManager<Cache<String, Object>> cacheManager;
    private MethodCacheHandler methodCacheHandler;
    /**
     * Maps the called method to the target class's method. Only annotated methods are kept here;
     * unannotated ones are looked up again on each call.
     */
    private ConcurrentMap<Method, Method> methodMap = new ConcurrentHashMap<Method, Method>();

    public MethodCacheAdvice() { }

    public void initialize() {
        if (cache == null) {
            cache = new SimpleCache();
        }
        if (cacheManager == null) {
            cacheManager = new DefaultCacheManager();
        }
        if (methodCacheHandler == null) {
            methodCacheHandler = new DefaultMethodCacheHandler();
        }
        if (cache instanceof MemcachedCache) {
            MemcachedCache memcachedCache = (MemcachedCache) cache;
            memcachedCache.initialize();
        }
        cacheManager.addCache(METHOD_CACHE_NAME, cache);
        logger.info("{} initialized", this.getClass());
    }

    public void destroy() {
        methodMap.clear();
        logger.info("{} destroyed", this.getClass());
    }

    public Object invoke(MethodInvocation methodInvocation) throws Throwable {
        Method method = methodInvocation.getMethod();
        Method implMethod = methodMap.get(method);
        if (implMethod == null) {
            // AopUtils looks through proxies to the class that holds the annotations; getMethod
            // finds only public methods and throws NoSuchMethodException when there is no match.
            Class<?> targetClass = AopUtils.getTargetClass(methodInvocation.getThis());
            implMethod = targetClass.getMethod(method.getName(), method.getParameterTypes());
        }
        // @Cacheable is checked first, so a method carrying both annotations is only cached, never
        // flushed.
        if (implMethod.isAnnotationPresent(Cacheable.class)) {
            // putIfAbsent keeps the first mapping when threads race; the check before it only
            // skips the write on later calls.
            if (methodMap.get(method) == null) {
                Method preImplMethod = methodMap.putIfAbsent(method, implMethod);
                if (preImplMethod != null) {
                    implMethod = preImplMethod;
                }
                logger.trace("Put method-implMethod into methodMap:\nmethod={}\nimplMethod={}", method, implMethod);
            }
            return methodCacheHandler.handleExecute(cache, new InnerMethodInvoker(implMethod, methodInvocation));
        } else if (implMethod.isAnnotationPresent(CacheFlush.class)) {
            if (methodMap.get(method) == null) {
                Method preImplMethod = methodMap.putIfAbsent(method, implMethod);
                if (preImplMethod != null) {
                    implMethod = preImplMethod;
                }
                logger.trace("Put method-implMethod into methodMap:\nmethod={}\nimplMethod={}", method, implMethod);
            }
            return methodCacheHandler.handleFlush(cache, new InnerMethodInvoker(implMethod, methodInvocation));
        }
        return methodInvocation.proceed();
    }

    public void setCache(Cache<String, Object> cache) {
        this.cache = cache;
    }

    public void setCacheManager(CacheManager<Cache<String, Object>> cacheManager) {
        this.cacheManager = cacheManager;
    }

    public void setMethodCacheHandler(MethodCacheHandler methodCacheHandler) {
        this.methodCacheHandler = methodCacheHandler;
    }

    /**
     * Adapts the AOP invocation to MethodInvoker: invoke proceeds down the interceptor chain to
     * the target, and the handler may call it from its refresh pool thread rather than the
     * caller's.
     */
    private class InnerMethodInvoker implements MethodInvoker {

        private Method method;
        private MethodInvocation invocation;

        public InnerMethodInvoker(Method method, MethodInvocation invocation) {
            this.method = method;
            this.invocation = invocation;
        }

        @Override
        public Object[] getArgs() {
            return invocation.getArguments();
        }

        @Override
        public Method getMethod() {
            return method;
        }

        @Override
        public Object invoke() throws Throwable {
            return invocation.proceed();
        }
    }
}
