/*
 * Gives subclasses a MongoDB data-access base in which each data operation forwards to an injected
 * MongoTemplate. Each call targets either a collection named by the caller or the one returned by
 * the subclass's getDefaultCollectionName. The template is the only state the methods share, and
 * it must be set by @Resource injection or setMongoTemplate before any data method runs. Overloads
 * without a collection name look up the default on every call, so a subclass may compute it. The
 * id-based query and remove methods build their own `_id` $in filter from string ids before
 * delegating, using a private helper that turns a string into an ObjectId or null.
 */
package net.quatenex.keel.data.document.mongodb;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObjectBuilder;
import com.mongodb.DBObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Resource;

import net.quatenex.keel.util.Pagination;
import net.quatenex.keel.util.Validators;

import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mongodb使用抽象解决方案<br />
 * 此抽象基于Spring及Keel提供的mongodb整合模式<br />
 * 提供了基本的Mongodb CRUD操作实现<br />
 * 
 */
public abstract class MongoBasicDao {

	/**
	 * Named after the runtime class through getClass(), so log output is attributed to the
	 * concrete subclass rather than to this base.
	 */
	protected final Logger logger = LoggerFactory.getLogger(getClass());

	@Resource
	private MongoTemplate mongoTemplate;

	/**
	 * 统计总数
	 * 
	 * @param query
	 * @return
	 */
	public long count(DBObject query) {
		// Overloads without a collection name resolve getDefaultCollectionName at call time and
		// otherwise match their collection-named counterparts.
		return mongoTemplate.count(getDefaultCollectionName(), query);
	}

	/**
	 * 统计总数
	 * 
	 * @param collectionName
	 * @param query
	 * @return
	 */
	public long count(String collectionName, DBObject query) {
		return mongoTemplate.count(collectionName, query);
	}

	/**
	 * 本方法主要提供给一些高级操作或本框架未提供的方法调用<br />
	 * 直接使用db native collection进行操作
	 * 
	 * @param action
	 * @return
	 */
	public <T> T execute(CollectionCallback<T> action) {
		// For operations no other method here exposes; the callback works against the default
		// collection, resolved when this method is called.
		return mongoTemplate.execute(getDefaultCollectionName(), action);
	}

	/**
	 * 本方法主要提供给一些高级操作或本框架未提供的方法调用<br />
	 * 直接使用db native collection进行操作
	 * 
	 * @param collectionName
	 * @param action
	 * @return
	 */
	public <T> T execute(String collectionName, CollectionCallback<T> action) {
		return mongoTemplate.execute(collectionName, action);
	}

	/**
	 * 获取默认连接表名
	 * 
	 * @return
	 */
	public abstract String getDefaultCollectionName();

	public MongoTemplate getMongoTemplate() {
		return mongoTemplate;
	}

	/**
	 * Batch counterpart of insertObject; with no writer given, converting each element is left
	 * entirely to the template.
	 */
	public <T> void insertList(List<T> objects) {
		mongoTemplate.insertList(getDefaultCollectionName(), objects);
	}

	public <T> void insertList(List<T> objects, MongoWriter<T> writer) {
		mongoTemplate.insertList(getDefaultCollectionName(), objects, writer);
	}

	/**
	 * 保存新的信息，不同于{update:一次支持插入多个文档}
	 * 
	 * @param objects
	 */
	public <T> void insertList(String collectionName, List<T> objects, MongoWriter<T> writer) {
		mongoTemplate.insertList(collectionName, objects, writer);
	}

	/**
	 * 保存新的信息，不同于{update:一次只能插入一个文档}
	 * 
	 * @param object
	 */
	public <T> void insertObject(String collectionName, T object, MongoWriter<T> writer) {
		mongoTemplate.insert(collectionName, object, writer);
	}

	/**
	 * 保存新的信息，不同于{update:一次只能插入一个文档}
	 * 
	 * @param object
	 */
	public <T> void insertObject(T object) {
		mongoTemplate.insert(getDefaultCollectionName(), object);
	}

	/**
	 * 保存新的信息，不同于{update:一次只能插入一个文档}
	 * 
	 * @param object
	 */
	public <T> void insertObject(T object, MongoWriter<T> writer) {
		mongoTemplate.insert(getDefaultCollectionName(), object, writer);
	}

	/**
	 * These overloads differ only in optional ordering, a result cap or a Pagination, and each
	 * passes its arguments straight to the same-shaped template method for the default collection.
	 */
	public <T> List<T> queryForList(DBObject query, Class<T> targetClass) {
		return mongoTemplate.queryForList(getDefaultCollectionName(), query, targetClass);
	}

	public <T> List<T> queryForList(DBObject query, DBObject orderBy, Class<T> targetClass) {
		return mongoTemplate.queryForList(getDefaultCollectionName(), query, orderBy, targetClass);
	}

	public <T> List<T> queryForList(DBObject query, Class<T> targetClass, int max) {
		return mongoTemplate.queryForList(getDefaultCollectionName(), query, targetClass, max);
	}

	public <T> List<T> queryForList(DBObject query, DBObject orderBy, Class<T> targetClass, int max) {
		return mongoTemplate.queryForList(getDefaultCollectionName(), query, orderBy, targetClass, max);
	}

	public <T> List<T> queryForList(DBObject query, Class<T> targetClass, Pagination pagination) {
		return mongoTemplate.queryForList(getDefaultCollectionName(), query, targetClass, pagination);
	}

	public <T> List<T> queryForList(DBObject query, DBObject orderBy, Class<T> targetClass, Pagination pagination) {
		return mongoTemplate.queryForList(getDefaultCollectionName(), query, orderBy, targetClass, pagination);
	}

	/**
	 * 如果妳想控制结果集数量参考 {@link #queryForList(DBObject, Class, int)}
	 * 
	 * @param query
	 * @param mapper
	 * @return
	 */
	public <T> List<T> queryForList(DBObject query, MongoRowMapper<T> mapper) {
		// Row-mapper variants let the caller build each result from a MongoResultSet instead of
		// naming a target class.
		return mongoTemplate.queryForList(getDefaultCollectionName(), query, mapper);
	}

	public <T> List<T> queryForList(DBObject query, MongoRowMapper<T> mapper, Pagination pagination) {
		return mongoTemplate.queryForList(getDefaultCollectionName(), query, mapper, pagination);
	}

	/**
	 * 服务于不同表相同数据结构 和 同一张表却不能是同一种结构的情况
	 * 
	 * @param collectionName
	 * @param query
	 * @param mapper
	 * @return
	 */
	public <T> List<T> queryForList(String collectionName, DBObject query, MongoRowMapper<T> mapper) {
		return mongoTemplate.queryForList(collectionName, query, mapper);
	}

	/**
	 * 服务于不同表相同数据结构 和 同一张表却不能是同一种结构的情况
	 * 
	 * @param collectionName
	 * @param query
	 * @param mapper
	 * @param pagination
	 * @return
	 */
	public <T> List<T> queryForList(String collectionName, DBObject query, MongoRowMapper<T> mapper, Pagination pagination) {
		return mongoTemplate.queryForList(collectionName, query, mapper, pagination);
	}

	/**
	 * 使用获取列表形式获取（参数中一般使用in语法），效率要比 单个id查询一次一次向mongo请求要好
	 * 
	 * @param ids
	 * @param targetClass
	 * @return
	 */
	public <T> List<T> queryForListByIds(String[] ids, Class<T> targetClass) {
		// Returns the immutable shared empty list without querying when there are no ids.
		if (Validators.isEmpty(ids)) {
			return Collections.emptyList();
		}

		// Each id that ObjectId.isValid accepts is added here as an ObjectId; the others are not
		// added in this loop.
		BasicDBList dbList = new BasicDBList();
		for(String id : ids) {
			ObjectId objectId = newObjectId(id);
			if(objectId != null) {
				dbList.add(objectId);
			}
		}
		// Then every id is also added as its raw string, so documents whose _id is stored either
		// as an ObjectId or as a plain string match; ids {"abc", h}, with h a valid 24-hex id,
		// give [ObjectId(h), "abc", h].
		dbList.addAll(Arrays.asList(ids));

		// Builds {_id: {$in: list}} and runs it through queryForList on the default collection.
		DBObject idDbos = BasicDBObjectBuilder.start("$in", dbList).get();
		DBObject query = BasicDBObjectBuilder.start("_id", idDbos).get();

		return queryForList(query, targetClass);
	}

	public <T> T queryForObject(DBObject query, Class<T> targetClass) {
		return mongoTemplate.queryForObject(getDefaultCollectionName(), query, targetClass);
	}

	public <T> T queryForObject(DBObject query, MongoRowMapper<T> mapper) {
		return mongoTemplate.queryForObject(getDefaultCollectionName(), query, mapper);
	}

	/**
	 * 服务于不同表相同数据结构 和 同一张表却不能是同一种结构的情况
	 * 
	 * @param collectionName
	 * @param query
	 * @param mapper
	 * @return
	 */
	public <T> T queryForObject(String collectionName, DBObject query, MongoRowMapper<T> mapper) {
		return mongoTemplate.queryForObject(collectionName, query, mapper);
	}

	/**
	 * Unlike queryForListByIds, this matches only the ObjectId form: an id that fails
	 * ObjectId.isValid returns null without any query.
	 */
	public <T> T queryForObjectById(String id, Class<T> targetClass) {
		ObjectId objectId = newObjectId(id);
		if(objectId == null) {
			return null;
		}
		DBObject query = BasicDBObjectBuilder.start("_id", objectId).get();
		return queryForObject(query, targetClass);
	}

	public void remove(DBObject query) {
		mongoTemplate.remove(getDefaultCollectionName(), query);
	}

	public void remove(String collectionName, DBObject query) {
		mongoTemplate.remove(collectionName, query);
	}

	/**
	 * 通过id们进行删除，使用了in的模式
	 * 
	 * @param ids
	 */
	public void removeByIds(String... ids) {
		// With no ids, this returns without sending any remove.
		if (Validators.isEmpty(ids)) {
			return;
		}

		BasicDBList dbList = new BasicDBList();
		for(String id : ids) {
			ObjectId objectId = newObjectId(id);
			if(objectId != null) {
				dbList.add(objectId);
			}
		}
		// Uses the same ObjectId-plus-raw-string $in list as queryForListByIds, so removal matches
		// ids stored in either form.
		dbList.addAll(Arrays.asList(ids));

		DBObject idDbos = BasicDBObjectBuilder.start("$in", dbList).get();
		DBObject query = BasicDBObjectBuilder.start("_id", idDbos).get();

		remove(query);
	}

	/**
	 * 保存信息 不同于{update:可以保存新的信息及更新旧信息}
	 * 
	 * @param collectionName
	 * @param object
	 */
	public <T> void save(String collectionName, T object, MongoWriter<T> writer) {
		mongoTemplate.save(collectionName, object, writer);
	}

	/**
	 * 保存信息 不同于{update:可以保存新的信息及更新旧信息}
	 * 
	 * @param object
	 */
	public <T> void save(T object) {
		mongoTemplate.save(getDefaultCollectionName(), object);
	}

	/**
	 * 保存信息 不同于{update:可以保存新的信息及更新旧信息}
	 * 
	 * @param object
	 */
	public <T> void save(T object, MongoWriter<T> writer) {
		mongoTemplate.save(getDefaultCollectionName(), object, writer);
	}

	public void setMongoTemplate(MongoTemplate mongoTemplate) {
		this.mongoTemplate = mongoTemplate;
	}

	/**
	 * The DBObject overloads send updateDoc as given, while the object overloads hand the object,
	 * plus the writer where one is passed, to the template to turn into the update.
	 */
	public void updateFirst(DBObject query, DBObject updateDoc) {
		mongoTemplate.updateFirst(getDefaultCollectionName(), query, updateDoc);
	}

	/**
	 * 存在覆盖可能，可使用 {@link #updateFirstWithSet}
	 * 
	 * @param query
	 * @param object
	 */
	public <T> void updateFirst(DBObject query, T object) {
		mongoTemplate.updateFirst(getDefaultCollectionName(), query, object);
	}

	public <T> void updateFirst(DBObject query, T object, MongoWriter<T> writer) {
		mongoTemplate.updateFirst(getDefaultCollectionName(), query, object, writer);
	}

	public void updateFirst(String collectionName, DBObject query, DBObject updateDoc) {
		mongoTemplate.updateFirst(collectionName, query, updateDoc);
	}

	public <T> void updateFirst(String collectionName, DBObject query, T object, MongoWriter<T> writer) {
		mongoTemplate.updateFirst(collectionName, query, object, writer);
	}

	/**
	 * Same call as updateFirst(query, object) apart from the extra true flag passed to the
	 * template; that method's Javadoc points here when overwriting is a risk.
	 */
	public <T> void updateFirstWithSet(DBObject query, T object) {
		mongoTemplate.updateFirst(getDefaultCollectionName(), query, object, true);
	}

	public void updateMulti(DBObject query, DBObject updateDoc) {
		mongoTemplate.updateMulti(getDefaultCollectionName(), query, updateDoc);
	}

	public <T> void updateMulti(DBObject query, T object, MongoWriter<T> writer) {
		mongoTemplate.updateMulti(getDefaultCollectionName(), query, object, writer);
	}

	public void updateMulti(String collectionName, DBObject query, DBObject updateDoc) {
		mongoTemplate.updateMulti(collectionName, query, updateDoc);
	}

	public <T> void updateMulti(String collectionName, DBObject query, T object, MongoWriter<T> writer) {
		mongoTemplate.updateMulti(collectionName, query, object, writer);
	}

	/**
	 * 将id转为ObjectId对象，id无效时返回null
	 * 
	 * @param id
	 * @return
	 */
	private ObjectId newObjectId(String id) {
		// Returns null instead of constructing an invalid ObjectId, so callers can skip an id or
		// return early.
		return ObjectId.isValid(id) ? new ObjectId(id) : null;
	}
}
