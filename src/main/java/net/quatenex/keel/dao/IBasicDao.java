package net.quatenex.keel.dao;

import java.io.Serializable;
import java.util.List;

/**
 * Generic CRUD contract for entity type T, keyed by any Serializable id.
 */
public interface IBasicDao<T> {
    List<T> findAll();

    T findById(Serializable id);

    T insert(T entity);

    int update(T entity);

    int delete(Serializable id);
}
