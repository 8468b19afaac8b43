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

/**
 * Screen about the surroundings of Bergen. Its only button opens the link_4_4 page.
 */
public class I_FNBergenAlrededores extends Tabs {
	@Override
	public void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fn_bergen_alrededores);
		super.selectedTab();

		// identification of command identifiers

		ImageButton btnInfoWeb = (ImageButton) findViewById(R.id.BtnInfWebCostumbres);
		
		// Returning true on ACTION_DOWN is what lets ACTION_UP reach this listener.
		btnInfoWeb.setOnTouchListener(new ImageButton.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	         if(event.getAction() == MotionEvent.ACTION_DOWN){
	            btnInfoWeb.setColorFilter(Color.argb(150, 155, 155, 155));
	          return true;
	         }
	         else if(event.getAction() == MotionEvent.ACTION_UP){
	            btnInfoWeb.setColorFilter(null);
	            Intent iGoWebInicial = new Intent(Intent.ACTION_VIEW);
	            iGoWebInicial.setData(Uri.parse(getString(R.string.link_4_4)));
	            startActivity(iGoWebInicial);
	          return true;
	         }
	         else if(event.getAction() == MotionEvent.ACTION_MOVE){
	            btnInfoWeb.setColorFilter(null);      
	           }
	        return false;
	        }
		});	

	}
	
	/**
	 * A RESULT_OK for request code 1 is passed up to this screen's caller, and the screen closes.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// see whether the activity was finished correctly
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK && requestCode == 1) {
           setResult(RESULT_OK);
  		 finish();
		}
	}

}
