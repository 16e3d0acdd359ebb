package com.torretro.android.core.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

/**
 * Dialog fragment showing an alert with a title, a message and one or two buttons. The buttons
 * report back to the listener set with setAlertDialogFragmentListener; without one, to the target
 * fragment or else the activity when they implement AlertDialogFragmentListener.
 */
public class AlertDialogFragment extends DialogFragment {

    /**
     * Receives the button taps of the dialog.
     */
    public interface AlertDialogFragmentListener {
        void alertDialogFragmentPositive();

        void alertDialogFragmentNegative();
    }

    private static final String ARG_TITLE = "title";
    private static final String ARG_POSITIVE = "positiveButton";
    private static final String ARG_NEGATIVE = "negativeButton";
    private static final String ARG_MESSAGE = "message";

    private AlertDialogFragmentListener mListener;

    /**
     * Alert with a single (positive) button.
     */
    public static AlertDialogFragment newInstance(String title, String positiveButton, String message) {
        return newInstance(title, positiveButton, null, message);
    }

    /**
     * Alert with a positive and, when negativeButton is not null, a negative button.
     */
    public static AlertDialogFragment newInstance(String title, String positiveButton,
                                                  String negativeButton, String message) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_POSITIVE, positiveButton);
        args.putString(ARG_NEGATIVE, negativeButton);
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    public void setAlertDialogFragmentListener(AlertDialogFragmentListener listener) {
        mListener = listener;
    }

    /**
     * The listener set on this instance; otherwise the target fragment or the activity, when they
     * implement AlertDialogFragmentListener.
     */
    @Nullable
    private AlertDialogFragmentListener getListener() {
        if (mListener != null) {
            return mListener;
        }
        Fragment target = getTargetFragment();
        if (target instanceof AlertDialogFragmentListener) {
            return (AlertDialogFragmentListener) target;
        }
        if (getActivity() instanceof AlertDialogFragmentListener) {
            return (AlertDialogFragmentListener) getActivity();
        }
        return null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE));

        String positive = args.getString(ARG_POSITIVE);
        if (positive != null) {
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AlertDialogFragmentListener listener = getListener();
                    if (listener != null) {
                        listener.alertDialogFragmentPositive();
                    }
                }
            });
        }

        String negative = args.getString(ARG_NEGATIVE);
        if (negative != null) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AlertDialogFragmentListener listener = getListener();
                    if (listener != null) {
                        listener.alertDialogFragmentNegative();
                    }
                }
            });
        }

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(isCancelable());
        return dialog;
    }
}
