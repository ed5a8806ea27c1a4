package net.quatenex.keel.interceptor.helper;

import com.caucho.burlap.io.AbstractBurlapOutput;
import com.caucho.burlap.io.Serializer;

import java.io.IOException;
import java.util.Date;

/**
 * Writes java.sql.Date, Time and Timestamp as a map of their class with the "value" entry that
 * SqlDateDeserializer reads back.
 */
public class FixedSqlDateSerializer extends Serializer {
    /**
     * Any java.util.Date subclass passes the cast. Only the getTime() milliseconds are written.
     */
    public void writeObject(Object obj, AbstractBurlapOutput out) throws IOException {
        if (obj == null) {
            out.writeNull();
            return;
        }
        // The map type is the runtime class name, so a Timestamp is written as a Timestamp, not as
        // a plain Date.
        out.writeMapBegin(obj.getClass().getName());
        out.writeString("value");
        out.writeUTCDate(((Date) obj).getTime());
        out.writeMapEnd();
    }
}
