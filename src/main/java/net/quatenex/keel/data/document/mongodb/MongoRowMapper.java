/*
 * Maps one result document, read through MongoResultSet, to an object of type T.
 */
package net.quatenex.keel.data.document.mongodb;

/**
 * 将查询结果中的单个文档映射为对象
 * 
 */
public interface MongoRowMapper<T> {
	public T mapRow(MongoResultSet document);
}
