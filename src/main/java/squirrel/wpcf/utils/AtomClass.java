/*
 * Process-wide holder of one concurrent map from string keys to queues of strings, reached through
 * a single eagerly created instance.
 */
package squirrel.wpcf.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 全局共享的用户队列表：老师id对应其各端的队列，抢答key对应抢答学生的队列
 */
public class AtomClass {
	/**
	 * Created when the class loads, so getInstance needs no locking and always returns the same
	 * object.
	 */
	private static final AtomClass instance = new AtomClass();

	/**
	 * A ConcurrentHashMap, which rejects null keys and values. getMap returns this map itself, so
	 * every caller reads and writes the same entries.
	 */
	private final Map<String, LinkedBlockingQueue<String>> map = new ConcurrentHashMap<String, LinkedBlockingQueue<String>>();

	private AtomClass() {
	}

	public static AtomClass getInstance() {
		return instance;
	}

	public Map<String, LinkedBlockingQueue<String>> getMap() {
		return map;
	}
}
