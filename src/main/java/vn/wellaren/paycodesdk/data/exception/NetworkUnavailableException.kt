/*
 * Error whose getMessage resolves to the network-unavailable string resource.
 */
package vn.wellaren.paycodesdk.data.exception

import vn.wellaren.paycodesdk.R

class NetworkUnavailableException : WellarenException(
        messageResId = R.string.text_message_error_network_unavailable)
