/*
 * Checks that a jdbcTemplate write is visible inside the test's transaction and gone once that
 * transaction is rolled back.
 */
package net.quatenex.keel.test;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.springframework.test.context.transaction.AfterTransaction;
import org.springframework.test.context.transaction.BeforeTransaction;

/**
 * A BasicTestCase subclass runs in a transaction against /applicationContext.xml that is rolled back.
 */
public class BasicTestCaseTest extends BasicTestCase {
	/**
	 * Runs before the transaction starts, so the table itself is not rolled back; "if not exists"
	 * lets it run before every test.
	 */
	@BeforeTransaction
	public void createTable() {
		jdbcTemplate.execute("create table if not exists note (id int primary key, text varchar(20))");
	}

	@Test
	public void writesInsideTheTransaction() {
		jdbcTemplate.update("insert into note values (?, ?)", 1, "kept until rollback");
		assertEquals(1, countRowsInTable("note"));
	}

	@AfterTransaction
	public void rolledBack() {
		// Runs after the rollback, so the row inserted in the test must be gone.
		assertEquals(0, countRowsInTable("note"));
	}
}
