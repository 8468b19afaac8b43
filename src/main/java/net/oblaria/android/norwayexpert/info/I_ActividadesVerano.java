/*
 * Summer-activities menu with one layout for every language. Two image buttons open the fjords and
 * north summer pages with startActivityForResult under request code 1, and a third opens the
 * link_9 web page. When either page returns RESULT_OK, onActivityResult sets RESULT_OK and
 * finishes, continuing the same unwinding that I_AVNorte performs for its own children. All
 * buttons tint grey while pressed.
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

import net.oblaria.android.norwayexpert.R;
import net.oblaria.android.norwayexpert.Tabs;

public class I_ActividadesVerano extends Tabs{
	
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        super.onCreate(savedInstanceState);
        // There is no locale check here, so German users get the same layout as everyone else,
        // while the I_AVNorte page opened below does switch layouts by language.
        setContentView(R.layout.actividades_verano);
        super.selectedTab();
        
        final ImageButton btnAVFiordos = (ImageButton) findViewById(R.id.BtnAVFiordos);
        final ImageButton btnAVNorte = (ImageButton) findViewById(R.id.BtnAVNorte);
        
        
        // Every branch that runs returns true, so the button keeps getting MOVE and UP after DOWN
        // and the page opens on the finger lifting.
        btnAVFiordos.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View arg0, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN) {
                    btnAVFiordos.setColorFilter(Color.argb(150, 155, 155, 155));
                } else if(event.getAction()==MotionEvent.ACTION_UP) {
                    btnAVFiordos.setColorFilter(null);
                    Intent intentAVFiordos = new Intent(I_ActividadesVerano.this, I_AVFiordos.class);
    				startActivityForResult(intentAVFiordos, 1);
                } else if(event.getAction()!=MotionEvent.ACTION_DOWN) {
                	btnAVFiordos.setColorFilter(null);
                } else {
                	return false; 
                }
                return true;
            }
        });
        
        btnAVNorte.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View arg0, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN) {
                    btnAVNorte.setColorFilter(Color.argb(150, 155, 155, 155));
                } else if(event.getAction()==MotionEvent.ACTION_UP) {
                    btnAVNorte.setColorFilter(null);
                    Intent intentAVNorte = new Intent(I_ActividadesVerano.this, I_AVNorte.class);
    				// I_AVNorte finishes with RESULT_OK under the same rule, so a success deep
    				// inside it also closes this menu through onActivityResult.
    				startActivityForResult(intentAVNorte, 1);
                } else if(event.getAction()!=MotionEvent.ACTION_DOWN) {
                	btnAVNorte.setColorFilter(null);
                } else {
                	return false; 
                }
                return true;
            }
        });
        
		//Boton de info web de este panel
		final ImageButton btnInfoWeb = (ImageButton) findViewById(R.id.BtnInfWebCostumbres);
		// Returning false for MOVE and other actions leaves those events to the button itself,
		// while DOWN and UP are consumed here.
		btnInfoWeb.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN) {
                	btnInfoWeb.setColorFilter(Color.argb(150, 155, 155, 155));
                } else if(event.getAction()==MotionEvent.ACTION_UP) {
                	btnInfoWeb.setColorFilter(null);
                	Intent webIntent = new Intent(Intent.ACTION_VIEW);
            		// The URL comes from a string resource, and ACTION_VIEW lets the system pick
            		// an app that can show it; startActivity is used because no result is
            		// expected.
            		webIntent.setData(Uri.parse(getString(R.string.link_9)));
            		I_ActividadesVerano.this.startActivity(webIntent);  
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
          // Other request codes, or a child that ends without RESULT_OK, leave this menu open.
          if (resultCode == RESULT_OK && requestCode == 1) {
                  setResult(RESULT_OK);
                  finish();
          }
    }
}
