/*
 * Named server response codes; only SUCCESS is 0, and the others lie in the 9000 range or equal
 * 10501.
 */
package vn.wellaren.paycodesdk.data.type

interface ServerCode {

    companion object {
        const val SUCCESS = 0
        const val UNSUPPORTED_PAYMENT_GATEWAY = 10501
        const val SPECIAL_MESSAGE_REQUIRE = 9026
        const val INTERNAL_SERVER_ERROR = 9000
        const val MAINTENANCE = 9001
        const val UNAUTHORIZED = 9002
    }

}
