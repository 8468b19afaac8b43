/*
 * Entry screen for the challenges section. Two top-bar toggles switch between this screen and the
 * videos screen, and two touch-driven panels open either practice mode or game mode. On release,
 * the game-mode panel reads the stored "user" preference: it opens the game directly when a user
 * is stored, or the registration chooser otherwise. Every child screen is started for a result.
 * Only a RESULT_OK on request code 1 makes this screen report RESULT_OK and finish, so a
 * successful videos, practice or game screen closes it as well.
 */
package net.oblaria.android.norwayexpert.videosretos;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import net.oblaria.android.norwayexpert.R;
import net.oblaria.android.norwayexpert.Tabs;

public class   V_RetosAcceso extends Tabs {
		
	/**
	 * Re-read from the shared "settings" preferences on each game-mode release; null means no user
	 * has been stored yet.
	 */
	String usuariologgeado;
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		//quitamos la barra de titulo
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//forzamos a la orientacion en portrait
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
        // The window feature and orientation are requested before super.onCreate and
        // setContentView, because a window feature has to be requested before any content is set.
        super.onCreate(savedInstanceState);
            
        setContentView(R.layout.retos_acceso);

        super.selectedTab();
        
        final ToggleButton btnTopBarVideos = (ToggleButton)findViewById(R.id.BtnTopBarVideos);
        final ToggleButton btnTopBarRetos= (ToggleButton)findViewById(R.id.BtnTopBarRetos);
        final LinearLayout btnModoPrueba = (LinearLayout)findViewById(R.id.BtnModoPrueba);
        final LinearLayout btnModoJuego = (LinearLayout)findViewById(R.id.BtnModoJuego);
        
        //Set valores iniciales botones de la barra de control
        btnTopBarRetos.setChecked(true);
        // This is the challenges screen, so its toggle starts checked and disabled; each click
        // handler below disables the toggle just pressed and re-enables the other.
        btnTopBarRetos.setEnabled(false);

        
        btnTopBarVideos.setOnClickListener(new OnClickListener() {
		 	public void onClick(View arg0) {
		 		btnTopBarRetos.setChecked(false);
		 		btnTopBarRetos.setEnabled(true);
		 		btnTopBarVideos.setEnabled(false);

		 	    // Request code 1, so a RESULT_OK from the videos screen also finishes this screen
		 	    // in onActivityResult.
		 	    Intent intentTopBarVideos = new Intent(V_RetosAcceso.this,VIDEOS_RETOS.class);
	    	    startActivityForResult(intentTopBarVideos, 1);	 
		 	}
		});
        
        btnTopBarRetos.setOnClickListener(new OnClickListener() {
		 	public void onClick(View arg0) {
		 		btnTopBarVideos.setChecked(false);
		 		btnTopBarVideos.setEnabled(true);
		 		btnTopBarRetos.setEnabled(false);
		 	
		 	}
		});
        
        // *** BOTON MODO PRUEBA ***
        btnModoPrueba.setOnTouchListener(new OnTouchListener(){
			 // The third branch catches every action other than DOWN and UP, such as ACTION_MOVE
			 // or ACTION_CANCEL, and only clears the tint, so retorno stays true and the panel
			 // keeps receiving the gesture.
			 public boolean onTouch(View arg0, MotionEvent me) {
				boolean retorno = true;
					// DOWN darkens the background with a lighting filter as pressed feedback; UP
					// clears the filter and opens practice mode.
					if (me.getAction() == MotionEvent.ACTION_DOWN){
						//al pulsar btnModoPrueba, cambia filtro
						btnModoPrueba.getBackground().setColorFilter(new LightingColorFilter( Color.argb(80, 80,  80, 80), Color.argb(150, 155, 155, 155)));
					}
					else if (me.getAction() == MotionEvent.ACTION_UP){
						btnModoPrueba.getBackground().setColorFilter(null);
						Intent intentModoPrueba = new Intent(V_RetosAcceso.this,V_ModoPrueba.class);
	    	    	    startActivityForResult(intentModoPrueba, 1);	
					}
					else if (me.getAction() != MotionEvent.ACTION_DOWN){
						btnModoPrueba.getBackground().setColorFilter(null);
					}
					else retorno = false;
					return retorno;
			}
			
       });
       
        // *** BOTON MODO JUEGO ***
        btnModoJuego.setOnTouchListener(new OnTouchListener(){
			 public boolean onTouch(View arg0, MotionEvent me) {
				boolean retorno = true;
					if (me.getAction() == MotionEvent.ACTION_DOWN){
						//al pulsar btnModoJuego, cambia filtro
						btnModoJuego.getBackground().setColorFilter(new LightingColorFilter( Color.argb(80, 80,  80, 80), Color.argb(150, 155, 155, 155)));
					}
					else if (me.getAction() == MotionEvent.ACTION_UP){
						btnModoJuego.getBackground().setColorFilter(null);
		    	        
			      		// Read fresh on each release rather than cached in onCreate, so a user
			      		// stored by the sign-up flow while this screen was open is seen at once.
			      		SharedPreferences settings = getApplicationContext().getSharedPreferences("settings", MODE_PRIVATE);
			      		usuariologgeado = settings.getString("user", null);	
						//si existe la KEY para login, es que hay un usuario guardado y por tanto muestro la pantalla para ACCEDER al juego
						if (usuariologgeado != null){
							Log.w("ACCESO RETOS","ENTRA EN EL MODO JUEGO");
							Intent intentModoJuego = new Intent(V_RetosAcceso.this,V_ModoJuego.class);
		    	    	    startActivityForResult(intentModoJuego, 1);	
						}
						//si no hay KEY de login, es de usuario nuevo y por tanto se debe REGISTRAR con un nuevo usuario
						else {
							Log.w("ACCESO RETOS","ENTRA EN EL REGISTRO");
							Intent intentModoJuego = new Intent(V_RetosAcceso.this,V_RetosRegistro.class);
		    	    	    // Request code 2 is not handled in onActivityResult, so returning from
		    	    	    // the registration chooser leaves this screen open.
		    	    	    startActivityForResult(intentModoJuego, 2);
		    	    	    // Slides the registration chooser in from below instead of using the
		    	    	    // default transition.
		    	    	    overridePendingTransition(R.anim.push_up_in, 0);
						}
					}
					else if (me.getAction() != MotionEvent.ACTION_DOWN){
						btnModoJuego.getBackground().setColorFilter(null);
					}
					else retorno = false;
					return retorno;
			}
       });
    }
    
	   protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
		   super.onActivityResult(requestCode, resultCode, data);
		   // Only a successful return on request code 1 closes this screen and passes RESULT_OK up
		   // to its own caller; any other code or result leaves it showing.
		   if (resultCode == RESULT_OK && requestCode == 1) {
			   setResult(RESULT_OK);
			   finish();
		   }
	   }
}
