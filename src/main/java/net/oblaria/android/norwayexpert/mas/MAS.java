/*
 * More tab screen: it reads the "settings" preferences, binds the CheckAlertas box to the
 * "alertas" key and commits every change at once. The back key writes "appAbierta" false,
 * schedules a one-shot broadcast to Notificacion five days ahead when "alertas" is on, and
 * finishes with RESULT_OK. onCreate has to run first, because the checkbox listener and the back
 * handler both use the editor and the alarm manager it sets.
 */
package net.oblaria.android.norwayexpert.mas;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import net.oblaria.android.norwayexpert.Notificacion;
import net.oblaria.android.norwayexpert.R;
import net.oblaria.android.norwayexpert.Tabs;

/**
 * More tab. Holds the switch of the five-day reminder ("alertas", on by default).
 */
public class MAS extends Tabs{
	AlarmManager am;
	SharedPreferences.Editor editor;
	SharedPreferences settings = null;

	public void onCreate(Bundle savedInstanceState) {
		settings = getApplicationContext().getSharedPreferences("settings",MODE_PRIVATE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mas);
		super.selectedTab();
		editor = settings.edit();
		am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);

		CheckBox checkAlertas = (CheckBox) findViewById(R.id.CheckAlertas);
		// A missing key reads as true, so reminders are on until the box is first unchecked.
		checkAlertas.setChecked(settings.getBoolean("alertas", true));
		checkAlertas.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				editor.putBoolean("alertas", isChecked);
				editor.commit();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == 1){
			this.setResult(Activity.RESULT_OK);
			finish();
		}
	}
	//ALARM MANAGER
	public void setOneTimeAlarm() {
		Intent intent = new Intent(this, Notificacion.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent,PendingIntent.FLAG_ONE_SHOT);
		// Five days is 5 × 86,400,000 = 432,000,000 ms past the current wall-clock time, and
		// RTC_WAKEUP wakes the device when it fires.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY*5, pendingIntent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Read back from the preferences, which match the box because the listener commits
			// each change as it happens.
			Boolean alerta = settings.getBoolean("alertas", true);
			this.editor.putBoolean("appAbierta", false);
			this.editor.commit();
			if(alerta)setOneTimeAlarm();
			setResult(Activity.RESULT_OK);
			finish();
		}

		// The back key still falls through to the superclass after finish has been called.
		return super.onKeyDown(keyCode, event);
	}
}
