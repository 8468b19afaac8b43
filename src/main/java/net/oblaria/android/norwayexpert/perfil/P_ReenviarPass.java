/*
 * Asks the server to send new access data for an email address and reports the outcome. onCreate
 * picks the title from the "texto" extra and wires the send button. Releasing the button shows the
 * progress dialog through loading, then runs ReenviarPassTask with the typed email. The task's
 * string result comes back in mensaje, which closes the progress dialog and turns the code into a
 * dialog that finishes the screen when the code is "passcambiada".
 */
package net.oblaria.android.norwayexpert.perfil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import net.oblaria.android.norwayexpert.R;
import net.oblaria.android.norwayexpert.utils.task.ReenviarPassTask;

public class P_ReenviarPass extends Activity {
	
	ProgressDialog alertLoading;
	AlertDialog.Builder builderError;
	AlertDialog error;
	boolean pass = false;
	String TAG = "ReenviarPass";
	Bundle b = null;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {  
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.reenviar_pass);
	    String texto = "";
	    Bundle b = this.getIntent().getExtras();
	    // The two known Spanish labels are swapped for localized strings, and any other value is
	    // shown exactly as it was sent.
	    if(b.getString("texto").equals("Mi perfil")){
	    	 texto = getString(R.string.my_profile);
	    }
	    else if(b.getString("texto").equals("Modo Juego")){
	    	 texto = getString(R.string.modo_juego);
	    }
	    else{
	    	texto = b.getString("texto");
	    }
	   
	    TextView txttitulo = (TextView)findViewById(R.id.TxtTituloUsuarioRegistrado);
	    txttitulo.setText(texto);
	    final ImageButton btnEntrar = (ImageButton)findViewById(R.id.BtnEnviar);
	    final EditText txtEmail= (EditText)findViewById(R.id.TxtEmail);
	    btnEntrar.setOnTouchListener(new View.OnTouchListener() {
	    
            @Override
            public boolean onTouch(View arg0, MotionEvent me) {
                    // A press tints the button and returns false, which leaves the press to the
                    // view's own handling. The release and every other action are consumed here.
                    if (me.getAction() == MotionEvent.ACTION_DOWN) {
                    	btnEntrar.setColorFilter(android.graphics.Color.argb(150, 155, 155, 155));
                    }
                    else if (me.getAction() == MotionEvent.ACTION_UP) {
                    	btnEntrar.setColorFilter(null);
                    	loading();
                    	new ReenviarPassTask()
                        {
            				@Override
                            protected void onPostExecute(String cadena)
                            {
                                mensaje(cadena);
                            }
                            
                        }.execute(P_ReenviarPass.this.getApplicationContext(), txtEmail.getText());
                    	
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
	/**
	 * Each call replaces alertLoading with a new cancelable dialog. stopLoading dismisses only the
	 * latest one and nulls the field, so calling it again does nothing.
	 */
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // A child that reports RESULT_OK for request code 1 makes this screen pass RESULT_OK up
	    // and close, so a caller with the same check closes in turn.
	    if (resultCode == RESULT_OK && requestCode == 1) {
	        setResult(RESULT_OK);
	        finish();
	    }
	}
	
	
	/**
	 * Finishing without setResult leaves the result at RESULT_CANCELED, so the caller's
	 * onActivityResult does not close it.
	 */
	@Override
	public void onBackPressed(){
		finish();
	}
	
	/**
	 * "passcambiada" gives a success title and message. "emailnoexiste" and "errorgenerarpass" get
	 * specific messages under the error title. Any other code, null included, keeps the generic
	 * error message.
	 */
	public void mensaje(String error){
		String titulo = getString(R.string.error);
		String mensaje = getString(R.string.error_obteniendo_respuesta);
		
		if("passcambiada".equals(error)){
			titulo = getString(R.string.correcto_mayus);
			mensaje = getString(R.string.enviados_nuevos_datos_acceso);
		}
		else if("emailnoexiste".equals(error)){
			mensaje = getString(R.string.no_existe_email_indicado);
		}
		else if("errorgenerarpass".equals(error)){
			mensaje = getString(R.string.no_podido_enviar_datos_acceso);
		}
		 
		stopLoading();
		// The dialog closes the screen only after a successful reset
		final String correct = titulo;
		builderError = new AlertDialog.Builder(this);
		builderError.setTitle(titulo)
	       .setMessage(mensaje)
	       .setCancelable(false)
	       .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	    // Success is recognised by the title text, which only the "passcambiada"
	        	    // branch sets to the correcto_mayus string.
	        	    if(getString(R.string.correcto_mayus).equals(correct)){
	        	    	finish();
	        	    }
	           }
	       });
		 final AlertDialog alert = builderError.create();
		 alert.show();
	}	 
	
}
