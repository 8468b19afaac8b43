/*
 * Shows the Oslo points-of-interest screen in portrait with no title bar. A single image button
 * gives grey press feedback and on release opens the link_2_2 address in an external viewer via
 * ACTION_VIEW.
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

public class I_OsloPAtractivos extends Tabs {
	
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView below, since window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oslo_p_atractivos);			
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
		            intent.setData(Uri.parse(getString(R.string.link_2_2)));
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
		
		// An OK from a child started with code 1 makes this screen return OK and finish too,
		// unwinding the chain of screens.
		if (resultCode == RESULT_OK && requestCode == 1) {
			this.setResult(RESULT_OK);
			finish();
		}
	}

}
