package com.calvolia.priceminister.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.os.Message;

import com.calvolia.priceminister.R;

/**
 * Static helpers for dialogs, progress spinners and popup toasts. Dialogs must be shown from the
 * UI thread with a live context.
 */
public class ViewUtils {

	/**
	 * Shows a dialog displaying an error message or a prompt (yes or no).
	 * 
	 * @param context
	 *            the context from which the notification is sent
	 * @param title
	 *            the title
	 * @param message
	 *            the message
	 * @param yesOnClickListener
	 *            the listener for the Yes button
	 * @param noOnClickListener
	 *            the listener for the No button
	 * @return the Dialog displayed
	 */
	public static AlertDialog showYesNoDialog(Context context, String title,
			String message,
			OnClickListener yesOnClickListener,
			OnClickListener noOnClickListener) {

		OnClickListener listener;
		// A null second listener still gives a working No button that only dismisses.
		if (noOnClickListener == null) {
			listener = new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
		} else {
			listener = noOnClickListener;
		}

		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
		alertBuilder.setMessage(message)
				.setPositiveButton(context.getText(R.string.yes),
						yesOnClickListener)
				.setNegativeButton(context.getText(R.string.no), listener)
				.setCancelable(true);
		AlertDialog alert = alertBuilder.create();
		alert.setTitle(title);
		alert.setIcon(R.drawable.icon);
		alert.show();
		return alert;

	}
	
	/**
	 * Shows a dialog displaying an error message or a prompt (button1 or button2).
	 * 
	 * @param context
	 *            the context from which the notification is sent
	 * @param title
	 *            the title
	 * @param message
	 *            the message
	 * @param firstClickListener
	 *            the listener for the Yes button
	 * @param firstButton
	 *            label of first button
	 * @param noOnClickListener
	 *            the listener for the No button
	 * @param secondButton
	 *            label for second button
	 * @return the Dialog displayed
	 */
	public static AlertDialog showTwoButtonsDialog(Context context, String title,
			String message,
			OnClickListener firstClickListener,
			String firstButton,
			OnClickListener noOnClickListener,
			String secondButton) {

		OnClickListener listener;
		// Same default as showYesNoDialog: a null second listener only dismisses.
		if (noOnClickListener == null) {
			listener = new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
		} else {
			listener = noOnClickListener;
		}

		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
		alertBuilder.setMessage(message)
				.setPositiveButton(firstButton,
						firstClickListener)
				.setNegativeButton(secondButton, listener)
				.setCancelable(true);
		AlertDialog alert = alertBuilder.create();
		alert.setTitle(title);
		alert.setIcon(R.drawable.icon);
		alert.show();
		return alert;

	}
	
	public static final void showErrorDialog(final Context context,
			String message, final boolean finishActivity) {
		// A null context shows nothing.
		if (context != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.app_name);
			builder.setIcon(R.drawable.icon);
			builder.setMessage(message);
			builder.setPositiveButton(context.getText(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Finishing applies only to an Activity context; with any other
							// context the button just closes the dialog.
							if (finishActivity && context instanceof Activity) {
								((Activity) context).finish();
							}
						}
					});
			AlertDialog alert = builder.create();
			// Showing a dialog for an activity whose window is gone throws. The exception is
			// ignored so that reporting an error cannot itself crash.
			try {
				alert.show();
			} catch (Exception e) {
			}
		}
	}

	public static final AlertDialog showSuccessDialog(Context context,
			String title, String message) {
		// Defaults to leaving the activity open.
		return showSuccessDialog(context, title, message, false);
	}

	public static final AlertDialog showSuccessDialog(final Context context,
			String title, String message, final boolean finishActivity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(context.getText(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (finishActivity && context instanceof Activity) {
							((Activity) context).finish();
						}
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
		return alert;
	}



	/**
	 * Indeterminate and shown at once. The caller owns the returned dialog and must dismiss it.
	 */
	public static ProgressDialog showProgressDialog(Context context,
			String title, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setIcon(R.drawable.icon);
		dialog.setIndeterminate(true);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.show();

		return dialog;
	}

	public static void showToast(Activity context, String title,
			String msg,int type) {
		// A finishing activity gets no toast, since the popup would attach to a window being torn
		// down.
		if(context!=null && !context.isFinishing()){
			// Each call makes a new handler bound to the calling thread's Looper, so this must run
			// on a thread that has one, such as the UI thread. The popup appears when the message
			// is handled, not during this call.
			ToastHandler toastHandler = new ToastHandler(context);
			Message m = new Message();
			m.what = type;
	        Bundle b = new Bundle();
	        b.putString("title", title);
	        b.putString("msg", msg);
	        m.setData(b);
	        toastHandler.sendMessage(m);
		}
	}
	
	
	/**
	 * Same as showToast but it adds a delay before showing the message.
	 * @param context
	 * @param title
	 * @param msg
	 * @param type
	 */
	public static void showDelayedToast(Activity context, String title,
			String msg,int type) {
		
		if(context!=null && !context.isFinishing()){
			ToastHandler toastHandler = new ToastHandler(context);
			Message m = new Message();
			m.what = type;
	        Bundle b = new Bundle();
	        b.putString("title", title);
	        b.putString("msg", msg);
	        m.setData(b);
	        // Same as showToast but handled 500 ms later. The finishing check happens now, not at
	        // delivery.
	        toastHandler.sendMessageDelayed(m,500);
		}
	}

}
