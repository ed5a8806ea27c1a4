/*
 * Holds a Mongo query object, given directly or parsed from a JSON string, and returns it as is.
 */
package net.quatenex.keel.data.document.mongodb.query;

import com.mongodb.DBObject;
import com.mongodb.util.JSON;

public class BasicQuery implements Query {
    private DBObject dbo;

    public BasicQuery(String query) {
        dbo = (DBObject) JSON.parse(query);
    }

    public BasicQuery(DBObject dbo) {
        this.dbo = dbo;
    }

    @Override
    public DBObject getQueryObject() {
        return dbo;
    }
}
