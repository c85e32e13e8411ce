/*
 * Builds the reminder dialog. The Builder collects a title, button texts and listeners;
 * createTimePickerDialog then inflates custom_dialog, removes the system title bar, wires both
 * buttons and places the time picker layout in the content area. Setters return the builder so
 * calls chain, and all of them must come before the create call, which reads the fields once.
 */
package com.calvolia.priceminister.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvolia.priceminister.R;

/**
 * A dialog in the app's own style: a title, a content view and two buttons whose listeners get
 * the dialog and DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
 */
public class CustomDialog extends Dialog {

	/**
	 * theme is a style resource; the builder passes R.style.MyDialog.
	 */
	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {

		private Context context;
		private String title;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * The reminder dialog: its content is the time picker layout, which holds myTimePicker.
		 */
		public CustomDialog createTimePickerDialog() {
			LayoutInflater inflater = LayoutInflater.from(context);
			final CustomDialog dialog = new CustomDialog(context, R.style.MyDialog);
			// Must come before setContentView, because Android rejects window features requested
			// after the content is set.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View layout = inflater.inflate(R.layout.custom_dialog, null);
			((TextView) layout.findViewById(R.id.title)).setText(title);

			bindButton((Button) layout.findViewById(R.id.positiveButton), positiveButtonText, positiveButtonClickListener,
					dialog, DialogInterface.BUTTON_POSITIVE);
			bindButton((Button) layout.findViewById(R.id.negativeButton), negativeButtonText, negativeButtonClickListener,
					dialog, DialogInterface.BUTTON_NEGATIVE);

			LinearLayout content = (LinearLayout) layout.findViewById(R.id.content);
			// Wrap-content on both axes keeps the picker at its natural size inside the content
			// area.
			content.addView(inflater.inflate(R.layout.my_time_picker_dialog, null), new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.setContentView(layout);
			return dialog;
		}

		private void bindButton(Button button, String text, final DialogInterface.OnClickListener listener,
				final CustomDialog dialog, final int which) {
			// GONE rather than INVISIBLE frees the button's space, so a dialog given one button
			// text shows only that button.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// For example, a button with text OK and a null listener simply dismisses the
					// dialog. With a listener, dismissing is left to that listener.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
