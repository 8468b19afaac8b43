/*
 * Signs a registered user in to the game mode with a username and password, then opens the game
 * mode screen. Releasing the enter button shows a progress dialog and runs a LoginUsuario task.
 * When it succeeds, the returned Usuario is saved to the "settings" preferences, copied into a
 * Bundle and passed to V_ModoJuego, and this screen closes with RESULT_OK. When it fails, the
 * progress dialog is replaced by an error dialog that closes itself after a short delay.
 */
package net.oblaria.android.norwayexpert.videosretos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import net.oblaria.android.norwayexpert.perfil.P_ReenviarPass;
import net.oblaria.android.norwayexpert.utils.task.LoginUsuario;
import net.oblaria.android.norwayexpert.utils.task.dto.Usuario;

public class V_RetosUsuarioRegistrado extends Activity {
	ProgressDialog alertLoading;	
	AlertDialog error;
	/**
	 * Extras for V_ModoJuego, rebuilt on each successful login before the intent is made.
	 */
	Bundle b;
	AlertDialog.Builder builderError;
	/**
	 * Set true only after the preferences have been written; set back to false when the login
	 * handler throws.
	 */
	boolean pass = false;
	String TAG = "RetosUsuarioRegistrado";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is added, so this must
		// run before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retos_usuario_registrado);

		TextView titulo = (TextView) findViewById(R.id.TxtTituloUsuarioRegistrado);
		titulo.setText(getString(R.string.modo_juego));
		
		final ImageButton btnEntrar = (ImageButton) findViewById(R.id.BtnUsuarioREntrar);
		final TextView btnReenviar = (TextView) findViewById(R.id.BtnReenviarR);
		
		final EditText txtNombre = (EditText) findViewById(R.id.TxtUser);
		final EditText txtPass = (EditText) findViewById(R.id.TxtPass);
		
		btnReenviar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			  Intent intent = new Intent (V_RetosUsuarioRegistrado.this, P_ReenviarPass.class);
			  intent.putExtra("texto", "Modo Juego");
			  // Both this request and the game mode request use code 1, so onActivityResult reacts
			  // to neither.
			  V_RetosUsuarioRegistrado.this.startActivityForResult(intent, 1);
			}
		  });
		
		// A touch listener is used instead of a click listener so the button can be dimmed while
		// held; only ACTION_UP starts the login.
		btnEntrar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent me) {
				if (me.getAction() == MotionEvent.ACTION_DOWN) {
					// boton pulsado
					btnEntrar.setColorFilter(Color.argb(150, 155, 155, 155));
				} else if (me.getAction() == MotionEvent.ACTION_UP) {
					// boton soltado
					btnEntrar.setColorFilter(null);
					
					loading();
					
					LoginUsuario task = new LoginUsuario() { 
					    @Override
					    protected void onPostExecute(Usuario result) {
					    	// If result is null, or an agency getter returns null at one of the
					    	// toString calls below, the exception is caught and the error dialog
					    	// is shown instead.
					    	try {
					    		//GUARDAR DATOS EN SHAREDPREFERENCES
					    		SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
								SharedPreferences.Editor editor = settings.edit();
								editor.putString("user", result.getUsuario());
								editor.putString("name", result.getNombre());
								editor.putString("lastname", result.getApellidos());
								editor.putString("phone", result.getMovil());
								editor.putString("email", result.getEmail());
								// The password comes from the field as typed, not from the server
								// response.
								editor.putString("password", txtPass.getText().toString());
								editor.putString("nombreagencia", result.getNombreAgencia());
								editor.putString("tipocalleagencia", result.getTipoCalleAgencia());
								editor.putString("calleagencia", result.getCalleAgencia());
								editor.putString("poblacionagencia", result.getPoblacionAgencia());
								editor.putString("provinciaagencia", result.getProvinciaAgencia());
								editor.putString("codigopostal", result.getCodigoPostalAgencia());
								editor.putString("idPais", result.getIdPais());
								editor.commit();
					    		
					            Log.w("TAG", result.getNombre());
					            V_RetosUsuarioRegistrado.this.b = new Bundle();
								V_RetosUsuarioRegistrado.this.pass = true;
					    		if (V_RetosUsuarioRegistrado.this.pass) {
									V_RetosUsuarioRegistrado.this.b.putString("NOMBRE",result.getNombre());
									V_RetosUsuarioRegistrado.this.b.putString("APELLIDOS", result.getApellidos());
									V_RetosUsuarioRegistrado.this.b.putString("TELEFONO",result.getMovil());
									V_RetosUsuarioRegistrado.this.b.putString("EMAIL",result.getEmail());
									V_RetosUsuarioRegistrado.this.b.putString("USUARIO",result.getUsuario());
									V_RetosUsuarioRegistrado.this.b.putString("CONTRASEÑA", txtPass.getText().toString());
									V_RetosUsuarioRegistrado.this.b.putString("NOMBREAGENCIA",result.getNombreAgencia().toString());
									V_RetosUsuarioRegistrado.this.b.putString("TIPOCALLEAGENCIA",result.getTipoCalleAgencia().toString());
									V_RetosUsuarioRegistrado.this.b.putString("CALLEAGENCIA",result.getCalleAgencia().toString());
									V_RetosUsuarioRegistrado.this.b.putString("POBLACIONAGENCIA",
											result.getPoblacionAgencia().toString());
									V_RetosUsuarioRegistrado.this.b.putString("PROVINCIAAGENCIA",
											result.getProvinciaAgencia().toString());
									V_RetosUsuarioRegistrado.this.b.putString("CODIGOPOSTALAGENCIA",
											result.getCodigoPostalAgencia().toString());
					    		}
					    		
					    		// The progress dialog is closed before this activity finishes and
					    		// starts the next screen.
					    		stopLoading();
					    		
					    		//ABRIR NUEVA ACTIVIDAD
								Intent intentSiguiente = new Intent(V_RetosUsuarioRegistrado.this, V_ModoJuego.class);
								intentSiguiente.putExtras(V_RetosUsuarioRegistrado.this.b);
								V_RetosUsuarioRegistrado.this.startActivityForResult(intentSiguiente, 1);
								// RESULT_OK tells the caller that login succeeded, and finish
								// removes this screen from the back stack.
								setResult(RESULT_OK);
								finish();
								// Called after finish so the new screen slides up instead of using
								// the default transition.
								overridePendingTransition(R.anim.push_up_in, 0);
					    	} catch (Exception e) {
								Log.w("TAG", e);
								V_RetosUsuarioRegistrado.this.pass = false;
								// The error code from the task is passed to Error, which also
								// closes the progress dialog.
								Error(getErrorLogin());
							}
					    }
					 };
					// Gets the Context and the two field Editables as its parameters;
					// onPostExecute above runs on the UI thread when the task finishes.
					task.execute(getApplicationContext(), txtNombre.getText(), txtPass.getText());//------------------Crea hilo LoginUsuario
				} else {
					// cualquier otro evento
					btnEntrar.setColorFilter(null);
				}
				// Returning true consumes every event, so any click listener on this button never
				// fires.
				return true; // captura el evento
			}
		});
	}
	
	/**
	 * Each call creates a new dialog. Because it is cancelable, Back closes it, but the login task
	 * keeps running.
	 */
	public void loading() {
		this.alertLoading = new ProgressDialog(this);
		this.alertLoading.setMessage(getString(R.string.checking));
		this.alertLoading.setCancelable(true);
		this.alertLoading.show();
	}
	
	/**
	 * Setting the field to null makes later calls do nothing, so it can be called from both the
	 * success and the error paths.
	 */
	public void stopLoading() {
		if (this.alertLoading != null) {
			this.alertLoading.dismiss();
			this.alertLoading = null;
		}
	}
	
	/**
	 * Only "passnovalida" and "usuarionovalido" add a detail to the message. Any other code leaves
	 * tipoError empty, so only the generic error text is shown.
	 */
	public void Error(String cadenaError) {
		String tipoError = "";
		if ("passnovalida".equals(cadenaError)) {
			tipoError = getString(R.string.pass_no_valida_dos_puntos);
		}
		if ("usuarionovalido".equals(cadenaError)) {
			tipoError = getString(R.string.usuario_no_valido_dos_puntos);
		}
		builderError = new AlertDialog.Builder(this);
		error = builderError.create();
		
		stopLoading();
		error.setMessage(getString(R.string.error) + tipoError);
		
		error.show();
		
		final Handler mHandler = new Handler();
		
		// Create runnable for posting
		final Runnable mUpdateResults = new Runnable() {
			public void run() {
				V_RetosUsuarioRegistrado.this.error.dismiss();
			}
		};
		
		// The error dialog closes itself 1500 ms after it is shown; the handler posts to the
		// thread that created it.
		int delay = 1500; 
		mHandler.postDelayed(mUpdateResults, delay);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    // Passes a RESULT_OK for request code 2 back to this activity's caller and closes this
	    // screen.
	    if(resultCode == Activity.RESULT_OK && requestCode == 2){
	    	setResult(RESULT_OK);
			finish();
	    }
	}
}
