/*
 * Like RowMapper, but mapRow gets only the ResultSet, with no row number.
 */
package net.quatenex.keel.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface SingleRowMapper<T> {
	public T mapRow(ResultSet rs) throws SQLException;
}
