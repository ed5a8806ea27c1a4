package net.quatenex.keel.dao;

/**
 * 对传入的结果集(Map<K,V>)进行映射返回一个值
 * 
 */
@Deprecated
public interface MapRowMapper<K, V> extends net.quatenex.keel.jdbc.MapRowMapper<K, V> {
}
