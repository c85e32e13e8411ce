package com.calvolia.priceminister.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.calvolia.priceminister.R;
import com.calvolia.priceminister.SplashScreenActivity;

public class NotifierHelper {

	/**
	 * Posts a notification that uses the default sound and lights and clears itself when tapped.
	 */
	public static void sendNotification(Context caller, int id, String title, String msg){
		
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager notifier = (NotificationManager) caller
				.getSystemService(ns);
		// The ticker text is empty, so nothing scrolls in the status bar when it arrives.
		Notification notify = new Notification(R.drawable.icon, "",
				System.currentTimeMillis());

		notify.icon = R.drawable.icon;
		// A number of 0 shows no count on the notification.
		notify.number = 0;
		notify.flags |= Notification.FLAG_AUTO_CANCEL;

		// use the default sound
		notify.defaults |= Notification.DEFAULT_SOUND;

		// use the default lights
		notify.defaults |= Notification.DEFAULT_LIGHTS;

		notify.flags |= Notification.FLAG_SHOW_LIGHTS;
		
		// Clicking the notification opens the splash screen
		Intent notificationIntent = new Intent(caller, SplashScreenActivity.class);
		// Request code 0 and flags 0 mean every notification from here shares one PendingIntent to
		// the splash screen.
		PendingIntent contentIntent = PendingIntent.getActivity(caller,
				/* Request code */ 0, notificationIntent,
				0);
		
		notify.setLatestEventInfo(caller, title, msg,
				contentIntent);
		
		// A later call with the same id updates this notification
		notifier.notify(id, notify);
		
	}
}
