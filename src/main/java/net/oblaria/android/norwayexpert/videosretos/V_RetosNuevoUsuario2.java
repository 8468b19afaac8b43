/*
 * Second sign-up page. It collects optional agency address fields, checks the postal code, creates
 * the user through CrearUsuario and, once that finishes, logs in through LoginUsuario before
 * opening the game. The first page's values arrive as Intent extras. The password is kept in a
 * field because the create callback both stores it and passes it to the login. After a successful
 * create, the returned user and agency data are committed to the "settings" preferences, which the
 * other screens read to decide whether a user exists. A progress dialog covers the
 * create-and-login chain and is closed before each error dialog and before the game opens.
 */
package net.oblaria.android.norwayexpert.videosretos;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Locale;


import net.oblaria.android.norwayexpert.R;
import net.oblaria.android.norwayexpert.Tabs;
import net.oblaria.android.norwayexpert.utils.task.CrearUsuario;
import net.oblaria.android.norwayexpert.utils.task.LoginUsuario;
import net.oblaria.android.norwayexpert.utils.task.dto.Usuario;

public class   V_RetosNuevoUsuario2 extends Tabs {
	
	/**
	 * The password from the first page, read once in onCreate; it is written to preferences and
	 * also passed to the login task.
	 */
	String sPassword;
	/**
	 * The progress dialog currently showing, or null when none is; loading replaces it and
	 * stopLoading dismisses and clears it.
	 */
	ProgressDialog alertLoading;
    AlertDialog.Builder builderError;
    AlertDialog error;
		
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		//quitamos la barra de titulo
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//forzamos a la orientacion en portrait
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
        super.onCreate(savedInstanceState);
        setContentView(R.layout.retos_nuevo_usuario2);

        super.selectedTab();
        
        TextView titulo = (TextView) findViewById(R.id.TxtTituloNuevoUsuario2);
        titulo.setText(getString(R.string.modo_juego));
        
	    final EditText etNombreAgencia = (EditText) findViewById(R.id.TxtNuevoNombreAgencia);
	    final EditText etTipoCalle = (EditText) findViewById(R.id.TxtNuevoTipoCalleAgencia);
        final EditText etCalle = (EditText) findViewById(R.id.TxtNuevoCalleAgencia);
        final EditText etPoblacion = (EditText) findViewById(R.id.TxtNuevoPoblacionAgencia);
        final EditText etProvincia = (EditText) findViewById(R.id.TxtNuevoProvinciaAgencia);
        final EditText etCP = (EditText) findViewById(R.id.TxtNuevoCodigoPostalAgencia);
        TextView txtModoPrueba = (TextView)findViewById(R.id.TxtAlertaAgencia);
        txtModoPrueba.setText(Html.fromHtml(getString(R.string.si_eres_agente_de_viaje)));
        
        final ImageButton btnRegistro = (ImageButton)findViewById(R.id.BtnUsuarioNuevoRegistro);
        
        //CODIGO QUE PONGO PARA PASAR LOS VALORES DE LA PANTALLA ANTERIOR. LO HAGO AQUI XKE NECESITO LA CONTRASEÑA
	    final Bundle bundle = getIntent().getExtras();
	    // The bundle holds NOMBRE, APELLIDOS, MOVIL, EMAIL, USUARIO and CONTRASEÑA as put by the
	    // first sign-up page.
	    sPassword=bundle.getString("CONTRASEÑA");
       
	    // *** BOTON REGISTRAR ***
        btnRegistro.setOnTouchListener(new OnTouchListener(){
			 public boolean onTouch(View arg0, MotionEvent me) {
				boolean retorno = true;
					if (me.getAction() == MotionEvent.ACTION_DOWN){
						btnRegistro.setColorFilter(Color.argb(150, 155, 155, 155));
					}
					else if (me.getAction() == MotionEvent.ACTION_UP){
						
						// The progress dialog appears before validation, so the postal-code
						// failure path has to close it before showing its own error.
						loading();
						btnRegistro.setColorFilter(null);
						
						if (etNombreAgencia == null) etNombreAgencia.setText("");
						if (etTipoCalle == null) etTipoCalle.setText("");
						if (etCalle == null) etCalle.setText("");
						if (etPoblacion == null) etPoblacion.setText("");
						if (etProvincia == null) etProvincia.setText("");
					    //comprobacion del CODIGO POSTAL
					    if (etCP == null) etCP.setText("");
					    else if (!isCodigoPostal(etCP.getText())) {					    	
					    	stopLoading();
					    	errorValid(getString(R.string.codigo_postal_no_valido));
					    	// Returning false here skips the create task entirely; the user can
					    	// fix the postal code and release again.
					    	return false;
					    }
					    
						// Arguments are the context, the six first-page values, the device
						// language twice, the six agency fields as typed (CharSequence, not
						// String), and "si" or "no" from the checkNotifications preference (false
						// when unset). The login starts only inside onPostExecute, so it always
						// follows the create.
						new CrearUsuario() {  	
							@Override
							protected void onPostExecute(Usuario result) {
								super.onPostExecute(result);
								// Any exception while saving or starting the login, including a
								// null result, lands in the catch and shows the mapped error
								// dialog.
								try {
					        		
									//GUARDAMOS USUARIO Y PASSWORD EN PREFERENCIAS
									SharedPreferences settings=getSharedPreferences("settings", MODE_PRIVATE);  
									Editor editor=settings.edit();
									editor.putString("user",result.getUsuario());  
									editor.putString("password",sPassword);  
									
									editor.putString("name",result.getNombre());  
									editor.putString("lastname",result.getApellidos());  
									editor.putString("phone",result.getMovil());  
									editor.putString("email",result.getEmail()); 
									
									editor.putString("nombreagencia",result.getNombreAgencia()); 
									editor.putString("tipocalleagencia",result.getTipoCalleAgencia()); 
									editor.putString("calleagencia",result.getCalleAgencia()); 
									editor.putString("poblacionagencia",result.getPoblacionAgencia()); 
									editor.putString("provinciaagencia",result.getProvinciaAgencia());
									editor.putString("idPais",result.getIdPais()); 
									
									// commit writes synchronously, so the stored "user" is in
									// place before the game screen opens and before any screen
									// reads it again.
									editor.commit();
												
									new LoginUsuario() {  				
										@Override					
										protected void onPostExecute(Usuario usuario2) {	
											
											stopLoading();
											
									        
							            	Intent intentSiguiente = new Intent(V_RetosNuevoUsuario2.this,V_ModoJuego.class);
							            	// Opens the game, reports RESULT_OK and finishes right
							            	// away, so the user does not come back to this page.
							            	startActivityForResult(intentSiguiente, 1);
							        		setResult(RESULT_OK);
							        		finish();
		
					            	}					
							}.execute(getApplicationContext(),result.getUsuario(), sPassword);		
								} catch (Exception ex) {
									//mostramos el mensaje de error
									stopLoading();
									Log.w("TAG", "Error " + ex);
									// Error turns the code string returned by getErrorMsg into a
									// user-facing message.
									Error(getErrorMsg());
								}
							}

						}.execute(getApplicationContext(),bundle.getString("NOMBRE"),bundle.getString("APELLIDOS"),bundle.getString("MOVIL"),bundle.getString("EMAIL"),bundle.getString("USUARIO"),bundle.getString("CONTRASEÑA"),Locale.getDefault().getLanguage(),Locale.getDefault().getLanguage(),etNombreAgencia.getText(),etTipoCalle.getText(),etCalle.getText(),etPoblacion.getText(),etProvincia.getText(),etCP.getText(),
								getSharedPreferences("settings", MODE_PRIVATE).getBoolean("checkNotifications",false)?"si":"no");
					    
					}
					else if (me.getAction() != MotionEvent.ACTION_DOWN){
						btnRegistro.setColorFilter(null);
					}
					else retorno = false;
					return retorno;
			}
			
       });
        
 	}
	
    /**
     * Creates a new dialog on each call, replacing the old reference; it is cancelable, but
     * dismissing it does not stop anything started here.
     */
    public void loading() {
        alertLoading = new ProgressDialog(this);
        alertLoading.setMessage(getString(R.string.checking));
        alertLoading.setCancelable(true);
        alertLoading.show(); 
	}  
    
    /**
     * The null check makes a second call do nothing, which matters because both the catch path and
     * Error call this method.
     */
    public void stopLoading(){	
		if(alertLoading!=null){
		    alertLoading.dismiss();
		    alertLoading = null;
		}
		
    }
	
	// alerta que salta cuando hay algun dato incorrecto	
	private void errorValid(String mensajeError) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.error)).
			setMessage(mensajeError).
			setCancelable(false).
			setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
			}
				   
		});
		AlertDialog alert = builder.create();
		alert.show();
		}
	
	public void Error(String cadenaError){
		
		String tipoError="";
		
		// Compares against the server codes exactly; any other string, null included, falls back
		// to the generic create-user error.
		if ("errorcrearusuario".equals(cadenaError)) tipoError=getString(R.string.error_al_crear_usuario);
		else if ("erroremailexistente".equals(cadenaError)) tipoError=getString(R.string.email_existente);
		else if ("errormovilexistente".equals(cadenaError)) tipoError=getString(R.string.movil_existente);
		else if ("errorusuarioexistente".equals(cadenaError)) tipoError=getString(R.string.usuario_existente);
		else tipoError=getString(R.string.error_al_crear_usuario);
			
        builderError = new AlertDialog.Builder(this);
        builderError.setTitle(getString(R.string.error));
        // The specific reason is appended directly after a shared prefix string.
        builderError.setMessage(getString(R.string.error_producido)+tipoError);
        builderError.setCancelable(false);
        builderError.setPositiveButton(getString(R.string.ok),
	    new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) { }
	    });
        error=builderError.create();
        // Closes the progress dialog again before showing the error; this does nothing when it is
        // already closed.
        stopLoading();
        error.show();
	}
	
    /**Comprueba si el codigo postal esta vacio o tiene 5 caracteres y empieza por un numero menor de 53*/
    boolean isCodigoPostal(CharSequence codigoPostal) {
 	   // An empty value passes because the postal code is optional; otherwise it must be exactly 5
 	   // digits whose first two form a number below 53: "28001" passes (28), while "53000" and
 	   // "2800" fail.
 	   if ("".equals(codigoPostal.toString())) return true;
	   else if (codigoPostal.toString().matches("\\d{5}")) {    
		    // parseInt cannot fail here because the regex already guarantees digits; "08001"
		    // parses its prefix as 8.
		    if (Integer.parseInt(codigoPostal.toString().substring(0,2)) < 53) return true;
		    else return false;
	   }
	   else{
		   return false;
	   }
    }
	
	   protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
		   super.onActivityResult(requestCode, resultCode, data);
		   // Only request code 2 is handled; the game screen is started with code 1, and this page
		   // finishes right after starting it.
		   if (resultCode == RESULT_OK && requestCode == 2) {
			   setResult(RESULT_OK);
			   finish();
		   }
	   }
}
