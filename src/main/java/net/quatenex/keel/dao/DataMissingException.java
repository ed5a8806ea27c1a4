/*
 * Unchecked exception for data that cannot be found, so callers need not declare it; each
 * constructor hands its message and cause straight to RuntimeException.
 */
package net.quatenex.keel.dao;

public class DataMissingException extends RuntimeException {
    private static final long serialVersionUID = 6081843729930425177L;

    public DataMissingException() {
        super();
    }

    public DataMissingException(String message, Throwable cause) {
        super(message, cause);
    }

    public DataMissingException(String message) {
        super(message);
    }

    public DataMissingException(Throwable cause) {
        super(cause);
    }
}
