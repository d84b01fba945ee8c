/*
 * Exception whose user-facing text is a single fixed string resource.
 */
package vn.wellaren.paybillsdk.data.exception;

import vn.wellaren.paybillsdk.R;

public class InvalidPaymentMethodException extends WellarenException {

  public InvalidPaymentMethodException() {
    super(R.string.message_error_invalid_payment_method);
  }

}
