/*
 * Drives the Rankings tab. It reads the user and country from the shared "settings" preferences,
 * shows a blocking progress dialog and runs a RankingTask. When the task delivers its result, the
 * list is filled through a RankingAdapter. Back behaves as on the welcome screen: it records the
 * app as closed and schedules the five-day reminder when alerts are on.
 */
package net.oblaria.android.norwayexpert;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;

import net.oblaria.android.norwayexpert.adapters.RankingAdapter;
import net.oblaria.android.norwayexpert.utils.task.RankingTask;
import net.oblaria.android.norwayexpert.utils.task.dto.Ranking;

public class R_Ranking extends Tabs{
	private ListView mList;

	AlarmManager am;
	SharedPreferences.Editor editor;
	SharedPreferences settings = null;
	ProgressDialog alertLoading;
	String usuario;
	String idPais;
	
	public void onCreate(Bundle savedInstanceState) {
		// The same "settings" file the other screens use. "user" and
		// "idPais" stay null if never stored and are passed to RankingTask as they are.
		settings = getApplicationContext().getSharedPreferences("settings",MODE_PRIVATE);
		usuario = settings.getString("user", null);
		idPais = settings.getString("idPais", null);

		// The window feature has to be requested before setContentView adds content; the
		// preference reads above need no window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ranking);
		// This call must come after setContentView, because selectedTab looks up the tab
		// RadioGroup in this layout and checks the Rankings button.
		super.selectedTab();
		editor = settings.edit();
		am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
			
		mList = (ListView) findViewById(R.id.rankingListView);
		final RankingAdapter ra = new RankingAdapter(this);					
		// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute calls
		// stopLoading.
		loading();
		new RankingTask() {
			// This runs with the task's result. An exception while binding is only logged, and the
			// dialog is dismissed either way.
			protected void onPostExecute(Ranking[] result) {
				try{
					ra.setRanking(result);					
					mList.setAdapter(ra);
					((BaseAdapter)mList.getAdapter()).notifyDataSetChanged();
				}catch(Exception e){
					Log.w("TAG", "fuera");
				}		
				stopLoading();
			}
		}.execute(getApplicationContext(),usuario,idPais);
	}

	public void loading(){    	
		alertLoading = new ProgressDialog(this);
		alertLoading.setMessage(getString(R.string.loading));
		alertLoading.setCancelable(false);
		alertLoading.show();
	}
	public void stopLoading() {
		// The null check and the reset make a second call do nothing.
		if (alertLoading != null) {
			alertLoading.dismiss();
			alertLoading = null;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Tabs opens every tab with request code 1. When the opened tab finishes with OK, this
		// screen also finishes and reports OK, unwinding the stack of tabs.
		if (resultCode == Activity.RESULT_OK && requestCode == 1){
			this.setResult(Activity.RESULT_OK);
			finish();
		}
	}
	//ALARM MANAGER
	public void setOneTimeAlarm() {
		Intent intent = new Intent(this, Notificacion.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent,PendingIntent.FLAG_ONE_SHOT);
		// This is the same five-day alarm as on the welcome screen: now plus 5 × INTERVAL_DAY.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY*5, pendingIntent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back works as on the welcome screen: "appAbierta" goes to false and the reminder is
			// set only when alerts are on.
			Boolean alerta = settings.getBoolean("alertas", true);	
			this.editor.putBoolean("appAbierta", false);
			this.editor.commit();
			if(alerta)setOneTimeAlarm();
			setResult(Activity.RESULT_OK);
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}
}
