/*
 * Contract for the cache logic that the interceptor and the aspect hand annotated calls to, with
 * the cache passed on each call.
 */
package net.quatenex.keel.cache.aop;

import net.quatenex.keel.cache.Cache;

public interface MethodCacheHandler {

    public Object handleExecute(Cache<String, Object> cache, MethodInvoker methodInvoker) throws Throwable;

    public Object handleFlush(Cache<String, Object> cache, MethodInvoker methodInvoker) throws Throwable;
}
