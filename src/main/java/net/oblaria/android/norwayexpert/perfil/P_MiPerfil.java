/*
 * Shows the signed-in user's profile screen. It reads the saved user name and password from the
 * "settings" preferences, sends them through LoginUsuario, and fills the text views from the
 * returned Usuario while a progress dialog is shown. The counts of watched videos and completed
 * challenges come from JSON arrays cached in the same preferences, and a nested RankingTask fills
 * in the user's ranking position. The edit button passes the loaded fields to P_EditarUsuario with
 * request code 1, and a RESULT_OK coming back on that code closes this screen with RESULT_OK too.
 * Pressing back marks the app as closed and, when alerts are on, schedules a notification five
 * days later.
 */
package net.oblaria.android.norwayexpert.perfil;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;

import java.security.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.oblaria.android.norwayexpert.Notificacion;
import net.oblaria.android.norwayexpert.R;
import net.oblaria.android.norwayexpert.Tabs;
import net.oblaria.android.norwayexpert.adapters.RankingAdapter;
import net.oblaria.android.norwayexpert.utils.task.LoginUsuario;
import net.oblaria.android.norwayexpert.utils.task.RankingTask;
import net.oblaria.android.norwayexpert.utils.task.dto.Ranking;
import net.oblaria.android.norwayexpert.utils.task.dto.Reto;
import net.oblaria.android.norwayexpert.utils.task.dto.Usuario;
import net.oblaria.android.norwayexpert.utils.task.dto.Video;

public class P_MiPerfil extends Tabs {

	TextView txtNombre;
	TextView txtApellidos;
	TextView txtTel;
	TextView txtEmail;
	TextView txtUsuario;
	TextView txtEmpezaste;
	TextView txtUltimoAcceso;
	TextView txtVideosVistos;
	TextView txtRetosHechos;
	TextView txtTusPuntos;
	TextView txtTuPuesto;

	/**
	 * Log tag used when re-decoding a text field fails.
	 */
	private String COD = "Codificacion";

	Timestamp stamp;

	Usuario user;

	/**
	 * Values copied from the LoginUsuario result. The edit button forwards them unchanged, so they
	 * stay null until the login callback has run.
	 */
	String usuariologgeado;
	String nombreloggeado;
	String apellidosloggeado;
	String telefonologgeado;
	String emailloggeado;
	String contraseñaloggeado;
	String nombreagencialoggeado;
	String tipocalleagencialoggeado;
	String calleagencialoggeado;
	String poblacionagencialoggeado;
	String provinciaagencialoggeado;
	String codigopostalloggeado;
	String idPais;

	boolean pass = false;

	/**
	 * Credentials read from the "user" and "password" preference keys in onCreate and sent to
	 * LoginUsuario.
	 */
	String sContraseña;
	String sUsuario;
	String sPassword;

	String sNombreAgencia;

	String sTipoCalleAgencia;

	String sCalleAgencia;

	String sPoblacionAgencia;

	String sProvinciaAgencia;

	String sCodigoPostalAgencia;

	ProgressDialog alertLoading;

	AlertDialog.Builder errorContraseña;
    AlertDialog.Builder builderCorrecto;
    AlertDialog.Builder builderError;
    AlertDialog correcto;
	EditText input;
	AlertDialog error;
	
	AlarmManager am;
	/**
	 * Handle to the "settings" preferences, shared by onCreate, the login callback and onKeyDown.
	 * editor is created from it once and reused by the back-key handler.
	 */
	SharedPreferences settings = null;
	
	SharedPreferences.Editor editor;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The stored credentials are read before super.onCreate. The window feature is requested
		// before setContentView, as Android requires.
		settings = getApplicationContext().getSharedPreferences("settings", MODE_PRIVATE);
		sUsuario = settings.getString("user", null);
		sContraseña = settings.getString("password", null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mi_perfil);
		super.selectedTab();
		
		
		editor = settings.edit();
		am = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
		
		txtNombre = (TextView) findViewById(R.id.TxtPerfilNombre);
		txtApellidos = (TextView) findViewById(R.id.TxtPerfilApellidos);
		txtTel = (TextView) findViewById(R.id.TxtPerfilTel);
		txtEmail = (TextView) findViewById(R.id.TxtPerfilEmail);
		txtUsuario = (TextView) findViewById(R.id.TxtPerfilUsuario);
		txtEmpezaste = (TextView) findViewById(R.id.TxtEmpezaste);
		txtUltimoAcceso = (TextView) findViewById(R.id.TxtUltimoAcceso);
		txtVideosVistos = (TextView) findViewById(R.id.TxtVideosVistos);
		txtRetosHechos = (TextView) findViewById(R.id.TxtRetosHechos);
		txtTusPuntos = (TextView) findViewById(R.id.TxtTusPuntos);
		txtTuPuesto = (TextView) findViewById(R.id.TxtTuPuesto);

		

		getIntent().getExtras();

		loading();

		// The callback fills every view from the result. Any exception inside it, for example a
		// null result, skips the remaining updates and goes to Error with the text from
		// getErrorLogin().
		new LoginUsuario() {
			@Override
			protected void onPostExecute(Usuario result) {
				try {
					usuariologgeado = result.getUsuario();

					nombreloggeado = result.getNombre();
					try {
						// Treats each character of the received name as one ISO-8859-1 byte and
						// decodes those bytes as UTF-8. For example, the characters U+00C3 U+00B1
						// become the bytes C3 B1, which decode to "ñ". If this throws, for example
						// on a null name, the raw value assigned above is kept and only a warning
						// is logged. The same pattern repeats for the other text fields.
						nombreloggeado = new String(result.getNombre().getBytes("ISO8859-1"),"UTF-8");
					}
					catch (Exception e){
						Log.w(COD,"Error nombreloggeado");
					}

					apellidosloggeado = result.getApellidos();
					try {
						apellidosloggeado = new String(result.getApellidos().getBytes("ISO8859-1"),"UTF-8");
					}
					catch (Exception e){
						Log.w(COD,"Error apellidosloggeado");
					}

					telefonologgeado = result.getMovil();
					emailloggeado = result.getEmail();
					// The password shown to the editor comes from the preferences, not from the
					// server result.
					contraseñaloggeado = settings.getString("password", null);

					nombreagencialoggeado = result.getNombreAgencia();
					try {
						nombreagencialoggeado = new String(result.getNombreAgencia().getBytes("ISO8859-1"),"UTF-8");
					}
					catch (Exception e){
						Log.w(COD,"Error nombreagencialoggeado");
					}

					tipocalleagencialoggeado = result.getTipoCalleAgencia();
					try {
						tipocalleagencialoggeado = new String(result.getTipoCalleAgencia().getBytes("ISO8859-1"),"UTF-8");
					}
					catch (Exception e){
						Log.w(COD,"Error tipocalleagencialoggeado");
					}

					calleagencialoggeado = result.getCalleAgencia();
					try {
						calleagencialoggeado = new String(result.getCalleAgencia().getBytes("ISO8859-1"),"UTF-8");
					}
					catch (Exception e){
						Log.w(COD,"Error calleagencialoggeado");
					}

					poblacionagencialoggeado = result.getPoblacionAgencia();
					try {
						poblacionagencialoggeado = new String(result.getPoblacionAgencia().getBytes("ISO8859-1"),"UTF-8");
					}
					catch (Exception e){
						Log.w(COD,"Error poblacionagencialoggeado");
					}

					provinciaagencialoggeado = result.getProvinciaAgencia();
					try {
						provinciaagencialoggeado = new String(result.getProvinciaAgencia().getBytes("ISO8859-1"),"UTF-8");
					}
					catch (Exception e){
						Log.w(COD,"Error provinciaagencialoggeado");
					}

					codigopostalloggeado = result.getCodigoPostalAgencia();

					idPais = result.getIdIdioma();
					Log.w("TAG_MIPERFIL", result.getNombre());
					pass = true;
					if (pass) {

						txtNombre.setText(nombreloggeado);
						txtApellidos.setText(apellidosloggeado);
						txtTel.setText(telefonologgeado);
						txtEmail.setText(emailloggeado);
						txtUsuario.setText(usuariologgeado);

						sPassword = contraseñaloggeado;

						sNombreAgencia = nombreagencialoggeado;
						sTipoCalleAgencia = tipocalleagencialoggeado;
						sCalleAgencia = calleagencialoggeado;
						sPoblacionAgencia = poblacionagencialoggeado;
						sProvinciaAgencia = provinciaagencialoggeado;
						sCodigoPostalAgencia = codigopostalloggeado;

						// A start time of 0 means the challenge was never started. Any other value
						// is read as epoch milliseconds and shown as day.month.year in the
						// device's time zone.
						if (result.getFechaInicioReto() == 0){
							txtEmpezaste.setText(getString(R.string.sin_empezar));
						} else {
							Date date = new Date(result.getFechaInicioReto());
							DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
							String fecha = df.format(date);
							txtEmpezaste.setText(fecha);
						}
						Date date = new Date(result.getUltimoAcceso());
						DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
						String fecha = df.format(date);
						txtUltimoAcceso.setText(fecha);



						SharedPreferences settings = getSharedPreferences(
								"settings", MODE_PRIVATE);

						// The video count is the length of the cached JSON array. Three stored
						// videos show "3" followed by the de_10_videos text, and a missing key
						// shows the fixed zero text.
						if (settings.getString("arrayOfVideos", null) != null) {
							Gson ojson = new Gson();
							Video[] videos = ojson
									.fromJson(
											settings.getString(
													"arrayOfVideos", null),
											Video[].class);

							txtVideosVistos.setText(videos.length +getString(R.string.de_10_videos));
						} else {
							txtVideosVistos.setText(getString(R.string.cero_de_10_videos));
						}

						// Same counting as for videos, applied to the cached challenge array.
						if (settings.getString("arrayOfRetos", null) != null) {
							Gson ojson = new Gson();
							Reto[] retos = ojson.fromJson(
									settings.getString("arrayOfRetos", null),
									Reto[].class);

							txtRetosHechos.setText(retos.length + getString(R.string.de_10_retos));
						} else {
							txtRetosHechos.setText(getString(R.string.cero_de_10_retos));
						}

					

						// The score is concatenated with an empty string so that setText receives
						// its text form.
						txtTusPuntos.setText(result.getPuntuacion()
								+ "");

						// Si el usuario esta la tabla de ranking, mostrar su
						// posicion en ella
						new RankingAdapter(getApplicationContext());

						// Looks up the user's row by comparing each entry's user name with
						// usuariologgeado. Each match overwrites the position text, so the last
						// match wins. An exception thrown while scanning, such as a null array,
						// leaves the position text as it was and is only logged.
						new RankingTask() {
							@Override
							protected void onPostExecute(Ranking[] resultRanking) {
								try {
									for (int i = 0; i < resultRanking.length; i++) {
										if (resultRanking[i].getUsuario()
												.equals(usuariologgeado)) {
											txtTuPuesto.setText(resultRanking[i]
													.getPosicion());
										}
									}
								} catch (Exception e) {
									Log.w("TAG", "fuera");
								}
							}
						}.execute(getApplicationContext(), usuariologgeado);

						// The progress dialog closes once the views are filled, without waiting
						// for the ranking task.
						stopLoading();
					}
				} catch (Exception e) {
					Log.w("TAG", e);
					pass = false;
					Error(getErrorLogin());

				}
			}

		}.execute(getApplicationContext(), sUsuario, sContraseña);

		
		ImageButton btnEditar = (ImageButton) findViewById(R.id.BtnEditarDatosPersonales);

		// Returning true consumes every touch event, so this listener alone drives the button. A
		// press grays the icon, a release restores it and opens the editor, and any other action,
		// such as a move or cancel, also clears the tint.
		btnEditar.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent me) {
				if (me.getAction() == MotionEvent.ACTION_DOWN) {
					btnEditar.setColorFilter(Color.argb(150, 155, 155, 155));
				} else if (me.getAction() == MotionEvent.ACTION_UP) {
					btnEditar.setColorFilter(null);
					
					Intent intentEditar = new Intent(P_MiPerfil.this,
							P_EditarUsuario.class);

					Bundle b = new Bundle();

					b.putString("NOMBRE", nombreloggeado);
					b.putString("APELLIDOS", apellidosloggeado);
					b.putString("TELEFONO", telefonologgeado);
					b.putString("EMAIL", emailloggeado);
					b.putString("USUARIO", usuariologgeado);
					b.putString("CONTRASEÑA", contraseñaloggeado);
					b.putString("NOMBREAGENCIA", nombreagencialoggeado);
					b.putString("TIPOCALLEAGENCIA", tipocalleagencialoggeado);
					b.putString("CALLEAGENCIA", calleagencialoggeado);
					b.putString("POBLACIONAGENCIA", poblacionagencialoggeado);
					b.putString("PROVINCIAAGENCIA", provinciaagencialoggeado);
					b.putString("CODIGOPOSTALAGENCIA", codigopostalloggeado);

					intentEditar.putExtras(b);

					// Request code 1 is the code onActivityResult checks to close this screen
					// after a successful edit.
					startActivityForResult(intentEditar, 1);
					
					

				} else if (me.getAction() == MotionEvent.ACTION_DOWN) {

				} else {
					btnEditar.setColorFilter(null);
				}

				return true;
			}
		});
		
	}

	
	
	 /**
	  * Starts a fresh instance of the given activity's class for result with code 1. The current
	  * instance is not finished here; it closes through onActivityResult if the new one returns
	  * RESULT_OK.
	  */
	 public static void restartActivity(Activity act){
	        Intent intent=new Intent();
	        intent.setClass(act, act.getClass());
	        act.startActivityForResult(intent, 1);
	    }
	
	
	/**
	 * The dialog can be dismissed by the user. stopLoading closes it if it is still open.
	 */
	public void loading() {
		alertLoading = new ProgressDialog(this);
		alertLoading.setMessage(getString(R.string.loading));
		alertLoading.setCancelable(true);
		alertLoading.show();
	}
	
	/**
	 * Handles two error keys. "passnovalida" with a stored password asks for a new one.
	 * "usuarionovalido" shows a message that closes itself after 1500 ms.
	 */
	public void Error(String cadenaError) {

        if ("passnovalida".equals(cadenaError)) {
        	// Without a stored password, only the message text is reassigned and no dialog is
        	// built on this branch.
        	if (sContraseña == null) {
        		cadenaError = ": " + getString(R.string.pass_no_valida_simple);
        	}else{
	        	errorContraseña = new AlertDialog.Builder(this);
	    		input = new EditText(this);
	    		errorContraseña.setTitle(getString(R.string.error));
	    		errorContraseña.setMessage(getString(R.string.detectado_cambio_en_pass));
	    		// The dialog cannot be cancelled, so the user leaves it only through the OK
	    		// button.
	    		errorContraseña.setCancelable(false);
	    		errorContraseña.setView(input);
	    		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	    		errorContraseña.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int whichButton) {
	    				String valor = input.getText().toString();
	    				SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
	    				SharedPreferences.Editor editor = settings.edit();
	    				editor.putString("password", valor);
	    				// commit writes synchronously, so the relaunched activity reads the new
	    				// password in its onCreate.
	    				editor.commit();
	    				restartActivity(P_MiPerfil.this);
	    			}
	    		});
	    		errorContraseña.show();
        	}
        }
        
        if ("usuarionovalido".equals(cadenaError)) {

            cadenaError = ": " + getString(R.string.usuario_no_valido_simple);

            builderError = new AlertDialog.Builder(this);
            error = builderError.create();

            // The progress dialog is closed before the error message appears.
            stopLoading();

            error.setMessage(getString(R.string.error) + cadenaError);
            error.show();

            // The Handler posts to the thread that created it, which dismisses the error dialog
            // after 1.5 seconds.
            final Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    error.dismiss();
                }
            }, 1500L);

        }
    }
	
	/**
	 * Clearing the field after dismiss lets this run more than once without effect.
	 */
	public void stopLoading() {
		if (alertLoading!= null) {
			alertLoading.dismiss();
			alertLoading = null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Covers both the editor and a restarted copy of this screen, since both use code 1, and
        // passes RESULT_OK up to whatever started this activity.
        if (resultCode == RESULT_OK && requestCode == 1) {
        	setResult(RESULT_OK);
			finish();
        }
	}
	
	//alarma que lanzaremos para notificacion de usuario si no ha accedido en x numero de dias
	public void setOneTimeAlarm() {

        // FLAG_ONE_SHOT lets the PendingIntent fire only once.
        Intent intent = new Intent(this, Notificacion.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        // 1000*60*60*24*5 = 432,000,000 ms, which is five days and still fits in an int before it
        // is added to the long time. RTC_WAKEUP uses wall-clock time and wakes the device when the
        // alarm fires.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (1000*60*60*24*5), pendingIntent);

    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
        	// The "alertas" flag defaults to true, so the reminder is scheduled unless the user
        	// turned it off.
        	Boolean alerta = settings.getBoolean("alertas", true);
        	//guardo en las preferencias compartidas que la app esta cerrada
    		editor.putBoolean("appAbierta", false);
    		// commit saves the closed state synchronously before the activity finishes.
    		editor.commit();
        	if (alerta) {
        		//envia una notificacion a los 5 dias
            setOneTimeAlarm();
        	}
        	setResult(RESULT_OK);
        	finish();
        }
        // After finish, the key event is still passed to the default handling.
        return super.onKeyDown(keyCode, event);
    }

}
