/*
 * Holds tunable DAO limits, starting from their defaults: 500 rows per batch, 300 parameters per
 * IN clause, and a slow-SQL warning threshold. The setters store values with no range check, so
 * zero or negative values pass through unchanged to whatever code reads them.
 */
package net.quatenex.keel.dao;

public class DaoConfigParams {
    
    public static final int DEFAULT_BATCH_SIZE = 500;
    public static final int DEFAULT_MAX_IN_SQL_PARAM_COUNT = 300;
    /**
     * Written as 300 * 1000, which evaluates to 300000.
     */
    public static final int SLOW_SQL_WARN_THRESHOLD = 300 * 1000;
    private int batchSize = DEFAULT_BATCH_SIZE;
    private int maxInSQLParamCount = DEFAULT_MAX_IN_SQL_PARAM_COUNT;
    private int slowSqlWarnThreshold = SLOW_SQL_WARN_THRESHOLD;
    public int getBatchSize() {
        return batchSize;
    }
    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }
    public int getMaxInSQLParamCount() {
        return maxInSQLParamCount;
    }
    public void setMaxInSQLParamCount(int maxInSQLParamCount) {
        this.maxInSQLParamCount = maxInSQLParamCount;
    }
    public int getSlowSqlWarnThreshold() {
        return slowSqlWarnThreshold;
    }
    public void setSlowSqlWarnThreshold(int slowSqlWarnThreshold) {
        this.slowSqlWarnThreshold = slowSqlWarnThreshold;
    }
}
