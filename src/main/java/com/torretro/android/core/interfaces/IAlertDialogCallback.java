package com.torretro.android.core.interfaces;

import android.content.DialogInterface;

/**
 * One callback per dialog button plus one after showing; the button callbacks get the standard
 * DialogInterface click arguments.
 */
public interface IAlertDialogCallback {
	/**
	 * Callback for the alertDialog
	 */
	public void positiveButtonClicked(DialogInterface dialog, int which);

	/**
	 * Callback for the alertDialog
	 */
	public void negativeButtonClicked(DialogInterface dialog, int which);

	/**
	 * Callback for the alertDialog
	 */
	public void cancelButtonClicked(DialogInterface dialog, int which);

	/**
	 * Called after the dialog was shown.
	 */
	public void didShowAlert();
}
