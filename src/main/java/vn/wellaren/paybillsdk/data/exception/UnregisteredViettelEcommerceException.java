/*
 * Exception with one string resource id and no literal message, resolved to text by
 * getMessage(Resources).
 */
package vn.wellaren.paybillsdk.data.exception;

import vn.wellaren.paybillsdk.R;

public class UnregisteredViettelEcommerceException extends WellarenException {

  public UnregisteredViettelEcommerceException() {
    super(R.string.text_exception_query_bill_unregistered_ecommerce_payment_viettel);
  }
}
