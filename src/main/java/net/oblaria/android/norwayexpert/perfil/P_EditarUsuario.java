/*
 * First step of editing a profile: the fields are filled from the launching intent's extras and
 * the username box is locked. On Next, the fields are checked in a fixed order: name, surname,
 * mobile, email, username, password. The first failure shows an error dialog and stops. If every
 * check passes, the edited values, the untouched agency address fields and the original username
 * are passed to P_EditarUsuario2 for a result. A RESULT_OK from that screen is passed back up, and
 * this screen finishes.
 */
package net.oblaria.android.norwayexpert.perfil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import net.oblaria.android.norwayexpert.R;
import net.oblaria.android.norwayexpert.Tabs;

public class P_EditarUsuario extends Tabs{

	/**
	 * Agency address fields, read from the extras and forwarded unchanged, because this screen has
	 * no inputs for them.
	 */
	String sNombreAgencia;
	String sTipoCalleAgencia;
	String sCalleAgencia;
	String sPoblacionAgencia;
	String sProvinciaAgencia;
	String sCodigoPostalAgencia;
	/**
	 * Original username, forwarded as USUARIOOLD next to the possibly edited USUARIO.
	 */
	String sUsuarioOld;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editar_usuario);
		
		//Paint TAB
		selectedTab();
		
		//Titulo de la Pantalla
		TextView titulo= (TextView) findViewById(R.id.TxtTituloEditarUsuario);
		titulo.setText(getString(R.string.my_profile));
		
		//EditText Nombre , Apellidos, Telefono, Email  - TxtNombre, TxtApellidos ...
		final EditText etNombre = (EditText) findViewById(R.id.TxtEditarNombre);
		final EditText etApellidos = (EditText) findViewById(R.id.TxtEditarApellidos);
		final EditText etMovil = (EditText) findViewById(R.id.TxtEditarMovil);
		final EditText etEmail = (EditText) findViewById(R.id.TxtEditarEmail);
		final EditText etUsuario = (EditText) findViewById(R.id.TxtEditarUsuario);
		final EditText etContraseña = (EditText) findViewById(R.id.TxtEditarContraseña);
		
		//Desabilita Usuario
		etUsuario.setEnabled(false);
		
		// Default typeface for the password field
		etContraseña.setTypeface(Typeface.DEFAULT);
		// Setting the default typeface first keeps the normal font while the characters are
		// masked.
		etContraseña.setTransformationMethod(new PasswordTransformationMethod());
		
		//Datos del anterior Intent
		Bundle bundle = this.getIntent().getExtras();
		
		//Botón Siguiente
		final ImageButton btnSiguiente;
		btnSiguiente = (ImageButton) findViewById(R.id.BtnUsuarioEditarSiguiente);
		
		// The launching intent must carry an extras bundle, or the calls on it throw
		// NullPointerException.
		etNombre.setText(bundle.getString("NOMBRE"));
	    etApellidos.setText(bundle.getString("APELLIDOS"));
	    // The number read under TELEFONO is forwarded under the key MOVIL.
	    etMovil.setText(bundle.getString("TELEFONO"));
	    etEmail.setText(bundle.getString("EMAIL"));
	    etUsuario.setText(bundle.getString("USUARIO"));
	    sUsuarioOld = bundle.getString("USUARIO");
	    etContraseña.setText(bundle.getString("CONTRASEÑA"));
	    sNombreAgencia = bundle.getString("NOMBREAGENCIA");
	    sTipoCalleAgencia = bundle.getString("TIPOCALLEAGENCIA");
	    sCalleAgencia = bundle.getString("CALLEAGENCIA");
	    sPoblacionAgencia = bundle.getString("POBLACIONAGENCIA");
	    sProvinciaAgencia = bundle.getString("PROVINCIAAGENCIA");
	    sCodigoPostalAgencia = bundle.getString("CODIGOPOSTALAGENCIA");
		
		//Efecto Boton Siguiente
	    btnSiguiente.setOnTouchListener(new View.OnTouchListener(){
        	public boolean onTouch(View view, MotionEvent me) {        		        		
        		if (me.getAction() == MotionEvent.ACTION_DOWN)
        		{
        			// Darkens the button while pressed. Both ACTION_UP and other actions clear the
        			// tint.
        			btnSiguiente.setColorFilter(Color.argb(150, 155, 155, 155));        			
        		}
        		else if (me.getAction() == MotionEvent.ACTION_UP)
        		{
        			btnSiguiente.setColorFilter(null);
        			Intent intentSiguiente = new Intent(P_EditarUsuario.this, P_EditarUsuario2.class);
        				
        			//Creo parametros que se pasan al siguiente Intent
        			Bundle b = new Bundle();
                    b.putString("NOMBREAGENCIA", sNombreAgencia);
                    b.putString("TIPOCALLEAGENCIA", sTipoCalleAgencia);
                    b.putString("CALLEAGENCIA", sCalleAgencia);
                    b.putString("POBLACIONAGENCIA", sPoblacionAgencia);
                    b.putString("PROVINCIAAGENCIA", sProvinciaAgencia);
                    b.putString("CODIGOPOSTALAGENCIA", sCodigoPostalAgencia);
                    b.putString("USUARIOOLD", sUsuarioOld);
        			
        			//Valido los datos
        			if(isName(etNombre.getText())){
        				b.putString("NOMBRE", etNombre.getText().toString());

        				if(isLastName(etApellidos.getText())){
        					b.putString("APELLIDOS", etApellidos.getText().toString());

        					if (isMobileValid(etMovil.getText())){
        						b.putString("MOVIL", etMovil.getText().toString());

        						if (isEmailValid(etEmail.getText())){
        							b.putString("EMAIL", etEmail.getText().toString());

        							// The username is still checked even though it cannot be
        							// edited. For example, "ana" fails for being too short and
        							// "ana_1" fails because of the underscore.
        							if (isUser(etUsuario.getText()) && isCorrectChar(etUsuario)){
        								b.putString("USUARIO", etUsuario.getText().toString());

        								// The password needs at least six characters, all ASCII
        								// letters or digits, so "abc12!" fails.
        								if (isPassword (etContraseña.getText()) && isCorrectChar(etContraseña)){
        									b.putString("CONTRASEÑA", etContraseña.getText().toString());

        								}else{
        									errorValid(getString(R.string.pass_no_valida));
        									return false;
        								}

        							}else{
        								errorValid(getString(R.string.nombre_usuario_no_valido));
        								return false;
        							}

        						}else{
        							errorValid(getString(R.string.email_no_valido));
        							return false;
        						}

        					}else{
        						errorValid(getString(R.string.movil_no_valido));
        						return false;
        					}

        				}else{
        					errorValid(getString(R.string.apellidos_son_obligatorios));
        					return false;
        				}
        				
        			}else{
        				errorValid(getString(R.string.nombre_es_obligatorio));
    					return false;
        			}
        			
        			
        			 // Reached only when all six checks have passed and the bundle holds every
        			 // key.
        			 intentSiguiente.putExtras(b);
        			 startActivityForResult(intentSiguiente, 1);
        		}
        		else if (me.getAction()==MotionEvent.ACTION_DOWN)
        			return false;
        		else {
        			btnSiguiente.setColorFilter(null);
        		}
        		return true;
        	}        	
        });
	}
	
	/**
	 * Only empty text is rejected, so a single space passes.
	 */
	boolean isName(CharSequence name) {
		if(name.length() == 0){
	          return false;
	      }
	    return true;
	}
	
	boolean isLastName(CharSequence lastname) {
		if(lastname.length() == 0){
	          return false;
	      }
	    return true;
	}
	
	/**
	 * Fewer than four characters fails.
	 */
	boolean isUser(CharSequence user){
		if(user.length() < 4){
	          return false;
	      }
	      return true;
	}
	
	/**
	 * Fewer than six characters fails.
	 */
	boolean isPassword(CharSequence password){
		if(password.length() < 6){
	          return false;
	      }
	      return true;
	}
	
	/**
	 * Nine characters starting with 6 or 7: any whitespace fails, otherwise the final digits-only
	 * match decides. "612345678" passes and "61234 678" fails. Nine characters with another first
	 * character must be nine digits. Any other length must be nine or more digits, so
	 * "0047123456789" passes and "12345" fails.
	 */
	boolean isMobileValid(CharSequence number) {
		String n = number.toString();
		if(number.length() == 9){
			if ((number.charAt(0) == '6') || (number.charAt(0) == '7')){
		        for (int i = 0; i < n.length(); i++) {
		            if (Character.isWhitespace(n.charAt(i))) {
		                return false;
		            }
		        }
			} else {
				return n.matches("\\d{9}");
			}
		} 
		// Digits only, at least nine of them (the registration's patterns take nine to twelve).
	    return n.matches("\\d{9,}");
	}
	
	boolean isEmailValid(CharSequence email) {
		if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
	    	return false;
	    }
		
		return true;
	}
	
	public static boolean isCorrectChar(EditText input){
		// The "+" means an empty field fails. Accented letters such as ñ also fail, because only
		// ASCII letters and digits match.
		return input.getText().toString().matches("[a-zA-Z0-9]+");
	}
	
	/**
	 * Shows the message in a dialog that cannot be cancelled. Its OK button only closes it, so the
	 * user stays on the form to correct the field.
	 */
	private void errorValid(String mensajeError){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error")
                .setMessage(mensajeError)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {                                
                               
                            }
                        });
        
        AlertDialog alert = builder.create();
        alert.show();
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode , Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 matches the one passed to startActivityForResult in the Next handler. Any
		// other outcome keeps this screen open.
		if (resultCode == RESULT_OK && requestCode == 1) {
			setResult(RESULT_OK);
	    	finish();
	}
	 			
	}
}
