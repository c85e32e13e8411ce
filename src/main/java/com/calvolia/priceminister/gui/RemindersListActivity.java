/*
 * Shows the reminders stored in the application singleton through RemindersArrayAdapter and sends
 * a page tag when created. The adapter deletes rows from that same list.
 */
package com.calvolia.priceminister.gui;

import android.os.Bundle;

import com.calvolia.priceminister.BaseListActivity;
import com.calvolia.priceminister.R;
import com.calvolia.priceminister.util.PriceMinisterApplication;

import java.util.ArrayList;

public class RemindersListActivity extends BaseListActivity {

	private ArrayList<ArrayList<String>> remindersList;
	private RemindersArrayAdapter remindersArrayAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_reminders_activity);

		remindersList = PriceMinisterApplication.getInstance().getReminders();

		// The value 1 is the text view resource id, but the adapter's getView inflates its own
		// layout and never reads it.
		remindersArrayAdapter = new RemindersArrayAdapter(RemindersListActivity.this, 1,
				remindersList);
		setListAdapter(remindersArrayAdapter);
		
		sendPageTag("Reglages::Rappels", "32");

	}

}
