/*
 * Binds reminder rows to list items, where each row is a list of strings read by position. Indexes
 * 3, 2 and 4 fill the user, date and buyer fields. Index 5 is parsed as an integer: 0 shows the
 * unread message icon and caption, and any other value shows the package sent ones. The delete
 * button cancels the reminder through ReminderManager using index 0 as the request id and index 1
 * as the notification id. It then removes the row from the shared list, refreshes the view and
 * finishes the activity once the list is empty.
 */
package com.calvolia.priceminister.gui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvolia.priceminister.R;
import com.calvolia.priceminister.reminder.ReminderManager;

import java.util.ArrayList;

public class RemindersArrayAdapter extends ArrayAdapter<ArrayList<String>> {

	private Activity context;
	/**
	 * The same list is given to the superclass, so removing from it here changes both the
	 * adapter's data and the caller's list.
	 */
	private ArrayList<ArrayList<String>> items;

	public RemindersArrayAdapter(Activity context, int textViewResourceId,
			ArrayList<ArrayList<String>> items) {
		super(context, textViewResourceId, items);
		this.context = context;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// A recycled row view is reused, and a new one is inflated only when none is given.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.my_reminders_list_item, null);
		}

		final ArrayList<String> item = items.get(position);
		if (item != null) {

			TextView tvUser = (TextView) v.findViewById(R.id.tvUser);
			tvUser.setText(item.get(3).toString());

			TextView tvDate = (TextView) v.findViewById(R.id.tvDate);
			tvDate.setText(item.get(2).toString());

			TextView tvBuyer = (TextView) v.findViewById(R.id.tvBuyer);
			tvBuyer.setText(item.get(4).toString());

			// Integer.parseInt throws NumberFormatException when index 5 is not a number.
			Integer isSale = Integer.parseInt(item.get(5).toString());

			ImageView imgProduct = (ImageView) v.findViewById(R.id.imgProduct);
			TextView tvCaption = (TextView) v.findViewById(R.id.tvCaption);
			if (isSale == 0) {
				imgProduct.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.reminder_mailunread2x));
				tvCaption.setText(context.getString(R.string.unread_message));
			} else {
				imgProduct.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.reminder_packagesent2x));
				tvCaption.setText(context.getString(R.string.package_send));
			}

			Button btnDelete = (Button) v.findViewById(R.id.btnDelete);

			// A new listener is set on every bind, replacing one left on a recycled view, so each
			// delete acts on the row currently shown.
			btnDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					String requestID = item.get(0).toString();
					String notificationID = item.get(1).toString();

					ReminderManager rm = ReminderManager.getInstance(context);

					rm.cancelSaleReminder(notificationID, requestID);

					// remove(Object) drops the first entry equal to this row.
					items.remove(item);

					notifyDataSetChanged();

					if (items.size() == 0) {
						context.finish();
					}

				}
			});

		}
		return v;
	}

}
