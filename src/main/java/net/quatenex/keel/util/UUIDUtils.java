/*
 * Produces new hex-string identifiers from one generator shared by all callers in a static field.
 */
package net.quatenex.keel.util;

import net.quatenex.keel.dao.UUIDGenerator;

public class UUIDUtils {
    private static UUIDGenerator uuid = new UUIDGenerator();
    private UUIDUtils() {super();}
    public static String newId() {
        return uuid.generateHex();
    }
    public static void main(String args[]) {
    }
}
