/*
 * Shows the signed-in user's settings screen: a read-only login field, an auto-login checkbox, a
 * reminders button with a count, and a log-out menu entry. The checkbox copies the current
 * credentials from the PriceMinisterApplication singleton into shared preferences, or blanks them.
 * onDestroy repeats that write from the checkbox's final state. The reminders list is loaded in
 * onCreate and reloaded in onResume. It is handed to the singleton just before
 * RemindersListActivity starts.
 */
package com.calvolia.priceminister.gui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.at.ATParams;
import com.calvolia.priceminister.API;
import com.calvolia.priceminister.BaseActivity;
import com.calvolia.priceminister.R;
import com.calvolia.priceminister.reminder.ReminderManager;
import com.calvolia.priceminister.util.PriceMinisterApplication;
import com.calvolia.priceminister.util.ToastHandler;
import com.calvolia.priceminister.util.ViewUtils;

import java.util.ArrayList;

public class AccountInfoActivity extends BaseActivity {
	
	private EditText txtLogin;
	private CheckBox chkRemember;
	private Button btnReminders;
	/**
	 * Reminders for the current user from ReminderManager; only its size() and the list itself are
	 * used here.
	 */
	private ArrayList<ArrayList<String>> reminders;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.account_info);
		
		txtLogin = (EditText) findViewById(R.id.txtLogin);
		txtLogin.setText(PriceMinisterApplication.getInstance().getUserName());
		txtLogin.setEnabled(false);
		
		chkRemember = (CheckBox) findViewById(R.id.chkRemember);		
		// Ticking stores the singleton's user name and password under the preference keys;
		// unticking overwrites both with empty strings rather than removing the keys.
		chkRemember.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (chkRemember.isChecked()) {
					sendClickTag("32", "Reglages::ConnexionAuto::Enabled", ATParams.clicType.action);
					SharedPreferences prefs = getSharedPreferences(API.SHAREDPREF_NAME, Context.MODE_PRIVATE);
					prefs.edit().putString(API.PREF_USERNAME, PriceMinisterApplication.getInstance().getUserName()).commit();
					prefs.edit().putString(API.PREF_PASSWORD, PriceMinisterApplication.getInstance().getPassword()).commit();
				} else {
					sendClickTag("32", "Reglages::ConnexionAuto::Disabled", ATParams.clicType.action);
					SharedPreferences prefs = getSharedPreferences(API.SHAREDPREF_NAME, Context.MODE_PRIVATE);
					prefs.edit().putString(API.PREF_USERNAME, "").commit();
					prefs.edit().putString(API.PREF_PASSWORD, "").commit();
				}
			}
		});
		
		SharedPreferences prefs = getSharedPreferences(API.SHAREDPREF_NAME, Context.MODE_PRIVATE);
		String userName = prefs.getString(API.PREF_USERNAME, "");
		String password = prefs.getString(API.PREF_PASSWORD, "");
		// The box starts ticked only when both saved values are non-empty, so blanked preferences
		// read back as auto-login off.
		if (userName.length() > 0 && password.length() > 0)
			chkRemember.setChecked(true);
		else
			chkRemember.setChecked(false);
		
		ReminderManager rm = ReminderManager.getInstance(this);
		// The reminder count on the button comes from this list, e.g. three reminders give the
		// label text followed by " (3)".
		reminders = rm.getAllRemindersForUser(PriceMinisterApplication.getInstance().getUserName());
		
		btnReminders = (Button) findViewById(R.id.btnReminders);
		btnReminders.setText(getString(R.string.my_reminders) + " (" + reminders.size() + ")");
		btnReminders.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				sendClickTag("32", "Reglages::MesRappels", ATParams.clicType.navigation);
				// An empty list never opens the list screen; it only shows a failure toast.
				if (reminders.size() > 0) {
					Intent listActivity = new Intent(AccountInfoActivity.this, RemindersListActivity.class);
					// The list is passed through the singleton instead of the Intent, so it must
					// be set before startActivity.
					PriceMinisterApplication.getInstance().setReminders(reminders);
					startActivity(listActivity);
				} else {
					ViewUtils.showToast(AccountInfoActivity.this, "", getString(R.string.no_reminders), ToastHandler.FAIL_MSG);
				}
			}
		});		
		
		sendPageTag("Reglages", "32");
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
		
		// onResume also runs right after onCreate, so on first display the reminders are read
		// twice; later resumes refresh the count when this screen comes back to the front.
		ReminderManager rm = ReminderManager.getInstance(this);
		reminders = rm.getAllRemindersForUser(PriceMinisterApplication.getInstance().getUserName());
		btnReminders.setText(getString(R.string.my_reminders) + " (" + reminders.size() + ")");
	}
	
	@Override
	protected void onDestroy() {
		// Re-applies the checkbox state using the singleton's credentials at destruction time.
		// After the log-out menu entry blanks them, a ticked box still writes empty strings here.
		if (!chkRemember.isChecked()) {
			SharedPreferences prefs = getSharedPreferences(API.SHAREDPREF_NAME, Context.MODE_PRIVATE);
			prefs.edit().putString(API.PREF_USERNAME, "").commit();
			prefs.edit().putString(API.PREF_PASSWORD, "").commit();
		} else {
			SharedPreferences prefs = getSharedPreferences(API.SHAREDPREF_NAME, Context.MODE_PRIVATE);
			prefs.edit().putString(API.PREF_USERNAME, PriceMinisterApplication.getInstance().getUserName()).commit();
			prefs.edit().putString(API.PREF_PASSWORD, PriceMinisterApplication.getInstance().getPassword()).commit();
		}
		
		super.onDestroy();
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	
    	// Adds a single item whose id is checked in onOptionsItemSelected.
    	menu.add(0, API.MENU_LOG_OUT, 0, getResources().getString(R.string.log_out));
    	
    	return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	super.onOptionsItemSelected(item);
    	
    	switch (item.getItemId()) {
    	// The id matches the item added in onCreateOptionsMenu.
    	case API.MENU_LOG_OUT: // Disconnect
    		// Blanks the in-memory credentials and marks the user logged off before finish(),
    		// which leads to onDestroy reading these blanked values.
    		PriceMinisterApplication.getInstance().setUserName("");
    		PriceMinisterApplication.getInstance().setPassword("");
    		PriceMinisterApplication.getInstance().setLoggedOn(false);
    		finish();
    		break;
    	}
    	
    	return true;
    }
}
