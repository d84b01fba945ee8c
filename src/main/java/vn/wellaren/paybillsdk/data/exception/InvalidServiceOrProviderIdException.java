/*
 * Exception that holds only a string resource id, which is resolved to text when it is requested.
 */
package vn.wellaren.paybillsdk.data.exception;

import vn.wellaren.paybillsdk.R;

public class InvalidServiceOrProviderIdException extends WellarenException {

  public InvalidServiceOrProviderIdException() {
    super(R.string.text_exception_query_bill_invalid_service_id_or_provider_id);
  }
}
