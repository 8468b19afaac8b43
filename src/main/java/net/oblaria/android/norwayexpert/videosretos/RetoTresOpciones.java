/*
 * Runs one three-option question of a five-question challenge, with a 30-second countdown that
 * plays a tick sound each second. onCreate builds property keys from the 1-based challenge and
 * question numbers to fill the texts, and wires each option button by comparing its tag with the
 * correct-answer value. An answer or a timeout calls finalizarPregunta, which stops the clock,
 * scores the answer and shows a result dialog. That dialog opens the next question activity,
 * passing the running score and error count as extras, or after question 5 shows the challenge
 * outcome. In game mode the outcome is stored as a JSON array in the "settings" preferences before
 * returning to the game or test screen.
 */
package net.oblaria.android.norwayexpert.videosretos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import net.oblaria.android.norwayexpert.R;
import net.oblaria.android.norwayexpert.utils.Utils;
import net.oblaria.android.norwayexpert.utils.task.LoginUsuario;
import net.oblaria.android.norwayexpert.utils.task.UpdateRetoErroneoTask;
import net.oblaria.android.norwayexpert.utils.task.UpdateRetoTask;
import net.oblaria.android.norwayexpert.utils.task.dto.Reto;
import net.oblaria.android.norwayexpert.utils.task.dto.RetoErroneo;
import net.oblaria.android.norwayexpert.utils.task.dto.Usuario;

public class RetoTresOpciones extends Activity{
	static String TAG = RetoTresOpciones.class.getName();
	/**
	 * Whole seconds left on the countdown. startClock sets it to 30 and each tick overwrites it;
	 * finalizarPregunta reads it to score a correct answer.
	 */
	int tiempoRestante;
	/**
	 * Both hold 1-based numbers after onCreate adds one to the 0-based extras, and both are used
	 * to build property keys such as "textoPregunta1Reto1".
	 */
	Integer indexOfReto= null, indexOfPreg = null;
	Utils oUtil = new Utils();
	Properties opro = null;
	/**
	 * Compared as a string with each option button's tag to decide which button gets the
	 * correct-answer listener.
	 */
	String opcionCorrecta = null;
	/**
	 * Running total over the challenge's questions; it arrives as an extra and is passed on to the
	 * next question's screen.
	 */
	float puntuacionReto = 0;
	CountDownTimer timer = null;
	ProgressDialog alertLoading;
	String modo = null;
	TextView txtCountDown = null;
	/**
	 * Simple class names of the question screens of this challenge, in order; finalizarPregunta
	 * resolves the next screen from it by reflection.
	 */
	String[] arrayOfRetosARealizar = null;
	int contadorDeAciertos = 0;
	/**
	 * Wrong or timed-out answers so far in this challenge, carried between question screens like
	 * the score.
	 */
	Integer errores = 0;
	/**
	 * Tick sound started on every countdown tick and released when the question ends, the Back key
	 * is pressed or the screen is destroyed.
	 */
	MediaPlayer mp= null;
	public void onCreate(Bundle savedInstanceState) {
		opro = oUtil.getProperties(this);
		// The no-title feature is requested before setContentView, because window features must be
		// set before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reo_tres_opciones);

		final Bundle bundle = this.getIntent().getExtras();
		txtCountDown = (TextView) findViewById(R.id.TxtCountDown);
		final LinearLayout layoutComenzar = (LinearLayout) findViewById(R.id.LayoutComenzar);
		final LinearLayout layoutContenido = (LinearLayout) findViewById(R.id.LayoutContenido);
		final ImageButton btnComenzar = (ImageButton) findViewById(R.id.btnComenzarReto);

		// The extras are 0-based, so an extra of 0 becomes challenge 1 here. finalizarPregunta
		// subtracts one again before passing it on.
		indexOfReto = bundle.getInt("indexOfReto") +1;
		indexOfPreg = bundle.getInt("indexOfPreg") +1;
		
		puntuacionReto = bundle.getFloat("puntuacionReto");
		modo = bundle.getString("modo");
		arrayOfRetosARealizar = bundle.getStringArray("arrayOfRetosARealizar");
		errores = bundle.getInt("erroresReto");
		
		TextView textoModo =(TextView)findViewById(R.id.txtModo);
		// The "modo" extra must be present. "prueba" selects the test-mode label; any other value
		// shows the game-mode label.
		if(modo.equals("prueba")){
			textoModo.setText(this.getString(R.string.modo_prueba));
		}
		else{
			textoModo.setText(this.getString(R.string.modo_juego));
		}
		
		TextView textoPresentacion =(TextView)findViewById(R.id.textoPresentacion);
		textoPresentacion.setText(opro.getProperty("textoPregunta"+indexOfPreg +"Reto"+indexOfReto));
		
		//Set the screen titles for start
		TextView seccionTextView = (TextView) findViewById(R.id.txtSeccionComenzarReto);
		// For a German locale, questions 4 and 5 of challenge 9 read the header key with a
		// trailing dash, "textoCabeceraReto9-". Every other case reads "textoCabeceraReto9" style
		// keys.
		if(Locale.getDefault().getLanguage().equals("de")){
			if (indexOfReto.equals(9)&& indexOfPreg > 3) {
				seccionTextView.setText(opro.getProperty("textoCabeceraReto" + indexOfReto + "-"));
			} else {
				seccionTextView.setText(opro.getProperty("textoCabeceraReto" + indexOfReto));
			}	
		}else{
			seccionTextView.setText(opro.getProperty("textoCabeceraReto" + indexOfReto));			
		}		
		TextView retoTextView = (TextView) findViewById(R.id.txtNumeroReto);
		retoTextView.setText(opro.getProperty("Reto" + indexOfReto) + " " + opro.getProperty("pregunta" + indexOfPreg));
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayoutOfRetoTresOpciones);
		//opcion 1
		final ImageButton btnOpcion1 = (ImageButton) findViewById(R.id.btnOpcionUnoRetoTresOpciones);
		final TextView TxtOpcion1 = (TextView) findViewById(R.id.TxtOpcion1);
		TxtOpcion1.setText(opro.getProperty("respuesta1Pregunta" + indexOfPreg +"Reto"+ indexOfReto));
		//opcion 2
		final ImageButton btnOpcion2 = (ImageButton) findViewById(R.id.btnOpcionDosRetoTresOpciones);
		final TextView TxtOpcion2 = (TextView) findViewById(R.id.TxtOpcion2);
		TxtOpcion2.setText(opro.getProperty("respuesta2Pregunta" + indexOfPreg +"Reto"+ indexOfReto));
		//opcion3
		final ImageButton btnOpcion3 = (ImageButton) findViewById(R.id.btnOpcionTresRetoTresOpciones);
		final TextView TxtOpcion3 = (TextView) findViewById(R.id.TxtOpcion3);
		TxtOpcion3.setText(opro.getProperty("respuesta3Pregunta" + indexOfPreg +"Reto"+ indexOfReto));
		
		// Key example: question 2 of challenge 3 reads "respuestaCorrectaPregunta2Reto3". A
		// missing key leaves this null.
		opcionCorrecta = opro.getProperty("respuestaCorrectaPregunta"+ indexOfPreg +"Reto"+ indexOfReto);
		//Audio
		mp = MediaPlayer.create(getBaseContext(), R.raw.tick);
		mp.setLooping(false);
		mp.setVolume(1, 1);
		
		// Pressing darkens the start button. Releasing it hides the intro layout, shows the
		// question and starts the clock, so the countdown begins only on this release. Returning
		// true consumes the gesture.
		btnComenzar.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent me) {
				boolean returnVar = true;
				if (me.getAction() == MotionEvent.ACTION_DOWN) {
					btnComenzar.setColorFilter(Color.argb(150, 155, 155, 155));
				} else if (me.getAction() == MotionEvent.ACTION_UP) {
					// Start the countdown
					btnComenzar.setColorFilter(null);
					layoutComenzar.setVisibility(View.GONE);
					layoutContenido.setVisibility(View.VISIBLE);
					startClock();
				} else if (me.getAction() == KeyEvent.ACTION_DOWN) {
					returnVar = false;
				} else {
					btnComenzar.setColorFilter(null);
				}
				return returnVar;
			}
		});
	//Set listeners
	for (int j = 0; j < layout.getChildCount(); j++) {
		View child = layout.getChildAt(j);
		if (child instanceof FrameLayout) {
			FrameLayout frameLayout = (FrameLayout) child;
			for (int k = 0; k < frameLayout.getChildCount(); k++) {
				View child2 = frameLayout.getChildAt(k);
				if (child2 instanceof ImageButton) {
					final ImageButton boton = (ImageButton) frameLayout.getChildAt(k);
					Log.w(TAG,"Opcion correcta: " + opcionCorrecta+ " tag "+ boton.getTag());
					if (("" + opcionCorrecta).equals(boton.getTag())) {	
					try{
						boton.setOnTouchListener(new View.OnTouchListener() {
							public boolean onTouch(View arg0, MotionEvent me) {
								boolean returnVar = true;
								if (me.getAction() == MotionEvent.ACTION_DOWN) {
									boton.setColorFilter(Color.argb(150, 155, 155, 155));
								} else if (me.getAction() == MotionEvent.ACTION_UP) {
									boton.setColorFilter(null);
									// On release the success image is shown and the text of the
									// chosen option, picked by its tag "0", "1" or "2", turns
									// white.
									boton.setImageResource(R.drawable.but_acierto);
									if ("0".equals(boton.getTag())) {
										TxtOpcion1.setTextColor(Color.WHITE);
									}
									if ("1".equals(boton.getTag())) {
										TxtOpcion2.setTextColor(Color.WHITE);
									}
									if ("2".equals(boton.getTag())) {
										TxtOpcion3.setTextColor(Color.WHITE);
									}
									// All three options are disabled before scoring, so the
									// question cannot be answered a second time.
									btnOpcion1.setEnabled(false);
									btnOpcion2.setEnabled(false);
									btnOpcion3.setEnabled(false);
									// The answer was correct
									finalizarPregunta(getString(R.string.has_acertado_excl),getString(R.string.bien_hecho), true);
								} else if (me.getAction() == KeyEvent.ACTION_DOWN) {
									returnVar = false;
								} else {
									boton.setColorFilter(null);
								}
								return returnVar;
							}
						});
					}catch (Exception e) {
					}
				} else {
			try{
				boton.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View arg0, MotionEvent me) {
						boolean returnVar = true;
						if (me.getAction() == MotionEvent.ACTION_DOWN) {
							boton.setColorFilter(Color.argb(150, 155, 155, 155));
						} else if (me.getAction() == MotionEvent.ACTION_UP) {
							boton.setColorFilter(null);
							// Same as the correct path but with the error image, and
							// finalizarPregunta is called with acertado false so errores grows by
							// one.
							boton.setImageResource(R.drawable.but_error);
							if ("0".equals(boton.getTag())) {
								TxtOpcion1.setTextColor(Color.WHITE);
							}
							if ("1".equals(boton.getTag())) {
								TxtOpcion2.setTextColor(Color.WHITE);
							}
							if ("2"
									.equals(boton.getTag())) {
								TxtOpcion3.setTextColor(Color.WHITE);
							}
							btnOpcion1.setEnabled(false);
							btnOpcion2.setEnabled(false);
							btnOpcion3.setEnabled(false);
							// The answer was incorrect
							finalizarPregunta(
									getString(R.string.error_excl),getString(R.string.has_fallado), false);
						} else if (me.getAction() == KeyEvent.ACTION_DOWN) {
							returnVar = false;
						} else {
							boton.setColorFilter(null);
						}
						return returnVar;
					}
				});
			}catch (Exception e) {
			}
		}
	}}}
}
	}

	/**
	 * Sends a finished challenge to the server through UpdateRetoTask when an "arrayOfRetos" list
	 * is already stored; otherwise it only saves the record locally through addReto. Both paths
	 * dismiss the loading dialog and return to the game or test screen according to modo. On the
	 * task path this happens in onPostExecute, after the task ends.
	 */
	public void updateRetos(Reto reto, Long fechaInicio) {
		SharedPreferences settings = this.getSharedPreferences("settings", MODE_PRIVATE);
		String arrayOfretos = settings.getString("arrayOfRetos", null);
		if (arrayOfretos != null) {
			Log.w(TAG, "Array of retos no es null");
			Log.w(TAG, "Así esta array: "+ settings.getString("arrayOfRetos", null));
			// With no stored "idPais", the device language is used if it is one of the seven
			// listed; any other language falls back to "en". For example "pt" becomes "en".
			String sIdp = settings.getString("idPais", null);
			if (sIdp == null) {
				sIdp = Locale.getDefault().getLanguage();
				if (!sIdp.equals("es") && !sIdp.equals("en")&& !sIdp.equals("de") && !sIdp.equals("fr")
						&& !sIdp.equals("it")&& !sIdp.equals("nl") && !sIdp.equals("ru")) {
					sIdp = "en";
				}
				Log.d(TAG, "SIDP NULL");
			} else {
				Log.d(TAG, "SIDP NOT NULL");
			}
			new UpdateRetoTask() {
				protected void onPostExecute(Usuario usuario) {
					if (usuario == null) {
						Log.w(TAG, "Usuario es null");
						// El usuario no es valido
						if (this.getErrorLogin().equals("fechareinicio")) {
		
						}
					}
					// Runs whether or not the task returned a user, so the screen always leaves
					// once the task is done.
					RetoTresOpciones.this.stopLoading();
					// Return to selection
					if ("juego".equals(modo)) {
						Intent intent = new Intent(RetoTresOpciones.this,V_ModoJuego.class);
						// SINGLE_TOP with CLEAR_TOP brings an existing instance of the target
						// screen to the front and closes the activities above it, this one
						// included.
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent(RetoTresOpciones.this,V_ModoPrueba.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				}
			}.execute(getApplicationContext(),settings.getString("user", null), sIdp,reto.getNumeroDelReto(),reto.getPuntuacion(),reto.getTimestamp());
		} else {
			// Save the records
			this.addReto(reto);
			this.stopLoading();
			// Return to selection
			if ("juego".equals(modo)) {
				Intent intent = new Intent(RetoTresOpciones.this,V_ModoJuego.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(RetoTresOpciones.this,V_ModoPrueba.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * Appends the challenge to the JSON array under "arrayOfRetos" unless an entry with the same
	 * challenge number is already there. A duplicate leaves the stored array unchanged. For
	 * example, stored numbers [1, 3] plus 4 gives [1, 3, 4], while adding 3 writes nothing.
	 */
	public void addReto(Reto reto) {

		SharedPreferences settings = RetoTresOpciones.this.getSharedPreferences("settings", MODE_PRIVATE);
		String arrayOfRetos = settings.getString("arrayOfRetos", null);
		if (arrayOfRetos != null) {
			Log.w(TAG, "Array of retos no es null");
			Log.w(TAG, "Así esta array: "+ settings.getString("arrayOfRetos", null));
			Gson ojson = new Gson();
			Reto[] retos = ojson.fromJson(arrayOfRetos, Reto[].class);

			// Only a flag: -1 marks a duplicate challenge number.
			int nuevoIndex = 0;
			for (int i = 0; i < retos.length; i++) {
				if (retos[i].getNumeroDelReto() == reto.getNumeroDelReto()) {
					nuevoIndex = -1;
					break;
				}
			}

			if (nuevoIndex != -1) {
				// Arrays have a fixed size, so the records are copied into an array one longer and
				// the new record goes in the last slot.
				Reto[] retosAux = new Reto[retos.length + 1];
				for (int i = 0; i < retos.length; i++) {
					retosAux[i] = retos[i];
				}
				retosAux[retosAux.length - 1] = reto;
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("arrayOfRetos", ojson.toJson(retosAux));

				// commit writes synchronously, so the caller can read the new array right after
				// this returns, as finalizarPregunta does.
				editor.commit();
			}
		} else {
			Log.w(TAG, "Array of retos  es null");
			// No array stored yet: the first record starts a one-element array.
			Reto[] retos = new Reto[1];
			retos[0] = reto;
			SharedPreferences.Editor editor = settings.edit();
			Gson gson = new Gson();
			String json = gson.toJson(retos);
			editor.putString("arrayOfRetos", json);

			editor.commit();
			Log.w(TAG, "Así queda el array: "+ settings.getString("arrayOfRetos", null));
		}
	}

	/**
	 * Mirrors updateRetos for failed challenges. UpdateRetoErroneoTask runs only when
	 * "arrayOfRetosErroneos" already exists; otherwise the record is saved locally. The country id
	 * is resolved before the branch, with the same language fallback to "en".
	 */
	public void updateRetosErroneos(RetoErroneo retoErroneo, Long fechaInicio) {
		SharedPreferences settings = this.getSharedPreferences("settings", MODE_PRIVATE);
		String arrayOfRetosErroneos = settings.getString("arrayOfRetosErroneos",null);
		String sIdp = settings.getString("idPais", null);
		if (sIdp == null) {
			sIdp = Locale.getDefault().getLanguage();
			if (!sIdp.equals("es") && !sIdp.equals("en")&& !sIdp.equals("de") && !sIdp.equals("fr")
					&& !sIdp.equals("it")&& !sIdp.equals("nl") && !sIdp.equals("ru")) {
				sIdp = "en";
			}
			Log.d(TAG, "SIDP NULL");
		} else {
			Log.d(TAG, "SIDP NOT NULL");
		}

		if (arrayOfRetosErroneos != null) {
			Log.w(TAG, "Array of retos erroneos no es null");
			Log.w(TAG, "Así esta array: "+ settings.getString("arrayOfRetosErroneos", null));
			new UpdateRetoErroneoTask() {
				protected void onPostExecute(Usuario usuario) {
					if (usuario == null) {
						Log.w(TAG, "Usuario es null");
						// El usuario no es valido
					}
					// Reached whether or not a user came back, so the screen leaves once the task
					// ends.
					RetoTresOpciones.this.stopLoading();
					// Return to selection
					if ("juego".equals(modo)) {
						Intent intent = new Intent(RetoTresOpciones.this,V_ModoJuego.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent(RetoTresOpciones.this,V_ModoPrueba.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				}
			}.execute(getApplicationContext(),settings.getString("user", null), sIdp,retoErroneo.getNumeroDelReto(),retoErroneo.getTimestamp());
		} else {
			// Save the records
			this.addRetoErroneo(retoErroneo);
			this.stopLoading();
			// Return to selection
			if ("juego".equals(modo)) {
				Intent intent = new Intent(RetoTresOpciones.this,V_ModoJuego.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(RetoTresOpciones.this,V_ModoPrueba.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * Appends a failed challenge to "arrayOfRetosErroneos" with the same duplicate rule as
	 * addReto, so each challenge number is written at most once by this method. finalizarPregunta
	 * reads these entries to apply its 20% penalty.
	 */
	public void addRetoErroneo(RetoErroneo reto) {

		SharedPreferences settings = RetoTresOpciones.this.getSharedPreferences("settings", MODE_PRIVATE);
		String arrayOfRetosErroneos = settings.getString("arrayOfRetosErroneos", null);
		if (arrayOfRetosErroneos != null) {
			Log.w(TAG, "Array of retoserroneos no es null");
			Log.w(TAG, "Así esta array: "+ settings.getString("arrayOfRetosErroneos", null));
			Gson ojson = new Gson();
			RetoErroneo[] retosErroneos = ojson.fromJson(arrayOfRetosErroneos, RetoErroneo[].class);
			int nuevoIndex = 0;
			for (int i = 0; i < retosErroneos.length; i++) {
				if (retosErroneos[i].getNumeroDelReto() == reto.getNumeroDelReto()) {
					nuevoIndex = -1;
					break;
				}
			}

			if (nuevoIndex != -1) {
				RetoErroneo[] retosAux = new RetoErroneo[retosErroneos.length + 1];
				for (int i = 0; i < retosErroneos.length; i++) {
					retosAux[i] = retosErroneos[i];
				}
				retosAux[retosAux.length - 1] = reto;

				SharedPreferences.Editor editor = settings.edit();
				editor.putString("arrayOfRetosErroneos", ojson.toJson(retosAux));

				editor.commit();
			}
		} else {
			Log.w(TAG, "Array of RetosErroneos  es null");
			RetoErroneo[] retos = new RetoErroneo[1];
			retos[0] = reto;
			SharedPreferences.Editor editor = settings.edit();
			Gson gson = new Gson();
			String json = gson.toJson(retos);
			editor.putString("arrayOfRetosErroneos", json);

			editor.commit();
			Log.w(TAG, "Así queda el array: "+ settings.getString("arrayOfRetosErroneos", null));
		}
	}

	/**
	 * Shows a progress dialog that cannot be cancelled and keeps it in alertLoading so stopLoading
	 * can close it.
	 */
	public void loading() {
		alertLoading = new ProgressDialog(this);
		alertLoading.setMessage(getString(R.string.actualizando_info));
		alertLoading.setCancelable(false);
		alertLoading.show();
	}

	/**
	 * Nulling the field after dismissing makes further calls do nothing.
	 */
	public void stopLoading() {
		if (alertLoading != null) {
			alertLoading.dismiss();
			alertLoading = null;
		}
	}

	/**
	 * Ends the current question, updates the score and shows the result dialog
	 * 
	 * @param titulo
	 *            Title of the dialog
	 * @param text
	 *            Text of the dialog
	 * @param acertado
	 *            Whether the answer was correct
	 */
	private void finalizarPregunta(String titulo, String text, boolean acertado) {

		// Stays 0 for a wrong answer or a timeout, so those add nothing to the total.
		int puntuacion = 0;
		String txtBtnOk = this.getString(R.string.siguiente_pregunta);

		// Question 5 is the last one, so its dialog button leads to the result instead of the next
		// question.
		if (indexOfPreg == 5) {
			txtBtnOk = this.getString(R.string.ver_resultado);
		}

		// Cancelling here stops onFinish from calling this method again after an answer; releasing
		// the player ends the ticks.
		if (timer != null) {
			timer.cancel();
		}
		if (mp != null) {
			mp.release();
		}
		if (acertado) {

			// Integer arithmetic: 20 seconds left gives 20*150/30+100 = 200, 7 gives 35+100 = 135,
			// and 0 gives 100. The cap keeps a correct answer at no more than 250.
			puntuacion = tiempoRestante * 150 / 30 + 100;
			if (puntuacion > 250) {
				puntuacion = 250;
			}
			// Apply a 20% discount if this challenge was already failed
			SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
			if (settings != null) {
				String arrayOfRetosErroneos = settings.getString("arrayOfRetosErroneos", null);
				if (arrayOfRetosErroneos != null) {
					Gson ojson = new Gson();
					RetoErroneo[] retosErroneos = ojson.fromJson(arrayOfRetosErroneos, RetoErroneo[].class);
					if (retosErroneos != null) {
						// Challenge 10 is stored as number 0 and others keep their own number; the
						// record-writing code uses the same mapping.
						int numeroDelReto = indexOfReto == 10 ? 0 : indexOfReto;
						for (int i = 0; i < retosErroneos.length; i++) {
							if (retosErroneos[i].getNumeroDelReto() == numeroDelReto) {
								puntuacion = puntuacion - puntuacion * 20 / 100;
							}
						}
					}
				}
			}
		}else{
			// Wrong answers and timeouts both count as errors.
			this.errores = this.errores+ 1;			
		}

		puntuacionReto += puntuacion;
		Log.d("PUNTUACIONRETO", "PUNTUACIONRETO: " + puntuacionReto);

		AlertDialog.Builder builderP = new AlertDialog.Builder(this);
		final AlertDialog.Builder builderR = new AlertDialog.Builder(this);

		final AlertDialog.Builder builderAlertDialogFinal = new AlertDialog.Builder(this);

		// Builds the question-result dialog. Its button moves to the next question, or after
		// question 5 shows whether the challenge was passed.
		builderP.setTitle(titulo).setMessage(text).setCancelable(false).setPositiveButton(txtBtnOk, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (indexOfPreg < 5) {
					Intent intent;
					try {
						// indexOfPreg is 1-based, so it points at the next entry: after question 2
						// it picks the third class name. The extras hand back the 0-based
						// challenge index and the current question number, and the next screen's
						// +1 turns that into the next question.
						intent = new Intent(RetoTresOpciones.this,Class.forName("net.oblaria.android.norwayexpert.videosretos."+ arrayOfRetosARealizar[indexOfPreg]));
						intent.putExtra("modo", modo);
						intent.putExtra("indexOfReto", indexOfReto - 1);
						intent.putExtra("indexOfPreg", indexOfPreg);
						intent.putExtra("arrayOfRetosARealizar",arrayOfRetosARealizar);
						intent.putExtra("puntuacionReto", puntuacionReto);
						intent.putExtra("erroresReto", errores);
						RetoTresOpciones.this.startActivity(intent);
						finish();
					} catch (ClassNotFoundException ex) {
						Log.w(TAG, RetoMapa.class.getName() + " "+ ex.getMessage());
					}
				} else {
					//Finalizar Reto
					if(errores >2){
						// The loading dialog opens behind the outcome dialog and is dismissed on
						// whichever path leaves the screen.
						loading();

						builderR.setTitle(getString(R.string.reto_terminado_mayus)).setMessage(getString(R.string.no_has_superado_el_reto)).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								// Return to selection
								if ("juego".equals(modo)) {
									
									// Only game mode records the failure, with the same
									// challenge-number mapping used for the penalty check.
									RetoErroneo retoErroneo = new RetoErroneo();
									retoErroneo.setNumeroDelReto(indexOfReto == 10 ? 0: indexOfReto);
									retoErroneo.setTimestamp(new Date().getTime());
									addRetoErroneo(retoErroneo);
									final SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
									// With a user stored, navigation back to the game screen
									// waits until the LoginUsuario task finishes.
									if (settings.getString("user", null) != null) {
										(new LoginUsuario() {
											protected void onPostExecute(Usuario usuario) {
												stopLoading();
												Intent intent = new Intent(RetoTresOpciones.this,V_ModoJuego.class);
												intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(intent);
												finish();
											}
										}).execute(getApplicationContext(),settings.getString("user", null), settings.getString("password", null));
									} else {
										stopLoading();
										startActivity(new Intent(RetoTresOpciones.this, V_ModoJuego.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TOP));
										finish();
									}
								}else{
									stopLoading();
									Intent intent = new Intent(RetoTresOpciones.this,V_ModoPrueba.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();
								}
							}
						});
						final AlertDialog alertR = builderR.create();
						// The dialog is placed at the top-left, offset by 100 on both axes.
						android.view.WindowManager.LayoutParams wmlp = alertR.getWindow().getAttributes();
						wmlp.gravity = Gravity.LEFT | Gravity.TOP;
						wmlp.x = 100;
						wmlp.y = 100;
						alertR.show();
					}else{
						// Two errors or fewer passes the challenge and shows the rounded total
						// score.
						loading();
						String pointsText = RetoTresOpciones.this.getString(R.string.tu_puntuacion_es_de);
						String puntuacionRetoString = "" + Math.round(puntuacionReto);
						Log.d("PUNTUACIONRETO", "PUNTUACIONRETOSTRING: "+ puntuacionRetoString);
						// The localized text takes the rounded score as its single format
						// argument; 612.4 shows as "612".
						pointsText = String.format(pointsText, puntuacionRetoString);
						builderR.setTitle(getString(R.string.has_superado_reto_simple)).setMessage(pointsText).setCancelable(false).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								// Return to selection
								if ("juego".equals(modo)) {
									// In game mode the passed challenge is stored with its total
									// score and time before the stored list is read again.
									Reto reto = new Reto();
									reto.setNumeroDelReto(indexOfReto == 10 ? 0: indexOfReto);
									reto.setTimestamp(new Date().getTime());
									reto.setPuntuacion(puntuacionReto);
									addReto(reto);
									
									final SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
									String arrayOfRetos = settings.getString("arrayOfRetos", null);
									Gson ojson = new Gson();
									// addReto has just written this key with commit, so the array
									// read here is present.
									Reto[] retos = ojson.fromJson(arrayOfRetos, Reto[].class);
									// With duplicates skipped by addReto, ten entries mean ten
									// distinct challenges passed, which brings up an extra closing
									// dialog before returning.
									if(retos.length==10){
										builderAlertDialogFinal.setTitle(getString(R.string.has_acabado_reto)).setMessage(getString(R.string.ve_al_ranking_para_posicion)).setCancelable(false).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,int which) {
										// With a stored user, LoginUsuario is run with the saved
										// credentials, and the screen returns to the game screen
										// only after it finishes.
										if (settings.getString("user", null) != null) {
											(new LoginUsuario() {
												protected void onPostExecute(Usuario usuario) {
													stopLoading();
													Intent intent = new Intent(RetoTresOpciones.this,V_ModoJuego.class);
													intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TOP);
													startActivity(intent);
													finish();
												}
											}).execute(getApplicationContext(),settings.getString("user", null), settings.getString("password", null));
										} else {
											stopLoading();
											startActivity(new Intent(RetoTresOpciones.this, V_ModoJuego.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TOP));
											finish();
										}
										
									}});
										final AlertDialog alertFinal = builderAlertDialogFinal.create();
										alertFinal.show();
									}else{
									// Fewer than ten passed: the same login-then-return path,
									// without the closing dialog.
									if (settings.getString("user", null) != null) {
										(new LoginUsuario() {
											protected void onPostExecute(Usuario usuario) {
												stopLoading();
												Intent intent = new Intent(RetoTresOpciones.this,V_ModoJuego.class);
												intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(intent);
												finish();
											}
										}).execute(getApplicationContext(),settings.getString("user", null), settings.getString("password", null));
									} else {
										stopLoading();
										startActivity(new Intent(RetoTresOpciones.this, V_ModoJuego.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TOP));
										finish();
									}
									}
								}else{
									// Test mode stores nothing and returns straight away.
									stopLoading();
									Intent intent = new Intent(RetoTresOpciones.this,V_ModoPrueba.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();
								}
							}
						});
						final AlertDialog alertR = builderR.create();
						android.view.WindowManager.LayoutParams wmlp = alertR.getWindow().getAttributes();
						wmlp.gravity = Gravity.LEFT | Gravity.TOP;
						wmlp.x = 100;
						wmlp.y = 100;
						alertR.show();
					}
				}
			}
		});
		// Placed at the same top-left offset as the outcome dialogs.
		final AlertDialog alert = builderP.create();
		android.view.WindowManager.LayoutParams wmlp = alert.getWindow().getAttributes();
		wmlp.gravity = Gravity.LEFT | Gravity.TOP;
		wmlp.x = 100; // x position
		wmlp.y = 100; // y position
		alert.show();
	}

	/**
	 * 30-second countdown with 1-second ticks. Each tick plays the sound, shows the whole seconds
	 * left and stores them in tiempoRestante for scoring.
	 */
	public void startClock() {
		tiempoRestante = 30;
		timer = new CountDownTimer(30000, 1000) {

			public void onTick(long millisUntilFinished) {
				sound();
				txtCountDown.setText(String.valueOf(millisUntilFinished / 1000)+ getString(R.string.seg));
				tiempoRestante = (int) (millisUntilFinished / 1000);
			}

			// Running out of time shows 0 and ends the question as not correct, adding an error
			// and no points.
			public void onFinish() {
				txtCountDown.setText("0" + getString(R.string.seg));
				// Finish the question
				finalizarPregunta(getString(R.string.tiempo_agotado_excl),getString(R.string.tiempo_se_ha_acabado), false);
			}
		}.start();
	}
	private void sound() {
		// Runs from every onTick; the player is released in finalizarPregunta, which also cancels
		// the timer.
		mp.start();
	}
	//Exit and return
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves without scoring or recording anything, so the running total of this
		// challenge is dropped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (timer != null) {
				timer.cancel();
			}
			if (mp != null) {
				mp.release();
			}
			finish();
		}
		// Only Back is consumed here: it cancels the timer and releases the player before closing
		// the screen. Other keys go on to the system.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Leaving the screen ends its countdown and sound, so no timeout comes after it is gone.
		if (timer != null) timer.cancel();
		if (mp != null) mp.release();
		super.onDestroy();
	}
}
