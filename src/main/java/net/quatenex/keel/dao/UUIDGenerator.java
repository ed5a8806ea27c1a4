/*
 * Makes identifiers from a random UUID, written as 32 lowercase hex digits with no dashes.
 */
package net.quatenex.keel.dao;

import java.util.UUID;

/**
 * Generates identifiers as 32 hex characters.
 */
public class UUIDGenerator {
    public String generateHex() {
        UUID uuid = UUID.randomUUID();
        // Each 64-bit half becomes 16 zero-padded hex digits. %x prints a negative long in two's
        // complement, so the length is always 32.
        return String.format("%016x%016x", uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
    }
}
