/*
 * Declares collection-level CRUD in which each method names its target collection first and takes
 * a DBObject query where it filters. Reads map documents through MongoRowMapper, and writes turn
 * objects into documents through MongoWriter. The contract covers single and list queries,
 * inserts, saves, first and multi updates, removal, counting and a callback on the native
 * collection.
 */
package net.quatenex.keel.data.document.mongodb;

import com.mongodb.DBObject;

import java.util.List;

import net.quatenex.keel.util.Pagination;

/**
 * Mongodb CRUD抽象方案
 * 
 */
public interface MongoOperations {

	public <T> T queryForObject(String collectionName, DBObject query, MongoRowMapper<T> mapper);

	public <T> List<T> queryForList(String collectionName, DBObject query, MongoRowMapper<T> mapper);

	public <T> List<T> queryForList(String collectionName, DBObject query, MongoRowMapper<T> mapper, Pagination pagination);

	/**
	 * 新建一个文档，使用MongoWriter将对象转为文档
	 * 
	 * @param collectionName
	 * @param object
	 * @param writer
	 */
	public <T> void insert(String collectionName, T object, MongoWriter<T> writer);

	public <T> void insertList(String collectionName, List<T> objects, MongoWriter<T> writer);

	public <T> void save(String collectionName, T object, MongoWriter<T> writer);

	/**
	 * Each update comes in two forms: a ready update document, or an object that the writer
	 * converts into one.
	 */
	public void updateFirst(String collectionName, DBObject query, DBObject updateDoc);

	public <T> void updateFirst(String collectionName, DBObject query, T object, MongoWriter<T> writer);

	public void updateMulti(String collectionName, DBObject query, DBObject updateDoc);

	public <T> void updateMulti(String collectionName, DBObject query, T object, MongoWriter<T> writer);

	public void remove(String collectionName, DBObject query);

	public long count(String collectionName, DBObject query);

	public <T> T execute(String collectionName, CollectionCallback<T> action);
}
