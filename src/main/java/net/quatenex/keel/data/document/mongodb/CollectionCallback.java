/*
 * Callback handed the native DBCollection, so callers can run any driver operation directly and
 * return a typed result.
 */
package net.quatenex.keel.data.document.mongodb;

import com.mongodb.DBCollection;
import com.mongodb.MongoException;

import org.springframework.dao.DataAccessException;

/**
 * 允许操作所有Mongodb native 提供的所有方法
 * 
 */
public interface CollectionCallback<T> {
	T doInCollection(DBCollection collection) throws MongoException, DataAccessException;
}
