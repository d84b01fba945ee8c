/*
 * Click handler for a confirm button: it dismisses whatever dialog DialogUtils.currentDialog holds
 * at click time, then calls onConfirm on the callback if one was given.
 */
package com.telviren.idg.sdk.utils;

import android.app.AlertDialog;
import android.view.View;

public class DialogDismissListener implements View.OnClickListener {

    public final DialogUtils.ConfirmCallback callback;

    public DialogDismissListener(DialogUtils.ConfirmCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        AlertDialog dialog = DialogUtils.currentDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        DialogUtils.ConfirmCallback confirmCallback = this.callback;
        if (confirmCallback != null) {
            confirmCallback.onConfirm();
        }
    }
}
