package com.garrevik.eqcomercial.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialogs shown by the screens: a message with one OK button, or a yes / no question.
 */
public class CLBAlerts {

    public static void showSimpleAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showYesNoAlertWithListener(Context context, String title, String message,
                                                  DialogInterface.OnClickListener yes) {
        showYesNoAlertWithListener(context, title, message, yes, null);
    }

    public static void showYesNoAlertWithListener(Context context, String title, String message,
                                                  DialogInterface.OnClickListener yes,
                                                  DialogInterface.OnClickListener no) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Sí", yes)
                .setNegativeButton("No", no)
                .show();
    }
}
