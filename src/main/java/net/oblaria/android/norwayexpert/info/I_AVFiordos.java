/*
 * A content screen that picks its German or default layout by language and turns image buttons
 * into web links from string resources. Every language gets the first link. Only the German
 * layout's button list adds a second link. A RESULT_OK with request code 1 makes this screen
 * finish with RESULT_OK too.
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
public class I_AVFiordos extends Tabs 
{
    /** Called when the activity is first created. */
 	@Override
 	public void onCreate(Bundle savedInstanceState) 
 	{
 		// Set before any content is added, as requestWindowFeature requires.
 		requestWindowFeature(Window.FEATURE_NO_TITLE); //Desactivar barra horizontal para pantallas pequeñas
         setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
 		
 			super.onCreate(savedInstanceState);
 			//idioma
 			final Locale locale = Locale.getDefault();
 			//vista según el idioma
 			if (locale.getLanguage().equals("de"))
 	        	setContentView(R.layout.actividades_verano_fiordosde);
 			else
 	        	setContentView(R.layout.actividades_verano_fiordos);
 		//Mostrar el tab activo
 		super.selectedTab();
 		// This id must be present in both layouts.
 		final ImageButton btnInfoWeb = (ImageButton) findViewById(R.id.BtnInfWebCostumbres);
		btnInfoWeb.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent m) {
				// DOWN greys the button. UP clears the filter and opens the link. MOVE clears the
				// filter and returns false. Other actions return false without clearing it.
				if (m.getAction() == MotionEvent.ACTION_DOWN)
					btnInfoWeb.setColorFilter(Color.argb(150, 155, 155, 155));
				else if (m.getAction() == MotionEvent.ACTION_UP) {
					btnInfoWeb.setColorFilter(null);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// The first button's target is the link_9_1 string resource.
					intent.setData(Uri.parse(getString(R.string.link_9_1)));
					startActivity(intent);
				} else {
					if (m.getAction() == MotionEvent.ACTION_MOVE)
						btnInfoWeb.setColorFilter(null);
					return false;
				}
				return true;				
			}
	    });
	    // The second button is looked up only when the language is German, so the default layout
	    // is never searched for BtnInfWebCostumbres2.
	    if (locale.getLanguage().equals("de"))
		{
	    	final ImageButton btnInfoWeb2 = (ImageButton) findViewById(R.id.BtnInfWebCostumbres2);
	    	btnInfoWeb2.setOnTouchListener(new OnTouchListener() {
	    		@Override
	    		public boolean onTouch(View v, MotionEvent m) {
	        	   	// Same press logic as the first button.
	        	   	if (m.getAction() == MotionEvent.ACTION_DOWN)
	        			btnInfoWeb2.setColorFilter(Color.argb(150, 155, 155, 155));
	        		else if (m.getAction() == MotionEvent.ACTION_UP) {
	        			btnInfoWeb2.setColorFilter(null);
	        			Intent intent = new Intent(Intent.ACTION_VIEW);
	        			// The second button's target is link_9_3 rather than link_9_1.
	        			intent.setData(Uri.parse(getString(R.string.link_9_3)));
	        			startActivity(intent);
	        		} else {
	        			if (m.getAction() == MotionEvent.ACTION_MOVE)
	        				btnInfoWeb2.setColorFilter(null);
	        			return false;
	        		}
	        		return true;				
	        	}
	        });
		}
 	}
		
	//Al pulsar el botón back cerrar las distintas ventanas para ir al hub
			@Override
			protected void onActivityResult(int requestCode, int resultCode, Intent data) {
				super.onActivityResult(requestCode, resultCode, data);
				// A child screen's RESULT_OK with request code 1 is passed upward and closes this
				// screen.
				if (resultCode == RESULT_OK && requestCode == 1) {
					setResult(Activity.RESULT_OK);
					finish();
				}
			}
}
