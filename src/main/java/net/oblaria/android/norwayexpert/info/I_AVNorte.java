/*
 * Shows the northern summer-activities page, using a German layout when the device language is
 * German, and turns one or two image buttons into web links. Each link button tints grey while
 * pressed and, on release, opens a URL from a string resource through an ACTION_VIEW intent. When
 * a child activity started with request code 1 returns RESULT_OK, this screen passes RESULT_OK to
 * its own caller and closes, so a chain of screens can unwind together.
 */
package net.oblaria.android.norwayexpert.info;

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

public class I_AVNorte extends Tabs{
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content view is added, so it comes
        // ahead of setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        super.onCreate(savedInstanceState);
        Locale locale = Locale.getDefault();
        String languageStr = locale.getLanguage();
        // getLanguage gives the ISO language code, so only "de" picks the German layout; every
        // other language gets the default one.
        if (languageStr.equals("de")){
        	setContentView(R.layout.actividades_verano_nortede);
        }else{
        	setContentView(R.layout.actividades_verano_norte);
        }
        super.selectedTab();
        
        //Boton de info web de este panel
		final ImageButton btnInfoWeb = (ImageButton) findViewById(R.id.BtnInfWebCostumbres);
		btnInfoWeb.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN) {
                	// Alpha 150 out of 255 lays a half-transparent grey over the button as press
                	// feedback; the true returned for ACTION_DOWN is what keeps the later MOVE and
                	// UP events coming to this listener.
                	btnInfoWeb.setColorFilter(Color.argb(150, 155, 155, 155));
                } else if(event.getAction()==MotionEvent.ACTION_UP) {
                	btnInfoWeb.setColorFilter(null);
                	Intent webIntent = new Intent(Intent.ACTION_VIEW);
            		webIntent.setData(Uri.parse(getString(R.string.link_9_2)));
            		I_AVNorte.this.startActivity(webIntent);  
                } else if(event.getAction()==MotionEvent.ACTION_MOVE) {
                	btnInfoWeb.setColorFilter(null);
                	return false;
                } else {
                	return false; 
                }
                return true;
            }
        });
        // The second link button is looked up only for the German layout, so only that layout has
        // to contain BtnInfWebCostumbres2.
        if (languageStr.equals("de")){
			final ImageButton btnInfoWeb2 = (ImageButton) findViewById(R.id.BtnInfWebCostumbres2);
			btnInfoWeb2.setOnTouchListener(new OnTouchListener() {
	            public boolean onTouch(View v, MotionEvent event) {
	                if(event.getAction()==MotionEvent.ACTION_DOWN) {
	                	btnInfoWeb2.setColorFilter(Color.argb(150, 155, 155, 155));
	                } else if(event.getAction()==MotionEvent.ACTION_UP) {
	                	btnInfoWeb2.setColorFilter(null);
	                	Intent webIntent2 = new Intent(Intent.ACTION_VIEW);
	                	webIntent2.setData(Uri.parse(getString(R.string.link_9_4)));
	            		I_AVNorte.this.startActivity(webIntent2);  
	                } else if(event.getAction()==MotionEvent.ACTION_MOVE) {
	                	btnInfoWeb2.setColorFilter(null);
	                	return false;
	                } else {
	                	return false; 
	                }
	                return true;
	            }
	        });
        }
    }
    
    @Override    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
          super.onActivityResult(requestCode, resultCode, data);
          // Only a code-1 RESULT_OK closes this screen; a child closed with back returns
          // RESULT_CANCELED and this page stays open.
          if (resultCode == RESULT_OK && requestCode == 1) {
                  setResult(RESULT_OK);
                  finish();
          }
    }
}
