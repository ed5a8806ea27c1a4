package net.quatenex.keel.util;

/**
 * 解决使用 in 操作符的 SQL 语句
 * */
public interface InSQLProcessor {
    /**
     * Runs sql with values bound to its placeholders; used for statements that use the in
     * operator.
     */
    void executeSQL(String sql, Object[] values);
}
