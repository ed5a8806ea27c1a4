/*
 * Supplies a query in the form of a Mongo DBObject.
 */
package net.quatenex.keel.data.document.mongodb.query;

import com.mongodb.DBObject;

public interface Query {
    DBObject getQueryObject();
}
