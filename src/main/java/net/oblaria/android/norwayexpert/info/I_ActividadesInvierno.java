/*
 * Winter-activities menu: it picks a German or default layout from the device language, then wires
 * two image buttons that open the fjords and north winter pages and a third that opens a web link.
 * The two menu buttons start their pages with startActivityForResult under request code 1.
 * onActivityResult closes this menu with RESULT_OK when such a page reports RESULT_OK, so success
 * travels back through each screen of the chain. Every button shares the same press feedback, a
 * grey tint set on ACTION_DOWN and cleared on release or movement.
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

public class I_ActividadesInvierno extends Tabs{
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, which is why this comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        super.onCreate(savedInstanceState);
        Locale locale = Locale.getDefault();
        String languageStr = locale.getLanguage();
        // Only the ISO code "de" switches to the German layout; any other language uses
        // actividades_invierno.
        if (languageStr.equals("de")){
        	setContentView(R.layout.actividades_inviernode);
        }else{
        	setContentView(R.layout.actividades_invierno);
        }
        super.selectedTab();
        
        final ImageButton btnAIFiordos = (ImageButton) findViewById(R.id.BtnAIFiordos);
        final ImageButton btnAINorte = (ImageButton) findViewById(R.id.BtnAINorte);
        
        // The page opens on ACTION_UP inside a touch listener rather than from a click listener,
        // and each branch that runs returns true, so this listener consumes the whole gesture.
        btnAIFiordos.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View arg0, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN) {
                    btnAIFiordos.setColorFilter(Color.argb(150, 155, 155, 155));
                } else if(event.getAction()==MotionEvent.ACTION_UP) {
                    btnAIFiordos.setColorFilter(null);
                    Intent intentAIFiordos = new Intent(I_ActividadesInvierno.this, I_AIFiordos.class);
    				startActivityForResult(intentAIFiordos, 1);
                } else if(event.getAction()!=MotionEvent.ACTION_DOWN) {
                	btnAIFiordos.setColorFilter(null);
                } else {
                	return false; 
                }
                return true;
            }
        });
        
        btnAINorte.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View arg0, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN) {
                    btnAINorte.setColorFilter(Color.argb(150, 155, 155, 155));
                } else if(event.getAction()==MotionEvent.ACTION_UP) {
                    btnAINorte.setColorFilter(null);
                    Intent intentAINorte = new Intent(I_ActividadesInvierno.this, I_AINorte.class);
    				startActivityForResult(intentAINorte, 1);
                } else if(event.getAction()!=MotionEvent.ACTION_DOWN) {
                	btnAINorte.setColorFilter(null);
                } else {
                	return false; 
                }
                return true;
            }
        });
        
        
		//Boton de info web de este panel
		final ImageButton btnInfoWeb = (ImageButton) findViewById(R.id.BtnInfWebCostumbres);
		// Unlike the menu buttons, this one returns false for MOVE and other actions and uses
		// plain startActivity, so no result comes back from the viewer.
		btnInfoWeb.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN) {
                	btnInfoWeb.setColorFilter(Color.argb(150, 155, 155, 155));
                } else if(event.getAction()==MotionEvent.ACTION_UP) {
                	btnInfoWeb.setColorFilter(null);
                	Intent webIntent = new Intent(Intent.ACTION_VIEW);
            		webIntent.setData(Uri.parse(getString(R.string.link_10)));
            		I_ActividadesInvierno.this.startActivity(webIntent);  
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
          // Both menu buttons use request code 1, so RESULT_OK from either page closes this menu
          // as well; a child left with back keeps it open.
          if (resultCode == RESULT_OK && requestCode == 1) {
                  setResult(RESULT_OK);
                  finish();
          }
    }
}
