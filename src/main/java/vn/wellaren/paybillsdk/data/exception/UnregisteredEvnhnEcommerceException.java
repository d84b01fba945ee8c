/*
 * Exception holding only a string resource id, so getMessage() is null and getMessage(Resources)
 * resolves the id.
 */
package vn.wellaren.paybillsdk.data.exception;

import vn.wellaren.paybillsdk.R;

public class UnregisteredEvnhnEcommerceException extends WellarenException {

  public UnregisteredEvnhnEcommerceException() {
    super(R.string.text_exception_query_bill_unregistered_ecommerce_payment_evnhn);
  }
}
