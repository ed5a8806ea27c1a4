/*
 * Caches the return values of @Cacheable methods in a supplied Cache and evicts them for
 * @CacheFlush methods. handleExecute builds a cache id and an MD5 key from the method and its
 * arguments, and records the key under that id in a registry keyed by declaring class. It then
 * reads the cache: plain values go through handleDirectValue, which loads misses under a write
 * lock, and CacheObject values go through handleWrapperValue, which returns the old value while
 * one caller refreshes it on a background pool. handleFlush runs the method first, then removes
 * every key recorded under the listed ids, or under all ids of the class for "*". The registry is
 * the only link between the two paths, so a flush reaches only keys this instance has recorded.
 */
package net.quatenex.keel.cache.aop;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.quatenex.keel.cache.Cache;
import net.quatenex.keel.cache.CacheObject;
import net.quatenex.keel.cache.annotation.CacheFlush;
import net.quatenex.keel.cache.annotation.Cacheable;
import net.quatenex.keel.util.SecurityUtils;
import net.quatenex.keel.util.Validators;
import net.quatenex.keel.util.concurrent.NamedThreadFactory;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b>function:</b>
 * 默认的缓存处理器
 * @see DefaultMethodCacheHandler#handleExecute
 * @see DefaultMethodCacheHandler#handleFlush
 */
public class DefaultMethodCacheHandler implements MethodCacheHandler {

    private static final Logger logger = LoggerFactory.getLogger(DefaultMethodCacheHandler.class);
    /**
     * Prefixed to a cache key to form the mutex entry that handleWrapperValue adds to the cache
     * itself, so the claim on a refresh lives wherever the cache does rather than in this object.
     */
    private static final String MUTEX_KEY_PREFIX = DefaultMethodCacheHandler.class.getName() + ".mutex.key.";
    /**
     * A cacheIds entry equal to this flushes every id of the class; it is also the default when
     * the annotation lists no ids, and meeting it ends the flush loop.
     */
    private static final String ALL_CACHE_IDS = "*";
    private static final int EXECUTOR_CORE_POOL_SIZE = 1;
    /**
     * With an unbounded LinkedBlockingQueue, ThreadPoolExecutor starts threads beyond the core
     * size only when the queue is full, so refresh tasks queue up and run one at a time on the
     * single core thread.
     */
    private static final int EXECUTOR_MAX_POOL_SIZE = Math.min(10, Runtime.getRuntime().availableProcessors());
    private static final int EXECUTOR_KEEP_ALIVE_TIME = 60;
    /**
     * Maps the declaring class's toString(), e.g. "class com.acme.Foo", to cache ids, and each id
     * to the set of keys generated under it. handleExecute adds to it and handleFlush reads it; a
     * flush removes values from the cache but leaves the keys in their sets, so the sets only grow
     * until destroy.
     */
    private ConcurrentMap<String, ConcurrentMap<String, Set<String>>> namespace2CacheIdMap = new ConcurrentHashMap<String, ConcurrentMap<String, Set<String>>>();
    /**
     * One read/write lock serves the whole handler: handleDirectValue takes its write lock for any
     * miss, so misses for different keys and methods are loaded one at a time.
     */
    private Lock readLock;
    private Lock writeLock;
    private ReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    private ExecutorService cacheFlushThreadPool;

    public DefaultMethodCacheHandler() {
        readLock = readWriteLock.readLock();
        writeLock = readWriteLock.writeLock();
        cacheFlushThreadPool = new ThreadPoolExecutor(EXECUTOR_CORE_POOL_SIZE,
                EXECUTOR_MAX_POOL_SIZE, EXECUTOR_KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new NamedThreadFactory("MethodCacheFlushService"));
    }

    /**
     * Clearing the registry means later flushes find nothing for entries cached before; shutdown
     * lets queued refresh tasks finish, but later submits throw RejectedExecutionException.
     */
    public void destroy() {
        namespace2CacheIdMap.clear();
        cacheFlushThreadPool.shutdown();
        logger.info("{} destroyed", getClass());
    }

    /**
     * 执行带缓存的方法
     */
    @Override
    public Object handleExecute(Cache<String, Object> cache,
                                MethodInvoker methodInvoker) throws Throwable {
        long startTime = System.currentTimeMillis();
        Method method = methodInvoker.getMethod();
        logger.trace("Cacheable method[{}]", method);
        ConcurrentMap<String, Set<String>> cacheIdMap = getCacheIdMapFromNamespace(method);
        Cacheable cacheable = method.getAnnotation(Cacheable.class);
        // An empty id falls back to the full generic signature, e.g. "public java.lang.String
        // com.acme.Foo.find(int)", which a @CacheFlush must then list exactly to target it.
        String cacheId = Validators.isEmpty(cacheable.id()) ? method.toGenericString() : cacheable.id();
        Set<String> cacheKeySet = cacheIdMap.get(cacheId);
        // putIfAbsent keeps one set per id when two threads race: the loser adopts the set stored
        // first, so no key ends up in a discarded set.
        if (cacheKeySet == null) {
            cacheKeySet = new ConcurrentSkipListSet<String>();
            Set<String> previous = cacheIdMap.putIfAbsent(cacheId, cacheKeySet);
            if (previous != null) {
                cacheKeySet = previous;
            }
        }
        String cacheKey = generateCacheKey(method, methodInvoker.getArgs());
        // The key is recorded before the cache is read, so a flush can reach it even while its
        // value is still being loaded.
        cacheKeySet.add(cacheKey);
        // Null here means either a miss or a failed read; both lead to a load in
        // handleDirectValue.
        Object cacheValue = getCacheValue(method, cacheKey, cache);
        if (cacheValue instanceof CacheObject) {
            return handleWrapperValue(startTime, methodInvoker, cacheable, cacheKey, (CacheObject) cacheValue, cache);
        } else {
            return handleDirectValue(startTime, methodInvoker, cacheable, cacheKey, cacheValue, cache);
        }
    }

    /**
     * 执行缓存刷新的方法
     */
    @Override
    public Object handleFlush(Cache<String, Object> cache,
                              MethodInvoker methodInvoker) throws Throwable {
        long startTime = System.currentTimeMillis();
        Method method = methodInvoker.getMethod();
        logger.trace("CacheFlush method[{}]", method);
        CacheFlush cacheFlush = method.getAnnotation(CacheFlush.class);
        String cacheIds[] = cacheFlush.cacheIds();
        if (cacheIds == null || cacheIds.length == 0) {
            cacheIds = new String[]{ALL_CACHE_IDS};
        }
        // The flush method runs first and its exceptions propagate, so nothing is evicted when it
        // throws.
        Object retVal = methodInvoker.invoke();
        // Looked up by the flush method's declaring class, so only ids registered by @Cacheable
        // methods declared in that same class can be flushed; a class with no cached calls yet
        // returns here.
        ConcurrentMap<String, Set<String>> cacheIdMap = namespace2CacheIdMap.get(method.getDeclaringClass().toString());
        if (cacheIdMap == null || cacheIdMap.isEmpty()) {
            long elapsed = System.currentTimeMillis() - startTime;
            logger.debug("Execute flush method[{}] elapsed {} ms with no cache flushed", method.getName(), elapsed);
            return retVal;
        }
        for (String cacheId : cacheIds) {
            if (!ALL_CACHE_IDS.equals(cacheId)) {//flush
                Set<String> cacheKeySet = cacheIdMap.get(cacheId);
                if (cacheKeySet != null) {
                    for (String cacheKey : cacheKeySet) {
                        cache.remove(cacheKey);
                    }
                    logFlushMethodCache(startTime, method, cacheId, cacheKeySet, cache);
                } else {
                    logFlushMethodCache(startTime, method, cacheId, cache);
                }
            } else {//ALL_CACHE_IDS "*"
                // Clears every id of the namespace; the break that follows skips any ids listed
                // after "*", since they are already covered.
                for (Map.Entry<String, Set<String>> entry : cacheIdMap.entrySet()) {
                    Set<String> cacheKeySet = entry.getValue();
                    if (cacheKeySet != null) {
                        for (String cacheKey : cacheKeySet) {
                            cache.remove(cacheKey);
                        }
                    }
                }
                logFlushMethodCache(startTime, method, cacheId, cacheIdMap.values(), cache);
                break;
            }
        }
        return retVal;
    }

    /**
     * 生成缓存的键值，格式：MD5(方法签名 + 方法参数)
     */
    private String generateCacheKey(Method method, Object[] args) {
        // Example: find(5, null, "ab") yields the MD5 of the generic signature followed by
        // ",1:5,,2:ab", so equal argument values give equal keys.
        StringBuilder methodWithArgs = new StringBuilder(method.toGenericString());
        methodWithArgs.append(methodArgsToString(args));
        String cacheKey = SecurityUtils.encodeByMD5(methodWithArgs.toString());
        logger.debug("Generate cacheKey: MD5({}) -> {}", methodWithArgs, cacheKey);
        return cacheKey;
    }

    /**
     * 获取缓存的命名空间，以方法的申明类为命名空间，同一个类中缓存不能同名
     */
    private ConcurrentMap<String, Set<String>> getCacheIdMapFromNamespace(Method method) {
        String cachedClass = method.getDeclaringClass().toString();
        // Uses the same putIfAbsent race handling as the id sets in handleExecute, so only one map
        // per class survives.
        ConcurrentMap<String, Set<String>> cacheIdMap = namespace2CacheIdMap.get(cachedClass);
        if (cacheIdMap == null) {
            cacheIdMap = new ConcurrentHashMap<String, Set<String>>();
            ConcurrentMap<String, Set<String>> previous = namespace2CacheIdMap.putIfAbsent(cachedClass, cacheIdMap);
            if (previous != null) {
                cacheIdMap = previous;
            }
        }
        return cacheIdMap;
    }

    /**
     * 安全地从cache中获取value
     */
    private Object getCacheValue(Method method, String cacheKey, Cache<String, Object> cache) {
        Object retVal = null;
        // Provider exceptions are logged and turned into null, so a failing cache makes the call
        // behave as a miss and run the real method instead of failing.
        try {
            retVal = cache.get(cacheKey);
        } catch (Exception e) {
            logger.error("Get returnValue from cache error[method=" + method.toGenericString() + ", provider="
                    + cache + "]", e);
        }
        return retVal;
    }

    /**
     * Returns the given value on a hit. On a miss it releases the read lock, takes the write lock
     * and reads the cache again, so callers queued behind the first loader get the stored value
     * instead of invoking the method again. ReentrantReadWriteLock cannot upgrade a read lock,
     * which is why the read lock is released first.
     */
    private Object handleDirectValue(long startTime, MethodInvoker methodInvoker, Cacheable cacheable,
                                     String cacheKey, Object cacheValue, Cache<String, Object> cache) throws Throwable {
        Method method = methodInvoker.getMethod();
        readLock.lock();
        try {
            if (cacheValue == null) {
                readLock.unlock();
                writeLock.lock();
                try {
                    cacheValue = getCacheValue(method, cacheKey, cache);// 双重检查
                    if (cacheValue == null) {
                        cacheValue = invokeMethodAndCache(startTime, methodInvoker, method, cacheable, cacheKey, cache);
                    } else {
                        logGetValueFromCache(startTime, method, cacheKey, cache);
                    }
                } finally {
                    // Downgrade: the read lock is taken before the write lock is released, so the
                    // read lock is still held for the outer finally to release exactly once on
                    // every path.
                    try {
                        readLock.lock();
                    } finally {
                        writeLock.unlock();
                    }
                }
            } else {
                logGetValueFromCache(startTime, method, cacheKey, cache);
            }
        } finally {
            readLock.unlock();
        }
        // The second read may find a wrapper stored by an updateAsync method, and
        // handleWrapperValue passes null to reach this path, so the value is unwrapped here too.
        if (cacheValue instanceof CacheObject) {
            return ((CacheObject) cacheValue).getValue();
        }
        return cacheValue;
    }

    /**
     * 处理cache中以CacheObject包装的值
     */
    private Object handleWrapperValue(final long startTime, final MethodInvoker methodInvoker,
                                      final Cacheable cacheable, final String cacheKey, CacheObject cacheObject, final Cache<String, Object> cache) throws Throwable {
        final Method method = methodInvoker.getMethod();
        // A value that has not expired is returned as is; once it has expired, callers keep
        // getting the old value until the refresh stores a new one.
        if (cacheObject.isExpired()) {
            logger.trace("Cache(key={}) is expired", cacheKey);
            final String mutexKey = MUTEX_KEY_PREFIX + cacheKey;
            // Only the caller for which add returns true goes on to refresh; every other caller
            // falls through and returns the old value. The 30-second lifetime given to add bounds
            // how long the claim lasts if nothing removes it.
            boolean isAdded = cache.add(mutexKey, "", 30, TimeUnit.SECONDS);
            if (isAdded) {// 获得更新缓存的锁成功
                logger.trace("CacheFlushLock is got");
                Object cacheValue = getCacheValue(method, cacheKey, cache);//双重排查，必须重新获取
                // If this second read finds the entry gone, the value is loaded synchronously
                // instead of in the background.
                cacheObject = (CacheObject) cacheValue;
                if (cacheObject == null) {//here is similar to handleDirectValue
                    return handleDirectValue(startTime, methodInvoker, cacheable, cacheKey, cacheObject, cache);
                } else if (cacheObject.isExpired()) {
                    // 调用方法，更新缓存(使用线程异步处理)
                    cacheFlushThreadPool.submit(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the pool thread after this call has already returned the old
                            // value; a failed reload is only logged, and the finally releases the
                            // mutex either way.
                            try {
                                invokeMethodAndCache(startTime, methodInvoker, method, cacheable, cacheKey, cache);
                            } catch (Throwable e) {
                                logger.error("invokeMethodAndCache error[method=" + method.toGenericString()
                                        + ", provider=" + cache + "]", e);
                            } finally {
                                cache.remove(mutexKey);//remove mutex
                                logger.trace("CacheFlushLock is released");
                            }
                        }
                    });
                    logger.trace("CacheFlushTask is submitted");
                } else {//cache is already updated by another thread
                    cache.remove(mutexKey);//remove mutex
                    logger.trace("Cache is already updated by another thread");
                    logger.trace("CacheFlushLock is released");
                }
            }
        }
        // Reached by the refreshing caller after submitting its task, and by every caller that
        // lost the claim or found the entry fresh; all of them return the value they already hold.
        logGetValueFromCache(startTime, method, cacheKey, cache);
        return cacheObject.getValue();
    }

    /**
     * 执行方法，并把返回值添加到缓存
     */
    private Object invokeMethodAndCache(long startTime, MethodInvoker methodInvoker,
                                        Method method, Cacheable cacheable, String cacheKey, Cache<String, Object> cache) throws Throwable {
        // The method is invoked outside the try, so its exceptions reach the caller and nothing is
        // cached; only failures while building or storing the entry are logged and swallowed, and
        // the fresh value is still returned.
        Object retVal = methodInvoker.invoke();
        try {
            long cacheExpiry = cacheable.expiry();
            Object cacheValue = null;
            // With updateAsync the entry is stored without a provider expiry and carries its own
            // expiry time, so it stays readable after expiring and handleWrapperValue can serve it
            // while refreshing; expiry 5 with MINUTES gives expiryTime 300000 ms. Otherwise the
            // provider drops the value after expiry in timeUnit, and the next call misses.
            if (cacheable.updateAsync()) {
                cacheExpiry = 0;// never expired by cache
                CacheObject cacheObject = new CacheObject();
                cacheObject.setCreationTime(System.currentTimeMillis());
                cacheObject.setExpiryTime(cacheable.timeUnit().toMillis(cacheable.expiry()));
                cacheObject.setValue(retVal);
                cacheValue = cacheObject;
            } else {
                cacheValue = retVal;
            }
            cache.put(cacheKey, cacheValue, cacheExpiry, cacheable.timeUnit());
            logPutMethodCache(startTime, method, cacheKey, cache);
        } catch (Exception e) {
            logger.error("Put returnValue into cache error[method=" + method.toGenericString()
                    + ", provider=" + cache + "]", e);
        }
        return retVal;
    }

    /**
     * 刷新时，发现该缓存的键不存在，即没有设置缓存
     */
    private void logFlushMethodCache(long startTime, Method method, String cacheId, Cache<String, Object> cache) {
        // Reports an id that had no key set in the namespace, so nothing was removed for it.
        if (logger.isDebugEnabled()) {
            long elapsed = System.currentTimeMillis() - startTime;
            StringBuilder debugLog = new StringBuilder();
            debugLog.append("! Method cache can't be flushed, because the cacheKeys doesn't exist\n");
            debugLog.append("--------------------------------------------------------------------\n");
            debugLog.append("flushMethod: " + method.toGenericString() + "\n");
            debugLog.append("cacheId: " + cacheId + "\n");
            debugLog.append("cacheProvider: " + cache + "\n");
            logger.debug("Execute flush method[{}] elapsed {} ms.\n{}", method.getName(), elapsed, debugLog);
        }
    }

    /**
     * 刷新时，缓存被刷新
     */
    private void logFlushMethodCache(long startTime, Method method, String cacheId, Object cacheKeys, Cache<String, Object> cache) {
        // cacheKeys is typed as Object so it can take either one id's key set or, for "*", the
        // collection of all sets in the namespace; only its toString() is used.
        if (logger.isDebugEnabled()) {
            long elapsed = System.currentTimeMillis() - startTime;
            StringBuilder debugLog = new StringBuilder();
            debugLog.append("* Method cache is flushed\n");
            debugLog.append("-------------------------\n");
            debugLog.append("flushMethod: " + method.toGenericString() + "\n");
            debugLog.append("cacheId: " + cacheId + "\n");
            debugLog.append("cacheKeys: " + cacheKeys + "\n");
            debugLog.append("cacheProvider: " + cache + "\n");
            logger.debug("Execute flush method[{}] elapsed {} ms.\n{}", method.getName(), elapsed, debugLog);
        }
    }

    /**
     * 从缓存中获取值
     */
    private void logGetValueFromCache(long startTime, Method method, String cacheKey, Cache<String, Object> cache) {
        if (logger.isDebugEnabled()) {
            long elapsed = System.currentTimeMillis() - startTime;
            StringBuilder debugLog = new StringBuilder();
            debugLog.append("- Get method returnValue from cache\n");
            debugLog.append("-----------------------------------\n");
            debugLog.append("cachedMethod: " + method.toGenericString() + "\n");
            debugLog.append("cacheKey: " + cacheKey + "\n");
            debugLog.append("cacheProvider: " + cache + "\n");
            logger.trace("Execute method[{}] elapsed {} ms.\n{}", method.getName(), elapsed, debugLog);
        }
    }

    /**
     * 把方法返回值添加到缓存
     */
    private void logPutMethodCache(long startTime, Method method, String cacheKey, Cache<String, Object> cache) {
        if (logger.isDebugEnabled()) {
            long elapsed = System.currentTimeMillis() - startTime;
            StringBuilder debugLog = new StringBuilder();
            debugLog.append("+ Put method returnValue into Cache\n");
            debugLog.append("-----------------------------------\n");
            debugLog.append("cachedMethod: " + method.toGenericString() + "\n");
            debugLog.append("cacheKey: " + cacheKey + "\n");
            debugLog.append("cacheProvider: " + cache + "\n");
            logger.debug("Execute method[{}] elapsed {} ms.\n{}", method.getName(), elapsed, debugLog);
        }
    }

    /**
     * Strings and JDK types (whose fields Java 9+ keeps from reflection) are appended as their
     * toString(); other types are rendered through reflection, so the key depends on their field
     * values, not their identity. Each argument is marked by a ',' and each value is prefixed by
     * its length, so the position of a null argument and the split between arguments count.
     */
    private String methodArgsToString(Object[] args) {
        // Null and empty arrays both add "", so the key of a method with no arguments is the MD5
        // of its signature alone.
        if (args == null) {
            return "";
        }
        StringBuilder methodArgs = new StringBuilder();
        for (Object object : args) {
            // The separator is written before the null check, so a null argument still shows as an
            // empty slot: (null, 5) gives ",,1:5" while (5, null) gives ",1:5,".
            methodArgs.append(',');
            if (object == null) {
                continue;
            }
            // An empty Object[] argument renders like null, so f(null) and f(new Object[0]) share
            // a key.
            if (object instanceof Object[]) {
                if (Validators.isEmpty((Object[]) object)) {
                    continue;
                }
            }
            String value;
            // Array class names start with "[", not "java.", so non-empty arrays are also rendered
            // by reflectionToString.
            if (object instanceof CharSequence || object.getClass().getName().startsWith("java.")) {
                value = object.toString();
            } else {
                value = ToStringBuilder.reflectionToString(object, ToStringStyle.SIMPLE_STYLE);
            }
            methodArgs.append(value.length()).append(':').append(value);
        }
        return methodArgs.toString();
    }
}
