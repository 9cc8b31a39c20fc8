/*
 * Shows a titled message in an alert dialog whose single OK button has no listener, so it only
 * closes.
 */
package com.ralmeto.survey5.ClassFiles;

import android.app.AlertDialog;
import android.content.Context;

public class CustomDialogbox {

    public static void showAleartDialog(String title, String message, Context context) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
