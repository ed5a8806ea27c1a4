/*
 * Combines the Mongo reader and writer for any object type into one converter contract.
 */
package net.quatenex.keel.data.document.mongodb.convert;

import net.quatenex.keel.data.document.mongodb.MongoReader;
import net.quatenex.keel.data.document.mongodb.MongoWriter;

public interface MongoConverter extends MongoWriter<Object>, MongoReader<Object> {
}
