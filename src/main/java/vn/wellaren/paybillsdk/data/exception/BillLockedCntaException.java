/*
 * Exception carrying a single string resource id, which getMessage(Resources) turns into text.
 */
package vn.wellaren.paybillsdk.data.exception;

import vn.wellaren.paybillsdk.R;

public class BillLockedCntaException extends WellarenException {

  public BillLockedCntaException() {
    super(R.string.text_exception_query_bill_bill_locked_cnta);
  }
}
