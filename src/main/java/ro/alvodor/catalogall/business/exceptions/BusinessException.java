/*
 * Checked base exception for business-layer failures; its four constructors pass message and cause
 * straight to Exception.
 */
package ro.alvodor.catalogall.business.exceptions;

public class BusinessException extends Exception {

    public BusinessException() {
    }

    public BusinessException(String message) {
        super(message);
    }

    public BusinessException(String message, Throwable cause) {
        super(message, cause);
    }

    public BusinessException(Throwable cause) {
        super(cause);
    }

}
