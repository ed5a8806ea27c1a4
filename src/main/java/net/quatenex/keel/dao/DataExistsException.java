/*
 * Unchecked exception for data that already exists, so callers need not declare it; each
 * constructor hands its message and cause straight to RuntimeException.
 */
package net.quatenex.keel.dao;

public class DataExistsException extends RuntimeException {
    private static final long serialVersionUID = -2419867312734093851L;

    public DataExistsException() {
        super();
    }

    public DataExistsException(String message, Throwable cause) {
        super(message, cause);
    }

    public DataExistsException(String message) {
        super(message);
    }

    public DataExistsException(Throwable cause) {
        super(cause);
    }
}
