/*
 * Base checked exception that carries one of three things: a literal message, a string resource id
 * with an optional format argument, or only a numeric code. getMessage(Resources) turns these into
 * display text. Literal text wins first, then the resource, formatted with extraMessage when that
 * is non-empty, and last the default error string.
 */
package vn.wellaren.paybillsdk.data.exception;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import vn.wellaren.paybillsdk.R;

public class WellarenException extends Exception {

  private int code;
  private String message;
  /**
   * Zero means no resource was given, since 0 is the int default and is not a valid Android
   * resource id.
   */
  private int messageResId;
  private String extraMessage;

  public WellarenException() {}

  public WellarenException(int messageResId) {
    this.messageResId = messageResId;
  }

  public WellarenException(int code, String message) {
    this.code = code;
    this.message = message;
  }

  public WellarenException(String message) {
    this.message = message;
  }

  public WellarenException(String extraMessage, int messageResId) {
    this.messageResId = messageResId;
    this.extraMessage = extraMessage;
  }

  /**
   * Only code is set, so the resolved text falls back to the default error string.
   */
  public static WellarenException create(int code) {
    WellarenException e = new WellarenException();
    e.code = code;
    return e;
  }

  public int getCode() {
    return code;
  }

  /**
   * Returns only the literal message, so resource-based subclasses give null here.
   */
  @Override
  public String getMessage() {
    return message;
  }

  public String getMessage(Context context) {
    return getMessage(context.getResources());
  }

  public String getMessage(Resources resources) {
    if (!TextUtils.isEmpty(getMessage())) {
      return getMessage();
    }

    if (messageResId != 0) {
      if (!TextUtils.isEmpty(extraMessage)) {
        return resources.getString(messageResId, extraMessage);
      }
      return resources.getString(messageResId);
    }
    return resources.getString(R.string.message_error_default);
  }
}
