/*
 * Shows the Oslo accommodation info screen in portrait with no title bar, and wires its single web
 * button. The button greys out while pressed and, on release, opens a link from string resources
 * in whatever app handles ACTION_VIEW.
 */
package net.oblaria.android.norwayexpert.info;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import net.oblaria.android.norwayexpert.R;
import net.oblaria.android.norwayexpert.Tabs;

public class I_OsloAlojamiento extends Tabs {
	
	public void onCreate(Bundle savedInstanceState) {
		// The title feature has to be requested before content is set, so this stays ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oslo_alojamiento);			
		super.selectedTab();
		
		final ImageButton btnInfoWeb = (ImageButton) findViewById(R.id.BtnInfWebCostumbres);
		btnInfoWeb.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean done = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					btnInfoWeb.setColorFilter(Color.argb(150,155, 155, 155));
					done = true;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP){
		            btnInfoWeb.setColorFilter(null);
		            Intent intent = new Intent(Intent.ACTION_VIEW);
		            intent.setData(Uri.parse(getString(R.string.link_2_4)));
		            startActivity(intent);
		            done = true;
				}		    
		        else if (event.getAction() == MotionEvent.ACTION_MOVE){
		        	btnInfoWeb.setColorFilter(null);
		        }
				return done;
			}			
		});
	}	
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// When a screen started with request code 1 ends with RESULT_OK, this screen reports OK to
		// its own caller and finishes, so the result passes back up through stacked screens.
		if (resultCode == RESULT_OK && requestCode == 1) {
			this.setResult(RESULT_OK);
			finish();
		}
	}

}
