package net.quatenex.keel.cache.provider;

import net.quatenex.keel.cache.Cache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基于memcached的缓存的基类
 */
public abstract class MemcachedCache implements Cache<String, Object> {

	/**
	 * getClass() makes the log name the concrete subclass.
	 */
	protected final Logger logger = LoggerFactory.getLogger(getClass());

	/** 服务器列表 例如：{"localhost:11211"} */
	protected String[] servers;

	/** 服务器对应的权重 */
	protected int[] weights;

	/**
	 * servers stays null here and must be set before initialize, which reads it, as
	 * XMemcachedCache does.
	 */
	public MemcachedCache() {
	}

	/**
	 * @param servers 服务器列表 例如：new String[]{"localhost:11211"}
	 */
	public MemcachedCache(String... servers) {
		this.servers = servers;
	}

	/**
	 * @param servers 服务器列表 例如：new String[]{"localhost:11211"}
	 * @param weights 服务器对应的权重 例如：new int[]{100}
	 */
	public MemcachedCache(String[] servers, int[] weights) {
		this.servers = servers;
		this.weights = weights;
	}

	/**
	 * 连接memcached服务器，使用缓存前调用
	 */
	public abstract void initialize();
}
