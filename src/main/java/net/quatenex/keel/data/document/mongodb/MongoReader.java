/*
 * Converts a raw DBObject document into an instance of the requested target class.
 */
package net.quatenex.keel.data.document.mongodb;

import com.mongodb.DBObject;

/**
 * 将Mongodb中的Collection类别map转为自定义Java Object 类型
 * 
 */
public interface MongoReader<T> {
	T read(Class<? extends T> targetClass, DBObject source);
}
