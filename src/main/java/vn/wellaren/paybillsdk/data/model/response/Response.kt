package vn.wellaren.paybillsdk.data.model.response

import vn.wellaren.model.WellarenResponse

/**
 * The bill-payment API's reply envelope: code, message and data of type T.
 */
class Response<T> : WellarenResponse<T>()
