/*
 * Builds an AlertDialog with the given title, message and one positive button, applies the
 * cancelable flag only when one is given, and shows it in a single call.
 */
package com.almenex.tickethoy.app.TH;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a simple alert with a title, a message and a single button.
 */
public class AlertDialogManager {

	/**
	 * status, when not null, is the dialog's cancelable flag; null leaves the default.
	 */
	public void showAlertDialog(Context context, String title, String message, String button, Boolean status, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		// With a null listener the button still appears, and clicking it just dismisses the
		// dialog.
		builder.setPositiveButton(button, listener);
		if (status != null) {
			builder.setCancelable(status);
		}
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
}
