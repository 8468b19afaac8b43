/*
 * Shows the Alesund page: a ViewFlipper of detail pages that the user swipes through, with a
 * three-dot RadioGroup marking the current page, plus five image buttons that open sub-pages and
 * one web link. The activity is the touch listener of the main layout, so onTouch records the x
 * position on DOWN and on UP flips the pages when the finger moved more than 90 pixels, counting
 * net swipes in aux. selectDot turns that count into one of the three dots. Sub-pages use request
 * code 1, and a RESULT_OK from one of them closes this screen with RESULT_OK.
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
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import net.oblaria.android.norwayexpert.R;
import net.oblaria.android.norwayexpert.Tabs;

public class I_FNAlesund extends Tabs implements OnTouchListener{
	
	/**
	 * X position of the last ACTION_DOWN on the main layout; compared with the UP position to
	 * measure a swipe.
	 */
	private float downXValue;
	/**
	 * The dot indicator; its checked button has to follow the flipper's page.
	 */
	private RadioGroup rg;
	/**
	 * Net swipe count: +1 for each left swipe, -1 for each right swipe, so it can go negative and
	 * is never reset while the activity lives.
	 */
	private int aux=0;
	private int idSelected;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById calls below, or every lookup would come
        // back empty.
        setContentView(R.layout.fn_alesund);
        
        super.selectedTab();
        
        LinearLayout layMain = (LinearLayout) findViewById(R.id.layout_alesund);
        // Registers the activity itself, so swipes on layout_alesund arrive in the onTouch method
        // of this class.
        layMain.setOnTouchListener(this);
        
        final ImageButton btnFNAlesundQueHacer = (ImageButton) findViewById(R.id.BtnQueHacerAlesund);
        final ImageButton btnFNAlesundAlrededores = (ImageButton) findViewById(R.id.BtnAlrededoresAlesund); 
        final ImageButton btnFNAlesundGeiranger = (ImageButton) findViewById(R.id.BtnGeiranger);
        final ImageButton btnFNAlesundCarreteraAtlantico = (ImageButton) findViewById(R.id.BtnCarreteraAtlantico);
        final ImageButton btnFNAlesundAlojamiento = (ImageButton) findViewById(R.id.BtnAlojamientoAlesund);
    	final ViewFlipper flipper = (ViewFlipper) findViewById(R.id.details_alesund);
    	
    	//Leemos en el grupo los ID de los botones
    	rg = (RadioGroup) findViewById(R.id.RGDots); 
    	// Clearing first and then checking Dot1 makes the indicator begin on the first dot, which
    	// matches aux starting at 0.
    	rg.clearCheck();
    	rg.check(R.id.Dot1);
    	idSelected=rg.getCheckedRadioButtonId();
    	
    	// Each of the five sub-page buttons uses the same pattern: tint on DOWN, open its activity
    	// with request code 1 on UP, and clear the tint on anything else, returning true each
    	// time.
    	btnFNAlesundQueHacer.setOnTouchListener(new OnTouchListener() {
	    	public boolean onTouch(View arg0, MotionEvent event) {
	            if(event.getAction()==MotionEvent.ACTION_DOWN) {
	            	btnFNAlesundQueHacer.setColorFilter(Color.argb(150, 155, 155, 155));
	            } else if(event.getAction()==MotionEvent.ACTION_UP) {
	            	btnFNAlesundQueHacer.setColorFilter(null);
	            	Intent intentFNAlesundQueHacer = new Intent(I_FNAlesund.this, I_FNAlesundQueHacer.class);
	  				startActivityForResult(intentFNAlesundQueHacer, 1);  
	            } else if(event.getAction()!=MotionEvent.ACTION_DOWN) {
	            	btnFNAlesundQueHacer.setColorFilter(null);
	            } else {
	            	return false; 
	            }
	            return true;
	        }
	    });
	    
	    btnFNAlesundAlrededores.setOnTouchListener(new OnTouchListener() {
	    	public boolean onTouch(View arg0, MotionEvent event) {
	            if(event.getAction()==MotionEvent.ACTION_DOWN) {
	            	btnFNAlesundAlrededores.setColorFilter(Color.argb(150, 155, 155, 155));
	            } else if(event.getAction()==MotionEvent.ACTION_UP) {
	            	btnFNAlesundAlrededores.setColorFilter(null);
	            	Intent intentFNAlesundAlrededores = new Intent(I_FNAlesund.this, I_FNAlesundAlrededores.class);
	  				startActivityForResult(intentFNAlesundAlrededores, 1);  
	            } else if(event.getAction()!=MotionEvent.ACTION_DOWN) {
	            	btnFNAlesundAlrededores.setColorFilter(null);
	            } else {
	            	return false; 
	            }
	            return true;
	        }
	    });
	    
	    btnFNAlesundGeiranger.setOnTouchListener(new OnTouchListener() {
	    	public boolean onTouch(View arg0, MotionEvent event) {
	            if(event.getAction()==MotionEvent.ACTION_DOWN) {
	            	btnFNAlesundGeiranger.setColorFilter(Color.argb(150, 155, 155, 155));
	            } else if(event.getAction()==MotionEvent.ACTION_UP) {
	            	btnFNAlesundGeiranger.setColorFilter(null);
	            	Intent intentFNAlesundGeiranger = new Intent(I_FNAlesund.this, I_FNAlesundGeiranger.class);
	  				startActivityForResult(intentFNAlesundGeiranger, 1);  
	            } else if(event.getAction()!=MotionEvent.ACTION_DOWN) {
	            	btnFNAlesundGeiranger.setColorFilter(null);
	            } else {
	            	return false; 
	            }
	            return true;
	        }
	    });
	    
	    btnFNAlesundCarreteraAtlantico.setOnTouchListener(new OnTouchListener() {
	    	public boolean onTouch(View arg0, MotionEvent event) {
	            if(event.getAction()==MotionEvent.ACTION_DOWN) {
	            	btnFNAlesundCarreteraAtlantico.setColorFilter(Color.argb(150, 155, 155, 155));
	            } else if(event.getAction()==MotionEvent.ACTION_UP) {
	            	btnFNAlesundCarreteraAtlantico.setColorFilter(null);
	            	Intent intentFNAlesundCarreteraAtlantico = new Intent(I_FNAlesund.this, I_FNAlesundCarretera.class);
	  				startActivityForResult(intentFNAlesundCarreteraAtlantico, 1);  
	            } else if(event.getAction()!=MotionEvent.ACTION_DOWN) {
	            	btnFNAlesundCarreteraAtlantico.setColorFilter(null);
	            } else {
	            	return false; 
	            }
	            return true;
	        }
	    });
	    
	    btnFNAlesundAlojamiento.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN) {
					btnFNAlesundAlojamiento.setColorFilter(Color.argb(150, 155, 155, 155));
		        } else if(event.getAction()==MotionEvent.ACTION_UP) {
		        	btnFNAlesundAlojamiento.setColorFilter(null);
		        	Intent intentFNAlesundAlojamiento = new Intent(I_FNAlesund.this, I_FNAlesundAlojamiento.class);
				    startActivityForResult(intentFNAlesundAlojamiento, 1);
		        } else if(event.getAction()!=MotionEvent.ACTION_DOWN) {
		        	btnFNAlesundAlojamiento.setColorFilter(null);
		        } else {
	            	return false; 
		        }
				return true;
			}
		});
    	
    	//Boton de info web de este panel
		final ImageButton btnInfoWeb = (ImageButton) findViewById(R.id.BtnInfWebCostumbres);
		// The web button returns false for MOVE and other actions, and opens link_5 with plain
		// startActivity because nothing is expected back.
		btnInfoWeb.setOnTouchListener(new OnTouchListener() {
		    public boolean onTouch(View v, MotionEvent event) {
		        if(event.getAction()==MotionEvent.ACTION_DOWN) {
		            btnInfoWeb.setColorFilter(Color.argb(150, 155, 155, 155));
		        } else if(event.getAction()==MotionEvent.ACTION_UP) {
		            btnInfoWeb.setColorFilter(null);
		            Intent webIntent = new Intent(Intent.ACTION_VIEW);
		            webIntent.setData(Uri.parse(getString(R.string.link_5)));
		            I_FNAlesund.this.startActivity(webIntent);  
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
    
    // Checks the dot matching the current page; negative counts walk the pages backwards
    public void selectDot(int aux){
    	// The sign is set aside here and handled below; for aux = -4, a = 4 % 3 = 1.
    	int a=Math.abs(aux)%3;
    	int flag=1;
    	// For a negative count the step from the first page is mirrored: -1 maps to 2 (Dot3), -2
    	// to 1 (Dot2), -3 to 0 (Dot1), so after one right swipe from the start the last dot is
    	// checked.
    	if(aux<0){
    		switch(a){
    		case 0:
    			flag=0;
    		break;
    		 
    		case 1:
    			flag=2;
    		break;
    		
    		case 2:
    			flag=1;
    		break;
    		}
    	}
    	else{
    		// For zero or positive counts the remainder is the page index, for example aux = 4
    		// gives 1 and checks Dot2.
    		flag=a;
    	}
    	// Only 0, 1 and 2 can reach this switch, so exactly one of the three dots gets checked on
    	// each call.
    	switch(flag){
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
    
    
    // Horizontal swipes on the main layout flip the pages and move the dot indicator
	public boolean onTouch(View v, MotionEvent event) {
		if(v.getId()== R.id.layout_alesund) {
		    // While a finger is on the layout, the parent is asked not to take over the gesture,
		    // so a scrolling container cannot steal horizontal swipes.
		    v.getParent().requestDisallowInterceptTouchEvent(true);
		    int action = event.getAction();
		    switch (action & MotionEvent.ACTION_MASK) {
		    case MotionEvent.ACTION_UP:
		    	// On release the parent may intercept again, ready for the next gesture.
		    	v.getParent().requestDisallowInterceptTouchEvent(false);
		       break;
		    }
		}
		    // This switch runs for every view this activity listens to, not only the main layout.
		    switch (event.getAction()) {
			    case MotionEvent.ACTION_DOWN:
			    	// Returning true for DOWN, as at the end of this method, is what makes the
			    	// later MOVE and UP events arrive here.
			    	downXValue = event.getX();
			    break;
			    case MotionEvent.ACTION_UP: {
					float currentX = event.getX();
					// The finger moved right: the previous page slides in from the left. Example:
					// down at x = 100 and up at x = 220 gives 120 > 90, so the flipper goes back
					// one page and aux drops by one.
					if (downXValue < currentX) {
						// A distance of exactly 90 pixels or less counts as a tap, not a swipe,
						// and changes nothing.
						if((currentX-downXValue) > 90) {
				            ViewFlipper vf = (ViewFlipper) findViewById(R.id.details_alesund);
				            vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right));
				            vf.showPrevious();
				            aux--;
				            selectDot(aux);
						}
					}
					// Swiping to the left
					if (downXValue > currentX){
						// Example: down at 300 and up at 180 gives 120 > 90, so the next page
						// slides in, aux rises by one and selectDot moves the dot forward.
						if((downXValue-currentX) > 90) {
				            ViewFlipper vf = (ViewFlipper) findViewById(R.id.details_alesund);
				            vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left));
				            vf.showNext();
				            aux++;
				            selectDot(aux);
						}
					}
				}
			    break;
			    case MotionEvent.ACTION_MOVE:
			         float currentX = event.getX();
			         // A horizontal travel under 20 pixels lets the parent intercept again, so a
			         // mostly vertical drag can still scroll the surrounding view.
			         if (Math.abs(downXValue - currentX) < 20) {
			             v.getParent().requestDisallowInterceptTouchEvent(false);
			         }
			         break;
			}
		    // Each event is reported as consumed, so the layout never passes its touches on to its
		    // own default handling.
		    return true;
	}

	   
	    @Override    
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	          super.onActivityResult(requestCode, resultCode, data);
	          // The five sub-pages share request code 1, so a RESULT_OK from any of them closes
	          // this page and hands RESULT_OK to its caller.
	          if (resultCode == RESULT_OK && requestCode == 1) {
	                  setResult(RESULT_OK);
	                  finish();
	          }
	    }
}
