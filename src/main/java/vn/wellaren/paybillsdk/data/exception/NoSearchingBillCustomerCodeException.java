/*
 * Exception with no literal message, resolving its text from one fixed string resource.
 */
package vn.wellaren.paybillsdk.data.exception;

import vn.wellaren.paybillsdk.R;

public class NoSearchingBillCustomerCodeException extends WellarenException {

  public NoSearchingBillCustomerCodeException() {
    super(R.string.text_exception_query_bill_no_searching_bill_customer_code);
  }
}
