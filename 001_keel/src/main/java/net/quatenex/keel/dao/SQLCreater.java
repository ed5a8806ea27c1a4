/*
 * Deprecated alias that adds no behaviour: both constructors pass their arguments unchanged to the
 * matching SqlCreator constructor.
 */
package net.quatenex.keel.dao;

import net.quatenex.keel.jdbc.SqlCreator;

/**
 * sql语句生成器<br />
 * 通常用于添加参数需要根据条件而定的情况使用
 * 
 */
@Deprecated
public class SQLCreater extends SqlCreator {

	public SQLCreater(String baseSQL) {
		super(baseSQL);
	}

	public SQLCreater(String baseSQL, boolean hasWhere) {
		super(baseSQL, hasWhere);
	}
	
}
