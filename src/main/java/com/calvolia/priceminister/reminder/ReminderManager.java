package com.calvolia.priceminister.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.calvolia.priceminister.API;
import com.calvolia.priceminister.R;
import com.calvolia.priceminister.sales.Item;
import com.calvolia.priceminister.sales.Sale;
import com.calvolia.priceminister.util.ALog;
import com.calvolia.priceminister.util.DatabaseHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class ReminderManager {
	
	private AlarmManager alarmManager;
	/**
	 * The context passed on the first call is the one kept; later calls ignore their argument.
	 */
	private static ReminderManager instance = null;
	private DatabaseHelper dbHelper;
	private Context context;

	protected ReminderManager( Context context ) {
		this.context = context;
		alarmManager = (AlarmManager) context.getSystemService ( Context.ALARM_SERVICE );
		dbHelper = new DatabaseHelper( context );
	}
	
	public static ReminderManager getInstance( Context context ) {
		if ( instance == null ) instance = new ReminderManager( context );
		return instance;
	}

	/**
	 * Inserts a reminder regarding a specific date and time into the database and
     * sets the alarm using AlarmManager for each sale ( using purchase id as alarm id ).
	 */
	public boolean createSaleReminder( int hourOfDay, int minutes, int selectedDay, Sale sale, String userName ) {
		boolean result = false;
		try {
			// Seconds and milliseconds keep their current values. A time already past today is not
			// moved forward, and AlarmManager delivers past times at once.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.MINUTE, minutes);
			cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
			// selectedDay 1 means tomorrow; any other value keeps today.
			if ( selectedDay == 1 ) cal.add( Calendar.DAY_OF_YEAR, 1 );

			// format date and time nicely
			String min = cal.get( Calendar.MINUTE ) + "";
			// Pads the minute so 5 reads 05; hour, month and day stay unpadded, month before day,
			// e.g. 9:05 - 3/7/YYYY.
			if ( min.length() == 1 ) min = "0" + min;
			String date = cal.get( Calendar.HOUR_OF_DAY ) + ":" + min + " - " 
						  + ( cal.get( Calendar.MONTH ) + 1 ) + "/" 
						  + cal.get( Calendar.DAY_OF_MONTH ) + "/"
						  + cal.get( Calendar.YEAR );
			
			// Insert reminder into database
			long id = dbHelper.insertReminder( sale.getPurchaseId(), date, userName, sale.getDeliveryInformation().getPurchaseBuyerLogin(), 1 );
			// -1 signals a failed insert; no alarm is then set and false is returned.
			if ( id != -1 ) {
				// If we were able to successfully insert reminder into database, we also create it locally using AlarmManager
				Intent intent = new Intent( context, AlarmReceiver.class );
		    	intent.putExtra( "alarm_message", context.getString( R.string.reminder_sale_activated ) );
		    	intent.putExtra( "id", id );
		    	// The purchase id is the PendingIntent request code and must parse as an int. A
		    	// second reminder for the same purchase matches the same PendingIntent, so its
		    	// alarm replaces the first.
		    	Integer requestCode = Integer.parseInt( sale.getPurchaseId() );
		    	PendingIntent sender = PendingIntent.getBroadcast( context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT );
		    	alarmManager.set( AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender );		    	
		    	// Associates user with alarm
		    	SharedPreferences sharedPref = context.getSharedPreferences( API.SHAREDPREF_NAME, Context.MODE_PRIVATE );
		    	// Only one user name is kept; a reminder for another user overwrites it.
		    	sharedPref.edit().putString( API.PREF_USER_WITH_REMINDERS, userName ).commit();
		    	result = true;
			}
		}
		catch ( Exception e ) {
			ALog.e( ReminderManager.class, "createSaleReminder()", e );
		}
		return result;
	}
	
	/**
	 * Inserts a reminder regarding a specific date and time into the database and
	 * sets the alarm using AlarmManager for each item ( using item id as alarm id ).
	 */
	public boolean createItemReminder( int hourOfDay, int minutes, int selectedDay, Item item, String userName, String buyer ) {
		boolean result = false;
		try {
			Calendar cal = Calendar.getInstance();
			cal.set( Calendar.MINUTE,  minutes );
			cal.set( Calendar.HOUR_OF_DAY,  hourOfDay );
			if ( selectedDay == 1 ) cal.add( Calendar.DAY_OF_YEAR, 1 );

			// format date and time nicely
			String min = cal.get( Calendar.MINUTE ) + "";
			if ( min.length() == 1 ) min = "0" + min;
			String date = cal.get( Calendar.HOUR_OF_DAY ) + ":" + min + " - "
						  + ( cal.get( Calendar.MONTH ) + 1 ) + "/" 
						  + cal.get( Calendar.DAY_OF_MONTH ) + "/"
						  + cal.get( Calendar.YEAR);
			
			long id = dbHelper.insertReminder( item.getItemId(), date, userName, buyer, 0 );
			if ( id != -1 ) {
				Intent intent = new Intent( context, AlarmReceiver.class );
		    	intent.putExtra( "alarm_message", context.getString( R.string.reminder_item_activated ) );
		    	intent.putExtra( "id", id );
				// Item ids share the request-code space with purchase ids, so equal numbers map to
				// the same alarm.
				Integer requestCode = Integer.parseInt( item.getItemId() );
				PendingIntent sender = PendingIntent.getBroadcast( context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT );
				alarmManager.set( AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender );
				//associate user with alarm
				SharedPreferences sharedPref = context.getSharedPreferences( API.SHAREDPREF_NAME, Context.MODE_PRIVATE );
				sharedPref.edit().putString( API.PREF_USER_WITH_REMINDERS, userName ).commit();
				result = true;
			}
		}
		catch ( Exception e ) {
			ALog.e( ReminderManager.class, "createItemReminder()", e );
		}
		return result;
	}
	
	/**
	 * Removes reminder with specified id out of database
	 */
	public void removeReminderFromDatabase( long id ) {
		dbHelper.deleteReminder( id + "" );
	}
	
	/**
	 * Removes all reminders from database belonging to the specified user
	 */
	public void deleteAllReminders( String userName ) {
		dbHelper.deleteRemindersForUser( userName );
	}
	
	/**
	 * Cancels the alarm of the specified sale and removes the reminder with specified id from database
	 */
	public boolean cancelSaleReminder( String saleId, String id ) {
		boolean result = false;
		try {
			// The extras differ from those set on creation, but PendingIntent matching ignores
			// extras, so the request code alone finds the original alarm.
			Intent intent = new Intent( context, AlarmReceiver.class );
	    	intent.putExtra( "alarm_message", "Alarm canceled" );
			Integer requestCode = Integer.parseInt( saleId );
			PendingIntent sender = PendingIntent.getBroadcast( context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT );
			alarmManager.cancel( sender );
			// The row is deleted even when no alarm existed for that request code.
			dbHelper.deleteReminder( id );
			result = true;
		}
		catch ( Exception e ) {
			ALog.e( ReminderManager.class, "cancelSaleReminder()", e );
		}
		return result;
	}
	
	/**
	 * Retrieves all reminders from database belonging to specified user
	 */
	public ArrayList< ArrayList< String > > getAllRemindersForUser( String user ) {
		return dbHelper.selectAllRemindersForUser( user );
	}

	/**
	 * Checks if reminder with specified id exists in database
	 */
	public boolean reminderExists( String id ) {
		return dbHelper.reminderExists( id );	
	}
}
