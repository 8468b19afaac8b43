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

import net.oblaria.android.norwayexpert.R;
import net.oblaria.android.norwayexpert.Tabs;

/**
 * Oslo menu with a single layout for all languages: three buttons open the attractions, Oslo Pass
 * and accommodation screens for a result and a fourth opens a web page.
 */
public class I_Oslo extends Tabs{
	
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features can only be requested before setContentView adds content.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oslo);
        super.selectedTab();
        
        final ImageButton btnOsloPAtractivos = (ImageButton) findViewById(R.id.BtnOsloPAtractivos);
        final ImageButton btnOsloCard = (ImageButton) findViewById(R.id.BtnOsloCard);
        final ImageButton btnOsloAlojamiento = (ImageButton) findViewById(R.id.BtnOsloAlojamiento);
        
        
        btnOsloPAtractivos.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View arg0, MotionEvent event) {
                // DOWN is consumed so that UP reaches this listener later; the overlay is grey at
                // alpha 150 of 255.
                if(event.getAction()==MotionEvent.ACTION_DOWN) {
                    btnOsloPAtractivos.setColorFilter(Color.argb(150, 155, 155, 155));
                } else if(event.getAction()==MotionEvent.ACTION_UP) {
                    btnOsloPAtractivos.setColorFilter(null);
                    Intent intentOsloPAtractivos = new Intent(I_Oslo.this, I_OsloPAtractivos.class);
    				// Request code 1 is the only code onActivityResult acts on; a child started
    				// with another code would not close this screen.
    				startActivityForResult(intentOsloPAtractivos, 1);
                } else if(event.getAction()!=MotionEvent.ACTION_DOWN) {
                	btnOsloPAtractivos.setColorFilter(null);
                } else {
                	return false; 
                }
                return true;
            }
        });
        
        btnOsloCard.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View arg0, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN) {
                    btnOsloCard.setColorFilter(Color.argb(150, 155, 155, 155));
                } else if(event.getAction()==MotionEvent.ACTION_UP) {
                    btnOsloCard.setColorFilter(null);
                    Intent intentOsloCard = new Intent(I_Oslo.this, I_OsloCard.class);
    				startActivityForResult(intentOsloCard, 1);
                } else if(event.getAction()!=MotionEvent.ACTION_DOWN) {
                	btnOsloCard.setColorFilter(null);
                } else {
                	return false; 
                }
                return true;
            }
        });
        
        btnOsloAlojamiento.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View arg0, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN) {
                    btnOsloAlojamiento.setColorFilter(Color.argb(150, 155, 155, 155));
                } else if(event.getAction()==MotionEvent.ACTION_UP) {
                    btnOsloAlojamiento.setColorFilter(null);
                    Intent intentOsloAlojamiento = new Intent(I_Oslo.this, I_OsloAlojamiento.class);
    				startActivityForResult(intentOsloAlojamiento, 1);
                } else if(event.getAction()!=MotionEvent.ACTION_DOWN) {
                	btnOsloAlojamiento.setColorFilter(null);
                } else {
                	return false; 
                }
                return true;
            }
        });
        
		//Boton de info web de este panel
		final ImageButton btnInfoWeb = (ImageButton) findViewById(R.id.BtnInfWebCostumbres);
		btnInfoWeb.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN) {
                	btnInfoWeb.setColorFilter(Color.argb(150, 155, 155, 155));
                } else if(event.getAction()==MotionEvent.ACTION_UP) {
                	btnInfoWeb.setColorFilter(null);
                	Intent webIntent = new Intent(Intent.ACTION_VIEW);
            		// If no installed app can handle this URI, startActivity throws
            		// ActivityNotFoundException.
            		webIntent.setData(Uri.parse(getString(R.string.link_2)));
            		I_Oslo.this.startActivity(webIntent);  
                } else if(event.getAction()==MotionEvent.ACTION_MOVE) {
                	btnInfoWeb.setColorFilter(null);
                	return false;
                } else {
                	return false; 
                }
                return true;
            }
        });
    }
    
    @Override    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
          super.onActivityResult(requestCode, resultCode, data);
          // A child that finishes with RESULT_OK makes this screen report RESULT_OK and close too;
          // back or cancel leaves it open.
          if (resultCode == RESULT_OK && requestCode == 1) {
                  setResult(RESULT_OK);
                  finish();
          }
    }
}
