/*
 * Builds the SDK's modal dialogs. Only showExitDialog registers its dialog in the shared
 * currentDialog field, closing any earlier one first, and DialogDismissListener and its No button
 * close it through that field. The retry sheet and the confirm dialog are held only in local
 * variables. All three are set non-cancelable, so a back press or an outside touch does not close
 * them.
 */
package com.telviren.idg.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telviren.idg.sdk.R;

public class DialogUtils {

    /**
     * In this class only showExitDialog assigns it, and nothing clears it after a dismiss, so it
     * can refer to a dialog that is already closed.
     */
    public static AlertDialog currentDialog;

    public static void showRetryDialog(final Activity activity) {
        try {
            LayoutInflater inflater = activity.getLayoutInflater();
            final View view = inflater.inflate(R.layout.bottom_sheet_ekyc_retry_capture_document, null);
            final TextView retryText = view.findViewById(R.id.tvRetry);

            // The window layout and gravity set below make it full width and pinned to the bottom
            // of the screen.
            final Dialog dialog = new Dialog(activity, R.style.EkycMaterialDialogSheet);
            dialog.setContentView(view);
            dialog.setCancelable(false);
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.show();

            retryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Appends one line made of the step id, the click time in milliseconds, the
                    // click code and the view's resource entry name, joined by underscores; for
                    // step FS at time 1000 this gives FS_1000_OC_tvRetry.
                    String logClickRetry = SDKConfig.stepId + "_" + String.valueOf(System.currentTimeMillis()) + "_" + SDKEnum.ValueIdEnum.ON_CLICK.getValue() + "_" + activity.getResources().getResourceEntryName(v.getId()) + "\n";
                    SDKConfig.actionLog.append(logClickRetry);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback for two-button dialogs: onConfirm for the accepting button, onCancel for the
     * declining one.
     */
    public interface ConfirmCallback {
        void onCancel();

        void onConfirm();
    }

    public static void showExitDialog(Activity activity, final ConfirmCallback callback) {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity, R.style.EkycAlertDialogCustom);
            final View dialogView = LayoutInflater.from(activity).inflate(R.layout.ekyc_dialog_confirm_exit, null);

            TextView tvYes = dialogView.findViewById(R.id.btnYes);
            TextView tvNo = dialogView.findViewById(R.id.btnNo);

            // Yes goes through DialogDismissListener, which dismisses through currentDialog; that
            // reaches this dialog because currentDialog is set to it below before it is shown.
            tvYes.setOnClickListener(new DialogDismissListener(callback));

            tvNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentDialog != null) {
                        currentDialog.dismiss();
                    }
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
            });
            alertDialog.setView(dialogView);
            // Closes the earlier tracked dialog so that only one exit dialog is showing before the
            // field is overwritten.
            if (currentDialog != null) {
                currentDialog.dismiss();
            }
            currentDialog = alertDialog.create();
            currentDialog.setCancelable(false);
            // A transparent window background lets only the inflated layout's own background show.
            currentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            currentDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The callback must be non-null because both buttons call it without a check. This dialog is
     * not stored in currentDialog, so DialogDismissListener cannot close it.
     */
    public static void showConfirmDialog(Context context, String title, String message, final ConfirmCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(context.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onConfirm();
                    }
                })
                .setNegativeButton(context.getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onCancel();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }
}
