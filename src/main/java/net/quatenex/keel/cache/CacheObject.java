/*
 * Wraps a cached value with its creation time and a relative lifetime so a reader can tell when
 * the value is stale.
 */
package net.quatenex.keel.cache;

import java.io.Serializable;

/**
 * 缓存值的包装，自带创建时间与有效期，用于异步更新缓存
 */
public class CacheObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 创建时间(ms) */
	private long creationTime;

	/** 有效期(ms)，自创建时间起算，0为永不过期 */
	private long expiryTime;

	private Object value;

	public void setCreationTime(long creationTime) {
		this.creationTime = creationTime;
	}

	public void setExpiryTime(long expiryTime) {
		this.expiryTime = expiryTime;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * 是否已过期
	 */
	public boolean isExpired() {
		// Created at 1000 with lifetime 500, it is expired from 1500 on; zero or negative
		// lifetimes never expire.
		return expiryTime > 0 && System.currentTimeMillis() >= creationTime + expiryTime;
	}
}
