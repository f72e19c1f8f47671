/*
 * Dialog helpers used as plain static calls. The first three error overloads turn their string
 * resource ids into text with context.getString and pass it on to the (CharSequence, String) form,
 * which builds the dialog and shows it at once. The error with a Runnable and showDialog each
 * build and show their own dialog. None of the methods keeps a reference to the dialog, so callers
 * cannot dismiss it later.
 */
package com.prinoro.kaidu.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Shows simple alert dialogs: an error with an OK button, or a two-button question.
 */
public class AlertDialogHelper {

    /**
     * Both ids are resolved before any dialog is built, so an id that names no string resource
     * throws before anything is shown.
     */
    public static void error(Context context, int title, int message) {
        error(context, context.getString(title), context.getString(message));
    }

    public static void error(Context context, int title, String message) {
        error(context, context.getString(title), message);
    }

    public static void error(Context context, CharSequence title, int message) {
        error(context, title, context.getString(message));
    }

    /**
     * The positive button has a null listener, so pressing OK only dismisses the dialog and
     * nothing is reported back to the caller.
     */
    public static void error(Context context, CharSequence title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Like the other errors, but onOk runs when the user presses OK (not when the dialog is
     * cancelled).
     */
    public static void error(Context context, int title, int message, final Runnable onOk) {
        // onOk must not be null: it is run without a check when OK is pressed.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onOk.run();
                    }
                })
                .show();
    }

    /**
     * With cancelable false, neither back nor a tap outside closes the dialog, so the user has to
     * press one of the two buttons. A null listener makes its button only dismiss the dialog.
     */
    public static void showDialog(Context context, int title, String message, boolean cancelable,
                                  int positive, int negative,
                                  DialogInterface.OnClickListener positiveListener,
                                  DialogInterface.OnClickListener negativeListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positive, positiveListener)
                .setNegativeButton(negative, negativeListener)
                .show();
    }
}
