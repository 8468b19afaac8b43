/*
 * Shows a portrait, title-less screen of lodging entries, each an image button that opens a web
 * page through an ACTION_VIEW intent. All seven buttons share one touch pattern: a press tints the
 * button grey, a release clears the tint and fires the intent, and any other action only clears
 * the tint. Five buttons use addresses written directly in the code, and two read the string
 * resource link_5_5. onActivityResult lets a request-code-1 success from a child close this screen
 * and pass the success back.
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

public class I_FNAlesundAlojamiento extends Tabs {
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The no-title feature has to be requested before any content view is set, or Android
		// throws, so this step comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fn_alesund_alojamiento);
		// Tabs.selectedTab is called only after super.onCreate has run and the layout has been
		// inflated.
		super.selectedTab();

		// identification of command identifiers

		ImageButton btnFNAlesundUnionOye = (ImageButton) findViewById(R.id.BtnHotelUnionOye);
		// Each lookup needs the id to exist in fn_alesund_alojamiento; a missing id returns null,
		// and the setOnTouchListener call below would then throw.
		ImageButton btnFNAlesundFaroMolja = (ImageButton) findViewById(R.id.BtnElFaroMolja);
		ImageButton btnFNAlesundFaroSvinoy = (ImageButton) findViewById(R.id.BtnElFaroSvinoy);
		ImageButton btnFNAlesundGranja = (ImageButton) findViewById(R.id.BtnGranja);
		ImageButton btnFNAlesundUnion = (ImageButton) findViewById(R.id.BtnHotelUnion);
		ImageButton btnFNAlesundCabañas = (ImageButton) findViewById(R.id.BtnCabañas);
		ImageButton btnInfoWeb = (ImageButton) findViewById(R.id.BtnInfWebCostumbres);

		// Returning true on ACTION_DOWN claims the gesture, so the MOVE and UP events of the same
		// touch are delivered to this listener.
		btnFNAlesundUnionOye.setOnTouchListener(new ImageButton.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	         if(event.getAction() == MotionEvent.ACTION_DOWN){
	            // Alpha 150 of 255 over mid grey (155, 155, 155) dims the image while the finger
	            // is down.
	            btnFNAlesundUnionOye.setColorFilter(Color.argb(150, 155, 155, 155));
	          return true;
	         }
	         else if(event.getAction() == MotionEvent.ACTION_UP){
	            // The tint is cleared before the page opens, so the button looks normal when the
	            // user comes back.
	            btnFNAlesundUnionOye.setColorFilter(null);
	            Intent iGoWebInicial = new Intent(Intent.ACTION_VIEW);
	            // ACTION_VIEW with a parsed URI lets the system pick the app that shows the page;
	            // if no installed app can handle it, startActivity throws
	            // ActivityNotFoundException.
	            iGoWebInicial.setData(Uri.parse(getString(R.string.link_5_5)));
	            startActivity(iGoWebInicial);
	          return true;
	         }
	         else if(event.getAction() == MotionEvent.ACTION_DOWN){
	            return true;
	         }
	        else{
	            // Any other action, such as MOVE or CANCEL, removes the tint. Because the press
	            // was already claimed on DOWN, a MOVE followed by UP still opens the page.
	            btnFNAlesundUnionOye.setColorFilter(null);      
	           }
	        // Returning false for these actions leaves the event to the button's default handling.
	        return false;
	        }
		});
		
		btnFNAlesundFaroMolja.setOnTouchListener(new ImageButton.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	         if(event.getAction() == MotionEvent.ACTION_DOWN){
	            btnFNAlesundFaroMolja.setColorFilter(Color.argb(150, 155, 155, 155));
	          return true;
	         }
	         else if(event.getAction() == MotionEvent.ACTION_UP){
	            btnFNAlesundFaroMolja.setColorFilter(null);
	            Intent iGoWebInicial = new Intent(Intent.ACTION_VIEW);
	            // This uses the same pattern as the first button, but the address is written in
	            // code instead of read from resources, so changing it needs a rebuild.
	            iGoWebInicial.setData(Uri.parse("http://www.62.no/hotels--accomodation/moljs-lighthouse-room-47/1018/412"));
	            startActivity(iGoWebInicial);
	          return true;
	         }
	         else if(event.getAction() == MotionEvent.ACTION_DOWN){
	            return true;
	         }
	        else{
	            btnFNAlesundFaroMolja.setColorFilter(null);      
	           }
	        return false;
	        }
		});

		btnFNAlesundFaroSvinoy.setOnTouchListener(new ImageButton.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	         if(event.getAction() == MotionEvent.ACTION_DOWN){
	            btnFNAlesundFaroSvinoy.setColorFilter(Color.argb(150, 155, 155, 155));
	          return true;
	         }
	         else if(event.getAction() == MotionEvent.ACTION_UP){
	            btnFNAlesundFaroSvinoy.setColorFilter(null);
	            Intent iGoWebInicial = new Intent(Intent.ACTION_VIEW);
	            iGoWebInicial.setData(Uri.parse("http://www.62.no/group-trips/the-coast/svinoy-lighthouse/3515/0"));
	            startActivity(iGoWebInicial);
	          return true;
	         }
	         else if(event.getAction() == MotionEvent.ACTION_DOWN){
	            return true;
	         }
	        else{
	            btnFNAlesundFaroSvinoy.setColorFilter(null);      
	           }
	        return false;
	        }
		});
		
		btnFNAlesundGranja.setOnTouchListener(new ImageButton.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	         if(event.getAction() == MotionEvent.ACTION_DOWN){
	            btnFNAlesundGranja.setColorFilter(Color.argb(150, 155, 155, 155));
	          return true;
	         }
	         else if(event.getAction() == MotionEvent.ACTION_UP){
	            btnFNAlesundGranja.setColorFilter(null);
	            Intent iGoWebInicial = new Intent(Intent.ACTION_VIEW);
	            iGoWebInicial.setData(Uri.parse("http://www.visitnorway.com/es/Product/?pid=105821"));
	            startActivity(iGoWebInicial);
	          return true;
	         }
	         else if(event.getAction() == MotionEvent.ACTION_DOWN){
	            return true;
	         }
	        else{
	            btnFNAlesundGranja.setColorFilter(null);      
	           }
	        return false;
	        }
		});
		
		btnFNAlesundUnion.setOnTouchListener(new ImageButton.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	         if(event.getAction() == MotionEvent.ACTION_DOWN){
	            btnFNAlesundUnion.setColorFilter(Color.argb(150, 155, 155, 155));
	          return true;
	         }
	         else if(event.getAction() == MotionEvent.ACTION_UP){
	            btnFNAlesundUnion.setColorFilter(null);
	            Intent iGoWebInicial = new Intent(Intent.ACTION_VIEW);
	            iGoWebInicial.setData(Uri.parse("http://www.visitnorway.com/es/Product/?pid=86428"));
	            startActivity(iGoWebInicial);
	          return true;
	         }
	         else if(event.getAction() == MotionEvent.ACTION_DOWN){
	            return true;
	         }
	        else{
	            btnFNAlesundUnion.setColorFilter(null);      
	           }
	        return false;
	        }
		});
		
		btnFNAlesundCabañas.setOnTouchListener(new ImageButton.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	         if(event.getAction() == MotionEvent.ACTION_DOWN){
	            btnFNAlesundCabañas.setColorFilter(Color.argb(150, 155, 155, 155));
	          return true;
	         }
	         else if(event.getAction() == MotionEvent.ACTION_UP){
	            btnFNAlesundCabañas.setColorFilter(null);
	            Intent iGoWebInicial = new Intent(Intent.ACTION_VIEW);
	            iGoWebInicial.setData(Uri.parse("http://www.visitnorway.com/es/Product/?pid=33057"));
	            startActivity(iGoWebInicial);
	          return true;
	         }
	         else if(event.getAction() == MotionEvent.ACTION_DOWN){
	            return true;
	         }
	        else{
	            btnFNAlesundCabañas.setColorFilter(null);      
	           }
	        return false;
	        }
		});
		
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
	            // This reads the same link_5_5 resource as the first button, so both buttons open
	            // the same page.
	            iGoWebInicial.setData(Uri.parse(getString(R.string.link_5_5)));
	            startActivity(iGoWebInicial);
	          return true;
	         }
	         else if(event.getAction() == MotionEvent.ACTION_DOWN){
	            return true;
	         }
	        else{
	            btnInfoWeb.setColorFilter(null);      
	           }
	        return false;
	        }
		});

	}
	
	/**
	 * When a child screen returns RESULT_OK under request code 1, this screen reports RESULT_OK to
	 * its own caller and finishes. Screens that follow the same convention therefore close
	 * together.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// see whether the activity was finished correctly
		super.onActivityResult(requestCode, resultCode, data);

		// Any other code or result, including the RESULT_CANCELED that the back key gives, leaves
		// this screen open.
		if (resultCode == RESULT_OK && requestCode == 1) {
           setResult(RESULT_OK);
  		 finish();
		}
	}

}
