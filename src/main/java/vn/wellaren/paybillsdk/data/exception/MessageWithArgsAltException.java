/*
 * Exception that formats a string resource with extraMessage when that argument is non-empty.
 */
package vn.wellaren.paybillsdk.data.exception;

public class MessageWithArgsAltException extends WellarenException {

  public MessageWithArgsAltException(String extraMessage, int messageResId) {
    super(extraMessage, messageResId);
  }
}
