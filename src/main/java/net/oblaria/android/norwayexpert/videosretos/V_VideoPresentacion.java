package net.oblaria.android.norwayexpert.videosretos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.Locale;

import net.oblaria.android.norwayexpert.R;
import net.oblaria.android.norwayexpert.utils.Utils;
import net.oblaria.android.norwayexpert.utils.task.LoginUsuario;
import net.oblaria.android.norwayexpert.utils.task.dto.Usuario;
import net.oblaria.android.norwayexpert.utils.task.dto.Video;

/**
 * Esta clase muestra los videos de presentacion, dependiendo de lo pulsado podrá ver un video u otro o bien el video mas largo para 
 * pasar a categoria. Necesitara las siguientes variables de entrada:
 * 	indexOfVideo;
 * 	nombreVideo;
 * 	textoVideo;
 * 	texto;
 * @see Activity
 * @see Video 
 * 
 */
public class V_VideoPresentacion extends Activity {
	
	static String TAG=V_VideoPresentacion.class.getName();
	VideoView vv;
	Integer indexOfVideo=0;
	int cursor=-1;
	Handler mHandler = null;
	ProgressDialog alertLoading;
	AlertDialog.Builder errorContraseña;
	String nombreVideo="";
	AlertDialog correcto;
	String textoVideo="";
	String texto="";
	/**
	 * Este metodo carga la view, obtiene los datos y arranca el proceso de creación de Video, seteando el texto, el nombre y el texto con alerta
	 * y pulsaciones de pantalla y finalmente llama a crearVideo
	 * 
	 * @param savedInstanceState
	 * 			Para saber si se salio de la aplicación o se ha girado el movil
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
			super.onCreate(savedInstanceState);
			setContentView(R.layout.video_presentacion);
			
			Bundle bundle = getIntent().getExtras();
			indexOfVideo=Integer.parseInt(bundle.getString("IDVIDEO"))+1;
			nombreVideo=bundle.getString("nombreVideo");
			textoVideo=bundle.getString("NOMBREVIDEO");
			texto=bundle.getString("texto");
			TextView txtVideo=(TextView) findViewById(R.id.nombreVideo);
			txtVideo.setText(textoVideo);
			TextView txtTexto=(TextView) findViewById(R.id.textoVideo);
			txtTexto.setText(texto);
	
			TextView txtModoPrueba = (TextView) findViewById(R.id.TxtAlertaVideo);
			txtModoPrueba.setText(Html.fromHtml(getString(R.string.gire_dispositivo_pantalla_completa)));
			
			crearVideo(-1);
	}
	
	/**
	 * Crea el video dependiendo del numero de ficheros seteará la URI en el videoview y lo sacará por pantalla.
	 * En el caso de reanudar los videos se busca el momento en el que se quedo y el cursor y se vuelve a comenzar dicho video.
	 * Es internacionalizable asi que setea el video dependiendo del idioma del dispositivo.
	 * 	
	 * @param pos
	 * 			Cursor en el que se quedo el video anteriormente
	 */
	public void crearVideo(int pos){
		try{
			vv=(VideoView) findViewById(R.id.videoView_video);	
			ConnectivityManager cm = (ConnectivityManager) getSystemService(getBaseContext().CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			String language=Locale.getDefault().getLanguage();
			if(!language.equals("es") && !language.equals("en") && !language.equals("de") && !language.equals("fr") && !language.equals("it")&& !language.equals("nl") && !language.equals("ru")){
				language="en";
			}
			switch(indexOfVideo){
				case 1: 
					
					if (info != null && info.isConnected() && info.getType()==ConnectivityManager.TYPE_WIFI) {
						
						vv.setVideoURI(Uri.parse("http://media-host.example/videos/INTRO_"+language+".mp4"));
					}else{
						if (info != null && info.isConnected() && info.getType()==ConnectivityManager.TYPE_MOBILE){
							
							if(info.getSubtypeName().equals("LTE")){ 
								vv.setVideoURI(Uri.parse("http://media-host.example/videos/INTRO_"+language+"_m.mp4"));
							}else{ 
								vv.setVideoURI(Uri.parse("http://media-host.example/videos/INTRO_"+language+"_l.mp4"));
							}
						}
					}
					break;
				
				case 2:  
					
					if (info != null && info.isConnected() && info.getType()==ConnectivityManager.TYPE_WIFI) {
						
						vv.setVideoURI(Uri.parse("http://media-host.example/videos/OSLO_"+language+".mp4"));
					}else{
						if (info != null && info.isConnected() && info.getType()==ConnectivityManager.TYPE_MOBILE){
							
							if(info.getSubtypeName().equals("LTE")){ 
								vv.setVideoURI(Uri.parse("http://media-host.example/videos/OSLO_"+language+"_m.mp4"));
							}else{ 
								vv.setVideoURI(Uri.parse("http://media-host.example/videos/OSLO_"+language+"_l.mp4"));
							}
						}
					}
					break;
				
				case 3:  	
					if (info != null && info.isConnected() && info.getType()==ConnectivityManager.TYPE_WIFI) {
						
						vv.setVideoURI(Uri.parse("http://media-host.example/videos/STAVANGER_"+language+".mp4"));
					}else{
						if (info != null && info.isConnected() && info.getType()==ConnectivityManager.TYPE_MOBILE){
							
							if(info.getSubtypeName().equals("LTE")){ 
								vv.setVideoURI(Uri.parse("http://media-host.example/videos/STAVANGER_"+language+"_m.mp4"));
							}else{ 
								vv.setVideoURI(Uri.parse("http://media-host.example/videos/STAVANGER_"+language+"_l.mp4"));
							}
						}
					}
					break;
				
				case 4: 	
					
					if (info != null && info.isConnected() && info.getType()==ConnectivityManager.TYPE_WIFI) {
						
						vv.setVideoURI(Uri.parse("http://media-host.example/videos/BERGEN_"+language+".mp4"));
					}else{
						if (info != null && info.isConnected() && info.getType()==ConnectivityManager.TYPE_MOBILE){
							
							if(info.getSubtypeName().equals("LTE")){ 
								vv.setVideoURI(Uri.parse("http://media-host.example/videos/BERGEN_"+language+"_m.mp4"));	
							}else{ 
								vv.setVideoURI(Uri.parse("http://media-host.example/videos/BERGEN_"+language+"_l.mp4"));
							}
						}
					}
					break;
				
				case 5: 	
					
					if (info != null && info.isConnected() && info.getType()==ConnectivityManager.TYPE_WIFI) {
						
						vv.setVideoURI(Uri.parse("http://media-host.example/videos/ALESUND_"+language+".mp4"));
					}else{
						if (info != null && info.isConnected() && info.getType()==ConnectivityManager.TYPE_MOBILE){
							if(info.getSubtypeName().equals("LTE")){ 
								vv.setVideoURI(Uri.parse("http://media-host.example/videos/ALESUND_"+language+"_m.mp4"));
							}else{ 
								vv.setVideoURI(Uri.parse("http://media-host.example/videos/ALESUND_"+language+"_l.mp4"));
							}
						}
					}	
					
					break;
				case 6:  	
						
					if (info != null && info.isConnected() && info.getType()==ConnectivityManager.TYPE_WIFI) {
						
						vv.setVideoURI(Uri.parse("http://media-host.example/videos/LOFOTEN_"+language+".mp4"));
					}else{
						if (info != null && info.isConnected() && info.getType()==ConnectivityManager.TYPE_MOBILE){
							
							if(info.getSubtypeName().equals("LTE")){ 
								vv.setVideoURI(Uri.parse("http://media-host.example/videos/LOFOTEN_"+language+"_m.mp4"));
							}else{
								vv.setVideoURI(Uri.parse("http://media-host.example/videos/LOFOTEN_"+language+"_l.mp4"));
							}
						}
					}
					break;

				case 7: 
					
					if (info != null && info.isConnected() && info.getType()==ConnectivityManager.TYPE_WIFI) {
						
						vv.setVideoURI(Uri.parse("http://media-host.example/videos/TROMSO_"+language+".mp4"));
					}else{
						if (info != null && info.isConnected() && info.getType()==ConnectivityManager.TYPE_MOBILE){
							
							if(info.getSubtypeName().equals("LTE")){ 
								vv.setVideoURI(Uri.parse("http://media-host.example/videos/TROMSO_"+language+"_m.mp4"));
							}else{
								vv.setVideoURI(Uri.parse("http://media-host.example/videos/TROMSO_"+language+"_l.mp4"));
							}
						}
					}
					break;
				
				case 8: 
					
					if (info != null && info.isConnected() && info.getType()==ConnectivityManager.TYPE_WIFI) {
						
						vv.setVideoURI(Uri.parse("http://media-host.example/videos/FINNMARK_"+language+".mp4"));
					}else{
						if (info != null && info.isConnected() && info.getType()==ConnectivityManager.TYPE_MOBILE){
							
							if(info.getSubtypeName().equals("LTE")){ 
								vv.setVideoURI(Uri.parse("http://media-host.example/videos/FINNMARK_"+language+"_m.mp4"));
							}else{
								vv.setVideoURI(Uri.parse("http://media-host.example/videos/FINNMARK_"+language+"_l.mp4"));
							}
						}
					} 
					break;
				
				case 9: 
					
					String nombreVideo="SUMMER_";
					if(language.equals("de")){
						nombreVideo="SUMMER_WINTER_";
					}
					if (info != null && info.isConnected() && info.getType()==ConnectivityManager.TYPE_WIFI) { 
						vv.setVideoURI(Uri.parse("http://media-host.example/videos/"+nombreVideo+language+".mp4"));
					}else{
						if (info != null && info.isConnected() && info.getType()==ConnectivityManager.TYPE_MOBILE){
							
							if(info.getSubtypeName().equals("LTE")){ 
								vv.setVideoURI(Uri.parse("http://media-host.example/videos/"+nombreVideo+language+"_m.mp4"));
							}else{
								vv.setVideoURI(Uri.parse("http://media-host.example/videos/"+nombreVideo+language+"_l.mp4"));
							}
						}
					}  
					break;
					
				case 10: 
					
					String nombreVideo2="WINTER_";
					if(language.equals("de")){
						nombreVideo2="HURTIGRUTEN_";
					}
					
					if (info != null && info.isConnected() && info.getType()==ConnectivityManager.TYPE_WIFI) { 
						
						vv.setVideoURI(Uri.parse("http://media-host.example/videos/"+nombreVideo2+language+".mp4")); 
					}else{
						if (info != null && info.isConnected() && info.getType()==ConnectivityManager.TYPE_MOBILE){
							
							if(info.getSubtypeName().equals("LTE")){ 
								vv.setVideoURI(Uri.parse("http://media-host.example/videos/"+nombreVideo2+language+"_m.mp4"));
							}else{
								vv.setVideoURI(Uri.parse("http://media-host.example/videos/"+nombreVideo2+language+"_l.mp4"));
							}
						}
					} 
					break;
					
			}
		      
			vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					loginUsuario();
					}
				});
			if (pos!=-1)vv.seekTo(cursor);
			vv.start();
		}catch (Exception e) {
			Log.e(TAG, "Excepcion obteniendo inputstream ",e);
		}
	}
	
	/**
	 * Funcion que se llama cuando retornamos de una ventana, la utilizaremos para volver a la ventana anterior si el resultado
	 * es correcto o para reanudar el video en caso contrario
	 * 
	 * @param requestCode
	 * 			Numero de peticion
	 * @param resultCode
	 * 			Numero de resultado
	 * @param data
	 * 			Datos que se pueden mandar
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			if(resultCode == RESULT_OK && requestCode == 1) {
				setResult(RESULT_OK);
				finish();
			}else{
				crearVideo(cursor);
			}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Funcion que importante que se llama cuando salimos de la aplicación, utilizada cuando se gira el dispositivo
	 * 
	 * @param outState
	 * 			Guarda los datos para cuando se queda en segundo plano
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
			outState.putInt("cursor", vv.getCurrentPosition());
	}

	/**
	 * Funcion que se llama cuando se vuelve a usar el programa desde segundo plano
	 * 
	 * @param savedInstanceState
	 * 			Restaura los datos guardados anteriormente
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
			cursor=savedInstanceState.getInt("cursor");
		
	}
	
	/**
	 * Funcion que se llamara cuando se vaya a estar en la activity, con ella cambiaremos el idioma si fuese necesario y 
	 * crearemos el video.
	 */
	@Override
	public void onResume(){
		super.onResume();
		SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
		String idPais=settings.getString("idPais", null);
		if(idPais!=null){
			Utils.changeLocale(getBaseContext(), idPais);
		}
		if (vv!=null) crearVideo(cursor);
	}
	
	/**
	 * Funcion que se llama cuando se pausa la activity, la utilizaremos para guardar la posicion y pausar el video
	 */
	@Override
	protected void onPause() {
		super.onPause();
			if (vv!=null) cursor=vv.getCurrentPosition();
			if (vv!=null) vv.pause();
	}	
	
	/**
	 * Funcion utilizada para mostrar un cuadro de carga mientras se hacen llamadas al servidor	 
	 */
	public void loading(){
		alertLoading = new ProgressDialog(this);
		alertLoading.setMessage(getString(R.string.actualizando_videos));
		alertLoading.setCancelable(false);
		alertLoading.show();
		
	}
	
	/**
	 * Funcion utilizada para cerrar y eliminar el cuadro de carga cuando se terminan las llamadas 	 
	 */
	public void stopLoading(){
		if(alertLoading!= null){
			alertLoading.dismiss();
			alertLoading = null;
		}
	}
	
		/**
	 * Funcion que consigue el id de un recurso a partir de su nombre
	 * 
	 * @param variableName
	 * 			String con el nombre del recurso
	 * @param context
	 * 			Context: environment
	 * @param c
	 * 			Class: clase
	 * 
	 * @return Integer
	 * 			ResId del recurso
	 */
	public static int getResId(String variableName, Context context, Class<?> c) {
		int  resId=0;
		try {
			Field field = c.getField(variableName);
			resId= field.getInt(null);
		}
		
		catch (Exception e) {
			Log.e(TAG, "Excepcion obteniendo el id del recurso " + variableName,e);
			 
		}
		return resId;
	}
	
	/**
	 * Funcion que guarda el video como visto, loguea el usuario automaticamente y muestra un mensaje de error
	 * si ha habido alguna equivocación.
	 */
	public void loginUsuario(){
		
		SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
		Video newVideo= new Video();
		newVideo.setNumeroDeVideo(indexOfVideo==10?0:indexOfVideo); 
    	Log.w(TAG,"Vamos a añadir el index: "+(indexOfVideo==10?0:indexOfVideo));
    	addVideo(newVideo);
    	if(settings.getString("user", null)!=null){
    		loading();
    		LoginUsuario log= new LoginUsuario(){
    			protected void onPostExecute(Usuario usuario){
    				if(usuario!=null) { 
    					stopLoading();	// se ha cerrado cargando
    					finish();
    				}else{
    					stopLoading();
    					Error(this.getErrorLogin());}
    			}
    		};
   		    log.execute(getApplicationContext(), settings.getString("user",null),settings.getString("password",null)); 
		}else{
			Log.w(TAG, "No está loggeado");
    		finish();
		}
	}
	
	/**
	 * Funcion que saca por pantalla un mensaje de error
	 * 
	 * @param cadenaError
	 * 			Cadena con el tipo de error que queremos obtener texto...
	 */
	public void Error(String cadenaError){  
		if("passnovalida".equals(cadenaError)){
			errorContraseña = new AlertDialog.Builder(this); //se crea una cuadro de dialogo
			final EditText input = new EditText(this);//se crea un campo de texto dentro del cuadro de dialogo
			errorContraseña.setTitle(getString(R.string.error));
			errorContraseña.setMessage(getString(R.string.detectado_cambio_en_pass));
			errorContraseña.setCancelable(false); 
			errorContraseña.setView(input);    
			input.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			errorContraseña.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() { //se pone el boton ok
				public void onClick(DialogInterface dialog, int whichButton) {

			    String value = input.getText().toString();	//se obtiene el texto del input
			    
			    SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
	    		SharedPreferences.Editor editor = settings.edit();
	    		editor.putString("password", value); //se pone en el SharedPreferences el "password" recien introducido
   			    editor.commit(); //se guarda el SharedPreferences
   			    loginUsuario();
			  }
			});
		    errorContraseña.show();  //se muestra el cuadro de dialogo
		}else{
			stopLoading();
			finish();
			Log.w(TAG,"Error "+cadenaError);}
	}

	/**
	 * Funcion que añade un video a video arrayOfVideos del SharedPreferences (que es un array de Video)
	 * 
	 * @param video
	 * 			Video: el video que queremos añadir
	 */
	public void addVideo(Video video){
		SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
		String arrayOfVideos=settings.getString("arrayOfVideos", null);
		int nuevoIndex=0;
		if(arrayOfVideos!=null){
			Log.w(TAG,"Array of videos no es null");
			Log.w(TAG,"Así esta array: "+settings.getString("arrayOfVideos",null));
			Gson ojson=new Gson();
			Video[] videos=ojson.fromJson(arrayOfVideos,Video[].class);
			for(int i=0;i<videos.length;i++){
				if(videos[i].getNumeroDeVideo()==video.getNumeroDeVideo()) {
					nuevoIndex=-1;
					break; 
				}
			}
			if(nuevoIndex!=-1){
				Video[] videosAux=new Video[videos.length+1];
				for(int i=0;i<videos.length;i++){ videosAux[i]=videos[i]; } //se añaden a un array auxiliar los videos (objetos Video) guardados en el SharedPreferences
				videosAux[videosAux.length-1]=video; //se añade el ultimo video (el actual)
				SharedPreferences.Editor editor = settings.edit();	//con el SharedPreferences se modifica settings
				editor.putString("arrayOfVideos", ojson.toJson(videosAux)); //se añade el array de Videos
				editor.commit(); //se guarda
			} 
		}else{
    		Log.w(TAG,"Array of videos  es null");
    		Video[] videos= {video};  //se crea el array de videos (array de objetos Video)
    		SharedPreferences.Editor editor = settings.edit(); //modificas settings
    		editor.putString("arrayOfVideos", new Gson().toJson(videos)); //SE AÑADE EL ARRAY COMO UN JSON
		    editor.commit(); //se guarda
		    Log.w(TAG,"Así queda el array: "+settings.getString("arrayOfVideos",null));
		}
	}
	
	/**
	 * Funcion que comprueba si se pulsa la tecla atras: si quedan al menos 30 segundos de video o aun no se ha cargado
	 * se cierra la activity, si no se da el video por visto
	 * 
	 * @param keyCode
	 * 			Codigo de la tecla
	 * @param event
	 * 			Evento
	 * 
	 * @return boolean
	 * 			Siempre false
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.w(TAG, "onKeyDown");
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	int temp=vv.getDuration()-vv.getCurrentPosition();
	    	if(temp>=30000&&vv.getCurrentPosition()>=0||vv.getDuration()<0){
	    		finish();
	    	}else{ loginUsuario(); }
	    }
		return false;
	}
	
	/**
	 * Funcion que setea el video si se gira 
	 * 
	 * @param newConfig
	 * 			Configuración...
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
	            cursor=vv.getCurrentPosition();
	            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);
	            setContentView(R.layout.video_full_screen);
	            crearVideo(cursor);
	        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {           
	            	cursor=vv.getCurrentPosition();
	            	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	            	setContentView(R.layout.video_presentacion);
	    			TextView txtVideo=(TextView) findViewById(R.id.nombreVideo);
	    			txtVideo.setText(textoVideo);
	    			TextView txtTexto=(TextView) findViewById(R.id.textoVideo);
	    			txtTexto.setText(texto);
	    			TextView txtModoPrueba = (TextView) findViewById(R.id.TxtAlertaVideo);
	    			txtModoPrueba.setText(Html.fromHtml(getString(R.string.gire_dispositivo_pantalla_completa)));
	    			crearVideo(cursor);
	        }

	}
}
