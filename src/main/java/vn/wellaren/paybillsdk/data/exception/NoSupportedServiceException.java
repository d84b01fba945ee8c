/*
 * Exception resolved to a fixed string resource through the resource-id constructor.
 */
package vn.wellaren.paybillsdk.data.exception;

import vn.wellaren.paybillsdk.R;

public class NoSupportedServiceException extends WellarenException {

  public NoSupportedServiceException() {
    super(R.string.text_exception_query_bill_no_support_this_service);
  }
}
