/*
 * Exception whose message is one fixed string resource, resolved by getMessage(Resources).
 */
package vn.wellaren.paybillsdk.data.exception;

import vn.wellaren.paybillsdk.R;

public class UnsupportedAreaException extends WellarenException {

  public UnsupportedAreaException() {
    super(R.string.text_exception_query_bill_not_support_area);
  }
}
