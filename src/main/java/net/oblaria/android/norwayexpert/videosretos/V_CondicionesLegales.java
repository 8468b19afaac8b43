/*
 * Shows the game conditions with accept and decline image buttons, each greyed while pressed and
 * acting on release. Accept starts V_RetosNuevoUsuario with request code 2 and marks this screen
 * OK. An OK back from that screen passes OK to the caller and closes this one. Decline opens a
 * warning dialog whose OK button closes the screen with a cancel result.
 */
package net.oblaria.android.norwayexpert.videosretos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import net.oblaria.android.norwayexpert.R;
import net.oblaria.android.norwayexpert.Tabs;

public class V_CondicionesLegales extends Tabs{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate and setContentView, since a window feature has to be set
		// before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retos_condiciones_legales);
		
		super.selectedTab();
		
		TextView titulo = (TextView)findViewById(R.id.TxtTituloCondiciones);
		titulo.setText(getString(R.string.modo_juego));
		
		final ImageButton btnAcepto = (ImageButton)findViewById(R.id.BtnAcepto);
		final ImageButton btnNoAcepto = (ImageButton)findViewById(R.id.BtnNoAcepto);
		
		// Returning true consumes each touch, so the button acts only on ACTION_UP. ACTION_DOWN
		// greys it, and any other action, such as a move or cancel, clears the tint without
		// acting.
		btnAcepto.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent me) {
				boolean hecho = false;
				if (me.getAction() == MotionEvent.ACTION_DOWN) {
					btnAcepto.setColorFilter(Color.argb(150, 155,155,155));
					hecho = true;
				}else if (me.getAction() == MotionEvent.ACTION_UP) {
					btnAcepto.setColorFilter(null);	
			        Intent intentAcepto = new Intent(V_CondicionesLegales.this, V_RetosNuevoUsuario.class);
			        // Request code 2 is what onActivityResult checks. OK is set at once, so the
			        // caller also gets OK if this screen is closed another way, such as back,
			        // after accepting.
			        startActivityForResult(intentAcepto, 2);
			        setResult(RESULT_OK);
					hecho = true;
				}else if (me.getAction() != MotionEvent.ACTION_DOWN) {
					btnAcepto.setColorFilter(null);	
					hecho = true;
				}
				return hecho;
			}
		});
		
		btnNoAcepto.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent me) {
				boolean hecho = false;
				if (me.getAction() == MotionEvent.ACTION_DOWN) {
					btnNoAcepto.setColorFilter(Color.argb(150, 155,155,155));
					hecho = true;
				}else if (me.getAction() == MotionEvent.ACTION_UP) {
					btnNoAcepto.setColorFilter(null);	
					alert();
					hecho = true;
				}else if (me.getAction() != MotionEvent.ACTION_DOWN) {
					btnNoAcepto.setColorFilter(null);	
					hecho = true;
				}
				return hecho;
			}
		});
	}
	
	private void alert(){
		AlertDialog.Builder builderP = new AlertDialog.Builder(this);
		// Not cancelable, so back or an outside tap cannot dismiss it; OK always finishes this
		// activity, with a cancel result even after an earlier accept set OK.
		builderP.setTitle(getString(R.string.advertencia))
		.setMessage(getString(R.string.para_participar_en_reto))
		.setCancelable(false)
		.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		AlertDialog alert = builderP.create();
		alert.show();
	}
	
	/**
	 * cierra las actividades anteriores
	 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Only an OK from the screen launched with request code 2 closes this one; a cancel there
      // leaves it open for another choice.
      if (resultCode == Activity.RESULT_OK && requestCode == 2) {
    	  setResult(RESULT_OK);
    	  finish();
      }
    }
}
