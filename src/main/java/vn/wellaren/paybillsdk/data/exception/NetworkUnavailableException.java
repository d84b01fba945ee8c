/*
 * Exception mapped to one string resource, with no code or literal message.
 */
package vn.wellaren.paybillsdk.data.exception;

import vn.wellaren.paybillsdk.R;

public class NetworkUnavailableException extends WellarenException {

  public NetworkUnavailableException() {
    super(R.string.message_error_network_unavailable);
  }
}
