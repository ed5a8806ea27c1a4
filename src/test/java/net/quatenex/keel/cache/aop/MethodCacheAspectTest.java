/*
 * Runs the shared tests with MethodCacheAspect driven by two Spring interceptors on a ProxyFactory
 * proxy of impl.
 */
package net.quatenex.keel.cache.aop;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.junit.Before;
import org.springframework.aop.ProxyMethodInvocation;
import org.springframework.aop.aspectj.MethodInvocationProceedingJoinPoint;
import org.springframework.aop.framework.ProxyFactory;

/**
 * MethodCacheAspect as Spring AOP advice: executeMethod around, flushMethodCache after, each
 * given Spring's join point as &lt;aop:around&gt; and &lt;aop:after&gt; give it.
 */
public class MethodCacheAspectTest extends AbstractMethodCacheTest {

	@Before
	public void setUp() {
		// initialize() runs before the proxy is built, and so before any call.
		final MethodCacheAspect aspect = new MethodCacheAspect();
		aspect.initialize();
		ProxyFactory factory = new ProxyFactory(impl);
		// The first advice added is the outermost, so flushMethodCache runs in finally after the
		// inner advice and target have finished, even if they throw.
		factory.addAdvice(new MethodInterceptor() {
			public Object invoke(MethodInvocation invocation) throws Throwable {
				try {
					return invocation.proceed();
				} finally {
					// The invocations that ProxyFactory proxies pass in are
					// ProxyMethodInvocations, which MethodInvocationProceedingJoinPoint needs.
					aspect.flushMethodCache(new MethodInvocationProceedingJoinPoint((ProxyMethodInvocation) invocation));
				}
			}
		});
		factory.addAdvice(new MethodInterceptor() {
			public Object invoke(MethodInvocation invocation) throws Throwable {
				// The inner advice lets executeMethod decide whether to proceed to impl or answer
				// from the cache.
				return aspect.executeMethod(new MethodInvocationProceedingJoinPoint((ProxyMethodInvocation) invocation));
			}
		});
		service = (CachedService) factory.getProxy();
	}
}
