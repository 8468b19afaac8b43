/*
 * First page of new-user sign-up. It collects name, surnames, mobile, email, user name and
 * password, and validates them in that order when the Next button is released, stopping at the
 * first bad field with an error dialog. When all checks pass, the values go into a Bundle under
 * upper-case keys and the second sign-up page is started with request code 2. A RESULT_OK coming
 * back from that page finishes this one with RESULT_OK too. Back opens the registration chooser
 * rather than simply closing.
 */
package net.oblaria.android.norwayexpert.videosretos;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import net.oblaria.android.norwayexpert.R;
import net.oblaria.android.norwayexpert.Tabs;

public class   V_RetosNuevoUsuario extends Tabs {
		
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		//quitamos la barra de titulo
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//forzamos a la orientacion en portrait
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
        super.onCreate(savedInstanceState);
            
        setContentView(R.layout.retos_nuevo_usuario);
        super.selectedTab();
        
        TextView titulo = (TextView) findViewById(R.id.TxtTituloNuevoUsuario);
        titulo.setText(getString(R.string.modo_juego));
        
        final EditText etNombre = (EditText) findViewById(R.id.TxtNuevoNombre);
	    final EditText etApellidos = (EditText) findViewById(R.id.TxtNuevoApellidos);
	    final EditText etMovil = (EditText) findViewById(R.id.TxtNuevoMovil);
        final EditText etEmail = (EditText) findViewById(R.id.TxtNuevoEmail);
        final EditText etUsuario = (EditText) findViewById(R.id.TxtNuevoUsuario);
        final EditText etContraseña = (EditText) findViewById(R.id.TxtNuevoContraseña);
        //ponemos campo contraseña con asteriscos
        etContraseña.setTypeface(Typeface.DEFAULT);
        // Masks the text as dots on screen only; getText still returns the plain password that is
        // later stored under CONTRASEÑA.
        etContraseña.setTransformationMethod(new PasswordTransformationMethod());
        final ImageButton btnSiguiente = (ImageButton)findViewById(R.id.BtnUsuarioNuevoSiguiente);
        

        
        // *** BOTON SIGUIENTE ***
        btnSiguiente.setOnTouchListener(new OnTouchListener(){
			 // Returns false after a failed check and true otherwise; as in the other touch
			 // handlers, any action besides DOWN and UP only clears the tint.
			 public boolean onTouch(View arg0, MotionEvent me) {
				boolean retorno = true;
					if (me.getAction() == MotionEvent.ACTION_DOWN){
						btnSiguiente.setColorFilter(Color.argb(150, 155, 155, 155));
					}
					else if (me.getAction() == MotionEvent.ACTION_UP){
						btnSiguiente.setColorFilter(null);
						
					    // The Intent is built before validation but started only inside the
					    // innermost branch, so a failing field never opens the next page.
					    Intent intentSiguiente = new Intent(V_RetosNuevoUsuario.this,V_RetosNuevoUsuario2.class);
					    
					    //paso los parametros del formulario a la siguiente 
					    Bundle b = new Bundle(); 
					    
					    //COMPROBACIONES DE VALIDEZ DE LOS DATOS, se para en el primer dato incorrecto
					    //comprobacion del NOMBRE
					    if (isName(etNombre.getText())){
					    	//guardo el NOMBRE 
					    	b.putString("NOMBRE", etNombre.getText().toString());	                   	
					    
						    //comprobacion de APELLIDOS
						    if (isLastName(etApellidos.getText())){
						    	//guardo el APELLIDO 
						    	b.putString("APELLIDOS", etApellidos.getText().toString());	
						    
							    //comprobacion del MOVIL
							    if (isMobileValid(etMovil.getText())){
							    	//guardo el MOVIL 
							    	b.putString("MOVIL", etMovil.getText().toString());
							    
								    //comprobacion del EMAIL
								    if (isEmailValid(etEmail.getText())){
								    	//guardo el EMAIL 
								    	b.putString("EMAIL", etEmail.getText().toString());	
								    
									    //comprobacion del USUARIO   	
									    if (isUser(etUsuario.getText()) && isCorrectChar(etUsuario)){
									    	//guardo el USUARIO 
									    	b.putString("USUARIO", etUsuario.getText().toString());	
									    
										    //comprobacion del PASSWORD 	
										    if (isPassword(etContraseña.getText()) && isCorrectChar(etContraseña)){
										    	//guardo el PASSWORD 
										    	b.putString("CONTRASEÑA", etContraseña.getText().toString());	
										    	
										    	//se han cumplido todas las comprobaciones, avanzamos a la siguiente pantalla
										    	intentSiguiente.putExtras(b);
										    	// Request code 2 matches onActivityResult, so a
										    	// successful sign-up on the next page closes this
										    	// one as well.
										    	startActivityForResult(intentSiguiente, 2);
										    }
										    else {
										    	// The password needs at least 6 characters, all
										    	// ASCII letters or digits: "abc12" fails on length,
										    	// and "abc12!" fails on the character check.
										    	errorValid(getString(R.string.pass_no_valida));
										    	retorno = false;
										    }
									    }
									    else {
									    	// Reached when the user name is shorter than 4
									    	// characters or contains anything but ASCII letters
									    	// and digits, for example "ana" or "ana_1".
									    	errorValid(getString(R.string.nombre_usuario_no_valido));
									    	retorno = false;
									    }
								    }
								    else {
								    	errorValid(getString(R.string.email_no_valido));
								    	retorno = false;
								    }
							    }
							    else {
							    	// The mobile number fails unless it is exactly 9 digits
							    	// starting with 6 or 7.
							    	errorValid(getString(R.string.movil_no_valido));
							    	retorno = false;
							    }
						    }
						    else {
						    	errorValid(getString(R.string.apellidos_son_obligatorios));
						    	retorno = false;
						    }
					    } else {
					    	// Name and surnames only need to be non-empty, so any characters,
					    	// spaces included, are accepted.
					    	errorValid(getString(R.string.nombre_es_obligatorio));
					    	retorno = false;
					    }

					}
					else if (me.getAction() != MotionEvent.ACTION_DOWN){
						btnSiguiente.setColorFilter(null);
					}
					else retorno = false;
					return retorno;
			}
			
       });
        
 	}
	
    /**
     * Only emptiness is tested, so text made only of spaces still passes.
     */
    boolean isName(CharSequence name) {
        if (name.length() == 0)
        	return false;
        else
        	return true;
    }
    boolean isLastName(CharSequence lastname) {
        if (lastname.length() == 0)
        	return false;
        else
        	return true;
    }
    
    /**
     * Checks length only; the allowed characters are tested separately by isCorrectChar.
     */
    boolean isUser(CharSequence user) {
        if (user.length() < 4)
        	return false;
        else
        	return true;
    }
    
    boolean isPassword(CharSequence password) {
        if (password.length() < 6)
        	return false;
        else
        	return true;
    }
    
    /**Comprueba si el telefono es de 9 digitos, empieza por 6 o 7 y no tiene espacios*/
    boolean isMobileValid(CharSequence number) {
 	   String s;
	   s=number.toString();
	   // Checks length first, then the first character, then that every character is a digit:
	   // "612345678" passes, "61234567" fails on length, "512345678" fails on the first digit, and
	   // "6123 4567" fails on the space.
	   if (number.length() != 9) return false; 
	   else {   
		    if ((number.charAt(0) != '6') && (number.charAt(0) != '7')) 
		    	return false;
		    else {
			   for (int i = 0; i < s.length(); i++) { 
				    if (!Character.isDigit(s.charAt(i))) {
				    	return false;
				    }
			    }
		    }
		   return true;
	  }
    }
    
    boolean isEmailValid(CharSequence email) {
        // Uses the platform's Patterns.EMAIL_ADDRESS; matches() requires the whole text to fit the
        // pattern, so leading or trailing spaces make it fail.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**Comprueba caracteres correctos*/
    public static boolean isCorrectChar(EditText input) {
          // The + quantifier rejects an empty string, and the character class excludes accented
          // letters such as ñ, as well as spaces and symbols.
          return input.getText().toString().matches("[a-zA-Z0-9]+");
    }
    	
	// alerta que salta cuando hay algun dato incorrecto	
	private void errorValid(String mensajeError) {
		
		// A non-cancelable dialog whose OK button does nothing beyond the default dismiss, leaving
		// the form as typed so the user can correct it.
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
    
	   protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
		   super.onActivityResult(requestCode, resultCode, data);
		   // Only request code 2 with RESULT_OK closes this page, passing the success back to its
		   // caller.
		   if (resultCode == RESULT_OK && requestCode == 2) {
			   setResult(RESULT_OK);
			   finish();
		   }
	   }
    
	    // ***** BOTON ATRAS ****
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	      if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	    // Back opens the registration chooser with request code 2 and sets RESULT_OK,
	    	    // while this page stays underneath; when the chooser finishes with RESULT_OK,
	    	    // onActivityResult closes this page too.
	    	    Intent intentAcepto = new Intent(V_RetosNuevoUsuario.this,V_RetosRegistro.class);
        	    startActivityForResult(intentAcepto, 2);
        	    
        	    setResult(RESULT_OK);
        	    // Returning true consumes the key, so the default back handling, which would
        	    // finish the activity, does not run.
        	    return true;
	      }
	      return super.onKeyDown(keyCode, event);
	    }
	    
}
