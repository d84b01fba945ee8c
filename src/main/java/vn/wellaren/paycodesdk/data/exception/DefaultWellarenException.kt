package vn.wellaren.paycodesdk.data.exception

import vn.wellaren.paycodesdk.R

/**
 * Error carrying the default error message.
 */
class DefaultWellarenException : WellarenException(messageResId =  R.string.text_message_error_default)
