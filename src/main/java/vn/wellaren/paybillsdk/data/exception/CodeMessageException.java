/*
 * Exception holding a numeric code and a literal message, which is returned before any resource.
 */
package vn.wellaren.paybillsdk.data.exception;

public class CodeMessageException extends WellarenException {
  public CodeMessageException(int code, String message) {
    super(code, message);
  }
}
