/*
 * Exception holding only a string resource id, resolved when getMessage(Resources) is called.
 */
package vn.wellaren.paybillsdk.data.exception;

import vn.wellaren.paybillsdk.R;

public class ServiceNotFoundException extends WellarenException {

  public ServiceNotFoundException() {
    super(R.string.text_exception_query_bill_bill_service_not_found);
  }
}
