/*
 * BusinessException subtype with no members, so only its implicit no-argument constructor exists.
 */
package ro.alvodor.catalogall.business.exceptions;

public class LookupException extends BusinessException {


}
