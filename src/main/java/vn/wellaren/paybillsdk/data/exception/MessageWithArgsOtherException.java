/*
 * Exception whose resource text takes extraMessage as its format argument when that is non-empty.
 */
package vn.wellaren.paybillsdk.data.exception;

public class MessageWithArgsOtherException extends WellarenException {
  public MessageWithArgsOtherException(String extraMessage, int messageResId) {
    super(extraMessage, messageResId);
  }
}
