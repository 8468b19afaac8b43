/*
 * Shows a legal-conditions screen in portrait with no title bar, with accept and decline buttons
 * that darken while pressed. Accept opens P_NuevoUsuario for a result, and when that returns
 * RESULT_OK this screen sets RESULT_OK and finishes, passing the outcome back to its caller.
 * Decline shows a dialog that cannot be cancelled, and its OK button closes the screen. When the
 * device language is Dutch, the general text is swapped for a panel of checkboxes. One checkbox
 * must be ticked before accepting, and the notifications checkbox saves its state to the
 * "settings" preferences as soon as it changes.
 */
package net.oblaria.android.norwayexpert.perfil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import net.oblaria.android.norwayexpert.R;
import net.oblaria.android.norwayexpert.Tabs;

/**
 * 
 * Pantalla Reto Condiciones Legales
 * </BR></BR><b>NorwayApp</b>
 * 
 */

public class P_CondicionesLegales extends Tabs{	
	
	CheckBox checkReqRed;
	CheckBox checkNotifications;
	LinearLayout conditionsText;
	LinearLayout nlChecks;
	/**
	 * Set in onCreate before configureConditionsText runs, so the checkbox listener can write
	 * through the editor.
	 */
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		final ImageButton btnAcepto;
		final ImageButton btnNoAcepto;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retos_condiciones_legales);
		
		//Paint TAB
		selectedTab();
		
		//Check notifications Default SharedPreferences 
		settings = getSharedPreferences("settings", Context.MODE_PRIVATE); 
		// The listener reuses this single editor for every change.
		editor = settings.edit();
		
		//Titulo de la Pantalla
		TextView titulo = (TextView) findViewById(R.id.TxtTituloCondiciones);
		titulo.setText(getString(R.string.my_profile));
		
		//Botón ACEPTO los terminos legales
		btnAcepto = (ImageButton) findViewById(R.id.BtnAcepto);
		
		//Botón NO ACEPTO los terminos legales
		btnNoAcepto = (ImageButton) findViewById(R.id.BtnNoAcepto);
		
		//Check req red
		conditionsText = (LinearLayout) findViewById(R.id.conditionsText);
		nlChecks = (LinearLayout) findViewById(R.id.nlChecks);
		checkReqRed	 = (CheckBox) findViewById(R.id.checkReqRed);
		checkNotifications	 = (CheckBox) findViewById(R.id.checkNotifications);
		
		// Lets links inside the checkbox label respond to taps.
		checkReqRed.setMovementMethod(LinkMovementMethod.getInstance());
		
		// Must run after the views above are looked up, because it changes their visibility and
		// attaches a listener.
		configureConditionsText();
		
	    //Efecto Boton ACEPTO
        btnAcepto.setOnTouchListener(new View.OnTouchListener(){
        	public boolean onTouch(View view, MotionEvent me) {        		        		
        		if (me.getAction() == MotionEvent.ACTION_DOWN)
        		{
        			// Darkens the button while the finger is down. Both ACTION_UP and any other
        			// action, such as a cancel, clear the tint.
        			btnAcepto.setColorFilter(Color.argb(150, 155, 155, 155));        			
        		}
        		else if (me.getAction() == MotionEvent.ACTION_UP)
        		{
        			btnAcepto.setColorFilter(null);
        			
        			// In Dutch the required checkbox must be checked before continuing
	        		if (Locale.getDefault().getLanguage().equals("nl") && !(Locale.getDefault().getLanguage().equals("nl") && checkReqRed.isChecked())) {
	        		   	
		        		// Turns the required checkbox's label red as a hint. Nothing shown here
		        		// resets the colour, and the screen stays open.
		        		checkReqRed.setTextColor(getResources().getColor(R.color.red_norway));
		        		
		        	} else {
		        	
		    			Intent intentAcepto = new Intent(P_CondicionesLegales.this, P_NuevoUsuario.class);
		                startActivityForResult(intentAcepto, 1);
		                
		                // Sets OK already, and onActivityResult sets it again when the next screen
		                // succeeds.
		                setResult(RESULT_OK);
		        	}
        		}
        		else if (me.getAction()==MotionEvent.ACTION_DOWN)
        		    return false;
				else {
					btnAcepto.setColorFilter(null);
				}
        		// Consuming ACTION_DOWN is what makes the later ACTION_UP reach this listener.
        		return true;
        	}        	
        });
        
    	//Efecto Boton NO ACEPTO
        btnNoAcepto.setOnTouchListener(new View.OnTouchListener(){
        	public boolean onTouch(View view, MotionEvent me) {        		        		
        		if (me.getAction() == MotionEvent.ACTION_DOWN)
        		{
        			btnNoAcepto.setColorFilter(Color.argb(150, 155, 155, 155));        			
        		}
        		else if (me.getAction() == MotionEvent.ACTION_UP)
        		{
        			btnNoAcepto.setColorFilter(null);
        			// Only releasing the finger on the button opens the dialog, not pressing it.
        			alert();
        		} 
        		else if (me.getAction()==MotionEvent.ACTION_DOWN)
        			return false;
        		else {
        			btnNoAcepto.setColorFilter(null);
        		}      		
        		return true;
        	}        	
        });
	}
	
	private void configureConditionsText() {
		
		// If default phone language is Dutch, we configure the checkbox required
		if (Locale.getDefault().getLanguage().equals("nl")) {
		 
		   conditionsText.setVisibility(View.GONE);
		   nlChecks.setVisibility(View.VISIBLE);
		   
		   checkNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	           public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	        	   editor.putBoolean("checkNotifications", isChecked);
	        	   // commit writes each toggle at once, so the stored value always matches the
	        	   // last state.
	        	   editor.commit();
	               
	           }
	           
	        });
		}
		
	}
	
	private void alert () {
        AlertDialog.Builder builderP = new AlertDialog.Builder(this);
        builderP.setTitle(getString(R.string.advertencia))
                .setMessage(getString(R.string.para_participar_en_reto))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                               // Closes without calling setResult here.
                               finish();
                            }
                        });

        AlertDialog alert = builderP.create();
        alert.show();
	}
	
	@Override
    	protected void onActivityResult (int requestCode, int resultCode , Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

    		// Request code 1 is the one used when P_NuevoUsuario is started. Any other outcome
    		// keeps this screen open.
    		if (resultCode == RESULT_OK && requestCode == 1) {
    			setResult(RESULT_OK);
				finish();
			}
	   }
}
