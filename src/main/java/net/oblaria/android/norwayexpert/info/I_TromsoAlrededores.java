/*
 * Shows the screen on Tromso's surroundings in portrait with no title bar. A single image button
 * gives grey press feedback and on release opens the link_7_2 address in an external viewer.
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

public class I_TromsoAlrededores extends Tabs {
	
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tromso_alrededores);			
		super.selectedTab();
		
		final ImageButton btnInfoWeb = (ImageButton) findViewById(R.id.BtnInfWebCostumbres);
		btnInfoWeb.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean done = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					// Alpha 150 of 255 lays a semi-transparent grey over the image while the
					// finger is down.
					btnInfoWeb.setColorFilter(Color.argb(150,155, 155, 155));
					done = true;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP){
		            // The tint is cleared before starting the viewer so the button looks normal on
		            // return.
		            btnInfoWeb.setColorFilter(null);
		            Intent intent = new Intent(Intent.ACTION_VIEW);
		            intent.setData(Uri.parse(getString(R.string.link_7_2)));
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
		
		// Only request code 1 with RESULT_OK closes this screen, after handing OK to its caller;
		// other results leave it open.
		if (resultCode == RESULT_OK && requestCode == 1) {
			this.setResult(RESULT_OK);
			finish();
		}
	}

}
