/*
 * Builds the game-mode menu of challenge buttons and keeps it in step with the stored user data. A
 * progress dialog opens first. If a user is stored, a login task runs, and when it posts its
 * result stopLoadingAlert closes the dialog and rebuilds the buttons from the preferences. Each
 * button stays faded and disabled unless a stored video maps to its tag. A release on an enabled
 * button either reports the challenge as done, when a stored challenge maps to the same tag, or
 * starts ComenzarReto in game mode. Any return other than OK for request 1 repeats the loading,
 * login and rebuild.
 */
package net.oblaria.android.norwayexpert.videosretos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import net.oblaria.android.norwayexpert.R;
import net.oblaria.android.norwayexpert.Tabs;
import net.oblaria.android.norwayexpert.utils.task.LoginUsuario;
import net.oblaria.android.norwayexpert.utils.task.dto.Reto;
import net.oblaria.android.norwayexpert.utils.task.dto.Usuario;
import net.oblaria.android.norwayexpert.utils.task.dto.Video;

public class V_ModoJuego extends Tabs{
    String TAG = "ModoJuego";
    int contadorDePeticiones = 0;
    int controladorDePeticiones = 0;
    /**
     * Holds the open progress dialog, or null when none is shown. loading sets it, and both stop
     * methods dismiss and clear it, so a second stop call does nothing.
     */
    ProgressDialog alertLoading;
    Context context = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modo_juego);
		
		super.selectedTab();
		
		final LinearLayout btnModoPrueba = (LinearLayout)findViewById(R.id.BtnModoPrueba);

		
		// Same press pattern as the challenge buttons: ACTION_DOWN tints, ACTION_UP clears the
		// tint and opens test mode, and any other action only clears the tint. Every touch is
		// consumed.
		btnModoPrueba.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent me) {
				boolean hecho = false;
				if (me.getAction() == MotionEvent.ACTION_DOWN) {
					// LightingColorFilter multiplies each color channel by 80/255 and adds 155,
					// clamped to 255. A white 255 becomes 235 and a black 0 becomes 155, so the
					// background turns light grey while pressed.
					btnModoPrueba.getBackground().setColorFilter (new LightingColorFilter(Color.argb(80, 80, 80, 80) , Color.argb(150, 155,155,155)));
					hecho = true;
				}else if (me.getAction() == MotionEvent.ACTION_UP) {
					btnModoPrueba.getBackground().setColorFilter(null);	
					Intent intentInstrucciones = new Intent(V_ModoJuego.this, V_ModoPrueba.class);
					// Request code 1, so an OK from test mode closes this screen in
					// onActivityResult.
					startActivityForResult(intentInstrucciones, 1);
					hecho = true;
				}else if (me.getAction() != MotionEvent.ACTION_DOWN) {
					btnModoPrueba.getBackground().setColorFilter(null);	
					hecho = true;
				}
				return hecho;
			}
		});
		
		context = getApplicationContext();
		// The progress dialog is not cancelable; stopLoadingAlert closes it when the login for the
		// stored user finishes, stopLoading at once when no user is stored.
		loading();
    	SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
		
		// Login runs only when a user name is stored; the stored password goes with it, or null if
		// none is stored.
		if (settings.getString("user", null) != null) {
			new LoginUsuario(){
				@Override
				protected void onPostExecute(Usuario result) {
					stopLoadingAlert();
				}
			}.execute(getApplicationContext(), settings.getString("user", null), settings.getString("password", null));
		} else {
			stopLoading();
		}
		
		// These values are read before the login finishes, so this first build uses whatever was
		// stored when the screen opened.
		String arrayOfVideos = settings.getString("arrayOfVideos", null);
		String arrayOfRetos = settings.getString("arrayOfRetos", null);
		
		Video [] videos = null;
		Reto [] retos = null;
		
		if (arrayOfRetos != null) {
			Log.w(TAG, "Array of retos: " + arrayOfRetos);
        	Gson ojson = new Gson();
        	// Text that is not valid JSON makes fromJson throw, which stops onCreate.
        	retos = ojson.fromJson(arrayOfRetos, Reto[].class);
		}
        
        if (arrayOfVideos != null) {
			Log.w(TAG, "Array of videos: " + arrayOfVideos);
        	Gson ojson = new Gson();
        	videos = ojson.fromJson(arrayOfVideos, Video[].class);
        }
		
		// One builder is shared by every button's listener. Each press that finds a done challenge
		// sets its title, message and button again before creating a new dialog.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayoutModoJuego);
		View child = null;
		// Only FrameLayout children are searched. Inside each one, an ImageButton is expected to
		// be followed at index k+1 by a LinearLayout whose second child is the description
		// TextView, or the casts throw.
		for (int j = 0; j < layout.getChildCount(); j++) {
			child = layout.getChildAt(j);
			if (child instanceof FrameLayout) {
				FrameLayout frameLayout = (FrameLayout) child;
				for (int k = 0; k < frameLayout.getChildCount(); k++) {
					if (frameLayout.getChildAt(k) instanceof ImageButton) {
						final ImageButton boton = (ImageButton) frameLayout.getChildAt(k);
						// Every button starts faded to 0.45 alpha and disabled. Only a matching
						// video lifts this, with a full-opacity animation that replaces the faded
						// one.
						AlphaAnimation alphaUp = new AlphaAnimation(0.45f, 0.45f);
						alphaUp.setFillAfter(true);
						boton.startAnimation(alphaUp);
						
						boton.setEnabled(false);
						boton.setClickable(false);
						if (videos != null) {
							for (int i = 0; i < videos.length; i++) {
			        			// Video numbers map to tags by subtracting one, with 0 mapped to
			        			// "9", so video 4 enables the button tagged "3". Tags are compared
			        			// as strings, so they must be strings such as "3".
			        			if (((videos[i].getNumeroDeVideo() == 0 ? 9 : (videos[i].getNumeroDeVideo() -1))+"").equals(boton.getTag())) {
			        				
			        				LinearLayout linearLayout = (LinearLayout) frameLayout.getChildAt(k+1);
									final TextView descriptionText = (TextView) linearLayout.getChildAt(1);
			        				
									AlphaAnimation alphaUp2 = new AlphaAnimation(1.0f, 1.0f);
									alphaUp2.setFillAfter(true);
									boton.startAnimation(alphaUp2);
				        			boton.setClickable(true);
				        			boton.setEnabled(true);
				        			// The listener needs a final reference to the challenges array
				        			// parsed above.
				        			final Reto [] r = retos;
				        			boton.setOnTouchListener(new OnTouchListener() {
										@Override
										public boolean onTouch(View arg0, MotionEvent me) {
											boolean vuelta = false;
											if (me.getAction() == MotionEvent.ACTION_DOWN) {
												boton.setColorFilter(Color.argb(150, 155,155,155));
												vuelta = true;
											}else if (me.getAction() == MotionEvent.ACTION_UP) {
												boton.setColorFilter(null);	
												boolean hecho = false;
												if (r != null) {
													for (int z = 0; z < r.length; z++) {
														// Challenge numbers use the same mapping as videos,
														// so challenge 4 marks the button tagged "3" as
														// already done, and the loop stops at the first
														// match.
														if (boton.getTag().equals((r[z].getNumeroDelReto() == 0 ? 9 : (r[z].getNumeroDelReto() -1))+"")) {
															
											        	    builder.setTitle(getString(R.string.error_excl))
											        	           .setMessage(getString(R.string.reto_ya_realizado_superado))
											        	           .setCancelable(false)
											        	           .setPositiveButton(getString(R.string.ok), null);
											        	    AlertDialog alert = builder.create();
											        	    alert.show();
											        	    hecho = true;
											        	    vuelta = true;
															
															break;
														}
													}
												}
												if (!hecho){
													Intent intent = new Intent(V_ModoJuego.this, ComenzarReto.class);
													// The tag parses back to an int, so tag "9" sends
													// indexOfReto 9, which stands for video or challenge
													// 0. A non-numeric tag throws NumberFormatException.
													intent.putExtra("indexOfReto", Integer.parseInt((String) boton.getTag()));
													intent.putExtra("seccionReto",  descriptionText.getText());
													intent.putExtra("modo", "juego");
													// Request code 1 ties this launch to
													// onActivityResult. The push-up animation replaces
													// the default opening transition, with no animation
													// for the screen being left.
													startActivityForResult(intent, 1);
													V_ModoJuego.this.overridePendingTransition(R.anim.push_up_in, 0);
													vuelta = true;
												}
											}else if (me.getAction() != MotionEvent.ACTION_DOWN) {
												boton.setColorFilter(null);	
												vuelta = true;
											}
											return vuelta;
										}
									});
				        		}
			        		}
						}
					}
				}
			}
		}
	}
    
    /**
     * Dismisses the progress dialog without rebuilding the buttons. It is used when no user is
     * stored, where onCreate has already built them.
     */
    public void stopLoading(){
    	if (alertLoading != null) {
			alertLoading.dismiss();
			alertLoading = null;
		}
    }
    
    /**
     * Runs when the login task posts its result, or on a return without OK. It closes the progress
     * dialog, then rereads the stored arrays and redoes the whole button build from onCreate, so
     * values stored since then take effect.
     */
    public void stopLoadingAlert(){	
		if (alertLoading != null) {
			alertLoading.dismiss();
			alertLoading = null;
		}
		SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
		
		
		String arrayOfVideos = settings.getString("arrayOfVideos", null);
		String arrayOfRetos = settings.getString("arrayOfRetos", null);
		
		Video [] videos = null;
		Reto [] retos = null;
		
		if (arrayOfRetos != null) {
			Log.w(TAG, "Array of retos: " + arrayOfRetos);
        	Gson ojson = new Gson();
        	retos = ojson.fromJson(arrayOfRetos, Reto[].class);
		}
        
        if (arrayOfVideos != null) {
			Log.w(TAG, "Array of videos: " + arrayOfVideos);
        	Gson ojson = new Gson();
        	videos = ojson.fromJson(arrayOfVideos, Video[].class);
        }
        
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
	    
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayoutModoJuego);
		View child = null;
		for (int j = 0; j < layout.getChildCount(); j++) {
			child = layout.getChildAt(j);
			if (child instanceof FrameLayout) {
				FrameLayout frameLayout = (FrameLayout) child;
				for (int k = 0; k < frameLayout.getChildCount(); k++) {
					if (frameLayout.getChildAt(k) instanceof ImageButton) {
						final ImageButton boton = (ImageButton) frameLayout.getChildAt(k);
						AlphaAnimation alphaUp = new AlphaAnimation(0.45f, 0.45f);
						alphaUp.setFillAfter(true);
						boton.startAnimation(alphaUp);
						
						// Disabling first resets buttons enabled in an earlier build. Their old
						// touch listener stays attached, but a disabled view does not pass touches
						// to it until a matching video enables it again and a new listener
						// replaces it.
						boton.setEnabled(false);
						boton.setClickable(false);
						if (videos != null) {
							for (int i = 0; i < videos.length; i++) {
			        			if (((videos[i].getNumeroDeVideo() == 0 ? 9 : (videos[i].getNumeroDeVideo() -1))+"").equals(boton.getTag())) {
			        				
			        				LinearLayout linearLayout = (LinearLayout) frameLayout.getChildAt(k+1);
									final TextView descriptionText = (TextView) linearLayout.getChildAt(1);
				        			
									AlphaAnimation alphaUp4 = new AlphaAnimation(1.0f, 1.0f);
									alphaUp4.setFillAfter(true);
									boton.startAnimation(alphaUp4);
				        			boton.setClickable(true);
				        			boton.setEnabled(true);
				        			final Reto [] r = retos;
				        			boton.setOnTouchListener(new OnTouchListener() {
										@Override
										public boolean onTouch(View arg0, MotionEvent me) {
											boolean vuelta = false;
											if (me.getAction() == MotionEvent.ACTION_DOWN) {
												boton.setColorFilter(Color.argb(150, 155,155,155));
												vuelta = true;
											}else if (me.getAction() == MotionEvent.ACTION_UP) {
												boton.setColorFilter(null);	
												boolean hecho = false;
												if (r != null) {
													for (int z = 0; z < r.length; z++) {
														if (boton.getTag().equals((r[z].getNumeroDelReto() == 0 ? 9 : (r[z].getNumeroDelReto() -1))+"")) {
															
											        	    // The done-challenge dialog here uses a different
											        	    // title and message from the one built in onCreate.
											        	    builder.setTitle(getString(R.string.el_reto_ya_esta_hecho))
											        	           .setMessage(getString(R.string.no_puede_volver_a_hacer_reto))
											        	           .setCancelable(false)
											        	           .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
																				// Nothing to do on OK; pressing a dialog button
																				// dismisses the dialog.
																				public void onClick(DialogInterface dialog, int id) {
																				}
																			});
											        	    AlertDialog alert = builder.create();
											        	    alert.show();
											        	    hecho = true;
											        	    vuelta = true;
															
															break;
														}
													}
												}
												if (!hecho){
													Intent intent = new Intent(V_ModoJuego.this, ComenzarReto.class);
													intent.putExtra("indexOfReto", Integer.parseInt((String) boton.getTag()));
													intent.putExtra("seccionReto",  descriptionText.getText());
													intent.putExtra("modo", "juego");
													startActivityForResult(intent, 1);
													V_ModoJuego.this.overridePendingTransition(R.anim.push_up_in, 0);
													vuelta = true;
												}
											}else if (me.getAction() != MotionEvent.ACTION_DOWN) {
												boton.setColorFilter(null);	
												vuelta = true;
											}
											return vuelta;
										}
									});
				        		}
			        		}
						}
					}
				}
			}
		}
    }
    
    /**
     * cierra las actividades anteriores
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // OK for request 1, from test mode or a challenge, is passed up and closes this screen. Any
      // other return, including cancel, shows the loading dialog again and rebuilds after a fresh
      // login, or at once when no user is stored.
      if (resultCode == Activity.RESULT_OK && requestCode == 1) {
    	  setResult(RESULT_OK);
    	  finish();
      }else{
    	  Log.w(TAG, "onActivityResult");
    	  loading();
    	  
    	  SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
			
			if (settings.getString("user", null) != null) {
				new LoginUsuario(){
					@Override
					protected void onPostExecute(Usuario result) {
						// Both outcomes rebuild, so a failed login still closes the dialog and
						// redraws the buttons from the stored values.
						if (result != null) {
							stopLoadingAlert();
						}else{
							stopLoadingAlert();
						}
					}
				}.execute(getApplicationContext(), settings.getString("user", null), settings.getString("password", null));
			} else {
				stopLoadingAlert();
			}
      }
    }
    
    /**
     * Not cancelable; it stays until stopLoading or stopLoadingAlert dismisses it.
     */
    public void loading(){
    	// The new dialog replaces the stored reference that the stop methods dismiss.
    	alertLoading = new ProgressDialog(this);
    	alertLoading.setMessage(getString(R.string.actualizando_info));
    	alertLoading.setCancelable(false);
    	alertLoading.show();
    }
}
