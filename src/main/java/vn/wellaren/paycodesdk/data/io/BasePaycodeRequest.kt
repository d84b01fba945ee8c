/*
 * Base for request bodies; passes the SDK singleton's language and a fixed string upward.
 */
package vn.wellaren.paycodesdk.data.io

import vn.wellaren.model.WellarenRequest
import vn.wellaren.paycodesdk.WellarenPaycodeSDK

open class BasePaycodeRequest : WellarenRequest(
    WellarenPaycodeSDK.getInstance().language,
    "1.0.0-RC3") {
    companion object
}
