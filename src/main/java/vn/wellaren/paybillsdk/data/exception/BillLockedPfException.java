/*
 * Exception with no literal message; its text comes from one string resource.
 */
package vn.wellaren.paybillsdk.data.exception;

import vn.wellaren.paybillsdk.R;

public class BillLockedPfException extends WellarenException {

  public BillLockedPfException() {
    super(R.string.text_exception_query_bill_bill_lock_pf);
  }
}
