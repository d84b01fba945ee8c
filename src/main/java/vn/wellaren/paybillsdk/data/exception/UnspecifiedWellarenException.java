/*
 * Exception that adds no state, so its resolved text is the default error string.
 */
package vn.wellaren.paybillsdk.data.exception;

public class UnspecifiedWellarenException extends WellarenException {

}
