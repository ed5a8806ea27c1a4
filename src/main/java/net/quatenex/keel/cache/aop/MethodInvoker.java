/*
 * Lets a handler read a call's method and arguments, and run it.
 */
package net.quatenex.keel.cache.aop;

import java.lang.reflect.Method;

public interface MethodInvoker {

    public Object[] getArgs();

    public Method getMethod();

    public Object invoke() throws Throwable;
}
