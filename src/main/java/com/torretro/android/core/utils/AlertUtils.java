package com.torretro.android.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.torretro.android.core.BuildConfig;
import com.torretro.android.core.R;
import com.torretro.android.core.interfaces.IAlertDialogCallback;

/**
 * Builds AlertDialogs styled with CustomAlertDialogStyle. None of them can be cancelled, so the
 * user leaves only through one of the buttons.
 */
public class AlertUtils {

    /**
     * Only a finishing Activity blocks a dialog. Any other context passes, including the
     * application context or null, because instanceof is false for those.
     */
    private static Boolean canShowAlert(Context activityContext) {
        if (activityContext instanceof Activity && ((Activity) activityContext).isFinishing()) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Show simple toasts
     *
     * @param toastMessage the message to be shown to the user
     * @param context      app context
     */
    public static void showToast(String toastMessage,
                                 Context context) {
        Toast toast = Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT);
        toast.show();
    }


    /**
     * Toasts (with details) that only show when the app is not in release mode. Useful for debugging exceptions for
     * test employees
     *
     * @param debugTest    - debug
     * @param context      - app context
     */
    public static void showDebugToast(String debugTest, Context context) {
        // Shows the toast only for the "dev" and "debug" build types, compared case-insensitively.
        // Every other build type returns without showing anything.
        if (!BuildConfig.BUILD_TYPE.equalsIgnoreCase("dev") &&
                !BuildConfig.BUILD_TYPE.equalsIgnoreCase("debug")) {
            return;
        }

        Toast toast = Toast.makeText(context, debugTest, Toast.LENGTH_SHORT);
        toast.show();
    }


    /**
     * Show a info dialog box with a dynamice title and message
     *
     * @param context      The activity showing the dialog box
     * @param titleOfBox   The title on the dialog box
     * @param messageOfBox The message on the dialog box
     */
    public static void showInfoDialog(Context context, String titleOfBox, String messageOfBox) {
        if (canShowAlert(context)) {
            // ContextThemeWrapper applies the dialog style to this dialog only and leaves the
            // caller's theme unchanged. Back presses do not close it; the OK button does, and a
            // null listener still dismisses the dialog after the click.
            new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomAlertDialogStyle))
                    .setTitle(titleOfBox)
                    .setMessage(messageOfBox)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok_button_text, null)
                    .show();
        }
    }

    /**
     * Show a dialog box with a title, message and an ok button
     *
     * @param context      The activity showing the dialog box
     * @param titleOfBox   The title on the dialog box
     * @param messageOfBox The message on the dialog box
     */
    public static void showInfoWithOkButtonDialog(Context context, String titleOfBox, String messageOfBox, DialogInterface.OnClickListener listener) {

        // Same as the other showInfoDialog, except that listener runs when OK is pressed; the
        // dialog still closes after the click.
        if (canShowAlert(context)) {
            new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomAlertDialogStyle))
                    .setTitle(titleOfBox)
                    .setMessage(messageOfBox)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok_button_text, listener)
                    .show();
        }
    }

    /**
     * Show a informational alert with a ok button
     *
     * @param context               The context that will be using the alert
     * @param title                 The title that will show on the alert
     * @param message               The message that will show on the alert
     * @param alertDialogCallback An implementation of the IAlertDialogCallback interface
     */
    public static void showInfoDialog(Context context, String title, String message,
                                      final IAlertDialogCallback alertDialogCallback) {
        // alertDialogCallback must not be null. It is first used when OK is pressed, not when the
        // dialog is built.
        if (canShowAlert(context)) {
            new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomAlertDialogStyle))
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialogCallback.positiveButtonClicked(dialog, which);
                        }
                    })
                    .show();
        }
    }

    /**
     * Show cancellable alert with an ok button and a cancel button
     *
     * @param context               The context that will be using the alert
     * @param title                 The title that will show on the alert
     * @param message               The message that will show on the alert
     * @param positiveButtonText    The text that will be on the ok button
     * @param cancelButtonText      The text that will be on the cancel button
     * @param alertDialogCallback An implementation of the IAlertDialogCallback interface
     */
    public static void showCancellableDialog(Context context, String title, String message,
                                             String positiveButtonText, String cancelButtonText, final IAlertDialogCallback alertDialogCallback) {
        // The second button reports through cancelButtonClicked, not negativeButtonClicked. An
        // IAlertDialogCallback used with both this dialog and showYesNoDialog has to handle both
        // methods.
        if (canShowAlert(context)) {
            new AlertDialog.Builder(
                    new ContextThemeWrapper(context, R.style.CustomAlertDialogStyle)).setTitle(title)
                    .setMessage(message).setCancelable(false)
                    .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialogCallback.positiveButtonClicked(dialog, which);
                        }
                    }).setNegativeButton(cancelButtonText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialogCallback.cancelButtonClicked(dialog, which);
                        }
                    }).show();
        }
    }

    /**
     * Show alert with a positive button and a negative button
     *
     * @param context               The context that will be using the alert
     * @param title                 The title that will show on the alert
     * @param message               The message that will show on the alert
     * @param positiveButtonText    The text that will be on the ok button
     * @param negativeButtonText    The text that will be on the no button
     * @param alertDialogCallback An implementation of the IAlertDialogCallback interface
     */
    public static void showYesNoDialog(Context context, String title, String message,
                                       String positiveButtonText, String negativeButtonText, final IAlertDialogCallback alertDialogCallback) {

        // The dialog is not cancelable, so one of these two buttons is the only way out. The
        // second button reports through negativeButtonClicked.
        if (canShowAlert(context)) {
            new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomAlertDialogStyle))
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialogCallback.positiveButtonClicked(dialog, which);
                        }
                    })
                    .setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialogCallback.negativeButtonClicked(dialog, which);
                        }
                    })
                    .show();
        }
    }


    /**
     * Show alert with a custom view, a positive button and a negative button
     *
     * @param context               The context that will be using the alert
     * @param view                  A custom view to set as the body of the alert
     * @param title                 The title that will show on the alert
     * @param positiveButtonText    The text that will be on the ok button
     * @param negativeButtonText    The text that will be on the no button
     * @param alertDialogCallback An implementation of the IAlertDialogCallback interface
     */
    public static void showYesNoDialogWithCustomView(Context context, View view, String title,
                                                     String positiveButtonText, String negativeButtonText, final IAlertDialogCallback alertDialogCallback) {

        // The view becomes the dialog body, so it must not already have a parent; Android throws
        // when a view that already has a parent is added again.
        if (!canShowAlert(context)) {
            return;
        }
        new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomAlertDialogStyle))
                .setTitle(title)
                .setCancelable(false)
                .setView(view)
                .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialogCallback.positiveButtonClicked(dialog, which);
                    }
                })
                .setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialogCallback.negativeButtonClicked(dialog, which);
                    }
                })
                .show();
    }

}
