/*
 * Carries the chosen settings, service, provider, customer code, bill query response and an int
 * message value as a Parcelable. The Parcel constructor and writeToParcel must handle the fields
 * in the same order, and CREATOR rebuilds each instance through that constructor.
 */
package vn.wellaren.paybillsdk

import android.os.Parcel
import android.os.Parcelable
import vn.wellaren.paybillsdk.data.model.Provider
import vn.wellaren.paybillsdk.data.model.Service
import vn.wellaren.paybillsdk.data.model.Settings
import vn.wellaren.paybillsdk.data.model.response.QueryBillResponse

data class UserConfig(
  val settings: Settings? = null,
  val service: Service? = null,
  val provider: Provider? = null,
  val customerCode: String? = null,
  val response: QueryBillResponse? = null,
  val extraMessage: Int = 0
) : Parcelable {

  /**
   * Reads the fields in the order writeToParcel writes them; reordering either side would shift
   * every later value into the wrong field.
   */
  constructor(source: Parcel) : this(
    source.readParcelable(Settings::class.java.classLoader), source.readParcelable(
      Service::class.java.classLoader
    ),
    source.readParcelable(Provider::class.java.classLoader),
    source.readString(),
    source.readParcelable(QueryBillResponse::class.java.classLoader),
    source.readInt()
  )

  /**
   * Maps an empty customer code to null, so callers need only one null check.
   */
  val nonEmptyCustomerCode: String?
    get() = customerCode?.let { if (it.isEmpty()) null else it }

  /**
   * A null provider, a null name or an empty name all give null.
   */
  val providerNameOrNull: String?
    get() = provider?.providerName?.let { if (it.isEmpty()) null else provider.providerName }

  val serviceNameOrNull: String?
    get() = service?.serviceName?.let { if (it.isEmpty()) null else service.serviceName }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeParcelable(settings, 0)
    dest.writeParcelable(service, 0)
    dest.writeParcelable(provider, 0)
    dest.writeString(customerCode)
    dest.writeParcelable(response, 0)
    dest.writeInt(extraMessage)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<UserConfig> {
    override fun createFromParcel(parcel: Parcel): UserConfig {
      return UserConfig(parcel)
    }

    override fun newArray(size: Int): Array<UserConfig?> {
      return arrayOfNulls(size)
    }
  }
}
