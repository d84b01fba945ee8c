package vn.wellaren.paybillsdk.data.exception;

import vn.wellaren.paybillsdk.R;

public class QueryBillFailedException extends WellarenException {
  /**
   * Server code 1816: the text comes only from this resource, and getCode() stays 0.
   */
  public QueryBillFailedException() {
    super(R.string.text_exception_query_bill_failed);
  }
}
