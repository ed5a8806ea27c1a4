/*
 * Typed, field-by-name access to a Mongo document, handed to MongoRowMapper.mapRow; getFieldNames
 * lists the available fields, and getObjectId returns the id as a String.
 */
package net.quatenex.keel.data.document.mongodb;

import java.util.Date;
import java.util.Set;

/**
 * 主要由{@link MongoRowMapper} 实现类进行关联 获取单个mongo文档中的数据
 * 
 */
public interface MongoResultSet {

	public Set<String> getFieldNames();

	public boolean next();

	public String getObjectId();

	public int getInt(String field);

	public long getLong(String field);

	public boolean getBoolean(String field);

	public String getString(String field);

	public Date getTimestamp(String field);

	public Object getObject(String field);

}
