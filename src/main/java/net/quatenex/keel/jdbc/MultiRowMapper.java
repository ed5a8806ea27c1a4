/*
 * Adds no methods of its own; it is a RowMapper under a separate type.
 */
package net.quatenex.keel.jdbc;

public interface MultiRowMapper<T> extends RowMapper<T>
{
}
