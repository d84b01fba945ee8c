/*
 * Holds a user's bill lookup input: the service, the provider, the customer ID with its display
 * title, and an optional note and extra field with its title, all three of which default to empty
 * strings.
 */
package vn.wellaren.paybillsdk.data.model.request

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import vn.wellaren.paybillsdk.data.model.Provider
import vn.wellaren.paybillsdk.data.model.Service

/**
 * Parcelize generates the Parcelable code, so a QueryBill can be put in an Intent or Bundle.
 */
@Parcelize
data class QueryBill(
    val service: Service,
    val provider: Provider,
    val customerIdTitle: String,
    val customerId: String,
    val note: String = "",
    val extraFieldTitle: String = "",
    val extraField: String = ""
) : Parcelable
