/*
 * Wraps a single AlertDialog that show() rebuilds on every call, closing any previous one first so
 * repeated calls never stack dialogs. The listener is read when the button is pressed, so it can
 * be set before or after show().
 */
package com.lansaTro.camera.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The confirmation shown once a device has been paired: a dialog with one OK button that calls
 * the listener's ensure(). It cannot be cancelled, so ensure() is the only way out.
 */
public class CustomDialog {

    public interface OnClickListener {
        void ensure();
    }

    private OnClickListener listener;
    private AlertDialog dialog;

    public static CustomDialog newInstance() {
        return new CustomDialog();
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        dismiss();
        dialog = new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(activity.getTitle())
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // AlertDialog closes itself after a button click, so ensure() does not
                        // need to dismiss it.
                        if (listener != null)
                            listener.ensure();
                    }
                })
                .create();
        dialog.show();
    }

    public void dismiss() {
        // The isShowing check skips dialogs that are already closed. The reference is kept, so a
        // later show() or dismiss() call can use it.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }
}
