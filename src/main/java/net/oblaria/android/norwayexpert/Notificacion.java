/*
 * Receives the alarm that the screens schedule on a back press. If alerts are enabled and the app
 * is recorded as closed, it posts a reminder notification that opens HOME_SCREEN when tapped.
 */
package net.oblaria.android.norwayexpert;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

public class Notificacion extends BroadcastReceiver{

	SharedPreferences settings;
	boolean alerta;
	boolean appAbierta;
	
	@Override
	public void onReceive(Context context, Intent intent) {	
		settings = context.getSharedPreferences("settings", Activity.MODE_PRIVATE);
		alerta =  settings.getBoolean("alertas", true);
		appAbierta =  settings.getBoolean("appAbierta", true);
		// A missing "alertas" counts as enabled, but a missing "appAbierta" counts as open.
		// Nothing is posted until a back press has stored false.
		if(alerta && !appAbierta){
			NotificationCompat.Builder nb = new NotificationCompat.Builder(context.getApplicationContext())
					.setContentTitle(context.getString(R.string.alert))
					.setContentText(context.getString(R.string.five_days_without_use))
					.setSmallIcon(R.drawable.to_norway_app_icon_114px);			
			
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			Intent notificationIntent = new Intent(context.getApplicationContext(), HOME_SCREEN.class);
			// NEW_TASK is required to start an activity from a receiver's context. CLEAR_TOP
			// removes any activities above an existing HOME_SCREEN.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0,notificationIntent, 0);

			nb.setContentIntent(contentIntent);
			nb.setDefaults(Notification.DEFAULT_ALL);
			nb.setOnlyAlertOnce(true);
			nb.setAutoCancel(true);		
			// Sends the notification.
			nm.notify(0, nb.build());

		}		
	}
}
