package net.oblaria.android.norwayexpert.info;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageButton;

import java.util.Locale;

import net.oblaria.android.norwayexpert.R;
import net.oblaria.android.norwayexpert.Tabs;

/**
 *  Clase donde se cargan las vistas correspondientes a la sección de actividades de invierno en el área de fiordos
 *
 */
@SuppressWarnings("deprecation")
public class I_AIFiordos extends Tabs {
    /**
     * Called when the activity is first created.
     */
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
		// Must precede setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); //Desactivar barra horizontal para pantallas pequeñas
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
			super.onCreate(savedInstanceState);
			//idioma
			final Locale locale = Locale.getDefault();
			//vista según el idioma
			if (locale.getLanguage().equals("de"))
	        	setContentView(R.layout.actividades_invierno_fiordosde);
			else
	        	setContentView(R.layout.actividades_invierno_fiordos);
		//Mostrar el tab activo
		super.selectedTab(); 
		// The same id is looked up whichever layout was chosen by language.
		final ImageButton btnInfoWeb = (ImageButton) findViewById(R.id.BtnInfWebCostumbres);
		btnInfoWeb.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent m) {
				// ACTION_DOWN tints the button. ACTION_UP opens link_10_2 in an external viewer.
				// Any other action returns false, and only ACTION_MOVE clears the tint.
				if (m.getAction() == MotionEvent.ACTION_DOWN)
					btnInfoWeb.setColorFilter(Color.argb(150, 155, 155, 155));
				else if (m.getAction() == MotionEvent.ACTION_UP) {
					btnInfoWeb.setColorFilter(null);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(getString(R.string.link_10_2)));
					// Plain startActivity with no request code, so returning from the viewer
					// leaves this screen open.
					startActivity(intent);
					
				} else {
					if (m.getAction() == MotionEvent.ACTION_MOVE)
						btnInfoWeb.setColorFilter(null);
					return false;
				}
				return true;				
			}
	    });
	}

	
	//Al pulsar el botón back cerrar las distintas ventanas para ir al hub
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Propagates the back-to-hub close from any child opened with request code 1.
			if (resultCode == RESULT_OK && requestCode == 1) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
}
