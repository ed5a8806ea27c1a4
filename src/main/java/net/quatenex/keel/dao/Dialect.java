package net.quatenex.keel.dao;

/**
 * Lets DAO code ask whether paging is supported and obtain SQL rewritten for offset and limit.
 */
public interface Dialect {
    boolean supportsLimit();
    String getLimitString(String sql,int offset,int limit);
}
