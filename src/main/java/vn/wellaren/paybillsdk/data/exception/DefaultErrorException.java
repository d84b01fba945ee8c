/*
 * Exception whose text is the same default error string used as the fallback.
 */
package vn.wellaren.paybillsdk.data.exception;

import vn.wellaren.paybillsdk.R;

public class DefaultErrorException extends WellarenException {

  public DefaultErrorException() {
    super(R.string.message_error_default);
  }

}
