package com.calvolia.priceminister.reminder;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calvolia.priceminister.R;
import com.calvolia.priceminister.gui.DialogOkActivity;
import com.calvolia.priceminister.util.ALog;
import com.calvolia.priceminister.util.NotifierHelper;

import java.util.List;

/**
 * Receives alarm broadcast and launches either dialog activity or notification.
 *
 */
public class AlarmReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive( Context context, Intent intent ) {
		// Any failure, including missing extras, is only logged, and the reminder then stays in
		// the database.
		try {
			Bundle bundle = intent.getExtras();
			String message = bundle.getString("alarm_message");
			// Row id of the reminder from the database; it keys both the notification and the
			// removal below.
			long id = bundle.getLong("id");
			
			// We retrieve running processes to check whether our application is active or not
			boolean isRunning = false;
			ActivityManager activityManager = (ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE );
	        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
	        for ( int i = 0; i < procInfos.size(); i++ ) {
	        	// Compares against the package name literally; the app counts as active only while
	        	// its process is in the foreground, as the receiver itself runs in that process.
	        	if ( procInfos.get(i).processName.equals("com.calvolia.priceminister")
	        			&& procInfos.get(i).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ) {
	        		isRunning = true;
	        		break;
	        	}
	        }
	        if ( isRunning ) {
	        	// Application is running, so we launch a Dialog OK Activity to inform the user
				Intent i = new Intent( context, DialogOkActivity.class );
				i.putExtra( "title", context.getString( R.string.app_name ) );
				i.putExtra( "msg", message );
				i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
				// NEW_TASK is needed because a receiver's context has no task of its own to start
				// an activity in.
				i.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
				context.startActivity( i );
	        }
	        else {
	        	// Application is not running
	        	// Set notification
	        	Integer intId = Integer.valueOf( "" + id );
		        NotifierHelper.sendNotification( context, intId, context.getString( R.string.app_name ), message );
	        }
	        // Removes the fired reminder from the database
	        ReminderManager rm = ReminderManager.getInstance( context );
	        rm.removeReminderFromDatabase( id );	        	        	        
		}
		catch ( Exception e ) {
			ALog.e( AlarmReceiver.class, "AlarmReceiver exception", e );
		}
	}
}
