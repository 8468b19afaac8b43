/*
 * Shows a welcome screen with a single next button. When the button is released, the screen stores
 * in the shared "settings" preferences that the welcome was seen and moves on to the videos
 * screen. Pressing back records the app as closed and, unless alerts are turned off, schedules a
 * one-shot broadcast to Notificacion five days later.
 */
package net.oblaria.android.norwayexpert;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageButton;

import net.oblaria.android.norwayexpert.videosretos.VIDEOS_RETOS;

public class BIENVENIDA extends Tabs{

	SharedPreferences settings;
	SharedPreferences.Editor editor;
	AlarmManager am;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bienvenida);
		settings = getSharedPreferences("settings", MODE_PRIVATE);
		editor = settings.edit();
		am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
		final ImageButton btnSiguiente=(ImageButton)findViewById(R.id.BtnNext);
		btnSiguiente.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Pressing dims the button with a grey filter. Returning true keeps the rest of
				// the gesture coming, so the release reaches the next branch.
				if(event.getAction()==MotionEvent.ACTION_DOWN){ //cambiar imagen boton al presionar
					btnSiguiente.setColorFilter(Color.argb(150, 155, 155, 155));
					return true;
				}else if(event.getAction()==MotionEvent.ACTION_UP){ //al dejar de presionar accion del boton
					btnSiguiente.setColorFilter(null);
					//GUARDAR BOOLEANO 		
					SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE); 
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("bienvenida", true);
					editor.commit();
					Intent intent = new Intent(BIENVENIDA.this,VIDEOS_RETOS.class); 
					startActivity(intent);
					// Finishing removes the welcome screen from the back stack, so back from the
					// videos screen does not return here.
					finish();
					return false;
				}else{
					btnSiguiente.setColorFilter(null);
					return true;
				}
			}
		});	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result for request code 1 closes this screen and passes OK on to its own caller,
		// so a chain of screens unwinds together.
		if (resultCode == Activity.RESULT_OK && requestCode == 1){
			this.setResult(Activity.RESULT_OK);
			finish();
		}
	}	
	//ALARM MANAGER
	
	public void setOneTimeAlarm() {
		Intent intent = new Intent(this, Notificacion.class);
		// FLAG_ONE_SHOT lets the pending intent be used once. The trigger time is now plus five
		// days, 5 × 86,400,000 ms = 432,000,000 ms ahead, and RTC_WAKEUP wakes the device at that
		// wall-clock time.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent,PendingIntent.FLAG_ONE_SHOT);
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY*5, pendingIntent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Alerts count as on when "alertas" was never stored. Writing "appAbierta" as false is
			// what lets Notificacion post its reminder later.
			Boolean alerta = settings.getBoolean("alertas", true);	
			this.editor.putBoolean("appAbierta", false);
			this.editor.commit();
			if(alerta)setOneTimeAlarm();
			// Setting OK before finishing lets the screen that started this one close as well,
			// through its own onActivityResult.
			setResult(Activity.RESULT_OK);
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}
}
