/*
 * Logs a user in and stores the profile the server returns. onCreate wires a text link to
 * P_ReenviarPass for new access data, and an enter button that runs LoginUsuario with the typed
 * name and password while the progress dialog shows. On success, the profile fields and the typed
 * password go into the "settings" preferences and a Bundle, and P_Registro is started; it finds
 * the stored "user" and opens P_MiPerfil. On failure, Error shows a short dialog that closes
 * itself. After either outcome, the locale is switched to the returned country id when one is
 * present.
 */
package net.oblaria.android.norwayexpert.perfil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import net.oblaria.android.norwayexpert.R;
import net.oblaria.android.norwayexpert.utils.Utils;
import net.oblaria.android.norwayexpert.utils.task.LoginUsuario;
import net.oblaria.android.norwayexpert.utils.task.dto.Usuario;

public class P_UsuarioRegistrado extends Activity {
	
	ProgressDialog alertLoading;
	AlertDialog.Builder builderError;
	AlertDialog error;
	boolean pass = false;
	String TAG = "UsuarioRegistrado";
	Bundle b = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {  
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.retos_usuario_registrado);
	    
	    TextView titulo = (TextView)findViewById(R.id.TxtTituloUsuarioRegistrado);
	    titulo.setText(getString(R.string.my_profile));
	    final ImageButton btnEntrar = (ImageButton)findViewById(R.id.BtnUsuarioREntrar);

	    final TextView btnReenviar = (TextView)findViewById(R.id.BtnReenviarR);
	    final EditText txtNombre= (EditText)findViewById(R.id.TxtUser);
	    final EditText txtPass= (EditText)findViewById(R.id.TxtPass);
	    
	    btnReenviar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
	                // "Mi perfil" is one of the labels P_ReenviarPass translates for its title.
	                Intent intent = new Intent(P_UsuarioRegistrado.this, P_ReenviarPass.class);
	                intent.putExtra("texto", "Mi perfil");
	            	// P_ReenviarPass finishes without setting a result, so after it closes this
	            	// screen stays open for the login.
	            	startActivityForResult(intent,1);
	            	
			}
	    });
	    
	    btnEntrar.setOnTouchListener(new View.OnTouchListener() { 
            @Override
            public boolean onTouch(View arg0, MotionEvent me) {
                    // Same tint handling as in P_ReenviarPass: the press is tinted and returns
                    // false, the release runs the login, and other actions clear the tint and are
                    // consumed.
                    if (me.getAction() == MotionEvent.ACTION_DOWN) {
                    	btnEntrar.setColorFilter(android.graphics.Color.argb(150, 155, 155, 155));
                    }
                    else if (me.getAction() == MotionEvent.ACTION_UP) {
                    	btnEntrar.setColorFilter(null);
                    	loading();
                    	// The fields are passed as their Editable objects, and txtPass is read
                    	// again in the callback, so what gets stored is the text as it stands when
                    	// the reply arrives.
                    	new LoginUsuario(){
            				protected void onPostExecute(Usuario result) {
            				    // Any exception in here skips the rest of the success path and
            				    // shows the login error instead, including the one thrown when
            				    // result is null.
            				    try
            					{
            				    	SharedPreferences settings = getSharedPreferences("settings",  Context.MODE_PRIVATE);
            						SharedPreferences.Editor editor = settings.edit();
            			     
            			
            			            editor.putString("user", result.getUsuario());  
            			            editor.putString("name", result.getNombre());
            			            editor.putString("lastname", result.getApellidos());
            			            editor.putString("phone", result.getMovil());
            			            editor.putString("email", result.getEmail());
            			            // The typed password is stored alongside the profile; it does
            			            // not come from the server.
            			            editor.putString("password", txtPass.getText().toString());
            			            editor.putString("nombreagencia", result.getNombreAgencia());
            			            editor.putString("tipocalleagencia", result.getTipoCalleAgencia());
            			            editor.putString("calleagencia", result.getCalleAgencia());
            			            editor.putString("poblacionagencia", result.getPoblacionAgencia());
            			            editor.putString("provinciaagencia", result.getProvinciaAgencia());
            			            editor.putString("codigopostal", result.getCodigoPostalAgencia());
            			            editor.putString("idPais", result.getIdPais());
            					
            			            // commit writes synchronously, so the P_Registro started below
            			            // already sees "user" when it reads the preferences.
            			            editor.commit();
            					
            					Log.w(TAG, result.getNombre());
								                    
						        // The bundle keys are upper-case forms of the stored fields. The
						        // agency values are converted with toString, so a null there
						        // throws after the preferences were already committed, and the
						        // catch then shows the error.
						        b = new Bundle();
						        pass = true;
						        if(pass){
							        b.putString("NOMBRE", result.getNombre());
							        b.putString("APELLIDOS", result.getApellidos());
						        	b.putString("TELEFONO", result.getMovil());
						        	b.putString("EMAIL", result.getEmail());
						        	b.putString("USUARIO", result.getUsuario());
						        	b.putString("CONTRASEÑA", txtPass.getText().toString());
						        	b.putString("NOMBREAGENCIA", result.getNombreAgencia().toString() );
						        	b.putString("TIPOCALLEAGENCIA", result.getTipoCalleAgencia().toString());
						        	b.putString("CALLEAGENCIA", result.getCalleAgencia().toString());
						        	b.putString("POBLACIONAGENCIA", result.getPoblacionAgencia().toString());
						        	b.putString("PROVINCIAAGENCIA", result.getProvinciaAgencia().toString());
						        	b.putString("CODIGOPOSTALAGENCIA", result.getCodigoPostalAgencia().toString());
							    }
						        stopLoading();
							
					            Intent intentSiguiente = new Intent(P_UsuarioRegistrado.this, P_Registro.class);
								intentSiguiente.putExtras(b);
								startActivityForResult(intentSiguiente,1);
								// RESULT_OK is set before this screen ends so that its caller,
								// P_Registro, closes once it does.
								setResult(RESULT_OK);
								overridePendingTransition(R.anim.push_up_in, 0);
								
										
										}
									catch(Exception e){
										Log.w("TAG", "Excepcion"+e);
										pass = false;
										// getErrorLogin supplies the code that Error turns into a
										// message.
										Error(getErrorLogin());
									}
            				
            				// Runs after either outcome and is skipped when there is no result or
            				// no country id.
            				try {
            					if (result!=null && result.getIdPais()!=null) {
            						Utils.changeLocale(getBaseContext(), result.getIdPais());
            					}
            				} catch (Exception e) {
            					Log.d(TAG, e.getMessage());
            				}
            				}
            				
            				
            			}.execute(getApplicationContext(), txtNombre.getText(), txtPass.getText());
            					return true;
                    	
                    }
                    else if (me.getAction() != MotionEvent.ACTION_DOWN) {
                    	btnEntrar.setColorFilter(null);
                    	return true;
                    }
                    
                    return false;
                    
            }
	    });
	    
	
	}
	public void loading(){
		alertLoading = new ProgressDialog(this);
		alertLoading.setMessage(getString(R.string.checking));
		alertLoading.setCancelable(true);
		alertLoading.show();
	}
	
	public void stopLoading(){
		if (alertLoading != null) {
			alertLoading.dismiss();
			alertLoading = null;
		}
	}
	
	/**
	 * "passnovalida" and "usuarionovalido" add a specific reason after the generic error text. Any
	 * other code, null included, shows the generic text alone.
	 */
	public void Error(String cadenaError){
		 String tipoError = "";
		 if("passnovalida".equals(cadenaError))
			 tipoError =  ": "+getString(R.string.pass_no_valida_simple);
		 
		 if("usuarionovalido".equals(cadenaError))
			 tipoError =  ": " + getString(R.string.usuario_no_valido_simple);
		 
		 builderError = new AlertDialog.Builder(this);
	     error = builderError.create();
	     
	     stopLoading();
	     error.setMessage(getString(R.string.error)+tipoError);
	     error.show();

	    // The dialog has no buttons and is closed by this delayed post 1500 ms after it is shown.
	    final Handler mHandler = new Handler();
	            mHandler.postDelayed(new Runnable() {
	                public void run(){
	                    error.dismiss();
	                }     
	            }, 1500);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Closes this login screen with RESULT_OK once P_Registro reports success, which passes
	    // the success back to the P_Registro that opened the login.
	    if (resultCode == RESULT_OK && requestCode == 1) {
	        setResult(RESULT_OK);
	        finish();
	    }
	}
	
	
}
