/*
 * Thread factory that names threads with a fixed prefix and a running number, and marks each one
 * as a daemon.
 */
package net.quatenex.keel.util.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 以给定名称为线程命名的线程工厂，线程名：名称-序号
 */
public class NamedThreadFactory implements ThreadFactory {

	private final String name;
	/**
	 * The counter is kept per factory and starts at 1, so a factory named pool makes pool-1, then
	 * pool-2.
	 */
	private final AtomicInteger threadNumber = new AtomicInteger(1);

	public NamedThreadFactory(String name) {
		this.name = name;
	}

	@Override
	public Thread newThread(Runnable r) {
		// getAndIncrement gives distinct numbers even when newThread is called from several
		// threads at once.
		Thread thread = new Thread(r, name + "-" + threadNumber.getAndIncrement());
		// 守护线程，不阻止JVM退出
		thread.setDaemon(true);
		return thread;
	}
}
