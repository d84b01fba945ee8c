/*
 * Exception whose text is a single string resource.
 */
package vn.wellaren.paybillsdk.data.exception;

import vn.wellaren.paybillsdk.R;

public class NoBillException extends WellarenException {
  public NoBillException() {
    super(R.string.text_exception_query_bill_no_bill);
  }
}
