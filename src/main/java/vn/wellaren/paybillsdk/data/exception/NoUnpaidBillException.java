/*
 * Exception whose user-facing text comes from one string resource.
 */
package vn.wellaren.paybillsdk.data.exception;

import vn.wellaren.paybillsdk.R;

public class NoUnpaidBillException extends WellarenException {
  public NoUnpaidBillException() {
    super(R.string.text_exception_query_bill_no_unpaid_bill_found);
  }
}
