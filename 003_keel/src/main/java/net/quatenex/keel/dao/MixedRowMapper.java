/*
 * Deprecated alias keeping the dao package name for the jdbc-package row mapper.
 */
package net.quatenex.keel.dao;

@Deprecated
public abstract class MixedRowMapper<T, K, V> extends net.quatenex.keel.jdbc.MixedRowMapper<T, K, V> {
}
