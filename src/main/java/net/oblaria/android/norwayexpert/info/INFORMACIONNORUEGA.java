/*
 * A menu screen with ten image buttons. Each button opens its own sub-screen for a result with
 * request code 1. The layout is picked by language: German or the default. The header image is
 * picked separately in setHeader. When a sub-screen returns RESULT_OK, this screen returns
 * RESULT_OK too and finishes, which closes the stack of screens back toward the hub. The back key
 * clears the "appAbierta" flag in the "settings" preferences and may schedule a notification
 * broadcast five days ahead.
 */
package net.oblaria.android.norwayexpert.info;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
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
import android.widget.ImageView;

import java.util.Locale;

import net.oblaria.android.norwayexpert.Notificacion;
import net.oblaria.android.norwayexpert.R;
import net.oblaria.android.norwayexpert.Tabs;

/**
 * Clase principal que marcará las vistas correspondientes a las secciones
 * incluidas dentro de la información práctica de Noruega
 */
@SuppressWarnings("deprecation")
public class INFORMACIONNORUEGA extends Tabs {
	
	/**
	 * Set in setHeader, which must run after setContentView so that the view exists.
	 */
	ImageView header;

	//Elementos necesarios para programar la alarma de notificación
	AlarmManager am;
	/**
	 * The same "settings" file is used for reading "alertas" and for writing "appAbierta" in
	 * onKeyDown.
	 */
	SharedPreferences settings;
	/**
	 * One editor is created in onCreate and reused for every commit, so onKeyDown depends on
	 * onCreate having run.
	 */
	SharedPreferences.Editor editor;
	
	/**
	 * Método que se llama cuando se crea la actividad. Se incluyen los listeners de los botones
	 * correspondientes a todos los elementos de la vista
	 */
    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
		// Both window requests come before setContentView; requestWindowFeature throws if content
		// has already been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); //Desactivar barra horizontal para pantallas pequeñas
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		super.onCreate(savedInstanceState);
		// Only "de" gets its own layout; every other language, Spanish included, uses the default
		// layout.
		final Locale locale = Locale.getDefault();
		//Vista según el idioma
		if (locale.getLanguage().equals("de"))
			setContentView(R.layout.informacion_de_noruegade);
		else
			setContentView(R.layout.informacion_de_noruega);
		
		//Indicar el tab seleccionado
        super.selectedTab();
        
        settings = getSharedPreferences("settings",MODE_PRIVATE);
		editor = settings.edit();
		
		// Used only by setOneTimeAlarm.
		am = (AlarmManager) getSystemService(ALARM_SERVICE);

		// Each id must exist in both language layouts; otherwise findViewById returns null and the
		// setOnTouchListener call below throws.
		final ImageButton btnInfPract = (ImageButton) findViewById(R.id.BtnInfPractica);
		final ImageButton btnOslo = (ImageButton) findViewById(R.id.BtnOslo);
		final ImageButton btnFNStavanger = (ImageButton) findViewById(R.id.BtnFNStavanger);
		final ImageButton btnFNBergen = (ImageButton) findViewById(R.id.BtnFNBergen);
		final ImageButton btnFNAlesund = (ImageButton) findViewById(R.id.BtnFNAlesund);
		final ImageButton btnIslas = (ImageButton) findViewById(R.id.BtnIslas);
		final ImageButton btnTromso = (ImageButton) findViewById(R.id.BtnTromso);
		final ImageButton btnLaponia = (ImageButton) findViewById(R.id.BtnLaponiaNoruega);
		final ImageButton btnActVerano = (ImageButton) findViewById(R.id.BtnActVerano);
		final ImageButton btnActInvierno = (ImageButton) findViewById(R.id.BtnActInvierno);

		setHeader();
		// The pressed look is a colour filter instead of a state drawable; it is set on touch-down
		// and removed on release or on any other action.
		btnInfPract.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent m) {
				// DOWN greys the image with alpha 150 of 255. UP clears the filter and opens the
				// sub-screen. Any other action, such as MOVE or CANCEL, only clears the filter, so
				// sliding a finger removes the highlight and a later release still opens the
				// screen.
				if (m.getAction() == MotionEvent.ACTION_DOWN)
					btnInfPract.setColorFilter(Color.argb(150, 155, 155, 155));
					else if (m.getAction() == MotionEvent.ACTION_UP) {
						btnInfPract.setColorFilter(null);
						Intent intentInfPract = new Intent(INFORMACIONNORUEGA.this, I_InformacionPractica.class);
						// Request code 1 is the code onActivityResult checks for when it closes
						// this screen.
						INFORMACIONNORUEGA.this.startActivityForResult(intentInfPract, 1);
					} else if (m.getAction() == MotionEvent.ACTION_DOWN)
						return false;
					else
						btnInfPract.setColorFilter(null);
					// Every path through the listener returns true, so the button's own click
					// handling never receives these events.
					return true;
				}
        });
		// The nine listeners from here on repeat the first one; only the button and the target
		// screen change.
		btnOslo.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent m) {
				if (m.getAction() == MotionEvent.ACTION_DOWN)
					btnOslo.setColorFilter(Color.argb(150, 155, 155, 155));
					else if (m.getAction() == MotionEvent.ACTION_UP) {
						btnOslo.setColorFilter(null);
						Intent intentOslo = new Intent(INFORMACIONNORUEGA.this, I_Oslo.class);
						INFORMACIONNORUEGA.this.startActivityForResult(intentOslo, 1);
					} else if (m.getAction() == MotionEvent.ACTION_DOWN)
						return false;
					else
						btnOslo.setColorFilter(null);
					return true;
				}
        });
		btnFNStavanger.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent m) {
				if (m.getAction() == MotionEvent.ACTION_DOWN)
					btnFNStavanger.setColorFilter(Color.argb(150, 155, 155, 155));
					else if (m.getAction() == MotionEvent.ACTION_UP) {
						btnFNStavanger.setColorFilter(null);
						Intent intentFNStavanger = new Intent(INFORMACIONNORUEGA.this, I_FNStavanger.class);
						INFORMACIONNORUEGA.this.startActivityForResult(intentFNStavanger, 1);
					} else if (m.getAction() == MotionEvent.ACTION_DOWN)
						return false;
					else
						btnFNStavanger.setColorFilter(null);
					return true;
				}
        });
		btnFNBergen.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent m) {
				if (m.getAction() == MotionEvent.ACTION_DOWN)
					btnFNBergen.setColorFilter(Color.argb(150, 155, 155, 155));
					else if (m.getAction() == MotionEvent.ACTION_UP) {
						btnFNBergen.setColorFilter(null);
						Intent intentFNBergen = new Intent(INFORMACIONNORUEGA.this, I_FNBergen.class);
						INFORMACIONNORUEGA.this.startActivityForResult(intentFNBergen, 1);
					} else if (m.getAction() == MotionEvent.ACTION_DOWN)
						return false;
					else
						btnFNBergen.setColorFilter(null);
					return true;
				}
        });
		btnFNAlesund.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent m) {
				if (m.getAction() == MotionEvent.ACTION_DOWN)
					btnFNAlesund.setColorFilter(Color.argb(150, 155, 155, 155));
					else if (m.getAction() == MotionEvent.ACTION_UP) {
						btnFNAlesund.setColorFilter(null);
						Intent intentFNAlesund = new Intent(INFORMACIONNORUEGA.this, I_FNAlesund.class);
						INFORMACIONNORUEGA.this.startActivityForResult(intentFNAlesund, 1);
					} else if (m.getAction() == MotionEvent.ACTION_DOWN)
						return false;
					else
						btnFNAlesund.setColorFilter(null);
					return true;
				}
        });
		// Opens I_Islas using the same press pattern and request code 1.
		btnIslas.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent m) {
				if (m.getAction() == MotionEvent.ACTION_DOWN)
					btnIslas.setColorFilter(Color.argb(150, 155, 155, 155));
					else if (m.getAction() == MotionEvent.ACTION_UP) {
						btnIslas.setColorFilter(null);
						Intent intentIslas = new Intent(INFORMACIONNORUEGA.this, I_Islas.class);
						INFORMACIONNORUEGA.this.startActivityForResult(intentIslas, 1);
					} else if (m.getAction() == MotionEvent.ACTION_DOWN)
						return false;
					else
						btnIslas.setColorFilter(null);
					return true;
				}
        });
		btnTromso.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent m) {
				if (m.getAction() == MotionEvent.ACTION_DOWN)
					btnTromso.setColorFilter(Color.argb(150, 155, 155, 155));
					else if (m.getAction() == MotionEvent.ACTION_UP) {
						btnTromso.setColorFilter(null);
						Intent intentTromso = new Intent(INFORMACIONNORUEGA.this, I_Tromso.class);
						INFORMACIONNORUEGA.this.startActivityForResult(intentTromso, 1);
					} else if (m.getAction() == MotionEvent.ACTION_DOWN)
						return false;
					else
						btnTromso.setColorFilter(null);
					return true;
				}
        });
		btnLaponia.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent m) {
				if (m.getAction() == MotionEvent.ACTION_DOWN)
					btnLaponia.setColorFilter(Color.argb(150, 155, 155, 155));
					else if (m.getAction() == MotionEvent.ACTION_UP) {
						btnLaponia.setColorFilter(null);
						Intent intentLaponia = new Intent(INFORMACIONNORUEGA.this, I_Laponia.class);
						INFORMACIONNORUEGA.this.startActivityForResult(intentLaponia, 1);
					} else if (m.getAction() == MotionEvent.ACTION_DOWN)
						return false;
					else
						btnLaponia.setColorFilter(null);
					return true;
				}
        });
		// The two activity buttons follow the same pattern and open the summer and winter activity
		// screens.
		btnActVerano.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent m) {
				if (m.getAction() == MotionEvent.ACTION_DOWN)
					btnActVerano.setColorFilter(Color.argb(150, 155, 155, 155));
					else if (m.getAction() == MotionEvent.ACTION_UP) {
						btnActVerano.setColorFilter(null);
						Intent intentActVerano = new Intent(INFORMACIONNORUEGA.this, I_ActividadesVerano.class);
						INFORMACIONNORUEGA.this.startActivityForResult(intentActVerano, 1);
					} else if (m.getAction() == MotionEvent.ACTION_DOWN)
						return false;
					else
						btnActVerano.setColorFilter(null);
					return true;
				}
        });
		btnActInvierno.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent m) {
				if (m.getAction() == MotionEvent.ACTION_DOWN)
					btnActInvierno.setColorFilter(Color.argb(150, 155, 155, 155));
					else if (m.getAction() == MotionEvent.ACTION_UP) {
						btnActInvierno.setColorFilter(null);
						Intent intentActInvierno = new Intent(INFORMACIONNORUEGA.this, I_ActividadesInvierno.class);
						INFORMACIONNORUEGA.this.startActivityForResult(intentActInvierno, 1);
					} else if (m.getAction() == MotionEvent.ACTION_DOWN)
						return false;
					else
						btnActInvierno.setColorFilter(null);
					return true;
				}
        });

        }
		//METER HEADER
		private void setHeader() {
	        // Must run after setContentView, since the header view comes from the chosen layout.
	        header = (ImageView) findViewById(R.id.header);
	        // Spanish, Russian and French each have their own image. English, Italian, Dutch and
	        // German share one image. Any other language keeps the image set in the layout.
	        switch (Locale.getDefault().getLanguage())
		     {	
		         case "es":
		        	 header.setImageResource(R.drawable.header_masinfo);
		             break;
		         case "ru":
		        	 header.setImageResource(R.drawable.header_masinfo_rus);
		             break;
		         case "fr":
		        	 header.setImageResource(R.drawable.header_masinfo_fra);
		             break;
		         case "en":
		         case "it":
		         case "nl":
		         case "de":
		        	 header.setImageResource(R.drawable.header_masinfo_ing);
		             break;
		     }
	    }
		
	//Al pulsar el botón back cerrar las distintas ventanas para ir al hub
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// A sub-screen that finishes with RESULT_OK makes this one finish with RESULT_OK as
			// well, passing the close up one level at a time.
			if (resultCode == RESULT_OK && requestCode == 1) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
		
		//PROGRAMAR LA ALARMA DE NOTIFICACION A 5 DIAS
		public void setOneTimeAlarm() {
            // Request code 0 with the same intent gives a matching PendingIntent, so a later call
            // to set replaces any earlier pending alarm rather than adding a second one.
            Intent intent = new Intent(this, Notificacion.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

            // 5*24*60*60*1000 = 432,000,000 ms (five days). This fits in an int before it is added
            // to the long time. RTC_WAKEUP wakes the device at that wall-clock time.
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (5 * 24 * 60 * 60 * 1000 ), pendingIntent);
        }
		
		//Si se pulsa el boton back de la ventana, desactivar el estado de appAbierta
		  @Override
		  public boolean onKeyDown(int keyCode, KeyEvent event) {
			  // Only the back key changes state; "alertas" counts as true when it was never
			  // stored.
			  if (keyCode == KeyEvent.KEYCODE_BACK) {
					//Estado del cuadro de tiempo para lanzar el servicio
					Boolean alerta = settings.getBoolean("alertas", true);
					
					//Desactivar appAbierta
					editor.putBoolean("appAbierta", false);
					// commit writes synchronously, so the flag is saved before the screen closes.
					editor.commit();
					
					// The alarm is scheduled only while "alertas" is on; switching it off leaves
					// any alarm set earlier untouched.
					if (alerta) {
						//lanzar alarma para dentro de 5 días
			            setOneTimeAlarm();
			        }
					//Salir de todas las ventanas hasta el hub
					setResult(RESULT_OK);
					
				} 
			        
				// Every key, back included, goes on to default handling, so back still closes the
				// screen after the result was set above.
				return super.onKeyDown(keyCode, event);
			    }
}
