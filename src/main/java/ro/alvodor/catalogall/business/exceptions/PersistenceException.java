/*
 * Checked BusinessException that the stores throw when a view query, save or delete fails, with
 * the Couchbase Lite exception kept as the cause.
 */
package ro.alvodor.catalogall.business.exceptions;

public class PersistenceException extends BusinessException {

    public PersistenceException() {
    }

    public PersistenceException(String message) {
        super(message);
    }

    public PersistenceException(String message, Throwable cause) {
        super(message, cause);
    }

    public PersistenceException(Throwable cause) {
        super(cause);
    }

}
