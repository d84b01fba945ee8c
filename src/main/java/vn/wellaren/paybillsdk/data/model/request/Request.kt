/*
 * Base class for these requests. Each construction reads the language from WellarenPaybillSDK's
 * paybillConfig and passes it, with the string "2.1.6", to WellarenRequest.
 */
package vn.wellaren.paybillsdk.data.model.request

import vn.wellaren.model.WellarenRequest
import vn.wellaren.paybillsdk.WellarenPaybillSDK

open class Request: WellarenRequest(WellarenPaybillSDK.getInstance().paybillConfig.language, "2.1.6")
