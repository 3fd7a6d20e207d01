package ro.alvodor.catalogall.components;

/**
 * <p>Basic validator interface.</p>
 */
public interface Validator {

    /**
     * @return return the current validation state of the underlying
     *         model/value/etc
     */
    public boolean isValid();
}
