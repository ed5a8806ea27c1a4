/*
 * Splits one result row into a key and a value, both read from the same row.
 */
package net.quatenex.keel.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface MapRowMapper<K, V>
{
  public K mapRowKey(ResultSet rs, int rowNum) throws SQLException;

  public V mapRowValue(ResultSet rs, int rowNum) throws SQLException;

}
