/*
 * Shows the Bergen screen. Four image buttons open sub-screens for a result, one opens a web page,
 * and horizontal swipes on the main layout flip a ViewFlipper between pages while a three-dot
 * RadioGroup follows the position. The activity itself is the layout's touch listener: it stores
 * the x of ACTION_DOWN in downXValue, compares it at ACTION_UP, moves the flipper and counts steps
 * in aux. selectDot then turns aux into the checked dot. Sub-screens are started with request code
 * 1, and onActivityResult finishes this screen with RESULT_OK when one of them does.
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
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import net.oblaria.android.norwayexpert.R;
import net.oblaria.android.norwayexpert.Tabs;

public class I_FNBergen extends Tabs implements View.OnTouchListener {
	/**
	 * Net swipe count: +1 for each next page and −1 for each previous page, with no bound.
	 * selectDot reduces it modulo three.
	 */
	private int aux = 0;
	private RadioGroup rg;
	private int idSelected;
	/**
	 * X of the last ACTION_DOWN on the layout, read at UP and MOVE to measure horizontal travel.
	 */
	private float downXValue;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// hide the title bar and lock portrait orientation
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fn_bergen);
		super.selectedTab();

    	LinearLayout layMain = (LinearLayout) findViewById(R.id.layout_bergen);
    	// The activity's own onTouch handles swipes on this layout.
    	layMain.setOnTouchListener(this);		
				
		// identification of command identifiers

		final ImageButton btnFNBergenQueVer = (ImageButton) findViewById(R.id.BtnQueVerBergen);
		final ImageButton btnFNBergenTarjeta = (ImageButton) findViewById(R.id.BtnTarjetaBergen);
		final ImageButton btnFNBergenAlojamiento = (ImageButton) findViewById(R.id.BtnAlojamientoBergen);
		final ImageButton btnFNBergenAlrededores = (ImageButton) findViewById(R.id.BtnAlrededoresBergen);
		final ViewFlipper flipper = (ViewFlipper) this
				.findViewById(R.id.details_bergen);
		
        rg = (RadioGroup) findViewById(R.id.RGDots);   
        rg.clearCheck();
        // Starting with Dot1 checked matches aux = 0, which selectDot also maps to Dot1.
        rg.check(R.id.Dot1);

        idSelected = rg.getCheckedRadioButtonId();

		// Every branch returns true, so the button consumes all of its events and none of them
		// reach the layout's swipe handling.
		btnFNBergenQueVer.setOnTouchListener(new ImageButton.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	         if(event.getAction() == MotionEvent.ACTION_DOWN){
	            btnFNBergenQueVer.setColorFilter(Color.argb(150, 155, 155, 155));
	          return true;
	         }
	         else if(event.getAction() == MotionEvent.ACTION_UP){
	            btnFNBergenQueVer.setColorFilter(null);
	            Intent intentFNBergenQueVer = new Intent(I_FNBergen.this, I_FNBergenQueVer.class);
	            // Request code 1 ties this launch to onActivityResult: if the sub-screen finishes
	            // with RESULT_OK, this screen finishes too.
	            startActivityForResult(intentFNBergenQueVer,1);
	          return true;
	         }
	        else{
	            // Any other action, including MOVE and CANCEL, only removes the tint.
	            btnFNBergenQueVer.setColorFilter(null);      
	           }
	        return true;
	        }
		});

		btnFNBergenTarjeta.setOnTouchListener(new ImageButton.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	         if(event.getAction() == MotionEvent.ACTION_DOWN){
	            btnFNBergenTarjeta.setColorFilter(Color.argb(150, 155, 155, 155));
	          return true;
	         }
	         else if(event.getAction() == MotionEvent.ACTION_UP){
	            btnFNBergenTarjeta.setColorFilter(null);
	            Intent intentFNBergenTarjeta = new Intent(I_FNBergen.this, I_FNBergenTarjeta.class);
	            startActivityForResult(intentFNBergenTarjeta,1);
	          return true;
	         }
	        else{
	            btnFNBergenTarjeta.setColorFilter(null);      
	           }
	        return true;
	        }
		});	
		
		btnFNBergenAlojamiento.setOnTouchListener(new ImageButton.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	         if(event.getAction() == MotionEvent.ACTION_DOWN){
	            btnFNBergenAlojamiento.setColorFilter(Color.argb(150, 155, 155, 155));
	          return true;
	         }
	         else if(event.getAction() == MotionEvent.ACTION_UP){
	            btnFNBergenAlojamiento.setColorFilter(null);
	            Intent intentFNBergenAlojamiento = new Intent(I_FNBergen.this, I_FNBergenAlojamiento.class);
	            startActivityForResult(intentFNBergenAlojamiento,1);
	          return true;
	         }
	        else{
	            btnFNBergenAlojamiento.setColorFilter(null);      
	           }
	        return true;
	        }
		});		
		
		btnFNBergenAlrededores.setOnTouchListener(new ImageButton.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	         if(event.getAction() == MotionEvent.ACTION_DOWN){
	            btnFNBergenAlrededores.setColorFilter(Color.argb(150, 155, 155, 155));
	          return true;
	         }
	         else if(event.getAction() == MotionEvent.ACTION_UP){
	        	 btnFNBergenAlrededores.setColorFilter(null);
	            Intent intentFNBergenAlrededores = new Intent(I_FNBergen.this, I_FNBergenAlrededores.class);
	            startActivityForResult(intentFNBergenAlrededores,1);
	          return true;
	         }
	        else{
	        	btnFNBergenAlrededores.setColorFilter(null);      
	           }
	        return true;
	        }
		});
		
		ImageButton btnInfoWeb = (ImageButton) findViewById(R.id.BtnInfWebCostumbres);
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
	            // The address is written in code, unlike the resource links used on the other
	            // screens.
	            iGoWebInicial.setData(Uri.parse("http://www.visitnorway.com/es/Donde-ir/La-Noruega-de-los-Fiordos/Bergen/"));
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

	// method that makes the check on the RadioButtons when you start the animations
	public void selectDot(int aux){
		
		// Math.abs(aux) % 3 gives the position in the cycle, but negative aux counts backwards, so
		// 1 and 2 are swapped. Example: aux = −1 gives 1, swapped to 2 (Dot3, the page before
		// Dot1); −2 gives 2, swapped to 1 (Dot2); −3 gives 0 (Dot1); a positive aux = 4 gives 1
		// (Dot2).
		int index = Math.abs(aux) % 3;

		if (aux < 0){
			switch (index){
			case 1: 
				index = 2;
				break;
			case 2: 
				index = 1;
				break;
			default:
				break;
			}
		}
		switch (index){
			case 0:
				rg.check(R.id.Dot1);
				break;
			case 1:
				rg.check(R.id.Dot2);
				break;
			case 2:
				rg.check(R.id.Dot3);
				break;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.layout_bergen)
		{
	    // Asking the parent not to intercept keeps it from taking over while a swipe may be in
	    // progress. ACTION_UP lifts the request.
	    v.getParent().requestDisallowInterceptTouchEvent(true); 
	    switch (event.getAction() & MotionEvent.ACTION_MASK)
	          {          
	    case MotionEvent.ACTION_UP:
	    	v.getParent().requestDisallowInterceptTouchEvent(false);
	    	break;
	          }
		}
		
				switch (event.getAction() ){
				case MotionEvent.ACTION_DOWN:
						downXValue = event.getX();
						break;
					
					case MotionEvent.ACTION_UP:
						float currentX = event.getX();
						
						// A swipe counts only past 90 pixels of horizontal travel. Example: down
						// at x=100 and up at x=220 is 120 to the right, so the previous page
						// slides in and aux drops by one; a 60-pixel move changes nothing.
						if (downXValue < currentX){
							if (currentX - downXValue > 90){
								// The flipper is looked up again because onCreate kept it only in
								// a local variable.
								ViewFlipper vf = (ViewFlipper) findViewById(R.id.details_bergen);
								vf.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.slide_right));
								vf.showPrevious();
								aux--;
								selectDot(aux);
							}
						}						
						// Leftward travel over 90 pixels shows the next page and raises aux.
						if (downXValue > currentX){
							if (downXValue - currentX > 90){
								ViewFlipper vf = (ViewFlipper) findViewById(R.id.details_bergen);
								vf.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.slide_left));
								vf.showNext();
								aux++;
								selectDot(aux);
							}
						}
						break;
						
					case MotionEvent.ACTION_MOVE:
						float move = event.getX();
						// Under 20 pixels of horizontal drift from the DOWN point, the parent may
						// intercept again, for example to scroll.
						if (Math.abs(downXValue - move) < 20.0) 
						{
							v.getParent().requestDisallowInterceptTouchEvent(false); 
		        		}						
						break;
				}
				
		// Always returning true keeps the layout receiving each gesture through ACTION_UP, which
		// the swipe check needs.
		return true;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// see whether the activity was finished correctly
		super.onActivityResult(requestCode, resultCode, data);

		// When a sub-screen returns RESULT_OK for request code 1, this screen forwards RESULT_OK
		// to its caller and finishes.
		if (resultCode == RESULT_OK && requestCode == 1) {
           setResult(RESULT_OK);
  		 finish();
		}
	}
	
}
