/*
 * Turns the current ResultSet row, given with its row number, into one object.
 */
package net.quatenex.keel.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface RowMapper<T>
{
  public T mapRow(ResultSet rs, int rowNum) throws SQLException;
}
