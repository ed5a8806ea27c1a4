/*
 * Turns one result-set row, given its row number, into a separate key object and value object.
 */
package net.quatenex.keel.dao;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface MapRowMapper {
    public Object mapRowKey(ResultSet resultSet, int rowNum) throws SQLException;

    public Object mapRowValue(ResultSet resultSet, int rowNum)
            throws SQLException;
}
