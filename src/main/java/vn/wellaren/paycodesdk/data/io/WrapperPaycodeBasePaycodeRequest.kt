/*
 * Card purchase request body: Gson writes the card type name and code, contact email and phone,
 * receive type, and chosen price item under these keys, alongside whatever the base request
 * serializes.
 */
package vn.wellaren.paycodesdk.data.io

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import vn.wellaren.paycodesdk.data.model.CardPriceItem
import vn.wellaren.paycodesdk.data.type.ReceiveType

data class WrapperPaycodeBasePaycodeRequest(
        @SerializedName("CardTypeName") @Expose private val cardTypeName: String,
        @SerializedName("CardTypeCode") @Expose private val cardTypeCode: String,
        @SerializedName("Email") @Expose private val email: String,
        @SerializedName("PhoneNo") @Expose private val phoneNo: String,
        @SerializedName("ReceiveType") @Expose private val receiveType: ReceiveType,
        @SerializedName("ValueInfo") @Expose private val valueInfo: CardPriceItem
) : BasePaycodeRequest() {
    companion object
}
