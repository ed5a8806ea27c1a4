/*
 * AspectJ aspect that offers executeMethod as around advice for @Cacheable and flushMethodCache
 * for @CacheFlush, both passing calls to a MethodCacheHandler. Which join points they bind to is
 * set outside this class. initialize fills in defaults and registers the cache as
 * MethodCacheAdvice does, and must run after the setters and before any advice. The implementation
 * method is looked up on the target's runtime class on every call, with no map of earlier lookups.
 */
package net.quatenex.keel.cache.aop;

import java.lang.reflect.Method;

import net.quatenex.keel.cache.Cache;
import net.quatenex.keel.cache.CacheManager;
import net.quatenex.keel.cache.DefaultCacheManager;
import net.quatenex.keel.cache.annotation.CacheFlush;
import net.quatenex.keel.cache.annotation.Cacheable;
import net.quatenex.keel.cache.provider.MemcachedCache;
import net.quatenex.keel.cache.provider.SimpleCache;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 方法缓存的实现
 */
public class MethodCacheAspect {

    private static final Logger logger = LoggerFactory.getLogger(MethodCacheAspect.class);
    private static final String METHOD_CACHE_NAME = MethodCacheAspect.class.getName() + ".METHOD_CACHE";

    private Cache<String, Object> cache;
    private CacheManager<Cache<String, Object>> cacheManager;
    private MethodCacheHandler methodCacheHandler;

    public MethodCacheAspect() {}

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
        logger.info("{} destroyed", this.getClass());
    }

    public Object executeMethod(ProceedingJoinPoint pjp) throws Throwable {
        Method method = ((MethodSignature) pjp.getSignature()).getMethod();
        // The target's concrete class is where the annotations are read; getMethod sees only
        // public methods and throws NoSuchMethodException when there is no match.
        Method implMethod = pjp.getTarget().getClass().getMethod(method.getName(), method.getParameterTypes());
        if (!implMethod.isAnnotationPresent(Cacheable.class)) {
            return pjp.proceed();
        }
        return methodCacheHandler.handleExecute(cache, new InnerMethodInvoker(implMethod, pjp));
    }

    /**
     * Takes a plain JoinPoint, so the method cannot be proceeded from here: the invoker gets a
     * null join point, invoke in handleFlush returns null, and only the eviction takes effect; the
     * result is discarded.
     */
    public void flushMethodCache(JoinPoint pjp) throws Throwable {
        Method method = ((MethodSignature) pjp.getSignature()).getMethod();
        Method implMethod = pjp.getTarget().getClass().getMethod(method.getName(), method.getParameterTypes());
        if (!implMethod.isAnnotationPresent(CacheFlush.class)) {
            return;
        }
        methodCacheHandler.handleFlush(cache, new InnerMethodInvoker(implMethod, null));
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
     * With a null join point, getArgs and invoke return null instead of failing, which lets
     * flushMethodCache reuse this adapter.
     */
    private class InnerMethodInvoker implements MethodInvoker {

        private Method method;
        private ProceedingJoinPoint pjp;

        public InnerMethodInvoker(Method method, ProceedingJoinPoint pjp) {
            this.method = method;
            this.pjp = pjp;
        }

        @Override
        public Object[] getArgs() {
            if(pjp==null)return null;
            return pjp.getArgs();
        }

        @Override
        public Method getMethod() {
            return method;
        }

        @Override
        public Object invoke() throws Throwable {
            if(pjp==null) return null;
            return pjp.proceed();
        }
    }
}
