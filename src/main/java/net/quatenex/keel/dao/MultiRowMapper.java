/*
 * Converts one result-set row, given its row number, into an object.
 */
package net.quatenex.keel.dao;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface MultiRowMapper {
    public Object mapRow(ResultSet resultSet, int rowNum) throws SQLException;
}
