/*
 * Acts as the launch splash. It applies the saved country locale, picks a splash image by device
 * language and records the app as open. After three seconds it opens either the videos screen or,
 * on first run, the welcome screen, then finishes. Every key is swallowed while it shows.
 */
package net.oblaria.android.norwayexpert;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;

import java.util.Locale;

import net.oblaria.android.norwayexpert.utils.Utils;
import net.oblaria.android.norwayexpert.videosretos.VIDEOS_RETOS;

public class HOME_SCREEN extends Activity { 
	private static final String TAG = "HOME_SCREEN";
	@Override
	public void onCreate(Bundle savedInstanceState) {      
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_screen);

		ImageView imageSplash = (ImageView) findViewById(R.id.imageSplash);

		//Cambiando idioma
		final SharedPreferences settings = getSharedPreferences("settings",MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		// "idPais" is null until something stores it; with no stored country the locale is left
		// unchanged.
		String idPais = settings.getString("idPais", null);
		if(idPais != null){
			Utils.changeLocale(getBaseContext(), idPais);
		}
		//Cambiando el splash segun el idioma del dispositivo
		switch (Locale.getDefault().getLanguage()) {
		case "es": imageSplash.setImageDrawable(getResources().getDrawable(R.drawable.splash_screen));
		break;
		case "ru": imageSplash.setImageDrawable(getResources().getDrawable(R.drawable.splash_screen_android_rus));
		break;
		case "fr": imageSplash.setImageDrawable(getResources().getDrawable(R.drawable.splash_screen_android_fra));
		break;
		case "it": imageSplash.setImageDrawable(getResources().getDrawable(R.drawable.splash_screen_android_ita));
		break;
		case "nl": imageSplash.setImageDrawable(getResources().getDrawable(R.drawable.splash_screen_android_hol));		
		break;
		case "de": imageSplash.setImageDrawable(getResources().getDrawable(R.drawable.splash_screen_android_ale));
		break;
		default: imageSplash.setImageDrawable(getResources().getDrawable(R.drawable.splash_screen_android_ing));
		}					
		//GUARDAR BOOLEANO 		
		editor.putBoolean("appAbierta", true);
		editor.commit();

		final Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			public void run() {
				// BIENVENIDA writes "bienvenida" as true when its button is released. A missing
				// value means this is the first run.
				Boolean vistoBienvenida = settings.getBoolean("bienvenida", false);
				Intent intent;
				if(vistoBienvenida){
					intent = new Intent(HOME_SCREEN.this, VIDEOS_RETOS.class);
					HOME_SCREEN.this.startActivity(intent);
				}else{			
					intent = new Intent(HOME_SCREEN.this, BIENVENIDA.class);
					// The welcome screen is started for result with request code 1, the code the
					// result handler below checks.
					HOME_SCREEN.this.startActivityForResult(intent, 1);
					HOME_SCREEN.this.setResult(Activity.RESULT_OK);
				}
				
				// Finishing in both branches removes the splash from the back stack.
				HOME_SCREEN.this.finish();
			}
		}, 3000);   
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming every key, back included, keeps the splash from being dismissed during the
		// delay.
		return true;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == 1){
			this.setResult(Activity.RESULT_OK);
			finish();
		}
	}	
}
