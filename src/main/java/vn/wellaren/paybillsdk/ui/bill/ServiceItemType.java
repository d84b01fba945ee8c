package vn.wellaren.paybillsdk.ui.bill;

/**
 * Kind of list entry; paired with a search string in ServiceListView.getSearchByType.
 */
public enum ServiceItemType {
    SERVICE, PROVIDER, SAMPLE_BILL
}
