/*
 * Wraps an xmemcached MemcachedClient behind the MemcachedCache interface, building the client
 * from the inherited server and weight lists when initialize runs. Every cache operation converts
 * its expiry to whole seconds through the two getValidExpiryTime helpers and then forwards to the
 * client. Any exception is caught and logged, and the method returns null, false or 0 instead of
 * throwing. Session locator, command factory and pool size are read only while initialize builds
 * the client, so they must be set first; the two timeouts are also pushed to a live client. The
 * server-list methods and all operations dereference the client, so initialize must run before
 * them.
 */
package net.quatenex.keel.cache.provider;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.rubyeye.xmemcached.CommandFactory;
import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.MemcachedClientBuilder;
import net.rubyeye.xmemcached.MemcachedSessionLocator;
import net.rubyeye.xmemcached.XMemcachedClientBuilder;
import net.rubyeye.xmemcached.utils.AddrUtil;
import net.quatenex.keel.util.Validators;

/**
 * 基于xmemcached的缓存
 */
public class XMemcachedCache extends MemcachedCache {

	// Constants
	private final String CACHE_NAME = XMemcachedCache.class.getName();

	/** 缓存永不过期 */
	private static final int CACHE_NO_EXPIRY = 0;

	/** 计数器初始值 */
	private static final int COUNTER_DEFAULT_INIT_VALUE = 0;

	// Variables
	/** 连接池大小 **/
	private int connectionPoolSize;

	/** Client 连接超时时间(ms)  **/
	private int connectionTimeout = 60000;

	/** Client 读取超时时间(ms)  **/
	private int operationTimeout = 1000;

	/**
	 * Read only by initialize; setting them after the client is built has no effect on it.
	 */
	private MemcachedSessionLocator sessionLocator;
	private CommandFactory commandFactory;
	/**
	 * Null until initialize builds it; destroy shuts it down but leaves the reference in place, so
	 * a later initialize logs that it is already initialized and returns without rebuilding.
	 */
	private MemcachedClient memcachedClient;

	/**
	 * 构造函数
	 */
	public XMemcachedCache() {
		super();
	}

	/**
	 * 构造函数
	 * 
	 * @param servers 服务器列表 例如：new String[]{"localhost:11211"}
	 */
	public XMemcachedCache(String... servers) {
		super(servers);
	}

	/**
	 * 构造函数
	 * 
	 * @param servers 服务器列表 例如：new String[]{"localhost:11211"}
	 * @param weights 服务器对应的权重 例如：new int[]{100}
	 */
	public XMemcachedCache(String[] servers, int[] weights) {
		super(servers, weights);
	}

	@Override
	public synchronized void initialize() {
		// Checked under the synchronized lock, so repeated or concurrent calls build at most one
		// client.
		if (memcachedClient != null) {
			logger.info("{} already initialized", CACHE_NAME);
			return;
		}
		List<InetSocketAddress> addressList = new ArrayList<InetSocketAddress>();
		// Each string is parsed as a single host:port address, kept in the same order as the
		// inherited weights array handed to the builder.
		for (String server : servers) {
			InetSocketAddress address = AddrUtil.getOneAddress(server);
			addressList.add(address);
		}

		MemcachedClientBuilder builder = new XMemcachedClientBuilder(addressList, weights);
		// Check if the user defined session locator.
		if (sessionLocator != null) {
			builder.setSessionLocator(sessionLocator);
		}
		// Check if the user defined command factory
		// is used.
		if (commandFactory != null) {
			builder.setCommandFactory(commandFactory);
		}
		// Check if the user changed the connection pool
		// size.
		if (connectionPoolSize > 0) {
			builder.setConnectionPoolSize(connectionPoolSize);
		}
		try {
			// Timeouts are set on the built client itself, which is also what lets the setters
			// below change them later on a live client.
			memcachedClient = builder.build();
			memcachedClient.setConnectTimeout(connectionTimeout);
			memcachedClient.setOpTimeout(operationTimeout);

			logger.info("{} initialized{}", getClass(), addressList);
		} catch (IOException e) {
			// A failed build is rethrown unchecked and memcachedClient stays null, so initialize
			// can be called again.
			throw new RuntimeException("Initialize " + getClass() + " error", e);
		}
	}

	@Override
	public synchronized void destroy() {
		try {
			// Checking isShutdown first makes a second destroy only log instead of shutting down
			// again.
			if (memcachedClient.isShutdown()) {
				logger.info("{} already destroyed", getClass());
			} else {
				memcachedClient.shutdown();
				logger.info("{} destroyed", getClass());
			}
		} catch (IOException e) {
			logger.error("Destroy " + getClass() + " error", e);
		}
	}

	@Override
	public void flushAll() {
		try {
			memcachedClient.flushAll();
			logger.info("{} flushAll", getClass());
		} catch (Exception e) {
			logger.error(getClass() + " flushAll error", e);
		}
	}

	@Override
	public Object get(String key) {
		Object value = null;
		try {
			// A missing key and a failed call both yield null, so callers cannot tell them apart.
			value = memcachedClient.get(key);
		} catch (Exception e) {
			logger.error("memcachedClient get() error", e);
		}
		return value;
	}

	@Override
	public boolean add(String key, Object value) {
		// Zero seconds passes through getValidExpiryTime unchanged and is stored as no expiry.
		return add(key, value, CACHE_NO_EXPIRY, TimeUnit.SECONDS);
	}

	@Override
	public boolean add(String key, Object value, Date expiry) {
		long exp = getValidExpiryTime(expiry);
		// The Date becomes milliseconds from now, then the four-argument overload rounds it down
		// to seconds; e.g. a Date 2500 ms ahead becomes 2 s.
		return add(key, value, exp, TimeUnit.MILLISECONDS);
	}

	@Override
	public boolean add(String key, Object value, long expiry, TimeUnit unit) {
		boolean success = false;
		int exp = getValidExpiryTime(expiry, unit);
		try {
			// The memcached add command stores only when the key is absent, so false means either
			// that the key already existed or that the call failed.
			success = memcachedClient.add(key, exp, value);
		} catch (Exception e) {
			logger.error("memcachedClient add() error", e);
		}
		return success;
	}

	@Override
	public void put(String key, Object value) {
		// Null values are dropped silently, so put never clears a key; remove is the way to do
		// that.
		if (value == null) {
			return;
		}
		put(key, value, CACHE_NO_EXPIRY, TimeUnit.SECONDS);
	}

	@Override
	public void put(String key, Object value, Date expiry) {
		if (value == null) {
			return;
		}
		long exp = getValidExpiryTime(expiry);
		put(key, value, exp, TimeUnit.MILLISECONDS);
	}

	@Override
	public void put(String key, Object value, long expiry, TimeUnit unit) {
		if (value == null) {
			return;
		}
		int exp = getValidExpiryTime(expiry, unit);
		try {
			// set overwrites any existing value, and since nothing is returned, a failure shows up
			// only in the log.
			memcachedClient.set(key, exp, value);
		} catch (Exception e) {
			logger.error("memcachedClient set() error", e);
		}
	}

	@Override
	public void remove(String key) {
		try {
			memcachedClient.delete(key);
		} catch (Exception e) {
			logger.error("memcachedClient delete() error", e);
		}
	}

	@Override
	public long incr(String key, long delta) {
		return incr(key, delta, COUNTER_DEFAULT_INIT_VALUE);
	}

	@Override
	public long incr(String key, long delta, long initValue) {
		// The counter overloads fill in an initial value of 0 and an expiry of 0 (never) where
		// omitted, and each one ends in the five-argument form.
		return incr(key, delta, initValue, CACHE_NO_EXPIRY, TimeUnit.MILLISECONDS);
	}

	@Override
	public long incr(String key, long delta, long expiry, TimeUnit unit) {
		return incr(key, delta, COUNTER_DEFAULT_INIT_VALUE, expiry, unit);
	}

	@Override
	public long incr(String key, long delta, long initValue, long expiry, TimeUnit unit) {
		long count = 0L;
		int exp = getValidExpiryTime(expiry, unit);
		try {
			// initValue is what the counter becomes when the key does not yet exist, and the fixed
			// 1000L is a per-call timeout separate from operationTimeout; on failure 0 is
			// returned, the same as a counter that really is 0.
			count = memcachedClient.incr(key, delta, initValue, 1000L, exp);
		} catch (Exception e) {
			logger.error("memcachedClient incr() error", e);
		}
		return count;
	}

	@Override
	public long decr(String key, long delta) {
		return decr(key, delta, COUNTER_DEFAULT_INIT_VALUE);
	}

	@Override
	public long decr(String key, long delta, long initValue) {
		return decr(key, delta, initValue, CACHE_NO_EXPIRY, TimeUnit.MILLISECONDS);
	}

	@Override
	public long decr(String key, long delta, long expiry, TimeUnit unit) {
		return decr(key, delta, COUNTER_DEFAULT_INIT_VALUE, expiry, unit);
	}

	@Override
	public long decr(String key, long delta, long initValue, long expiry, TimeUnit unit) {
		long count = 0L;
		int exp = getValidExpiryTime(expiry, unit);
		try {
			// Same contract as incr; memcached does not let a counter go below zero, so a delta
			// larger than the current value leaves 0.
			count = memcachedClient.decr(key, delta, initValue, 1000L, exp);
		} catch (Exception e) {
			logger.error("memcachedClient decr() error", e);
		}
		return count;
	}

	/**
	 * 设置 session locator
	 * 
	 * @param sessionLocator
	 */
	public void setSessionLocator(MemcachedSessionLocator sessionLocator) {
		this.sessionLocator = sessionLocator;
	}

	/**
	 * 设置 commandFactory
	 * 
	 * @param commandFactory
	 */
	public void setCommandFactory(CommandFactory commandFactory) {
		this.commandFactory = commandFactory;
	}

	/**
	 * 获取连接池的数量
	 * 
	 * @return connectionPoolSize
	 */
	public int getConnectionPoolSize() {
		return connectionPoolSize;
	}

	/**
	 * 设置连接池的数量
	 * 
	 * @param connectionPoolSize 
	 */
	public void setConnectionPoolSize(int connectionPoolSize) {
		this.connectionPoolSize = connectionPoolSize;
	}

	/**
	 * 获取 Client 连接超时时间(ms) 
	 * 
	 * @return connectionTimeout
	 */
	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	/**
	 * 设置 Client 连接超时时间(ms) 
	 * 
	 * @param connectionTimeout
	 */
	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
		if (memcachedClient != null) {
			// Pushes the new value to a client that already exists; before initialize the value is
			// only stored for initialize to apply.
			memcachedClient.setConnectTimeout(connectionTimeout);
		}
	}

	/**
	 * 获取 Client 读取超时时间(ms) 
	 * 
	 * @return operationTimeout
	 */
	public int getOperationTimeout() {
		return operationTimeout;
	}

	/**
	 * 设置 Client 读取超时时间(ms) 
	 * 
	 * @param operationTimeout
	 */
	public void setOperationTimeout(int operationTimeout) {
		this.operationTimeout = operationTimeout;
		if (memcachedClient != null) {
			memcachedClient.setOpTimeout(operationTimeout);
		}
	}

	/**
	 * 添加memcached server
	 * 
	 * @param servers
	 * @throws IOException
	 */
	public void addServer(String... servers) throws IOException {
		if (Validators.isEmpty(servers)) {
			throw new IllegalArgumentException("servers can't be null");
		}
		StringBuilder hostList = new StringBuilder();
		for (String server : servers) {
			hostList.append(server).append(" ");
		}
		// Drops the space left after the last server, e.g. {"a:11211","b:11211"} becomes "a:11211
		// b:11211", which is passed to the client as one space-separated string.
		hostList.deleteCharAt(hostList.length() - 1);
		memcachedClient.addServer(hostList.toString());
		logger.info("Memcached server(s) added: [{}]", hostList);
	}

	/**
	 * 批量添加memcached server
	 * 注意与weights一一对应
	 * 
	 * @param servers
	 * @param weights
	 * @throws IOException
	 */
	public void addServers(String[] servers, int[] weights) throws IOException {
		if (servers == null || servers.length == 0) {
			throw new IllegalArgumentException("servers can't be null");
		}
		// With a null weights array each server gets weight 1.
		if (weights != null && weights.length < servers.length) {
			// Weights beyond the number of servers are ignored.
			throw new IllegalArgumentException("weights can't be less than servers");
		}
		for (int i = 0; i < servers.length; i++) {
			InetSocketAddress address = AddrUtil.getOneAddress(servers[i]);
			memcachedClient.addServer(address, weights == null ? 1 : weights[i]);
		}
	}

	/**
	 * 删除memcached server
	 * 
	 * @param servers
	 */
	public void removeServer(String... servers) {
		if (Validators.isEmpty(servers)) {
			throw new IllegalArgumentException("servers can't be null");
		}
		StringBuilder hostList = new StringBuilder();
		for (String server : servers) {
			hostList.append(server).append(" ");
		}
		// Joins the servers the same way as addServer.
		hostList.deleteCharAt(hostList.length() - 1);
		memcachedClient.removeServer(hostList.toString());
		logger.info("Memcached server(s) removed: [{}]", hostList);
	}

	/**
	 * 返回XMemcachedClient自己,这样开发者可以访问XMemcachedClient自己的一些方法
	 * 尽量不要使用这些方法
	 * 
	 * @return
	 */
	public MemcachedClient getMemcachedClient() {
		// Null before initialize has run.
		return this.memcachedClient;
	}

	private long getValidExpiryTime(Date expiry) {
		// A Date already in the past gives the shortest expiry, one millisecond, which counts as
		// one second, so the entry expires at once instead of never.
		long exp = expiry.getTime() - System.currentTimeMillis();
		return exp > 0 ? exp : 1;
	}

	private int getValidExpiryTime(long expiry, TimeUnit unit) {
		// Memcached counts whole seconds, and a positive sub-second amount counts as one second;
		// e.g. 1500 ms becomes 1 s, 999 ms becomes 1 s, 0 means no expiry.
		int exp = (int) unit.toSeconds(expiry);
		// A negative expiry also ends in CACHE_NO_EXPIRY, so it means never expiring rather than
		// already expired.
		return exp > 0 ? exp : (expiry > 0 ? 1 : CACHE_NO_EXPIRY);
	}

}
