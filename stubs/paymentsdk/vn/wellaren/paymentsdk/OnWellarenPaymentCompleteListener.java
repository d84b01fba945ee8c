// Stand-in for the payment gateway SDK (outside code that can't be had here): see WellarenPaymentSDK.
package vn.wellaren.paymentsdk;

import vn.wellaren.paymentsdk.data.model.ResponseObject;

/**
 * Told once how a pay() or selectMethod() ended. groupType: -1 FAILURE, 0 SUCCESS, 1 UNKNOWN,
 * 2 CANCEL.
 */
public interface OnWellarenPaymentCompleteListener {
    void onPaymentComplete(int groupType, ResponseObject response);
}
