/*
 * Exception that resolves a string resource, passing extraMessage as its format argument when
 * non-empty.
 */
package vn.wellaren.paybillsdk.data.exception;

public class MessageWithArgsException extends WellarenException {

  public MessageWithArgsException(String extraMessage, int messageResId) {
    super(extraMessage, messageResId);
  }
}
