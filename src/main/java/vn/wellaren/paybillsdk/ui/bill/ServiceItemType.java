package vn.wellaren.paybillsdk.ui.bill;

/**
 * Kind of list entry; paired with a search string in BillQueryView.getImageRequests.
 */
public enum ServiceItemType {
    SERVICE, PROVIDER, SAMPLE_BILL
}
