/*
 * Abstract base DAO that carries out the IBasicDao single-entity operations through a Spring
 * SimpleJdbcTemplate injected by @Resource. The entity class is resolved once, in the constructor,
 * from the subclass's generic type argument, and findById uses it as the result type. Subclasses
 * reach the template through getSimpleJdbcTemplate to run their own queries.
 */
package net.quatenex.keel.jdbc;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.util.List;

import javax.annotation.Resource;

import net.quatenex.keel.dao.IBasicDao;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.util.Assert;

/**
 * 除findAll外的基本操作, 使用spring jdbc作为数据访问技术
 */
public abstract class SimpleJdbcBasicDao <T> implements IBasicDao<T> {
    /**
     * Built from the runtime class, so log lines carry the concrete subclass name.
     */
    protected final  Logger  logger  = LoggerFactory.getLogger(this.getClass());

    private SimpleJdbcTemplate simpleJdbcTemplate;

    protected Class <T> entityType;

    /**
     * Reads the type argument of the direct superclass. For example, a class declared as extending
     * SimpleJdbcBasicDao<User> yields User, while a subclass with no type argument makes the
     * ParameterizedType cast throw ClassCastException.
     */
    public SimpleJdbcBasicDao(){
        final ParameterizedType parameterizedType = (ParameterizedType)getClass().getGenericSuperclass();
        entityType = (Class<T>) parameterizedType.getActualTypeArguments()[0];
    }

    /**
     *  基本等于着没有实现
     */
    @Override
    public List<T> findAll(){
        return null;
    }

    @Override
    public T findById(Serializable id){
        // The id is bound as the single positional argument.
        return simpleJdbcTemplate.queryForObject("select sql", entityType, id);
    }

    @Override
    public T insert(T entity){
        // The update count is discarded, and the same entity object passed in is returned.
        simpleJdbcTemplate.update("insert sql", entity);
        return entity;
    }

    @Override
    public int update(T entity){
        return simpleJdbcTemplate.update("update sql", entity);
    }

    @Override
    public int delete(Serializable id){
        return simpleJdbcTemplate.update("delete sql", id);
    }

    protected SimpleJdbcTemplate getSimpleJdbcTemplate(){
        return simpleJdbcTemplate;
    }

    @Resource
    public void setSimpleJdbcTemplate(SimpleJdbcTemplate simpleJdbcTemplate){
        // Fails with IllegalArgumentException on null, so a missing template is reported at
        // injection time.
        Assert.notNull(simpleJdbcTemplate, "the simpleJdbcTemplate must not be null");
        this.simpleJdbcTemplate = simpleJdbcTemplate;
    }
}
