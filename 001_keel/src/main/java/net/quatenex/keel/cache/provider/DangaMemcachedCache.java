/*
 * Wraps the Danga memcached client as a cache and keeps a local record of each key's expiry time,
 * so that expired entries are also deleted from memcached by a periodic sweep and just before each
 * get. A read-write lock guards that record and the client calls: puts, removes and flushes are
 * exclusive, while gets share the lock. initialize must run before any other call because it
 * creates the client, and only the instance that sets up the process-wide connection pool starts
 * the sweep. add and most incr/decr overloads throw UnsupportedOperationException.
 */
package net.quatenex.keel.cache.provider;

import com.danga.MemCached.MemCachedClient;
import com.danga.MemCached.SockIOPool;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 官方描述:
 * <p>
 * 0. 原生hash值方式。<br/>
 * 1. String.hashCode()。<br/>
 * 2. CRC32_HASH将String.getBytes()作为CRC32校验。<br/>
 * 3. 一致性hash，这就是通常我们所说的hash算法。<br/>
 * 无论是内存还是硬盘缓存，保持hash一致是非常重要的。<br/>
 * 在你修改了SockIOPool的hashing操作之后，<br/>
 * 你最好重启使用这个缓存的app。<br/>
 * </p>
 * 操作memcached的客户端。
 * 
 */
@Deprecated
public class DangaMemcachedCache extends MemcachedCache {
	/**
	 * Values for hashingAlg, which initialize passes to SockIOPool.setHashingAlg; NATIVE_HASH is
	 * the default.
	 */
	public static final int NATIVE_HASH = 0;
	public static final int CONSISTENT_HASH = 3;

	/**
	 * 清理过期缓存的任务。
	 * 
	 */
	private class CacheExpiryTask implements Runnable {
		@Override
		public void run() {
			verifyAllCaches();

			logger.debug("Cache expiry task executed");
		}
	}

	private final ReadWriteLock readWriteLock = new ReentrantReadWriteLock();
	private final Lock readLock = readWriteLock.readLock();
	private final Lock writeLock = readWriteLock.writeLock();

	protected MemCachedClient mc;

	private int initConn = 50;
	private int minConn = 50;
	private int maxConn = 250;
	private int socketTimeout = 3000;
	private int socketConnectTimeout = 60000;
	private int hashingAlg = NATIVE_HASH;

	/**
	 * Maps each key written through this instance to its absolute expiry in epoch milliseconds, or
	 * -1 for none; a plain HashMap, so every access happens under readLock or writeLock.
	 */
	private Map<String, Long> cacheTimeMap = new HashMap<String, Long>();
	// 过期缓存清理任务执行间隔(单位:分钟)
	private final int expiryInterval = 10;
	private ScheduledExecutorService executorService;

	public DangaMemcachedCache(String... servers) {
		super(servers);
	}

	public DangaMemcachedCache(String[] servers, int[] weights) {
		super(servers, weights);
	}

	@Override
	public void initialize() {
		// SockIOPool is a process-wide singleton. Once it is initialized, this instance's servers,
		// weights and pool settings are never applied; its client uses the pool as it is.
		if (SockIOPool.getInstance().isInitialized()) {
			// 已经有缓存实例连接到MemoryCached服务
			this.mc = new MemCachedClient();
			return;
		}

		// Servers are only required when this instance is the one setting up the pool.
		if (this.servers == null || this.servers.length == 0)
			throw new IllegalArgumentException("servers is required");

		SockIOPool pool = SockIOPool.getInstance();
		pool.setServers(this.servers);
		if (this.weights != null && this.weights.length != 0) {
			// Weights are copied into a boxed Integer array for setWeights.
			Integer[] _weights = new Integer[this.weights.length];
			for (int i = 0; i < this.weights.length; i++)
				_weights[i] = this.weights[i];
			pool.setWeights(_weights);
		}
		pool.setInitConn(this.initConn);
		pool.setMinConn(this.minConn);
		pool.setMaxConn(this.maxConn);
		pool.setSocketTO(this.socketTimeout);
		pool.setSocketConnectTO(this.socketConnectTimeout);
		// Disables Nagle's algorithm so small requests are sent at once rather than batched.
		pool.setNagle(false);
		pool.setHashingAlg(this.hashingAlg);
		pool.initialize();

		this.mc = new MemCachedClient();

		// 启动清理缓存的线程池
		executorService = Executors.newSingleThreadScheduledExecutor();
		// First sweep runs immediately, then each one starts ten minutes after the previous one
		// ends.
		executorService.scheduleWithFixedDelay(new CacheExpiryTask(), 0,
				this.expiryInterval, TimeUnit.MINUTES);

		logger.info("DangaMemcachedCache initialized{}", Arrays
				.asList(this.servers));
	}

	@Override
	public void destroy() {
		writeLock.lock();
		try {
			// Shuts down the shared pool whichever instance calls it; the sweep executor is
			// stopped only if this instance started it.
			if (SockIOPool.getInstance().isInitialized()) {
				SockIOPool.getInstance().shutDown();
				cacheTimeMap.clear();
				// 关闭清理缓存任务定时器(只有初始化连接池的实例有)
				if (executorService != null) {
					executorService.shutdown();
				}
				logger.info("DangaMemcachedCache destroyed");
			} else {
				logger.info("DangaMemcachedCache already destroyed");
			}
		} finally {
			writeLock.unlock();
		}
	}

	@Override
	public Object get(String key) {
		// Takes and releases its own locks, so an expired key is deleted before the read below
		// returns it.
		verifyCache(key);
		readLock.lock();
		try {
			return mc.get(key);
		} finally {
			readLock.unlock();
		}
	}

	@Override
	public boolean add(String key, Object value) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean add(String key, Object value, Date expiry) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean add(String key, Object value, long expiry, TimeUnit unit) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void put(String key, Object value) {
		writeLock.lock();
		try {
			mc.set(key, value);
			// -1 marks no expiry; isTimeExpiry requires a positive time, so the sweep never
			// removes this key.
			cacheTimeMap.put(key, -1L);
		} finally {
			writeLock.unlock();
		}
	}

	@Override
	public void put(String key, Object value, Date expiry) {
		writeLock.lock();
		try {
			mc.set(key, value, expiry);
			cacheTimeMap.put(key, expiry.getTime());
		} finally {
			writeLock.unlock();
		}
	}

	@Override
	public void put(String key, Object value, long expiry, TimeUnit unit) {
		writeLock.lock();
		try {
			// Converted to an absolute time; for example, at now = 1,000,000 ms, 5 MINUTES gives
			// 1,000,000 + 300,000 = 1,300,000 ms, which is used both for memcached and for the
			// local record.
			long _expiry=System.currentTimeMillis()+unit.toMillis(expiry);
			mc.set(key, value, new Date(_expiry));
			cacheTimeMap.put(key, _expiry);
		} finally {
			writeLock.unlock();
		}
	}

	@Override
	public void remove(String key) {
		writeLock.lock();
		try {
			mc.delete(key);
			cacheTimeMap.remove(key);
		} finally {
			writeLock.unlock();
		}
	}

	@Override
	public long incr(String key, long delta) {
		// Goes straight to the client without taking a lock and without touching cacheTimeMap.
		return mc.incr(key, delta);
	}

	@Override
	public long incr(String key, long delta, long initValue) {
		throw new UnsupportedOperationException();
	}

	@Override
	public long incr(String key, long delta, long initValue, long expiry,
			TimeUnit unit) {
		throw new UnsupportedOperationException();
	}

	@Override
	public long incr(String key, long delta, long expiry, TimeUnit unit) {
		throw new UnsupportedOperationException();
	}

	/**
	 * 减法。<br/>
	 * 当key存在时，与指定delta相减。
	 */
	@Override
	public long decr(String key, long delta) {
		return mc.decr(key, delta);
	}

	/**
	 * 减法。<br/>
	 * 当key存在时，与指定delta相减。initValue未使用。
	 */
	@Override
	public long decr(String key, long delta, long initValue) {
		return mc.decr(key, delta);
	}

	@Override
	public long decr(String key, long delta, long initValue, long expiry,
			TimeUnit unit) {
		throw new UnsupportedOperationException();
	}

	@Override
	public long decr(String key, long delta, long expiry, TimeUnit unit) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void flushAll() {
		writeLock.lock();
		try {
			mc.flushAll();
			cacheTimeMap.clear();

			logger.info("DangaMemcachedCache flushAll");
		} finally {
			writeLock.unlock();
		}
	}

	public int getHashingAlg() {
		return hashingAlg;
	}

	public int getInitConn() {
		return initConn;
	}

	public int getMaxConn() {
		return maxConn;
	}

	public int getMinConn() {
		return minConn;
	}

	public int getSocketConnectTimeout() {
		return socketConnectTimeout;
	}

	public int getSocketTimeout() {
		return socketTimeout;
	}

	public void setHashingAlg(int hashingAlg) {
		this.hashingAlg = hashingAlg;
	}

	public void setInitConn(int initConn) {
		this.initConn = initConn;
	}

	public void setMaxConn(int maxConn) {
		this.maxConn = maxConn;
	}

	public void setMinConn(int minConn) {
		this.minConn = minConn;
	}

	public void setSocketConnectTimeout(int socketConnectTimeout) {
		this.socketConnectTimeout = socketConnectTimeout;
	}

	public void setSocketTimeout(int socketTimeout) {
		this.socketTimeout = socketTimeout;
	}

	/**
	 * A null (key unknown here), -1 or 0 never counts as expired; a time equal to now does.
	 */
	private boolean isTimeExpiry(Long time) {
		return time != null && time > 0
				&& time <= System.currentTimeMillis();
	}

	// 校验并删除所有过期的缓存
	private void verifyAllCaches() {
		// 先复制key集合，避免遍历时删除引起并发修改异常
		Set<String> keys;
		readLock.lock();
		try {
			// A copy is taken under the read lock; each key then takes its own locks in
			// verifyCache, so keys written after the copy are checked on the next run.
			keys = new HashSet<String>(cacheTimeMap.keySet());
		} finally {
			readLock.unlock();
		}
		for (String key : keys) {
			verifyCache(key);
		}
	}

	// 校验并删除过期缓存
	private void verifyCache(String key) {
		readLock.lock();
		try {
			Long expiry = cacheTimeMap.get(key);
			if (isTimeExpiry(expiry)) {
				// ReentrantReadWriteLock cannot upgrade a read lock to a write lock, so the read
				// lock is released first; waiting for the write lock while still holding it would
				// deadlock.
				readLock.unlock();
				writeLock.lock();
				try {
					// Checked again: another thread may have written the key between the two locks.
					if (isTimeExpiry(cacheTimeMap.get(key))) {
						mc.delete(key);
						cacheTimeMap.remove(key);
					}
				} finally {
					// Reacquiring the read lock before releasing the write lock is an allowed
					// downgrade, and it keeps the unlock in the outer finally balanced.
					readLock.lock();
					writeLock.unlock();
				}
			}
		} finally {
			readLock.unlock();
		}
	}
}
