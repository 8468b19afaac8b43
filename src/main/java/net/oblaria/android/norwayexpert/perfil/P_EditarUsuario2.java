package net.oblaria.android.norwayexpert.perfil;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.oblaria.android.norwayexpert.R;
import net.oblaria.android.norwayexpert.Tabs;
import net.oblaria.android.norwayexpert.utils.task.EditarUsuario;
import net.oblaria.android.norwayexpert.utils.task.LoginUsuario;
import net.oblaria.android.norwayexpert.utils.task.UpdateVideoTask;
import net.oblaria.android.norwayexpert.utils.task.dto.Usuario;
import net.oblaria.android.norwayexpert.utils.task.dto.Video;

/////////////////////////////////////////////////////////////////
//CLASE QUE PERMITE LA EDICION DE LOS DATOS DE UN USUARIO
////////////////////////////////////////////////////////////////
public class P_EditarUsuario2 extends Tabs{
	
	ProgressDialog alertLoading;
	AlertDialog.Builder builderCorrecto,builderError;
	AlertDialog correcto,error;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		//Saldrá en vertical y sin título
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editar_usuario2);
		
		super.selectedTab();
		
		//Obtenemos el Textview
		final TextView titulo = (TextView)findViewById(R.id.TxtTituloEditarUsuario2);
		titulo.setText(getString(R.string.my_profile));
		
		//Referencias al layout
		final EditText nombreAgencia = (EditText)findViewById(R.id.TxtEditarNombreAgencia);
		final EditText tipoCalle = (EditText)findViewById(R.id.TxtEditarTipoCalleAgencia);
		final EditText calle = (EditText)findViewById(R.id.TxtEditarCalleAgencia);
		final EditText poblacion = (EditText)findViewById(R.id.TxtEditarPoblacionAgencia);
		final EditText provincia = (EditText)findViewById(R.id.TxtEditarProvinciaAgencia);
		final EditText codigoPostal = (EditText)findViewById(R.id.TxtEditarCodigoPostalAgencia);
		TextView txtModoPrueba = (TextView)findViewById(R.id.TxtAlertaAgencia);
		txtModoPrueba.setText(Html.fromHtml(getString(R.string.si_eres_agente_de_viaje)));
		
		//Boton editar
		final ImageButton btnRegistro = (ImageButton)findViewById(R.id.BtnUsuarioEditarRegistro);
		 
		//Obtenemos los datos recibidos en el intent
		final Bundle bundle = this.getIntent().getExtras();
		
		//Recuperamos los campos del usuario y los mostramos
		nombreAgencia.setText(bundle.getString("NOMBREAGENCIA"));
		tipoCalle.setText(bundle.getString("TIPOCALLEAGENCIA"));
		calle.setText(bundle.getString("CALLEAGENCIA"));
		poblacion.setText(bundle.getString("POBLACIONAGENCIA"));
		provincia.setText(bundle.getString("PROVINCIAAGENCIA"));
		codigoPostal.setText(bundle.getString("CODIGOPOSTALAGENCIA"));
		
		//Escuchador para el botón de registro
		btnRegistro.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				
				//cuando el usuario pulsa
				if (event.getAction() == MotionEvent.ACTION_DOWN) { 
					btnRegistro.setColorFilter(Color.argb(150, 155, 155, 155)); 
					return true;
				}
				
				//cuando deja de pulsar
				if (event.getAction() == MotionEvent.ACTION_UP) { 
	     			btnRegistro.setColorFilter(null); //Limpiamos la imágen

	     			//Mostramos un mensaje de comprobacion
	     			loading();
	     			
	     			//Comprobamos los campos introducidos
					if(nombreAgencia == null)
						nombreAgencia.setText("");
					
					if(tipoCalle == null)
						tipoCalle.setText("");
					
					if(calle == null)
						calle.setText("");
					
					if(poblacion == null)
						poblacion.setText("");
					
					if(provincia == null)
						provincia.setText("");
					
					if(codigoPostal == null)
						codigoPostal.setText("");
					else{
						if(!isCodigoPostal(codigoPostal.getText())){
							stopLoading();
							errorValid(getString(R.string.codigo_postal_no_valido));
							return false;
						}
					}
					
					//Obtenemos el país guardado
					SharedPreferences settings = getApplicationContext().getSharedPreferences("settings", MODE_PRIVATE);
		        	final String idPais = settings.getString("idPais", null);
		        					
					//INICIALIZAMOS LA TAREA 
		    		new EditarUsuario(){

		        		@Override
		        		protected void onPostExecute(final Usuario result){
		        			super.onPostExecute(result);
		        			try{
		        				//Guardamos los datos personales del usuario en local
		        				SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
		        				SharedPreferences.Editor editor = settings.edit();
		        				
		        				//Elementos personales
		        				editor.putString("user", result.getUsuario());
		        				editor.putString("password", bundle.getString("CONTRASEÑA"));
		        				editor.putString("name", result.getNombre());
		        				editor.putString("lastname", result.getApellidos());
		        				editor.putString("phone", result.getMovil());
		        				editor.putString("email", result.getEmail());
		        				editor.putString("nombreagencia", result.getNombreAgencia());
		        				editor.putString("tipocalleagencia", result.getTipoCalleAgencia());
		        				editor.putString("calleagencia", result.getCalleAgencia());
		        				editor.putString("poblacionagencia", result.getPoblacionAgencia());
		        				editor.putString("provinciaagencia", result.getProvinciaAgencia());
		        				editor.putString("codigopostal", result.getCodigoPostalAgencia());
		        				editor.putString("idPais", result.getIdPais());
		        								        				
		        				//Guardamos los cambios
		        				editor.commit();
		        				
		        				//Iniciamos sesión con los nuevos datos
		        				new LoginUsuario(){
						            //Cuando nos devuelve la información del usuario
						            @Override
						            protected void onPostExecute(final Usuario usuario){
						            	
						            	//Eliminamos el mensaje de loading
						            	stopLoading();
						            	
						            	//Empezamos la activity SIGUIENTE ->  P_Registro
		    							Intent intentSiguiente = new Intent(P_EditarUsuario2.this,P_Registro.class);
		    							startActivityForResult(intentSiguiente, 1);
		    							P_EditarUsuario2.this.setResult(RESULT_OK);
						            }
						
						        }.execute(getApplicationContext(),result.getUsuario(),bundle.getString("CONTRASEÑA"));
		        			}
		        			catch(Exception e){
		        				stopLoading();
		        				Log.w(TAG, "Error al editar usuario en P_EditarUsuario " + e.getMessage());
		        				Error(getErrorEditar());
			        		}
		        		}

		        	}.execute(getApplicationContext(),
		        			bundle.getString("USUARIOOLD"),
		        			bundle.getString("NOMBRE"),
		        			bundle.getString("APELLIDOS"),
		        			bundle.getString("MOVIL"),
		        			bundle.getString("EMAIL"),
		        			bundle.getString("USUARIO"),
		        			bundle.getString("CONTRASEÑA"),
		        			nombreAgencia.getText().toString(),
		        			tipoCalle.getText().toString(),
		        			calle.getText().toString(),
		        			poblacion.getText().toString(),
		        			provincia.getText().toString(),
		        			codigoPostal.getText(),
		        			idPais);
				}
				//Cualquier otra acción sobre el botón: limpiamos la imágen
				else { 
					btnRegistro.setColorFilter(null);
				}
				return true;
			}
		});
	}
	
	//Activamos cuadro ventana de carga para informar y evitar que el usuario realice cualquier acción hasta la respuesta
	public void loading(){
		alertLoading = new ProgressDialog(this);
	    alertLoading.setMessage(getString(R.string.checking));
	    alertLoading.setCancelable(true);
	    alertLoading.show();
	}
	
	//Paramos visor
	public void stopLoading(){
		if(alertLoading != null){
			alertLoading.dismiss();
			alertLoading = null;  
		}
	}
	
	//Función para controlar los datos de entrada correctos
	private void errorValid(String mensajeError){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.error))
		.setMessage(mensajeError)
		.setCancelable(false)
		.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {

			}
		});
        AlertDialog alert = builder.create();
        alert.show();
	}
	
	//Funcion que controla los posibles errores
	public void Error(String cadenaError){
		
		String tipoError="";
		
		//Se controla cada tipo de error
		if("erroreditarusuario".equals(cadenaError)){
			tipoError=getString(R.string.error_editar_usuario);
		}
		else if("usuarionoexiste".equals(cadenaError)){
			tipoError=getString(R.string.usuario_no_existe);
		}
		else if("erroremailexistente".equals(cadenaError)){
			tipoError=getString(R.string.email_existente);
		}
		else if("errormovilexistente".equals(cadenaError)){
			tipoError=getString(R.string.movil_existente);
		}
		else if("errorusuarioexistente".equals(cadenaError)){
			tipoError=getString(R.string.usuario_existente);
		}
		else{
			tipoError=getString(R.string.error_al_editar_usuario);			
		}
		
		//Mostramos un popup --> Error producido + "tipoError"
		builderError=new AlertDialog.Builder(this);					
		builderError.setTitle(getString(R.string.error));
		builderError.setMessage(getString(R.string.error_producido) 
				+ tipoError);
		builderError.setCancelable(false);
		builderError.setPositiveButton(getString(R.string.ok),				
				new DialogInterface.OnClickListener() {					
			public void onClick(DialogInterface dialog, int which) {
				
				//Simplemente desaparece popup y nos quedamos en la activity actual e idioma actual
			}
		});
		
		error=builderError.create();		

		stopLoading();
		
		error.show();				
	
	}
	
	public void updateVideos(List<String> items){
		/************************************************************************************************************************************
		 * Se busca en el SharedPreferences la cadena de texto que contiene los vídeos guardados
		 ************************************************************************************************************************************/
		
		//Nos traemos los vídeos guardados
		SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
        String arrayOfVideos = settings.getString("arrayOfVideos", null);		//Cogemos el array
        
        //Si tenemos algún vídeo lo enviamos
        if(arrayOfVideos != null){
		
	        //Convertimos la cadena Json en un array de vídeos, utilizando la librería Gson de google
			Gson gson = new Gson();
			Video[] videos = gson.fromJson(arrayOfVideos, Video[].class);
			
			//En este ArrayList se van a guardar los números de los vídeos que aún no están en la lista recibida
			ArrayList<String> arrayToUpload=new ArrayList<String>();
			
			for(int i=0;i<videos.length;i++){
		
				/* Se descartan los vídeos cuyo número ya aparece en la lista recibida
				 * */
				int controlador = 0;
				
				//Se comprueban los vídeos que ya se han relacionado
				if(items!= null){
					int elements = items.size();
					
					for(int j=0;j<elements;j++){
						
						//Si el número del video coincide con alguno de los que se ha cargado se debe de descartar
						if(videos[i].getNumeroDeVideo() == Integer.parseInt(items.get(j))){
							controlador=-1;
						}
					}
				}
				
				//Si no se ha descartado nunca, se añade a la lista a enviar
				if(controlador==0){	
					arrayToUpload.add(""+videos[i].getNumeroDeVideo());
				}						
			}
			
			/************************************************************************************************************************************
			 * Los números del ArrayList se envían al servidor en una única cadena de texto separada por espacios
			 ************************************************************************************************************************************/
			String video = new String();
			
			
			//Guardamos todos los números de vídeo con espacios en medio
			for(int i = 0; i < arrayToUpload.size(); i++){//Se cargan todos los vídeos
				video += arrayToUpload.get(i);
				
				//Si no es el último
				if (i != arrayToUpload.size() - 1){
					video += " ";
				}
			}
			
			//Obtenemos el país guardado o, si no hay, el idioma del dispositivo
			String sIdp = settings.getString("idPais", null);
	        if(sIdp == null){
	        	sIdp = Locale.getDefault().getLanguage();
	        	if(!sIdp.equals("es") && !sIdp.equals("en") && !sIdp.equals("de") && !sIdp.equals("fr") && !sIdp.equals("it") && !sIdp.equals("nl") && !sIdp.equals("ru"))
	        		sIdp = "en";
	        	Log.d("SIDP", "SIDP NULL");
	        }
	        else
	        	Log.d("SIDP", "SIDP NOT NULL");
	        
			//INICIALIZAMOS LA TAREA 
    		new UpdateVideoTask(){

        		@Override
        		protected void onPostExecute(final Usuario result){

    				stopLoading();
    				
    				//Empezamos la activity SIGUIENTE ->  P_Registro
					Intent intentSiguiente = new Intent(P_EditarUsuario2.this,P_Registro.class);
					startActivityForResult(intentSiguiente, 1);
					P_EditarUsuario2.this.finish();
        		}

        	}.execute(getApplicationContext(),settings.getString("user", null),video, sIdp);
        }
        else{
			
    		stopLoading();
			
			//Empezamos la activity SIGUIENTE ->  P_Registro
			Intent intentSiguiente = new Intent(P_EditarUsuario2.this,P_Registro.class);
			startActivityForResult(intentSiguiente, 1);
			P_EditarUsuario2.this.finish();
		}
	}

	/**
	 * Sees if a string is a code postal
	 */
	boolean isCodigoPostal(CharSequence codigoPostal){
		return "".equals(codigoPostal.toString()) ||
				(codigoPostal.toString().matches("\\d{5}") && Integer.parseInt(codigoPostal.toString().substring(0, 2)) < 53);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case 1:
			if (resultCode == RESULT_OK){
				this.setResult(RESULT_OK);
				this.finish();
			}
			break;
		}
	}
}
