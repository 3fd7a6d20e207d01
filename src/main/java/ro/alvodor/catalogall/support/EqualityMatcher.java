package ro.alvodor.catalogall.support;

/**
 * <p>Tiny interface to provide compare functionality for items.</p>
 */
public interface EqualityMatcher {

    /**
     * Compares objects
     */
    boolean matches(Object first, Object second);
}
