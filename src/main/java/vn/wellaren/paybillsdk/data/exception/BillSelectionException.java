package vn.wellaren.paybillsdk.data.exception;

import java.util.List;

import vn.wellaren.paybillsdk.data.model.Bill;

public class BillSelectionException extends WellarenException {

  private final List<Bill> bills;
  private final String title;

  /**
   * The list is kept as passed. title never reaches getMessage(), so the resolved text is the
   * default string.
   */
  public BillSelectionException(List<Bill> bills, String title) {
    this.bills = bills;
    this.title = title;
  }

  public List<Bill> getBills() {
    return bills;
  }

  public String getTitle() {
    return title;
  }
}
