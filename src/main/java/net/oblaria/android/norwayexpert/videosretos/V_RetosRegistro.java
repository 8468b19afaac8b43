/*
 * Chooser shown before game mode. If the "settings" preferences already hold a user, it goes
 * straight to the game; otherwise it offers a login for existing users and a new-user path through
 * the legal conditions screen. Child screens are started for a result. A return from the game
 * (code 1, any result) or a RESULT_OK from either button's screen (code 2) makes this chooser
 * report RESULT_OK and finish. Back also finishes with RESULT_OK.
 */
package net.oblaria.android.norwayexpert.videosretos;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import net.oblaria.android.norwayexpert.R;

public class   V_RetosRegistro extends Activity {
	
	private String COD= "Codificacion";
		
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		//quitamos la barra de titulo
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//forzamos a la orientacion en portrait
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.retos_registro);
 
        //COMPRUEBO SI HAY ALGUN USUARIO LOGGEADO
  		  SharedPreferences settings = getApplicationContext().getSharedPreferences("settings", MODE_PRIVATE);
  		  // Checked on each creation, so a user stored since the last visit skips the buttons
  		  // entirely.
  		  String usuariologgeado = settings.getString("user", null);	
		//si existe la KEY para login, es que hay un usuario guardado y por tanto muestro la pantalla para ACCEDER al juego
  		  if (usuariologgeado != null){
				Intent intentSiguiente = new Intent(V_RetosRegistro.this,V_ModoJuego.class);
            	// The layout is set but no listeners are attached on this path; the screen only
            	// waits for the game to return.
            	startActivityForResult(intentSiguiente, 1);
        		// RESULT_OK is set before the game returns, so the caller sees success once this
        		// chooser finishes.
        		setResult(RESULT_OK);

    	  	}
		else {
	        TextView titulo = (TextView) findViewById(R.id.TxtTituloRegistro);
	        titulo.setText(getString(R.string.modo_juego));
	        
	        final Button btnUsuarioRegistrado = (Button)findViewById(R.id.BtnMJUsuarioRegistrado);
	        final Button btnNuevoUsuario = (Button)findViewById(R.id.BtnMJNuevoUsuario);
	
	        // *** BOTON USUARIO REGISTRADO ***
	        btnUsuarioRegistrado.setOnTouchListener(new OnTouchListener(){
				 public boolean onTouch(View arg0, MotionEvent me) {
					boolean retorno = true;
						if (me.getAction() == MotionEvent.ACTION_DOWN){
							//al pulsar btnUsuarioRegistrado, cambia filtro
							btnUsuarioRegistrado.getBackground().setColorFilter(new LightingColorFilter( Color.argb(150, 155,  155, 155), Color.argb(80, 80, 80, 80)));
						}
						else if (me.getAction() == MotionEvent.ACTION_UP){
							btnUsuarioRegistrado.getBackground().setColorFilter(null);
							Intent intentUsuarioRegistrado = new Intent(V_RetosRegistro.this,V_RetosUsuarioRegistrado.class);
	            	    	// Request code 2, so a RESULT_OK from the login screen finishes this
	            	    	// chooser.
	            	    	startActivityForResult(intentUsuarioRegistrado, 2);
						}
						else if (me.getAction() != MotionEvent.ACTION_DOWN){
							btnUsuarioRegistrado.getBackground().setColorFilter(null);
						}
						
						else retorno = false;
						return retorno;
				}
				
	       });
	        
	        // *** BOTON NUEVO USUARIO ***
	        btnNuevoUsuario.setOnTouchListener(new OnTouchListener(){
				 public boolean onTouch(View arg0, MotionEvent me) {
					boolean retorno = true;
						if (me.getAction() == MotionEvent.ACTION_DOWN){
							btnNuevoUsuario.getBackground().setColorFilter(new LightingColorFilter( Color.argb(150, 155,  155, 155), Color.argb(80, 80, 80, 80)));
						}
						else if (me.getAction() == MotionEvent.ACTION_UP){
						
							btnNuevoUsuario.getBackground().setColorFilter(null);
							// New users go through the legal conditions screen first rather than
							// straight to the sign-up form; it also uses code 2.
							Intent intentNuevoUsuario = new Intent(V_RetosRegistro.this,V_CondicionesLegales.class);
							
	            	    	startActivityForResult(intentNuevoUsuario, 2);
						}
						else if (me.getAction() != MotionEvent.ACTION_DOWN){
							btnNuevoUsuario.getBackground().setColorFilter(null);
						}
						
						else retorno = false;
						return retorno;
				}
				
	       });
   } 
 	}
	
	   protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
		   super.onActivityResult(requestCode, resultCode, data);
		   // Code 1 closes regardless of result, so leaving the game always leaves this chooser
		   // too; code 2 needs RESULT_OK, so backing out of login or the conditions screen with
		   // another result keeps the chooser open.
		   if (requestCode == 1 || (resultCode == RESULT_OK && requestCode == 2)) {
			   setResult(RESULT_OK);
			   finish();
		   }
	   }
	   
	    // ***** BOTON ATRAS ****
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	      if (keyCode == KeyEvent.KEYCODE_BACK) {
		      // Back reports RESULT_OK rather than a cancel, so V_RetosNuevoUsuario, which opens
		      // this chooser on back with code 2, also finishes when the user backs out of here.
		      setResult(RESULT_OK);
		      finish();
	      }
	      // True for BACK, consuming the key after finish; any other key goes to the default
	      // handling.
	      return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	    }
	    
}
