/*
 * Holds at most one progress dialog in a static field; a new dialog first dismisses the previous
 * one, and removal clears the field so the next call starts fresh.
 */
package com.selvaren.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * One loading dialog at a time.
 */
public class DialogHelper {
	private static ProgressDialog loadingDialog;

	public static void loadingDialog(Context context, String message, boolean cancelable,
			DialogInterface.OnCancelListener listener) {
		removeLoadingDialog();
		loadingDialog = new ProgressDialog(context);
		loadingDialog.setMessage(message);
		loadingDialog.setCancelable(cancelable);
		loadingDialog.setOnCancelListener(listener);
		loadingDialog.show();
	}

	public static void removeLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// Cleared even when the dialog was already hidden, so the old dialog and its context are
		// no longer referenced.
		loadingDialog = null;
	}
}
