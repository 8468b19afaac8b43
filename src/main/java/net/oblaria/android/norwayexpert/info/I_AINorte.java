/*
 * A content screen that picks its German or default layout by language and wires one image button
 * to open a web link from string resources. It forwards a RESULT_OK with request code 1 by
 * finishing with RESULT_OK too, so a close passes on toward the hub.
 */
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

@SuppressWarnings("deprecation")
public class I_AINorte extends Tabs {
    /**
     * Called when the activity is first created.
     */
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Requested before setContentView, which is what requestWindowFeature needs.
		requestWindowFeature(Window.FEATURE_NO_TITLE); //Desactivar barra horizontal para pantallas pequeñas
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
			super.onCreate(savedInstanceState);
			//idioma
			final Locale locale = Locale.getDefault();
			//vista según el idioma
			if (locale.getLanguage().equals("de"))
	        	setContentView(R.layout.actividades_invierno_nortede);
			else
	        	setContentView(R.layout.actividades_invierno_norte);
		//Mostrar el tab activo
		super.selectedTab();
		// This id must exist in both the German and the default layout.
		final ImageButton btnInfoWeb = (ImageButton) findViewById(R.id.BtnInfWebCostumbres);
		btnInfoWeb.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent m) {
					// DOWN greys the image. UP clears the filter and opens the link. MOVE clears
					// the filter and returns false. Other actions, such as CANCEL, return false
					// and leave the filter as it is.
					if (m.getAction() == MotionEvent.ACTION_DOWN)
						btnInfoWeb.setColorFilter(Color.argb(150, 155, 155, 155));
					else if (m.getAction() == MotionEvent.ACTION_UP) {
						btnInfoWeb.setColorFilter(null);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// ACTION_VIEW on a URI lets the system choose an app that can show it,
						// such as a browser.
						intent.setData(Uri.parse(getString(R.string.link_10_2)));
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
				// Only request code 1 together with RESULT_OK closes this screen; any other result
				// leaves it open.
				if (resultCode == RESULT_OK && requestCode == 1) {
					setResult(Activity.RESULT_OK);
					finish();
				}
			}
}
