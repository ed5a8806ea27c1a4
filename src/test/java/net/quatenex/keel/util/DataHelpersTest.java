/*
 * Small checks of data helpers: UUIDUtils ids, BasicQuery parsing JSON into a Mongo DBObject, and
 * ordering with PairKeywordComparator.
 */
package net.quatenex.keel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.quatenex.keel.data.document.mongodb.query.BasicQuery;
import net.quatenex.keel.util.helper.PairKeyword;
import net.quatenex.keel.util.helper.PairKeywordComparator;

import org.junit.Test;

import com.mongodb.DBObject;

public class DataHelpersTest {
	@Test
	public void newIdGivesDistinctHexIds() {
		String a = UUIDUtils.newId();
		// The id must be exactly 32 lowercase hex characters, and a second call must give a
		// different one.
		assertTrue(a, a.matches("[0-9a-f]{32}"));
		assertNotEquals(a, UUIDUtils.newId());
	}

	@Test
	public void basicQueryParsesJson() {
		DBObject query = new BasicQuery("{\"age\": {\"$gt\": 18}, \"name\": \"li\"}").getQueryObject();
		assertEquals("li", query.get("name"));
		// assertEquals compares objects here, so the JSON number must come back as an Integer; a
		// Long 18 would not be equal.
		assertEquals(18, ((DBObject) query.get("age")).get("$gt"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void pairKeywordsSortByIndex() {
		List<PairKeyword> keywords = new ArrayList<PairKeyword>(Arrays.asList(new PairKeyword(7), new PairKeyword(2), new PairKeyword(5)));
		// Sorts ascending by index, so 7, 2, 5 becomes 2, 5, 7.
		Collections.sort(keywords, new PairKeywordComparator());
		assertEquals(Arrays.asList(2, 5, 7), Arrays.asList(keywords.get(0).getIndex(), keywords.get(1).getIndex(), keywords.get(2).getIndex()));
	}
}
