/*
 * Runs one timed question of a multi-question challenge: an image fades in over 30 seconds while
 * the player picks one of three answer buttons. onCreate reads the challenge and question indexes,
 * the running score and the error count from the Intent, loads texts, image and correct answer
 * from a Properties file keyed by those indexes, and wires the start and answer buttons. The start
 * button launches startClock, whose ticks play a sound and whose finish counts as a wrong answer.
 * finalizarPregunta scores the answer and either chains to the next question's activity with the
 * updated state, or after the fifth question shows the result, stores it in SharedPreferences
 * through addReto or addRetoErroneo in game mode, and returns to the mode menu. The timer and
 * MediaPlayer are shared by the clock, the answer handlers and the back and destroy handling,
 * which all cancel or release them.
 */
package net.oblaria.android.norwayexpert.videosretos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Properties;

import net.oblaria.android.norwayexpert.R;
import net.oblaria.android.norwayexpert.utils.Utils;
import net.oblaria.android.norwayexpert.utils.task.LoginUsuario;
import net.oblaria.android.norwayexpert.utils.task.dto.Reto;
import net.oblaria.android.norwayexpert.utils.task.dto.RetoErroneo;
import net.oblaria.android.norwayexpert.utils.task.dto.Usuario;

/**
 * Each instance handles a single question; moving on starts a fresh activity and finishes this
 * one, so progress travels in Intent extras rather than in fields kept between questions.
 */
public class RetoImagenDistorsionada extends Activity {

	/**
	 * Static so the static getResId can log with it.
	 */
	static String TAG = RetoImagenDistorsionada.class.getName();

	/**
	 * One-based challenge number once onCreate has incremented the received value; challenge 10 is
	 * saved as number 0.
	 */
	Integer indexOfReto = null;

	/**
	 * One-based question number within the challenge; 5 is treated as the last question, which
	 * switches the dialog button to the result and ends the chain of activities.
	 */
	Integer indexOfPreg = null;

	/**
	 * Compared against each option button's tag to decide which listener the button gets.
	 */
	String opcionCorrecta = null;

	Utils oUtil = new Utils();

	/**
	 * Loaded first in onCreate, before any property lookup.
	 */
	Properties opro = null;

	/**
	 * Running total carried from question to question through the extras; each question adds its
	 * points here.
	 */
	float puntuacionReto = 0;

	/**
	 * Stays null until the start button is released, which is why finalizarPregunta and the back
	 * handler check it before cancelling.
	 */
	CountDownTimer timer = null;
	/**
	 * Simple class names of the question activities, indexed by indexOfPreg to pick the next
	 * screen.
	 */
	String[] arrayOfRetosARealizar = null;

	/**
	 * "prueba" or "juego"; only game mode saves challenge results.
	 */
	String modo = null;

	TextView txtCountDown;

	ImageView imagen;

	float decreaseFactor;

	/**
	 * Whole seconds left, refreshed on each tick and used to score a correct answer.
	 */
	int tiempoRestante;

	private float alpha = 0;

	/**
	 * Counts wrong answers and timeouts; more than 2 at the end of the challenge means it is
	 * failed.
	 */
	Integer errores = 0;

	/**
	 * Tick sound played on every countdown second.
	 */
	MediaPlayer mp = null;

	/**
	 * Non-null only while the progress dialog is showing.
	 */
	ProgressDialog alertLoading;

	public void onCreate(Bundle savedInstanceState) {

		opro = oUtil.getProperties(this);

		// Window features must be requested before setContentView, otherwise Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.reto_imagen_distorsion);

		// Created once here and replayed by sound() on every tick.
		mp = MediaPlayer.create(getBaseContext(), R.raw.tick);
		mp.setLooping(false);
		// Set volume to max level
		mp.setVolume(1f, 1f);

		final LinearLayout layoutComenzar = (LinearLayout) findViewById(R.id.LayoutComenzarImagenDistorsionada);
		final LinearLayout layoutContenido = (LinearLayout) findViewById(R.id.LayoutContenidoImagenDistorsionada);

		final ImageButton btnComenzar = (ImageButton) findViewById(R.id.btnComenzarImagenDistorsionada);

		// Pressing greys the button; releasing hides the intro layout, shows the question and
		// starts the countdown.
		btnComenzar.setOnTouchListener(new Button.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				boolean res = false;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Grey tint gives visible pressed feedback.
					btnComenzar.setColorFilter(Color.argb(150, 155, 155, 155));
					res = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnComenzar.setColorFilter(null);

					layoutComenzar.setVisibility(LinearLayout.GONE);
					layoutContenido.setVisibility(LinearLayout.VISIBLE);

					startClock();
					res = true;
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					res = false;
				} else {
					// Other actions, such as a cancelled gesture, only clear the tint and do not
					// start the question.
					btnComenzar.setColorFilter(null);
					res = true;
				}

				return res;

			}
		});

		Bundle extras = getIntent().getExtras();
		// Incoming indexes are zero-based; incrementing makes them match the one-based property
		// keys, e.g. a received 2 becomes 3 and the keys end in Reto3.
		indexOfReto = extras.getInt("indexOfReto");
		indexOfReto++;

		indexOfPreg = extras.getInt("indexOfPreg");
		indexOfPreg++;

		puntuacionReto = extras.getFloat("puntuacionReto");
		errores = extras.getInt("erroresReto");
		modo = extras.getString("modo");
		arrayOfRetosARealizar = extras.getStringArray("arrayOfRetosARealizar");

		TextView textoModo = (TextView) findViewById(R.id.txtModo);
		// Any mode other than "prueba" is labelled as game mode.
		if (modo.equals("prueba")) {
			textoModo.setText(getString(R.string.modo_prueba));
		} else {
			textoModo.setText(getString(R.string.modo_juego));
		}

		TextView textoPresentacion = (TextView) findViewById(R.id.textoPresentacion);
		// Key built from both indexes, e.g. question 2 of challenge 3 reads textoPregunta2Reto3.
		textoPresentacion.setText(opro.getProperty("textoPregunta"
				+ indexOfPreg + "Reto" + indexOfReto));

		TextView seccionTextView = (TextView) findViewById(R.id.txtSeccionComenzarReto);
		seccionTextView.setText(opro.getProperty("textoCabeceraReto"
				+ indexOfReto));

		TextView retoTextView = (TextView) findViewById(R.id.txtNumeroReto);
		retoTextView.setText(opro.getProperty("Reto" + indexOfReto) + " "
				+ opro.getProperty("pregunta" + indexOfPreg));

		txtCountDown = (TextView) findViewById(R.id.TxtCountDown);

		// Read under the same key scheme as the texts, e.g. respuestaCorrectaPregunta2Reto3.
		opcionCorrecta = opro.getProperty("respuestaCorrectaPregunta"
				+ indexOfPreg + "Reto" + indexOfReto);

		final LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayoutOfRetoImagenDistorsionada);

		decreaseFactor = 0.016666668f;

		// The fade runs for 30 seconds, the same length as the countdown.
		AlphaAnimation animation1 = new AlphaAnimation(0, 1); // Change alpha
																// from invisible
																// to fully
																// visible
		animation1.setDuration(30000); // duration - 30 seconds

		imagen = ((ImageView) findViewById(R.id.imgDistorsionada));
		// The property holds a drawable field name; getResId resolves it by reflection and yields
		// 0 when the name has no match.
		imagen.setImageResource(getResId(opro.getProperty("imagenPregunta"
				+ indexOfPreg + "Reto" + indexOfReto), this,
				net.oblaria.android.norwayexpert.R.drawable.class));

		imagen.setAnimation(animation1);

		// Kept final so every answer listener can disable all three buttons.
		final ImageButton btnOpcion1 = (ImageButton) findViewById(R.id.btnOpcionUnoRetoImagenDistorsionada);
		final ImageButton btnOpcion2 = (ImageButton) findViewById(R.id.btnOpcionDosRetoImagenDistorsionada);
		final ImageButton btnOpcion3 = (ImageButton) findViewById(R.id.btnOpcionTresRetoImagenDistorsionada);

		TextView txtOpcion1 = (TextView) findViewById(R.id.TxtOpcion1);
		TextView txtOpcion2 = (TextView) findViewById(R.id.TxtOpcion2);
		TextView txtOpcion3 = (TextView) findViewById(R.id.TxtOpcion3);

		txtOpcion1.setText(opro.getProperty("respuesta1Pregunta" + indexOfPreg
				+ "Reto" + indexOfReto));
		txtOpcion2.setText(opro.getProperty("respuesta2Pregunta" + indexOfPreg
				+ "Reto" + indexOfReto));
		txtOpcion3.setText(opro.getProperty("respuesta3Pregunta" + indexOfPreg
				+ "Reto" + indexOfReto));

		// Asignamos a cada boton de opcion su listener segun sea la respuesta
		// correcta o no
		for (int j = 0; j < layout.getChildCount(); j++) {
			View aux = layout.getChildAt(j);

			if (aux instanceof FrameLayout) {
				final FrameLayout frameLayout = (FrameLayout) aux;

				for (int k = 0; k < frameLayout.getChildCount(); k++) {
					if (frameLayout.getChildAt(k) instanceof ImageButton) {
						final ImageButton boton = (ImageButton) frameLayout
								.getChildAt(k);

						// Appending "" turns a null answer into the text "null", so the comparison
						// never throws; the matching button gets the correct-answer listener and
						// the others get the wrong-answer one.
						if ((opcionCorrecta + "").equals(boton.getTag())) {

							try {

								boton.setOnTouchListener(new Button.OnTouchListener() {

									@Override
									public boolean onTouch(View v,
											MotionEvent event) {

										boolean res = false;

										if (event.getAction() == MotionEvent.ACTION_DOWN) {
											boton.setColorFilter(Color.argb(
													150, 155, 155, 155));

											res = true;
										} else if (event.getAction() == MotionEvent.ACTION_UP) {
											boton.setColorFilter(null);

											// Swaps the button image to mark the correct answer.
											boton.setImageResource(R.drawable.but_acierto);

											// A disabled view no longer passes touches to its
											// listener, so only the first answer is scored.
											btnOpcion1.setEnabled(false);
											btnOpcion2.setEnabled(false);
											btnOpcion3.setEnabled(false);

											finalizarPregunta(
													getString(R.string.has_acertado_excl),
													getString(R.string.bien_hecho),
													true);

											res = true;

										} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
											res = false;
										} else {
											boton.setColorFilter(null);
											res = true;
										}

										return res;

									}
								});

							} catch (Exception e) {

								Log.e(TAG,
										"Excepcion al pulsar respuesta correcta",
										e);

							}

						} else {

							// Respuesta incorrecta, marcamos el boton con error
							// al pulsarlo

							try {

								boton.setOnTouchListener(new Button.OnTouchListener() {

									@Override
									public boolean onTouch(View v,
											MotionEvent event) {

										boolean res = false;

										if (event.getAction() == MotionEvent.ACTION_DOWN) {
											boton.setColorFilter(Color.argb(
													150, 155, 155, 155));

											res = true;
										} else if (event.getAction() == MotionEvent.ACTION_UP) {
											boton.setColorFilter(null);
											// Swaps the button image to mark a wrong answer.
											boton.setImageResource(R.drawable.but_error);

											btnOpcion1.setEnabled(false);
											btnOpcion2.setEnabled(false);
											btnOpcion3.setEnabled(false);

											// false makes finalizarPregunta count an error and add
											// no points.
											finalizarPregunta(
													getString(R.string.error_excl),
													getString(R.string.has_fallado),
													false);

											res = true;
										} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
											res = false;
										} else {
											boton.setColorFilter(null);
											res = true;
										}

										return res;
									}
								});

							} catch (Exception e) {

								Log.e(TAG,
										"Excepcion al pulsar respuesta erronea",
										e);
							}

						}

					}
				}

			}

		}

	}

	/**
	 * Adds the record to the JSON array stored under "arrayOfRetos" in the "settings" preferences,
	 * unless a record with the same challenge number is already there; when no array is stored
	 * yet, it writes a one-element array.
	 */
	public void addReto(Reto reto) {

		SharedPreferences settings = getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		String arrayOfRetos = settings.getString("arrayOfRetos", null);

		if (arrayOfRetos != null) {

			Log.w(TAG, "Array of retos no es null");
			Log.w(TAG, "Así esta array: "
					+ settings.getString("arrayOfRetos", null));

			Gson ojson = new Gson();
			Reto[] retos = ojson.fromJson(arrayOfRetos, Reto[].class);

			// Used only as a flag: -1 means a record with this number was found.
			int nuevoIndex = 0;
			for (int i = 0; i < retos.length; i++) {
				// On a match the stored record, with its score and timestamp, is kept and the new
				// one is dropped.
				if (retos[i].getNumeroDelReto() == reto.getNumeroDelReto()) {

					nuevoIndex = -1;
					break;
				}
			}
			// Actualizamos
			if (nuevoIndex != -1) {

				// Copies into an array one slot longer and puts the new record last.
				Reto[] retosAux = new Reto[retos.length + 1];
				for (int i = 0; i < retos.length; i++) {
					retosAux[i] = retos[i];
				}
				retosAux[retosAux.length - 1] = reto;

				SharedPreferences.Editor editor = settings.edit();
				editor.putString("arrayOfRetos", ojson.toJson(retosAux));
				// commit stores the value before returning, so the read that follows addReto in
				// the result dialog sees the appended record.
				editor.commit();

			}

		} else {

			Log.w(TAG, "Array of retos  es null");

			Reto[] retos = new Reto[] { reto };

			SharedPreferences.Editor editor = settings.edit();
			editor.putString("arrayOfRetos", new Gson().toJson(retos));
			editor.commit();

			Log.w(TAG, "Así queda el array: "
					+ settings.getString("arrayOfRetos", null));

		}

	}

	/**
	 * Same append-unless-duplicate logic as addReto, applied to failed challenges under
	 * "arrayOfRetosErroneos"; finalizarPregunta reads this array to cut the score of a challenge
	 * that failed before.
	 */
	public void addRetoErroneo(RetoErroneo reto) {

		SharedPreferences settings = getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		String arrayOfRetosErroneos = settings.getString("arrayOfRetosErroneos",
				null);

		if (arrayOfRetosErroneos != null) {

			Log.w(TAG, "Array of retoserroneos no es null");
			Log.w(TAG, "Así esta array: "
					+ settings.getString("arrayOfRetosErroneos", null));

			Gson ojson = new Gson();
			RetoErroneo[] retosErroneos = ojson.fromJson(arrayOfRetosErroneos,
					RetoErroneo[].class);

			int nuevoIndex = 0;
			for (int i = 0; i < retosErroneos.length; i++) {
				if (retosErroneos[i].getNumeroDelReto() == reto
						.getNumeroDelReto()) {

					nuevoIndex = -1;
					break;
				}
			}
			// Actualizamos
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

			RetoErroneo[] retos = new RetoErroneo[] { reto };

			SharedPreferences.Editor editor = settings.edit();
			editor.putString("arrayOfRetosErroneos", new Gson().toJson(retos));
			editor.commit();

			Log.w(TAG, "Así queda el array: "
					+ settings.getString("arrayOfRetosErroneos", null));

		}

	}

	/**
	 * The dialog cannot be cancelled, so it stays up until stopLoading is called.
	 */
	public void loading() {

		alertLoading = new ProgressDialog(this);
		alertLoading.setMessage(getString(R.string.actualizando_info));
		alertLoading.setCancelable(false); // disable dismiss by tapping outside
		alertLoading.show();

	}

	/**
	 * Clearing the field makes a second call do nothing.
	 */
	public void stopLoading() {

		if (alertLoading != null) {
			alertLoading.dismiss();
			alertLoading = null;
		}

	}

	/**
	 * Ends the question: stops the fade, countdown and sound, scores the answer, then shows a
	 * dialog whose button leads to the next question or to the challenge result.
	 */
	private void finalizarPregunta(String titulo, String text,
			boolean acertado) {

		// Replaces the fade-in so the image stays fully visible once the question is answered.
		AlphaAnimation animation1 = new AlphaAnimation(1, 1); // Keep the image
																// fully visible
		imagen.setAnimation(animation1);

		int puntuacion = 0;

		String txtBtnOk = getString(R.string.siguiente_pregunta);

		// After the fifth question the button leads to the result instead.
		if (indexOfPreg == 5) {
			txtBtnOk = getString(R.string.ver_resultado);
		}

		// Cancelling stops onFinish from ending the question a second time after an answer.
		if (timer != null) {
			timer.cancel();
		}

		if (mp != null) {
			mp.release();
		}

		if (acertado) {

			// 100 base points plus up to 150 for time left, e.g. 20 s gives 100 + 20 * 150 / 30 =
			// 200, 30 s gives 250 and 0 s gives 100.
			puntuacion = (int) (100 + (float) this.tiempoRestante * 150 / 30);

			if (puntuacion > 250) {
				puntuacion = 250;
			}

			SharedPreferences settings = getSharedPreferences("settings",
					Context.MODE_PRIVATE);

			if (settings != null) {

				String arrayOfRetosErroneos = settings.getString(
						"arrayOfRetosErroneos", null);

				if (arrayOfRetosErroneos != null) {

					Gson ojson = new Gson();
					RetoErroneo[] retosErroneos = ojson.fromJson(
							arrayOfRetosErroneos, RetoErroneo[].class);

					if (retosErroneos != null) {

						// Uses the same 10-to-0 mapping as when records are saved, so the numbers
						// line up.
						int numeroDelReto = 0;
						if (indexOfReto == 10) {
							numeroDelReto = 0;
						} else {
							numeroDelReto = indexOfReto;
						}

						for (int i = 0; i < retosErroneos.length; i++) {

							if (retosErroneos[i].getNumeroDelReto() == numeroDelReto) {
								// Each matching failed record takes 20% off in integer maths, e.g.
								// 200 becomes 200 - 40 = 160.
								puntuacion -= ((puntuacion * 20) / 100);
							}
						}
					}
				}
			}
		} else {
			// Error
			errores++;
		}

		// A wrong answer or timeout adds 0.
		puntuacionReto += puntuacion;

		Log.d("PUNTUACIONRETO", "PUNTUACIONRETO: " + puntuacionReto);

		// builderP is this question's dialog, builderR the challenge result and
		// builderAlertDialogFinal the notice shown once every challenge is completed.
		AlertDialog.Builder builderP = new AlertDialog.Builder(this);
		final AlertDialog.Builder builderR = new AlertDialog.Builder(this);
		final AlertDialog.Builder builderAlertDialogFinal = new AlertDialog.Builder(
				this);

		builderP.setTitle(titulo).setMessage(text).setCancelable(false)
				.setPositiveButton(txtBtnOk, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								// Questions 1 to 4 go on to the next question; question 5 ends the
								// challenge.
								if (indexOfPreg < 5) {

									try {

										// After question 1 indexOfPreg is 1, which selects the
										// second name in the array; the name is resolved inside
										// this package.
										Intent intent = new Intent(
												RetoImagenDistorsionada.this,
												Class.forName("net.oblaria.android.norwayexpert.videosretos."
														+ arrayOfRetosARealizar[indexOfPreg]));

										intent.putExtra("modo", modo);
										// Sends back the zero-based challenge index the next
										// activity expects; indexOfPreg goes unchanged so that the
										// next activity's increment yields the next question
										// number.
										intent.putExtra("indexOfReto",
												indexOfReto - 1);
										intent.putExtra("indexOfPreg",
												indexOfPreg);
										intent.putExtra(
												"arrayOfRetosARealizar",
												arrayOfRetosARealizar);
										intent.putExtra("puntuacionReto",
												puntuacionReto);
										intent.putExtra("erroresReto", errores);
										startActivity(intent);
										// Finishing keeps the answered question off the back
										// stack.
										finish();

									} catch (Exception ex) {

										// When the class cannot be loaded, the error is logged and
										// the user stays on this screen.
										Log.e(TAG,
												"Excepcion al cargar la clase de la siguiente pregunta",
												ex);

									}

								} else {

									// Se acabo el reto
									if (errores > 2) {
										// Ha perdido

										loading();

										// Failure dialog; its button saves the failure in game
										// mode and returns to the mode menu.
										builderR.setTitle(

										getString(R.string.reto_terminado_mayus))
												.setMessage(
														getString(R.string.no_has_superado_el_reto))
												.setCancelable(false)
												.setPositiveButton(
														getString(R.string.ok),
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {

																// Failures are recorded only in game mode.
																// With a user stored, navigation back to
																// V_ModoJuego happens in the login callback, which
																// also closes the progress dialog.
																if ("juego"
																		.equals(modo)) {
																	// Guardamos
																	// el reto
																	// erroneo,
																	// si es
																	// que
																	// pertenece
																	// al
																	// modo
																	// juego

																	RetoErroneo retoErroneo = new RetoErroneo();
																	// Challenge 10 is stored as 0, matching the lookup
																	// in the scoring step.
																	retoErroneo
																			.setNumeroDelReto((indexOfReto == 10) ? 0
																					: indexOfReto);
																	retoErroneo
																			.setTimestamp((new Date())
																					.getTime());

																	// A number already recorded as failed is not added
																	// again.
																	addRetoErroneo(retoErroneo);

																	SharedPreferences settings = getSharedPreferences(
																			"settings",
																			Context.MODE_PRIVATE);

																	if (settings
																			.getString(
																					"user",
																					null) != null) {
																		// Called with the context, stored user and password;
																		// the returned Usuario is not examined, and
																		// navigation happens once the task reports back.
																		new LoginUsuario() {

																			@Override
																			protected void onPostExecute(
																					Usuario usuario) {

																				stopLoading();

																				Intent intent = new Intent(
																						RetoImagenDistorsionada.this,
																						V_ModoJuego.class);
																				// CLEAR_TOP with SINGLE_TOP brings back an existing
																				// V_ModoJuego and closes the activities above it
																				// instead of stacking a new copy.
																				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
																						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
																				startActivity(intent);
																				finish();

																			}

																		}.execute(
																				getApplicationContext(),
																				settings.getString(
																						"user",
																						null),
																				settings.getString(
																						"password",
																						null));
																	} else {
																		stopLoading();
																		startActivity(new Intent(RetoImagenDistorsionada.this, V_ModoJuego.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
																		finish();
																	}
																} else {

																	// Practice mode saves nothing and returns to the
																	// practice menu.
																	stopLoading();
																	Intent intent = new Intent(
																			RetoImagenDistorsionada.this,
																			V_ModoPrueba.class);
																	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
																			| Intent.FLAG_ACTIVITY_SINGLE_TOP);
																	startActivity(intent);
																	finish();
																}

															}
														});

										AlertDialog alertR = builderR.create();
										WindowManager.LayoutParams wmlp = alertR
												.getWindow().getAttributes();
										// Places the dialog 100 pixels from the top-left corner
										// instead of centring it.
										wmlp.gravity = Gravity.TOP
												| Gravity.LEFT;
										wmlp.x = 100; // x position
										wmlp.y = 100; // y position
										alertR.show();

									} else {
										// Ha ganado

										loading();

										// The resource text carries a format placeholder; the
										// total is rounded first, e.g. 612.4 shows as 612.
										String pointsText = getString(R.string.tu_puntuacion_es_de);
										String puntuacionRetoString = ""
												+ Math.round(puntuacionReto);

										Log.d("PUNTUACIONRETO",
												"PUNTUACIONRETOSTRING: "
														+ puntuacionRetoString);

										pointsText = String.format(pointsText,
												puntuacionRetoString);

										builderR.setTitle(

										getString(R.string.has_superado_el_reto))
												.setMessage(pointsText)
												.setCancelable(false)
												.setPositiveButton(
														getString(R.string.ok),
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {

																if ("juego"
																		.equals(modo)) {
																	// Guardamos
																	// en el
																	// array en
																	// preferences
																	// si estamos
																	// en
																	// modo
																	// juego
																	Reto reto = new Reto();
																	// Same 10-to-0 mapping as the failure record.
																	reto.setNumeroDelReto((indexOfReto == 10) ? 0
																			: indexOfReto);
																	reto.setTimestamp((new Date())
																			.getTime());
																	// Stores the total for the whole challenge, not a
																	// single question's points.
																	reto.setPuntuacion(puntuacionReto);

																	addReto(reto);

																	SharedPreferences settings = getSharedPreferences(
																			"settings",
																			Context.MODE_PRIVATE);
																	String arrayOfRetos = settings
																			.getString(
																					"arrayOfRetos",
																					null);

																	Gson ojson = new Gson();
																	// Read back right after addReto committed, so the
																	// array is present and holds this challenge's
																	// number.
																	Reto[] retos = ojson
																			.fromJson(
																					arrayOfRetos,
																					Reto[].class);

																	// addReto rejects repeated numbers, so 10 entries
																	// means 10 different challenges have been passed.
																	if (retos.length == 10) {
																		// Ya
																		// se han
																		// superado
																		// todos
																		// los
																		// retos

																		builderAlertDialogFinal
																				.setTitle(getString(R.string.has_acabado_reto))
																				.setMessage(
																						getString(R.string.ve_al_ranking_para_posicion))
																				.setCancelable(
																						false)
																				.setPositiveButton(
																						getString(R.string.ok),
																						new DialogInterface.OnClickListener() {
																							public void onClick(
																									DialogInterface dialog,
																									int which) {

																								// settings is captured from the enclosing click
																								// handler.
																								if (settings
																										.getString(
																												"user",
																												null) != null) {
																									new LoginUsuario() {

																										@Override
																										protected void onPostExecute(
																												Usuario usuario) {

																											stopLoading();

																											Intent intent = new Intent(
																													RetoImagenDistorsionada.this,
																													V_ModoJuego.class);
																											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
																													| Intent.FLAG_ACTIVITY_SINGLE_TOP);
																											startActivity(intent);
																											finish();

																										}

																									}.execute(
																											getApplicationContext(),
																											settings.getString(
																													"user",
																													null),
																											settings.getString(
																													"password",
																													null));
																								} else {
																									stopLoading();
																									startActivity(new Intent(RetoImagenDistorsionada.this, V_ModoJuego.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
																									finish();
																								}

																							}
																						});

																		AlertDialog alertFinal = builderAlertDialogFinal
																				.create();

																		alertFinal
																				.show();
																	} else {

																		// Without the final notice, return straight to the
																		// game menu, via the login task when a user is
																		// stored.
																		if (settings
																				.getString(
																						"user",
																						null) != null) {
																			new LoginUsuario() {

																				@Override
																				protected void onPostExecute(
																						Usuario usuario) {

																					stopLoading();

																					Intent intent = new Intent(
																							RetoImagenDistorsionada.this,
																							V_ModoJuego.class);
																					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
																							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
																					startActivity(intent);
																					finish();

																				}

																			}.execute(
																					getApplicationContext(),
																					settings.getString(
																							"user",
																							null),
																					settings.getString(
																							"password",
																							null));
																		} else {
																			stopLoading();
																			startActivity(new Intent(RetoImagenDistorsionada.this, V_ModoJuego.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
																			finish();
																		}
																	}

																} else {

																	stopLoading();
																	Intent intent = new Intent(
																			RetoImagenDistorsionada.this,
																			V_ModoPrueba.class);
																	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
																			| Intent.FLAG_ACTIVITY_SINGLE_TOP);
																	startActivityForResult(
																			intent,
																			1);
																	finish();

																}

															}
														});

										AlertDialog alertR = builderR.create();
										WindowManager.LayoutParams wmlp = alertR
												.getWindow().getAttributes();
										wmlp.gravity = Gravity.TOP
												| Gravity.LEFT;
										wmlp.x = 100; // x position
										wmlp.y = 100; // y position
										alertR.show();

									}

								}

							}
						});

		AlertDialog alert = builderP.create();

		// Same top-left placement as the result dialogs.
		WindowManager.LayoutParams wmlp = alert.getWindow().getAttributes();
		wmlp.gravity = Gravity.TOP | Gravity.LEFT;
		wmlp.x = 100; // x position
		wmlp.y = 100; // y position

		alert.show();
	}

	/**
	 * Counts down 30 seconds in one-second ticks; each tick plays the tick sound and updates the
	 * label and tiempoRestante.
	 */
	public void startClock() {

		// Reset before starting so an answer given before the first tick scores the full 30
		// seconds.
		tiempoRestante = 30;

		timer = new CountDownTimer(30000, 1000) {

			public void onTick(long millisUntilFinished) {

				sound();

				// Integer division drops the fraction, e.g. 29400 ms shows as 29.
				txtCountDown.setText(String.valueOf(millisUntilFinished / 1000)
						+ getString(R.string.seg));
				tiempoRestante = (int) (millisUntilFinished / 1000);

			}

			// Running out of time is handled as a wrong answer.
			public void onFinish() {

				txtCountDown.setText("0" + getString(R.string.seg));

				finalizarPregunta(getString(R.string.tiempo_agotado_excl),
						getString(R.string.tiempo_se_ha_acabado), false);

			}

		}.start();

	}

	/**
	 * Looks up a public static int field by name on the given R class, here R.drawable; getInt
	 * gets null because the field is static. Any exception, such as an unknown name, is logged and
	 * 0 is returned.
	 */
	public static int getResId(String variableName, Context context,
			Class<?> resourceClass) {

		int resId = 0;

		try {

			Field idField = resourceClass.getField(variableName);
			resId = idField.getInt(null);

		} catch (Exception e) {

			Log.e(TAG, "Excepcion obteniendo el id del recurso " + variableName,
					e);

		}

		return resId;

	}

	/**
	 * Replays the tick clip prepared in onCreate.
	 */
	private void sound() {

		mp.start();

	}

	// ON BACK PRESS FINISH
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Leaving with back cancels the countdown and releases the sound, then closes the screen
		// without scoring the question.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (timer != null) {
				timer.cancel();
			}

			if (mp != null) {
				mp.release();
			}

			finish();

		}

		// Back is consumed; other keys go on to the system.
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
