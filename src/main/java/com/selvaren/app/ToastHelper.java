/*
 * Shows short or long toasts on the application context, so callers need no activity, only a
 * started BaseApp.
 */
package com.selvaren.app;

import android.widget.Toast;

public class ToastHelper {
	public static void showLongInfo(String info) {
		Toast.makeText(BaseApp.getAppContext(), info, Toast.LENGTH_LONG).show();
	}

	public static void showShortInfo(String info) {
		Toast.makeText(BaseApp.getAppContext(), info, Toast.LENGTH_SHORT).show();
	}
}
