package com.evnotra.ammoshell.utils;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Builds the shell's plain information / confirmation dialogs.
 */
public final class AMDialogHelper {

    private AMDialogHelper() {
    }

    /**
     * Creates (but does not show) an alert dialog. A null title, message or button text leaves
     * that part out; a button with a null listener just closes the dialog. icon is a drawable
     * resource id; a value below 1 (callers pass -1) means no icon.
     */
    public static AlertDialog getInfoAlertDialog(Context context, String title, String message, int icon,
                                                 String positiveText, DialogInterface.OnClickListener positiveListener,
                                                 String negativeText, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        if (icon > 0) {
            builder.setIcon(icon);
        }
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        return builder.create();
    }
}
