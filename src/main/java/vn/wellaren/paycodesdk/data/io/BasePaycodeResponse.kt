/*
 * Turns a server reply into either its payload or a thrown exception, so callers of unwrap only
 * ever see failures as WellarenException instances.
 */
package vn.wellaren.paycodesdk.data.io

import vn.wellaren.model.WellarenResponse
import vn.wellaren.paycodesdk.data.exception.DefaultWellarenException
import vn.wellaren.paycodesdk.data.exception.WellarenException
import vn.wellaren.paycodesdk.data.type.ServerCode

class BasePaycodeResponse<T> : WellarenResponse<T>() {

    /**
     * Returns the payload, or throws a [WellarenException] built from the response code and message.
     */
    fun unwrap(): T {
        return when (code) {
            ServerCode.INTERNAL_SERVER_ERROR -> throw DefaultWellarenException()
            ServerCode.UNAUTHORIZED -> throw DefaultWellarenException()
            // These two keep the server text as the message with code 0; the two above drop it for
            // the default string. A SUCCESS code with null data falls through to else and throws
            // with code SUCCESS.
            ServerCode.SPECIAL_MESSAGE_REQUIRE -> throw WellarenException(message = message.orEmpty())
            ServerCode.MAINTENANCE -> throw WellarenException(message = message.orEmpty())
            else -> if (code == ServerCode.SUCCESS && data != null) data!! else throw WellarenException(
                code = code, message = message.orEmpty())
        }
    }
}
