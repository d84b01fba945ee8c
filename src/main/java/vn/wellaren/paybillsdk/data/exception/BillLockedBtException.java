/*
 * Checked exception whose user-facing text is one fixed string resource.
 */
package vn.wellaren.paybillsdk.data.exception;

import vn.wellaren.paybillsdk.R;

public class BillLockedBtException extends WellarenException {
  public BillLockedBtException() {
    super(R.string.text_exception_query_bill_bill_locked_bt);
  }
}
