/*
 * Shows the Tromso info page and acts as its swipe handler. Three image buttons each open a Tromso
 * sub-screen with request code 1, a fourth opens a web link, and horizontal swipes on the main
 * layout flip a ViewFlipper of details. onTouch stores the ACTION_DOWN X in downXValue and
 * compares it on ACTION_UP. aux counts the net flips so that selectDot can keep the RadioGroup
 * dots in step with the page. When a sub-screen returns OK, onActivityResult passes OK up and
 * finishes.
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

public class I_Tromso extends Tabs implements View.OnTouchListener {
	  
	/**
	 * Page-indicator dots; selectDot checks exactly one of Dot1, Dot2 or Dot3 here.
	 */
	private RadioGroup rg;
	/**
	 * X of the last ACTION_DOWN, read again on MOVE and UP to measure horizontal travel.
	 */
	private float downXValue;
	/**
	 * Holds the dot id checked at start-up, which is Dot1 after the clear and check below.
	 */
	private int idSelected;	
	/**
	 * Net flip count: next adds one, previous subtracts one, so it can go negative; selectDot
	 * reduces it to a dot index.
	 */
	private int aux = 0;
	
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tromso);			
		super.selectedTab();
		
		final LinearLayout layMain = (LinearLayout) findViewById(R.id.layout_tromso);
		layMain.setOnTouchListener(this);
		final ImageButton btnTromsoHacer = (ImageButton) findViewById (R.id.BtnHacerTromso);
		final ImageButton btnTromsoAlrededores = (ImageButton) findViewById (R.id.BtnAlrededoresTromso);
        final ImageButton btnTromsoAlojamiento = (ImageButton) findViewById (R.id.BtnAlojamientoTromso);
        final ViewFlipper flipper = (ViewFlipper) findViewById(R.id.details_tromso);
        rg = (RadioGroup) findViewById(R.id.RGDots);
        // Clearing first leaves only Dot1 checked when the page opens, matching aux starting at 0.
        rg.clearCheck();
        rg.check(R.id.Dot1);	                
        idSelected = rg.getCheckedRadioButtonId(); 
        
        // Tints on DOWN; on UP clears the tint and opens I_TromsoHacer with request code 1; any
        // other action just clears the tint.
        btnTromsoHacer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean done = true;
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					btnTromsoHacer.setColorFilter(Color.argb(150,155, 155, 155));
				}
				else if (event.getAction() == MotionEvent.ACTION_UP){
					btnTromsoHacer.setColorFilter(null);    
	                Intent intentTromsoHacer = new Intent(I_Tromso.this, I_TromsoHacer.class);             
	                startActivityForResult(intentTromsoHacer, 1);
				}else if (event.getAction() == MotionEvent.ACTION_DOWN){
					done = false;
				}else{
					btnTromsoHacer.setColorFilter(null);					
				}
				return done;			
			}
		});
        
        // Same press pattern, opening I_TromsoAlrededores with request code 1.
        btnTromsoAlrededores.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean done = true;
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					btnTromsoAlrededores.setColorFilter(Color.argb(150,155, 155, 155));
				}
				else if (event.getAction() == MotionEvent.ACTION_UP){
					btnTromsoAlrededores.setColorFilter(null);    
	                Intent intentTromsoAlrededores = new Intent(I_Tromso.this, I_TromsoAlrededores.class);             
	                startActivityForResult(intentTromsoAlrededores, 1);
				}else if (event.getAction() == MotionEvent.ACTION_DOWN){
					done = false;
				}else{
					btnTromsoAlrededores.setColorFilter(null);					
				}
				return done;			
			}
		});
        
        // Same press pattern, opening I_TromsoAlojamiento with request code 1.
        btnTromsoAlojamiento.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean done = true;
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					btnTromsoAlojamiento.setColorFilter(Color.argb(150,155, 155, 155));
				}
				else if (event.getAction() == MotionEvent.ACTION_UP){
					btnTromsoAlojamiento.setColorFilter(null);    
	                Intent intentTromsoAlojamiento = new Intent(I_Tromso.this, I_TromsoAlojamiento.class);             
	                startActivityForResult(intentTromsoAlojamiento, 1);
				}else if (event.getAction() == MotionEvent.ACTION_DOWN){
					done = false;
				}else{
					btnTromsoAlojamiento.setColorFilter(null);					
				}
				return done;			
			}
		});
        
        final ImageButton btnInfoWeb = (ImageButton) findViewById(R.id.BtnInfWebCostumbres);
		
		// Web button: grey on DOWN, opens the link_7 address via ACTION_VIEW on UP, and drops the
		// tint on MOVE.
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
		            intent.setData(Uri.parse(getString(R.string.link_7)));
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
	
	// Maps the flipper position (which may be negative) onto one of the three page dots
	public void selectDot(int aux){
		// Negative counts wrap upward: -1 gives 2 (Dot3), -2 gives 1 (Dot2), -3 gives 0 (Dot1).
		// Positive counts take the plain remainder, for example 4 gives 1 (Dot2).
		if (Math.abs(aux) % 3 == 1 && aux < 0){
    		aux = 2;            		
    	}
		else if (Math.abs(aux) % 3 == 2 && aux < 0){
			aux = 1;
		}
    	else {
    		aux = Math.abs(aux) % 3;
    	}    	
    	
    	switch (aux) {
		case 0: 
			rg.check(R.id.Dot1);
			break;
		case 1: 
			rg.check(R.id.Dot2);
			break;
		case 2:
			rg.check(R.id.Dot3);
			break;
		default:
			break;
		}    	    	     
    	
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Touching the main layout asks the parent to stop intercepting so the swipe arrives here.
		// ACTION_UP, and a small MOVE further down, hand interception back.
		if (view.getId()==R.id.layout_tromso) {
			view.getParent().requestDisallowInterceptTouchEvent(true);
	        switch (event.getAction()&MotionEvent.ACTION_MASK){
	        	case MotionEvent.ACTION_UP:
	        	view.getParent().requestDisallowInterceptTouchEvent(false);
	        	break;
	        }
	    }
		
		// This switch compares the raw action rather than the masked one, so multi-touch pointer
		// events match no case.
		switch (event.getAction()) {
		
		case MotionEvent.ACTION_DOWN: {
			downXValue = event.getX();			
		}
		break;
		case MotionEvent.ACTION_UP: {
			// A horizontal swipe longer than 90px flips to the previous or next page
			float currentX = event.getX();
			// Example: DOWN at X=100 and UP at X=200 is a 100px right swipe. That is over 90, so
			// the previous page slides in and aux drops by one. A 60px swipe changes nothing.
			if (downXValue < currentX) {
				if (currentX - downXValue > 90) {
					ViewFlipper vf = (ViewFlipper) findViewById(R.id.details_tromso);
					vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right));
					vf.showPrevious();
					aux--;
					selectDot(aux);
				}					
			}
			// A left swipe of more than 90px shows the next page with the slide_left animation and
			// raises aux.
			if (downXValue > currentX) {
				if (downXValue - currentX > 90) {
					ViewFlipper vf = (ViewFlipper) findViewById(R.id.details_tromso);
					vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left));					
					vf.showNext();
					aux ++;
					selectDot(aux);
				}
			}
		}
			break;
		
		case MotionEvent.ACTION_MOVE: {
			// Small horizontal movement: let the parent handle the gesture (e.g. vertical scrolling)
			float currentX = event.getX();
			// Under 20px of horizontal travel the parent may take the gesture back.
			if (Math.abs(downXValue - currentX) < 20) {
				view.getParent().requestDisallowInterceptTouchEvent(false);
			}
		}
			break;
		}
		// Returning true claims each event, so the layout keeps getting MOVE and UP after DOWN.
		return true;
	}
	
	/**
	 * Runs when a sub-screen started with code 1 closes with RESULT_OK; this page then returns OK
	 * to its caller and closes as well.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);  
        
        if (resultCode == RESULT_OK && requestCode == 1) {
        	this.setResult(RESULT_OK);
        	finish();
        }        
    }
	
}
