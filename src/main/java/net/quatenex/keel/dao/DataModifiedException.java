package net.quatenex.keel.dao;

/**
 * Unchecked, so DAO methods can throw it without declaring it; each constructor passes its
 * arguments straight to RuntimeException.
 */
public class DataModifiedException extends RuntimeException {
    private static final long serialVersionUID = 1135982038319419611L;

    public DataModifiedException() {
        super();
    }

    public DataModifiedException(String message, Throwable cause) {
        super(message, cause);
    }

    public DataModifiedException(String message) {
        super(message);
    }

    public DataModifiedException(Throwable cause) {
        super(cause);
    }
}
