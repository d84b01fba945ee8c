package vn.wellaren.paycodesdk.data.io

import vn.wellaren.model.WellarenResponse
import vn.wellaren.paycodesdk.data.exception.DefaultWellarenException
import vn.wellaren.paycodesdk.data.exception.WellarenException

class BasePaycodeResponse<T> : WellarenResponse<T>() {

    /**
     * Returns the payload, or throws a [WellarenException] built from the response code and message.
     */
    fun unwrap(): T {
        // Codes 9000 and 9002 replace the server message with default text, while 9026 and 9001
        // pass it through. Code 0 with null data also throws.
        return when (code) {
            9000 -> throw DefaultWellarenException()
            9002 -> throw DefaultWellarenException()
            9026 -> throw WellarenException(message = message.orEmpty())
            9001 -> throw WellarenException(message = message.orEmpty())
            else -> if (code == 0 && data != null) data!! else throw WellarenException(
                code = code, message = message.orEmpty())
        }
    }
}
