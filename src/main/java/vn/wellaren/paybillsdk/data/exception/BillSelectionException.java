package vn.wellaren.paybillsdk.data.exception;

import java.util.List;

import vn.wellaren.paybillsdk.data.model.Bill;

public class BillSelectionException extends WellarenException {

  private final List<Bill> bills;
  private final String detail;

  /**
   * The list is kept as passed. detail never reaches getMessage(), so the resolved text is the
   * default string.
   */
  public BillSelectionException(List<Bill> bills, String detail) {
    this.bills = bills;
    this.detail = detail;
  }

  public List<Bill> getBills() {
    return bills;
  }

  public String getTitle() {
    return detail;
  }
}
