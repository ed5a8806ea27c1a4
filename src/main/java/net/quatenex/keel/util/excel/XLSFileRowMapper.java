/*
 * Converts one row, given as a map from String keys to values, into a T.
 */
package net.quatenex.keel.util.excel;

import java.util.Map;

public interface XLSFileRowMapper<T> {
	public T mapRow(Map<String, Object> row);
}
