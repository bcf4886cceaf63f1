/*
 * Static helpers that build and show an AlertDialog with no icon, a message and one or two
 * buttons, then center the message text. The overloads differ only in whether a title is set and
 * whether a negative button and a positive-button listener are supplied.
 */
package com.fenbetix.tempnumber;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

public class ShowDailog {
	/**
	 * Message-only dialog whose single button just dismisses it, because a null listener leaves
	 * only the default dismissal.
	 */
	public static void Show(Context context, String msg, String ptext) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);
		alertDialogBuilder.setMessage(msg);

		alertDialogBuilder.setIcon(0);

		alertDialogBuilder.setPositiveButton(ptext, null);

		AlertDialog alertDialog = alertDialogBuilder.show();

		// The message view exists only after the builder has shown the dialog, so this lookup must
		// come after show().
		TextView messageText = (TextView) alertDialog
				.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
		alertDialog.show();
	}

	/**
	 * Same as the two-string form, with a title added above the message.
	 */
	public static void Show(Context context, String title, String msg,
			String ptext) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);

		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(msg);

		alertDialogBuilder.setIcon(0);

		alertDialogBuilder.setPositiveButton(ptext, null);

		AlertDialog alertDialog = alertDialogBuilder.show();

		TextView messageText = (TextView) alertDialog
				.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
		alertDialog.show();
	}

	/**
	 * Confirmation dialog: the listener runs on the positive button, while the negative button
	 * only dismisses.
	 */
	public static void Show(Context context, String title, String msg,
			String ptext, String ntext, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);

		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(msg);

		alertDialogBuilder.setIcon(0);

		alertDialogBuilder.setPositiveButton(ptext, listener);
		alertDialogBuilder.setNegativeButton(ntext, null);

		AlertDialog alertDialog = alertDialogBuilder.show();

		TextView messageText = (TextView) alertDialog
				.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
		alertDialog.show();

	}

	/**
	 * Untitled version of the confirmation dialog.
	 */
	public static void Show(Context context, String msg, String ptext,
			String ntext, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);
		alertDialogBuilder.setMessage(msg);

		alertDialogBuilder.setIcon(0);

		alertDialogBuilder.setPositiveButton(ptext, listener);
		alertDialogBuilder.setNegativeButton(ntext, null);


		AlertDialog alertDialog = alertDialogBuilder.show();

		TextView messageText = (TextView) alertDialog
				.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
		alertDialog.show();
	}

}
