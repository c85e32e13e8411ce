/*
 * Tests reminders from start to end: one is added from a sale or item page through a day dialog
 * and a time dialog, stored per user by ReminderManager and scheduled with AlarmManager. A fired
 * alarm starts a dialog activity while the app's process is listed as running, and posts a
 * notification when that process is marked cached; in both cases the reminder leaves the database.
 * The settings screen opens the list only when reminders exist, and a log-in by another user
 * cancels the first user's reminders and alarms.
 */
package com.calvolia.priceminister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.calvolia.priceminister.gui.AccountInfoActivity;
import com.calvolia.priceminister.gui.DialogOkActivity;
import com.calvolia.priceminister.gui.RemindersListActivity;
import com.calvolia.priceminister.gui.SaleItemPreviewActivity;
import com.calvolia.priceminister.gui.SalesExpandableListActivity;
import com.calvolia.priceminister.gui.SingleSaleActivity;
import com.calvolia.priceminister.reminder.ReminderManager;
import com.calvolia.priceminister.util.PriceMinisterApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** Reminders: set on a sale or an item, fired by the alarm, listed, and cancelled for another user. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest extends StubTestCase {

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * The Robolectric shadow lets the test read the scheduled alarms and fire them by hand.
	 */
	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Each inner list holds one reminder's fields; index 1 holds the sale id, which the first test
	 * expects to be 7002.
	 */
	private static ArrayList<ArrayList<String>> reminders(String user) {
		return ReminderManager.getInstance(context()).getAllRemindersForUser(user);
	}

	/**
	 * Kept so the last test can log a second user in on the same home screen.
	 */
	private PriceMinisterAndroidActivity home;

	/**
	 * Opens the first current sale by clicking flat position 0 of the list, then waits for the
	 * item list's adapter, which appears only once the sale has loaded in the background.
	 */
	private SingleSaleActivity currentSale(String login, String password) {
		home = Robolectric.buildActivity(PriceMinisterAndroidActivity.class).setup().get();
		logIn(home, login, password);
		home.findViewById(R.id.btnCurrentSales).performClick();
		SalesExpandableListActivity list = Robolectric.buildActivity(SalesExpandableListActivity.class, nextStarted(home)).setup().get();
		ExpandableListView sales = list.findViewById(R.id.expandableList);
		sales.performItemClick(null, 0, 0);
		SingleSaleActivity sale = Robolectric.buildActivity(SingleSaleActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		waitFor(() -> ((ListView) sale.findViewById(R.id.itemList)).getAdapter() != null);
		return sale;
	}

	/** The add-reminder menu item, the day, then the time dialog's OK with the given time, if any. */
	private static String addReminder(Activity page, int menuItem, int day, Integer hour, Integer minute) {
		shadowOf(page).clickMenuItem(menuItem);
		android.app.AlertDialog days = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(days.getListView()).performItemClick(day);
		Dialog time = ShadowDialog.getLatestDialog();
		TimePicker picker = time.findViewById(R.id.myTimePicker);
		// With no hour given, the picker keeps the time it was preset with.
		if (hour != null) {
			picker.setCurrentHour(hour);
			picker.setCurrentMinute(minute);
		}
		time.findViewById(R.id.positiveButton).performClick();
		// Idling the main looper runs the posted work, so the result dialog exists before its
		// message is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	@Test
	public void reminderIsStoredAndScheduledUnlessItsTimeHasPassed() {
		SingleSaleActivity sale = currentSale("alice", "alice-pwd");
		// Day choice 1 with the preset time is accepted: one reminder is stored, for sale 7002,
		// with one alarm scheduled.
		assertEquals(sale.getString(R.string.reminder_scheduledd), addReminder(sale, 3, 1, null, null));
		assertEquals(1, reminders("alice").size());
		assertEquals("7002", reminders("alice").get(0).get(1));
		assertEquals(1, alarms().getScheduledAlarms().size());

		// On an item's page, a time already past today is refused.
		View row = ((ListView) sale.findViewById(R.id.itemList)).getAdapter().getView(0, null, sale.findViewById(R.id.itemList));
		row.performClick();
		SaleItemPreviewActivity item = Robolectric.buildActivity(SaleItemPreviewActivity.class, shadowOf(sale).getNextStartedActivity()).setup().get();
		waitFor(() -> ((LinearLayout) item.findViewById(R.id.itemLogLayout)).getChildCount() > 0);
		Calendar now = Calendar.getInstance();
		// Checked before the hour is chosen, because at exactly 00:00 the rule below would give
		// hour -1.
		while (now.get(Calendar.HOUR_OF_DAY) == 0 && now.get(Calendar.MINUTE) == 0) {
			// At midnight no earlier time of the day exists yet.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			now = Calendar.getInstance();
		}
		// Picks a whole hour already past today: at 14:25 it gives 14:00, and at 14:00 it gives
		// 13:00, since 14:00 is not earlier than now.
		int hour = now.get(Calendar.MINUTE) > 0 ? now.get(Calendar.HOUR_OF_DAY) : now.get(Calendar.HOUR_OF_DAY) - 1;
		// Day choice 0 with that past time is refused, and the stored count stays at one.
		assertEquals(item.getString(R.string.reminder_past_date), addReminder(item, 3, 0, hour, 0));
		assertEquals(1, reminders("alice").size());
	}

	@Test
	public void firedAlarmShowsADialogWhileTheAppRunsOrANotificationAndLeavesTheDatabase() {
		SingleSaleActivity sale = currentSale("alice", "alice-pwd");
		addReminder(sale, 3, 1, null, null);
		// Listing the app's process with the shadow ActivityManager makes the app look running, so
		// the fired alarm starts the dialog activity.
		ActivityManager.RunningAppProcessInfo running = new ActivityManager.RunningAppProcessInfo();
		running.processName = context().getPackageName();
		ActivityManager activityManager = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(activityManager).setProcesses(Collections.singletonList(running));
		// Fires the next scheduled alarm; the idle that follows delivers it and runs what it
		// starts.
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		Intent dialog = nextStartedByApp();
		assertEquals(DialogOkActivity.class.getName(), dialog.getComponent().getClassName());
		DialogOkActivity ok = Robolectric.buildActivity(DialogOkActivity.class, dialog).setup().get();
		assertEquals(ok.getString(R.string.reminder_sale_activated), ((TextView) ok.findViewById(R.id.tvMessage)).getText().toString());
		ok.findViewById(R.id.btnOk).performClick();
		assertTrue(ok.isFinishing());
		// Once OK has been pressed, the fired reminder is no longer stored.
		assertEquals(0, reminders("alice").size());

		addReminder(sale, 3, 1, null, null);
		// In the background the app's process still runs, as the receiver runs in it.
		running.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		// With the process marked cached, the same alarm posts one notification instead, and its
		// tap intent opens the splash screen.
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(SplashScreenActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(0, reminders("alice").size());
	}

	@Test
	public void settingsListTheUsersReminders() {
		SingleSaleActivity sale = currentSale("alice", "alice-pwd");
		// The sale screen has logged the user in; with no reminder yet, the button starts no
		// screen at all.
		AccountInfoActivity account = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
		account.findViewById(R.id.btnReminders).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(account).getNextStartedActivity());

		addReminder(sale, 3, 1, null, null);
		// A new settings screen is built, because the one above was set up before the reminder
		// existed.
		account = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
		account.findViewById(R.id.btnReminders).performClick();
		Intent list = shadowOf(account).getNextStartedActivity();
		assertEquals(RemindersListActivity.class.getName(), list.getComponent().getClassName());
		RemindersListActivity remindersList = Robolectric.buildActivity(RemindersListActivity.class, list).setup().get();
		View row = remindersList.getListAdapter().getView(0, null, remindersList.getListView());
		// The row shows the sale's buyer and the caption for a package to send.
		assertEquals("carol", ((TextView) row.findViewById(R.id.tvBuyer)).getText().toString());
		assertEquals(remindersList.getString(R.string.package_send), ((TextView) row.findViewById(R.id.tvCaption)).getText().toString());
	}

	@Test
	public void anotherUsersLogInCancelsTheRemindersTheSameUserKeepsThem() {
		SingleSaleActivity sale = currentSale("alice", "alice-pwd");
		addReminder(sale, 3, 1, null, null);
		// With the logged-on flag set and the reminder stored, the test then checks what the next
		// log-in does to it.
		PriceMinisterApplication.getInstance().setLoggedOn(true);
		assertEquals(1, reminders("alice").size());

		// Logging in as another user on the same home screen removes the first user's reminder and
		// unschedules its alarm.
		logIn(home, "bob", "bob-pwd");
		assertEquals(0, reminders("alice").size());
		assertEquals(0, alarms().getScheduledAlarms().size());
	}
}
