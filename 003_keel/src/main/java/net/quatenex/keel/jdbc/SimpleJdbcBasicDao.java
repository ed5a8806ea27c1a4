/*
 * Base for DAOs that learns its entity class from the subclass's type argument when it is built,
 * and sends every find, insert, update and delete to a SimpleJdbcTemplate. The template arrives
 * through the @Resource setter, so it must be set before any query method runs; until then those
 * methods hit a null field.
 */
package net.quatenex.keel.jdbc;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.annotation.Resource;

import net.quatenex.keel.dao.IBasicDao;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.util.Assert;

public abstract class SimpleJdbcBasicDao<T> implements IBasicDao<T> {
	protected final Logger logger = LoggerFactory.getLogger(getClass());

	private SimpleJdbcTemplate simpleJdbcTemplate;

	protected Class<T> entityType;

	@SuppressWarnings("unchecked")
	public SimpleJdbcBasicDao() {
		// Works only when the concrete class directly extends this one with a concrete argument:
		// UserDao extends SimpleJdbcBasicDao<User> gives entityType User.class, but a raw or
		// deeper subclass fails the cast.
		ParameterizedType genericSuperclass = (ParameterizedType) getClass()
				.getGenericSuperclass();
		this.entityType = (Class<T>) genericSuperclass
				.getActualTypeArguments()[0];
	}

	
	public List<T> findAll() {
		return simpleJdbcTemplate.query(
				"select sql",
				new ParameterizedRowMapper<T>(){
					@Override
                    public T mapRow(ResultSet rs, int rowNum) throws SQLException {
	                    return null;
                    }
				});
	}

	
	@SuppressWarnings("unchecked")
    public T findById(Serializable id) {
		// Spring maps the single column of exactly one row to entityType; zero or several rows
		// throw.
		return (T) simpleJdbcTemplate.queryForObject("select sql",
				this.entityType, new Object[] { id });
	}

	
	public T insert(T entity) {
		this.simpleJdbcTemplate.update("insert sql", new Object[]{entity});
		return entity;
	}

	
	public int update(T entity) {
		return this.simpleJdbcTemplate.update("update sql",
				new Object[]{entity});
	}

	
	public int delete(Serializable id) {
		return this.simpleJdbcTemplate.update("delete sql",
				new Object[]{id});
	}
	
	

	protected SimpleJdbcTemplate getSimpleJdbcTemplate() {
		return simpleJdbcTemplate;
	}

	@Resource
	public void setSimpleJdbcTemplate(SimpleJdbcTemplate simpleJdbcTemplate) {
		// A null template fails here with IllegalArgumentException instead of on the first query.
		Assert.notNull(simpleJdbcTemplate,
				"the simpleJdbcTemplate must not be null");
		this.simpleJdbcTemplate = simpleJdbcTemplate;
	}

}
