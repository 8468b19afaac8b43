/*
 * Entry screen of the profile section, which routes by whether a user is stored under "user" in
 * the "settings" preferences. With one stored, onCreate goes straight to P_MiPerfil. Otherwise it
 * shows two buttons, leading to P_UsuarioRegistrado for login and to P_CondicionesLegales for a
 * new account. Every child is started with request code 1, and onActivityResult closes this screen
 * with RESULT_OK when one reports success. The back key repeats the stored-user check to choose
 * between P_MiPerfil and VIDEOS_RETOS.
 */
package net.oblaria.android.norwayexpert.perfil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import net.oblaria.android.norwayexpert.R;
import net.oblaria.android.norwayexpert.videosretos.VIDEOS_RETOS;

public class P_Registro extends Activity{
	private String COD = "Codificacion";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {  
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.retos_registro);
	    
	    // P_UsuarioRegistrado writes this same file and key after a successful login, so the
	    // P_Registro it starts afterwards takes the first branch.
	    final SharedPreferences settings = getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
	    final String user_rec = settings.getString("user", null);
	    
	    if(user_rec != null){
	    	Log.w("TAG",user_rec);
	    	
	    	Intent intentSiguiente = new Intent(this, P_MiPerfil.class);
			startActivityForResult(intentSiguiente,1);
			// RESULT_OK is set in advance so that a caller using the same request-code check, such
			// as P_UsuarioRegistrado, closes once this screen finishes.
			setResult(RESULT_OK);
	    }  
	    else{
	    
		    // The buttons are only wired when no user is stored; in the other branch the layout is
		    // shown without listeners.
		    TextView titulo = (TextView)findViewById(R.id.TxtTituloRegistro);
		    titulo.setText(getString(R.string.my_profile));
		    
		    final Button btnUsuarioRegistrado = (Button)findViewById(R.id.BtnMJUsuarioRegistrado);
		    final Button btnNuevoUsuario = (Button)findViewById(R.id.BtnMJNuevoUsuario);
		    
		    btnUsuarioRegistrado.setOnTouchListener(new View.OnTouchListener() {            
	            @Override
	            public boolean onTouch(View arg0, MotionEvent me) {
	                    // A press darkens the background through a multiply-and-add lighting
	                    // filter. A release clears it and opens the login screen, other actions
	                    // just clear it, and every event is consumed.
	                    if (me.getAction() == MotionEvent.ACTION_DOWN) {
	                            btnUsuarioRegistrado.getBackground().setColorFilter(new LightingColorFilter(android.graphics.Color.argb(150, 155, 155, 155), android.graphics.Color.argb(80, 80, 80, 80)));
	                    }
	                    else if (me.getAction() == MotionEvent.ACTION_UP) {
	                    	btnUsuarioRegistrado.getBackground().setColorFilter(null);
	                    	Intent intentUsuarioRegistrado = new Intent(P_Registro.this, P_UsuarioRegistrado.class);
	                    	startActivityForResult(intentUsuarioRegistrado,1);
	                    	return true;
	                    }
	                    else if (me.getAction() != MotionEvent.ACTION_DOWN) 
	                            btnUsuarioRegistrado.getBackground().setColorFilter(null);
	                    
	                    return true;
	            }
		    });
		    
		    btnNuevoUsuario.setOnTouchListener(new View.OnTouchListener() {            
	            @Override
	            public boolean onTouch(View arg0, MotionEvent me) {
	                    // Same touch handling as the login button, but it leads to
	                    // P_CondicionesLegales.
	                    if (me.getAction() == MotionEvent.ACTION_DOWN) {
	                            btnNuevoUsuario.getBackground().setColorFilter(new LightingColorFilter(android.graphics.Color.argb(150, 155, 155, 155), android.graphics.Color.argb(80, 80, 80, 80)));
	                    }
	                    else if (me.getAction() == MotionEvent.ACTION_UP) {
	                    	btnNuevoUsuario.getBackground().setColorFilter(null);
	                    	Intent intentNuevoUsuario = new Intent(P_Registro.this,  P_CondicionesLegales.class);
	                    	startActivityForResult(intentNuevoUsuario,1);
	                    	return true;
	                    }
	                    else if (me.getAction() != MotionEvent.ACTION_DOWN) 
	                            btnNuevoUsuario.getBackground().setColorFilter(null);
	                    
	                    return true;
	            }
		    });
	    }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Only a RESULT_OK reply to request code 1 closes this screen and passes RESULT_OK on; a
	    // cancelled child leaves it showing.
	    if (resultCode == RESULT_OK && requestCode == 1) {
	        setResult(RESULT_OK);
	        finish();
	    }
	}
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
	    switch(keycode) {
	        // Back starts the next screen and then still passes the event on to the default key
	        // handling below.
	        case KeyEvent.KEYCODE_BACK:
	        	final SharedPreferences settings = getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
	    	    final String user_rec = settings.getString("user", null);
	    	    
	    	    if(user_rec != null){
	    	    	Log.w("TAG",user_rec);
	    	    	Intent intentSiguiente = new Intent(this, P_MiPerfil.class);
	    			startActivityForResult(intentSiguiente,1);
	    			setResult(RESULT_OK);
	    	    }
	    	    else{
	    	    	// With no stored user, back leads to VIDEOS_RETOS rather than to a previous
	    	    	// screen.
	    	    	Intent intentSiguiente = new Intent(this, VIDEOS_RETOS.class);
		    		startActivityForResult(intentSiguiente,1);
		    		setResult(RESULT_OK);
	    	    }
	    }
    return super.onKeyDown(keycode, e);
}
}
