package net.quatenex.keel.test;

import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.AbstractTransactionalJUnit4SpringContextTests;

/**
 * 要测试逻辑或数据库的部分需要初始化Spring的上下文先，例如查找DAO、Service等，
 * 因此需要继承本类。
 * 
 * 另外，所有继承BasicTestCase的TestCase都会被rollback。
 */
@ContextConfiguration(locations="/applicationContext.xml")
public abstract class BasicTestCase extends
        AbstractTransactionalJUnit4SpringContextTests {

}
