/*
 * Builds platform AlertDialogs from string resource ids or plain strings, and shows or dismisses
 * dialogs without crashing when the hosting activity is gone. The id-based and default-button
 * overloads resolve text through the context's Resources and delegate to a String-based
 * createYesNoDialog or createOkDialog. Those assemble the dialog and return it without showing it.
 * Callers pass the result to showDialog and, from button listeners, to dismissDialog; the Context
 * overload of showDialog and dismissDialog skip a finishing activity, and both log rather than
 * rethrow failures. The getIndexFor methods give the which values that a shared listener compares
 * to tell buttons apart.
 */
package com.torretro.android.core.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.torretro.android.core.R;

public class DialogFactory {

    public static void showDialog(Context c, Dialog d) {
        try {
            // Only an Activity can be checked for finishing; any other context, or null, falls
            // through and the dialog is shown anyway.
            if ((null != c) && (c instanceof Activity)) {
                // Showing on a finishing activity would attach a window to a token that is going
                // away, so it returns before show.
                if (((Activity) c).isFinishing()) {
                    return;
                }
            }
            // The isShowing check makes repeated calls harmless: a dialog already on screen is not
            // shown a second time.
            if ((null != d) && !d.isShowing())
                d.show();

        } catch (WindowManager.BadTokenException e) {
            // BadTokenException, thrown by the window manager when the window token is no longer
            // valid, is logged apart from other failures; neither is rethrown.
            Log.e("DialogFactory", "Show Dialog Bad Token exception", e);
        } catch (Exception e) {
            Log.e("DialogFactory", "Show dialog threw exception", e);
        }
    }

    /**
     * Works like the Context overload but has no finishing check, so a vanished host window
     * surfaces only as a caught, logged BadTokenException.
     */
    public static void showDialog(Dialog d) {
        try {
            if ((null != d) && !d.isShowing())
                d.show();
        } catch (WindowManager.BadTokenException e) {
            Log.e("DialogFactory", "Bad Token exception", e);
        } catch (Exception e) {
            Log.e("DialogFactory", "Dismiss dialog threw exception", e);
        }
    }

    public static void dismissDialog(Activity a, DialogInterface di) {
        try {
            // A finishing activity closes its own windows, so no dismiss is attempted; a null
            // activity skips only this check.
            if ((null != a) && a.isFinishing()) {
                return;
            }

            if (di != null) {
                // A real Dialog is dismissed only while showing; other DialogInterface
                // implementations offer no isShowing and are dismissed unconditionally.
                if (di instanceof Dialog) {
                    if (((Dialog) di).isShowing()) {
                        di.dismiss();
                    }
                } else {
                    di.dismiss();
                }
            }

        } catch (IllegalArgumentException e) {
            // Dismissing a dialog whose window is no longer attached to the window manager throws
            // IllegalArgumentException; it is logged, not rethrown.
            Log.e("DialogFactory", "Dismiss dialog threw illegal argument exception", e);
        } catch (Exception e) {
            Log.e("DialogFactory", "Dismiss dialog threw exception", e);
        }
    }

    public static int getIndexForNoButton() {
        return DialogInterface.BUTTON_NEGATIVE;
    }

    public static int getIndexForOkButton() {
        // BUTTON3 is the deprecated name for the neutral button slot, where createOkDialog puts
        // its single button, so comparing which with this value detects that button.
        return DialogInterface.BUTTON3;
    }

    public static int getIndexForYesButton() {
        return DialogInterface.BUTTON_POSITIVE;
    }

    // default yes and no buttons
    public static Dialog createYesNoDialog(Context c, int title, int message,
                                           DialogInterface.OnClickListener listener) {
        // Uses the yes and no string resources as the button labels.
        return createTwoButtonDialog(c, title, message, R.string.yes, R.string.no,
                listener);
    }

    public static Dialog createTwoButtonDialog(Context c, int title, int message,
                                               int buttonOne, int buttonTwo, DialogInterface.OnClickListener listener) {
        Resources res = c.getResources();
        String yes = res.getString(buttonOne);
        String no = res.getString(buttonTwo);

        // Resolves all four resource ids to strings before delegating to the String overload; an
        // invalid id makes getString throw.
        return createYesNoDialog(c, res.getString(title), res
                .getString(message), yes, no, listener);
    }

    public static Dialog createYesNoDialog(Context c, int title, int message, int btn1Text,
                                           int btn2Text, DialogInterface.OnClickListener listener) {
        Resources res = c.getResources();
        String yes = res.getString(btn1Text);
        String no = res.getString(btn2Text);

        // Same resolution and delegation as createTwoButtonDialog, so the two can be used
        // interchangeably.
        return createYesNoDialog(c, res.getString(title), res
                .getString(message), yes, no, listener);
    }

    public static Dialog createYesNoDialog(Context c, String title, String message,
                                           String yesButton, String noButton, DialogInterface.OnClickListener listener) {

        // create() yields the dialog without showing it; title, message and buttons are then set
        // on that instance.
        AlertDialog alertDialog = new AlertDialog.Builder(c).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        // Not cancelable, so a back press or an outside touch cannot close it and the user must
        // pick a button.
        alertDialog.setCancelable(false);

        // A null label leaves that button out, so passing null for noButton gives a one-button
        // dialog. Both buttons share the listener, which tells them apart by which
        // (BUTTON_POSITIVE or BUTTON_NEGATIVE).
        if (yesButton != null) {
            Message m = new Message();
            m.obj = yesButton;
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, yesButton, listener);
        }

        if (noButton != null) {
            Message m = new Message();
            m.obj = noButton;
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, noButton, listener);
        }
        return alertDialog;
    }

    public static Dialog createOkDialog(Context c, int title, String message) {
        Resources res = c.getResources();
        String ok = res.getString(R.string.ok);

        // The default listener only dismisses, so the caller needs no click handling of its own.
        return createOkDialog(c, res.getString(title), message,
                ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    public static Dialog createOkDialog(Context c, int title, int message) {
        Resources res = c.getResources();
        return createOkDialog(c, title, res.getString(message));
    }

    public static Dialog createOkDialog(Context c, String title, String message,
                                        String button, DialogInterface.OnClickListener listener) {

        AlertDialog alertDialog = new AlertDialog.Builder(c).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        // The single button goes in the neutral slot, matching getIndexForOkButton.
        alertDialog.setButton(DialogInterface.BUTTON3, button, listener);
        alertDialog.setCancelable(false);

        return alertDialog;
    }

    public static Dialog createOkDialog(Context c, int title, int message, int btnText,
                                        DialogInterface.OnClickListener listener) {
        Resources res = c.getResources();
        String ok = res.getString(btnText);

        return createOkDialog(c, res.getString(title), res.getString(message),
                ok, listener);
    }

    // default ok button
    public static Dialog createOkDialog(Context c, String title, String message,
                                        DialogInterface.OnClickListener listener) {

        return createOkDialog(c, title, message, c.getResources().getString(
                R.string.ok), listener);
    }

    // default ok button, no title
    public static Dialog createOkDialog(Context c, String message,
                                        DialogInterface.OnClickListener listener) {

        // Passing null as the title leaves the dialog without a title line.
        return createOkDialog(c, null, message, c.getResources().getString(
                R.string.ok), listener);
    }

    public static Dialog createArrayDialog(Context c, String title, String subTitle,
                                           String[] arr, DialogInterface.OnClickListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(c);

        builder.setTitle(title);
        builder.setItems(arr, listener);

        // A null subtitle sets no message at all.
        if (subTitle != null) {
            builder.setMessage(subTitle);
        }

        return builder.create();
    }

    // title and subTitle must be resource id's
    public static Dialog createArrayDialog(Context c, int title, int subTitle,
                                           String[] arr, DialogInterface.OnClickListener listener) {
        // Both ids are resolved unconditionally, so subTitle must be a valid resource here; to
        // omit the subtitle, use the String overload with null.
        Resources res = c.getResources();
        return createArrayDialog(c, res.getString(title), res.getString(subTitle),
                arr, listener);
    }

    // single positive button
    public static Dialog requestFieldInput(Context c, View myView,
                                           int title, String yesButton, String message,
                                           DialogInterface.OnClickListener listener) {

        // Unlike the other builders, this one leaves the dialog cancelable and offers just a
        // positive button; myView is set as the dialog's custom view.
        AlertDialog alertDialog = new AlertDialog.Builder(c).create();
        alertDialog.setView(myView);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, yesButton, listener);
        return alertDialog;
    }

    // used for license/policy acceptance
    // doesn't allow user to dismiss but to click the 1 button
    public static Dialog createPolicyAcceptanceDialog(final Context c, int title,
                                                      int message, DialogInterface.OnClickListener listener) {

        Resources res = c.getResources();
        // Not cancelable: the dialog is dismissed only by accepting or declining.
        AlertDialog alertDialog = new AlertDialog.Builder(c)
                .setCancelable(false).create();
        alertDialog.setTitle(res.getString(title));
        // The message resource is parsed as HTML, so it can carry markup and links.
        alertDialog.setMessage(Html.fromHtml(res.getString(message)));
        final AlertDialog dialog = alertDialog;
        // The message TextView is looked up only after the dialog is shown, so link handling is
        // set up in the show callback.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            public void onShow(DialogInterface dialogInterface) {
                TextView tv = (TextView) dialog.findViewById(android.R.id.message);
                if (null != tv) {
                    tv.setLinksClickable(true);
                    // LinkMovementMethod makes links in the HTML respond to taps; without it they
                    // render but do nothing.
                    tv.setMovementMethod(LinkMovementMethod.getInstance());

                    // Links take their colour from the colorLink resource.
                    tv.setLinkTextColor(res.getColor(R.color.colorLink));
                    tv.setLinksClickable(true);
                }
            }
        });

        // Accept and decline share one listener, which must check which (BUTTON_POSITIVE or
        // BUTTON_NEGATIVE) to tell them apart.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                c.getResources().getText(R.string.licence_accept), listener);
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                c.getResources().getText(R.string.licence_decline), listener);

        return alertDialog;
    }

    public static void externalLinkDialogOpenDialog(final Activity c,
                                                    final String url) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // User clicked yes button - try to open the url
                if (which == DialogFactory.getIndexForYesButton()) {
                    // The url is parsed as given into an ACTION_VIEW intent, leaving the system to
                    // choose the app that handles it.
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(url));
                    c.startActivity(myIntent);
                }
                // Runs after either button, through dismissDialog, so a finishing activity is left
                // alone.
                DialogFactory.dismissDialog(c, dialog);
            }
        };
        // The dialog is built and shown in one step; no reference to it is kept beyond the dialog
        // argument passed to the listener.
        DialogFactory
                .showDialog(
                        c,
                        DialogFactory.createYesNoDialog(
                                c,
                                R.string.external_link,
                                R.string.external_link_open, listener));
    }

}
