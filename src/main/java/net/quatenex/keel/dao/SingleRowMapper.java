/*
 * Converts a result set into a single object; no row number is passed.
 */
package net.quatenex.keel.dao;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface SingleRowMapper {
    public Object mapRow(ResultSet resultSet) throws SQLException;
}
