/*
 * Runs one timed question of a multi-question challenge: it shows three images in a sliding
 * sequence, then the player toggles answer buttons until three are selected, and the selection is
 * graded against the correct tags. Question text, images, answer labels and the correct tags all
 * come from a properties object, under keys built from the challenge and question numbers received
 * as intent extras. finalizarPregunta scores the answer, accumulates points and errors, and either
 * starts the next question's activity with the updated extras or, after the fifth question, shows
 * the final result. In game mode it then stores the outcome as a JSON array in shared preferences
 * and optionally re-runs a login task before returning to the mode screen.
 */
package net.oblaria.android.norwayexpert.videosretos;

import android.annotation.SuppressLint;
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
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import net.oblaria.android.norwayexpert.R;
import net.oblaria.android.norwayexpert.utils.Utils;
import net.oblaria.android.norwayexpert.utils.task.LoginUsuario;
import net.oblaria.android.norwayexpert.utils.task.dto.Reto;
import net.oblaria.android.norwayexpert.utils.task.dto.RetoErroneo;
import net.oblaria.android.norwayexpert.utils.task.dto.Usuario;

public class RetoImagenes extends Activity {

	static String TAG = RetoImagenes.class.getName();
	/**
	 * Both indices are 1-based once onCreate has run; the extras carry them 0-based, and they are
	 * converted back when passed to the next question.
	 */
	Integer indexOfReto = null;
	Integer indexOfPreg = null;
	/**
	 * Correct answer tags for this question, compared as strings against each answer button's tag.
	 */
	String[] opcionesCorrectas = null;
	
	ViewFlipper vf;
	TextView txtCountDown;
	ImageView imagen1, imagen2, imagen3;
	Utils oUtil = new Utils();
	Properties opro = null;
	/**
	 * Number of image flips done so far; the slide sequence stops and the buttons appear when it
	 * reaches 3.
	 */
	int pass = 0;
	/**
	 * Count of answer buttons currently selected; grading starts when it reaches exactly 3.
	 */
	int pulsados = 0;
	/**
	 * Score carried across the questions of the challenge through the intent extras; this
	 * question's points are added to it.
	 */
	float puntuacionReto = 0;
	/**
	 * Seconds left on the countdown, updated each tick and read by finalizarPregunta to compute
	 * the time bonus.
	 */
	int tiempoRestante;
	int[] botonPulsado = new int[3];

	CountDownTimer timer = null;

	String modo = null;// Modo prueba o modo de juego
	String[] arrayOfRetosARealizar = null;
	int contadorDeAciertos = 0;
	/**
	 * Wrong or timed-out questions so far in this challenge, carried between questions like the
	 * score.
	 */
	Integer errores = 0;

	/**
	 * Holds the handler of the latest slide post, so back and onDestroy can cancel the one pending
	 * post.
	 */
	Handler mHandler = null;

	/**
	 * l holds the image flipper and lb holds the answer buttons; the runnable swaps their
	 * visibility after the last flip.
	 */
	LinearLayout l = null;
	LinearLayout lb = null;

	MediaPlayer mp = null;
	
	ProgressDialog alertLoading;
	
	/**
	 * Each run flips to the next image and re-posts itself through showThreeSliders, so the three
	 * flips come 3 seconds apart; on the third flip the images are hidden, the buttons are shown
	 * and the countdown starts.
	 */
	Runnable imagenes = new Runnable() {

		@Override
		public void run() {
			vf.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left));
			vf.showNext();
			pass++;
			if (pass < 3) {
				showThreeSliders();
			} else {
				l.setVisibility(View.GONE);
				lb.setVisibility(View.VISIBLE);
				startClock();
			}
		}
	};

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {

		// Properties are loaded first because every text, image and correct answer below is looked
		// up in them.
		opro = oUtil.getProperties(this);
		// The no-title feature has to be requested before setContentView, or the window can no
		// longer be configured.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reto_imagenes);		

		// Ids of the selected buttons in selection order; the same list is shared by every button
		// listener and read when grading.
		final ArrayList<Integer> opcionesPulsadas = new ArrayList<Integer>();
		
		Bundle bundle = getIntent().getExtras();
		// With extras indexOfReto 1 and indexOfPreg 0, the keys below use Reto2 and Pregunta1, so
		// the first image key is imagen1Pregunta1Reto2.
		indexOfReto = bundle.getInt("indexOfReto") + 1;
		indexOfPreg = bundle.getInt("indexOfPreg") + 1;
		puntuacionReto = bundle.getFloat("puntuacionReto");
		modo = bundle.getString("modo");
		arrayOfRetosARealizar = bundle.getStringArray("arrayOfRetosARealizar");
		errores = bundle.getInt("erroresReto");

		vf = (ViewFlipper) findViewById(R.id.FlipperImages);
		txtCountDown = (TextView) findViewById(R.id.TxtCountDown);

		// The property must hold at least three space-separated tags, since grading reads indices
		// 0 to 2.
		opcionesCorrectas = opro.getProperty("respuestaCorrectaPregunta" + indexOfPreg + "Reto" + indexOfReto).split(" ");

		TextView textoModo = (TextView) findViewById(R.id.txtModo);
		if (modo.equals("prueba")) {
			textoModo.setText(getString(R.string.modo_prueba));
		} else {
			textoModo.setText(getString(R.string.modo_juego));
		}

		TextView textoPresentacion = (TextView) findViewById(R.id.textoPresentacion);
		textoPresentacion.setText(opro.getProperty("textoPregunta" + indexOfPreg + "Reto" + indexOfReto));
		
		TextView seccionTextView = (TextView) findViewById(R.id.txtSeccionComenzarReto);
		seccionTextView.setText(opro.getProperty("textoCabeceraReto" + indexOfReto));
		
		TextView retoTextView = (TextView) findViewById(R.id.txtNumeroReto);
		retoTextView.setText(opro.getProperty("Reto" + indexOfReto) + " " + opro.getProperty("pregunta" + indexOfPreg));

		l = (LinearLayout) findViewById(R.id.LayoutFlipper);
		lb = (LinearLayout) findViewById(R.id.LayoutButtons);

		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayoutOfRetoImagenes);

		imagen1 = (ImageView) findViewById(R.id.imgSlide1);
		imagen2 = (ImageView) findViewById(R.id.imgSlide2);
		imagen3 = (ImageView) findViewById(R.id.imgSlide3);

		imagen1.setImageResource(getResId(opro.getProperty("imagen1Pregunta" + indexOfPreg + "Reto" + indexOfReto), this,
				R.drawable.class));
		imagen2.setImageResource(getResId(opro.getProperty("imagen2Pregunta" + indexOfPreg + "Reto" + indexOfReto), this,
				R.drawable.class));
		imagen3.setImageResource(getResId(opro.getProperty("imagen3Pregunta" + indexOfPreg + "Reto" + indexOfReto), this,
				R.drawable.class));

		final ImageButton btnOpcion1 = (ImageButton) findViewById(R.id.btnOpcionUnoRetoImagenes);
		final ImageButton btnOpcion2 = (ImageButton) findViewById(R.id.btnOpcionDosRetoImagenes);
		final ImageButton btnOpcion3 = (ImageButton) findViewById(R.id.btnOpcionTresRetoImagenes);
		final ImageButton btnOpcion4 = (ImageButton) findViewById(R.id.btnOpcionCuatroRetoImagenes);
		final ImageButton btnOpcion5 = (ImageButton) findViewById(R.id.btnOpcionCincoRetoImagenes);
		
		TextView txtOpcion1 = (TextView)findViewById(R.id.TxtOpcion1); 
		TextView txtOpcion2 = (TextView)findViewById(R.id.TxtOpcion2); 
		TextView txtOpcion3 = (TextView)findViewById(R.id.TxtOpcion3); 
		TextView txtOpcion4 = (TextView)findViewById(R.id.TxtOpcion4); 
		TextView txtOpcion5 = (TextView)findViewById(R.id.TxtOpcion5); 
		
		txtOpcion1.setText(opro.getProperty("respuesta1Pregunta" + indexOfPreg + "Reto" + indexOfReto));
		txtOpcion2.setText(opro.getProperty("respuesta2Pregunta" + indexOfPreg + "Reto" + indexOfReto));
		txtOpcion3.setText(opro.getProperty("respuesta3Pregunta" + indexOfPreg + "Reto" + indexOfReto));
		txtOpcion4.setText(opro.getProperty("respuesta4Pregunta" + indexOfPreg + "Reto" + indexOfReto));
		txtOpcion5.setText(opro.getProperty("respuesta5Pregunta" + indexOfPreg + "Reto" + indexOfReto));

		// Tick sound played on each countdown second; it is released once the question ends or the
		// screen is left.
		mp = MediaPlayer.create(getBaseContext(), R.raw.tick);
		mp.setLooping(false);
		mp.setVolume(1.0f, 1.0f);

		final LinearLayout layoutComenzar=(LinearLayout)findViewById(R.id.LayoutComenzar);
		final LinearLayout layoutContenido=(LinearLayout)findViewById(R.id.LayoutContenido);
		
		final ImageButton btnComenzar = (ImageButton) findViewById(R.id.btnComenzarReto);
		// The press tints the button grey; releasing it hides the intro panel, shows the content
		// and schedules the first image flip.
		btnComenzar.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				boolean b = true;
		        if (event.getAction() == MotionEvent.ACTION_DOWN) {
		        	btnComenzar.setColorFilter(Color.argb(150, 155, 155, 155));
		        	b = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					btnComenzar.setColorFilter(null);

					layoutComenzar.setVisibility(View.GONE);
					layoutContenido.setVisibility(View.VISIBLE);	
					showThreeSliders();
					
					b = true;
				} else if (event.getAction() != MotionEvent.ACTION_DOWN) {
					btnComenzar.setColorFilter(null);
					b = true;
				} else {
					b = false;
				}
			
				return b;
			}
		});
		
		// Answer buttons are found as ImageButton children of FrameLayouts directly inside the
		// main layout, so buttons nested any other way get no listener.
		for (int j = 0; j < layout.getChildCount(); j++) {
			View child = layout.getChildAt(j);
			if (child instanceof FrameLayout) {
				FrameLayout frameLayout = (FrameLayout) child;

				for (int k = 0; k < frameLayout.getChildCount(); k++) {

					if (frameLayout.getChildAt(k) instanceof ImageButton) {
						
						final ImageButton boton = (ImageButton) frameLayout.getChildAt(k);
											
						Log.w(TAG,"Opcion correcta: " + opcionesCorrectas[0] + " tag "+ boton.getTag());							
					
						try
						{
							// Each release toggles the button between selected and unselected; the
							// press itself only tints it.
							boton.setOnTouchListener(new View.OnTouchListener(){
					
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									
									boolean b = true;
							        if (event.getAction() == MotionEvent.ACTION_DOWN) {
							        	boton.setColorFilter(Color.argb(150, 155, 155, 155));
							        	b = true;
									} else if (event.getAction() == MotionEvent.ACTION_UP) {
					
										boton.setColorFilter(null);
					
										// The view's pressed state serves as the selection flag;
										// the listener returns true, so the button's own touch
										// handling never runs to clear it.
										if (!boton.isPressed()) {
											boton.setPressed(true);
					
											// The label id is derived from the tag, so tag "0"
											// maps to TxtOpcion1 and tag "4" to TxtOpcion5.
											TextView view = (TextView)findViewById( getResId("TxtOpcion" + (Integer.parseInt((String) boton.getTag()) + 1), null,R.id.class));
											// Any exception while recolouring the label is
											// ignored, so a missing label does not stop the
											// selection.
											try
											{
												view.setTextColor(Color.WHITE);
											}
											catch(Exception e)
											{
											}
											
											boton.setImageResource(R.drawable.but_normal_pulsado);											
											pulsados++;																		
											opcionesPulsadas.add(boton.getId());									
																
											// On the third selection all five buttons are
											// disabled, so no further taps change the answer
											// before it is graded.
											if (pulsados == 3) {
												btnOpcion1.setEnabled(false);
												btnOpcion2.setEnabled(false);
												btnOpcion3.setEnabled(false);
												btnOpcion4.setEnabled(false);
												btnOpcion5.setEnabled(false);
												
												for (int i = 0; i < opcionesPulsadas.size(); i++) {
													ImageButton bAcierto = (ImageButton)findViewById(opcionesPulsadas.get(i));
	
													// A selected button counts as a hit if its tag
													// equals any of the three correct tags, and it is
													// marked as an error otherwise.
													if (!(opcionesCorrectas[0]).equals(bAcierto.getTag()) 
														&& !(opcionesCorrectas[1]).equals(bAcierto.getTag()) 
														&& !(opcionesCorrectas[2]).equals(bAcierto.getTag())) {
														bAcierto.setImageResource(R.drawable.but_error);
													} else {
														 bAcierto.setImageResource(R.drawable.but_acierto);
														 contadorDeAciertos++;
													}
												}												
		
												// With three selections the hit count is 0 to 3, and
												// only 3 counts the question as correct; for
												// example, 2 hits reports one of three missed and is
												// scored as wrong.
												switch (contadorDeAciertos) {
													case 0:
														finalizarPregunta(getString(R.string.incorrecto_excl),getString(R.string.has_fallado_todas), false);
														break;
													case 1:
														finalizarPregunta(getString(R.string.incorrecto_excl),getString(R.string.fallado_2_de_3), false);						
														break;
													case 2:
														finalizarPregunta(getString(R.string.incorrecto_excl),getString(R.string.fallado_1_de_3), false);					
														break;
													case 3:
														finalizarPregunta(getString(R.string.correcto_excl),getString(R.string.has_acertado_todas), true);
														break;
												}
											}
										} else {
											// Deselecting restores the normal image and label
											// colour and frees one of the three slots.
											boton.setImageResource(R.drawable.but_normal);
											boton.setPressed(false);
											
											TextView txtOpcion = (TextView)findViewById( getResId("TxtOpcion" + (Integer.parseInt((String) boton.getTag()) + 1), null,R.id.class));
											try
											{
												txtOpcion.setTextColor(Color.parseColor("#6f685f"));
											}
											catch(Exception e)
											{
											}
											
											pulsados--;
											Log.w("TAG", "pulsados= " + pulsados);							
																		
											// The cast to Integer selects remove(Object), so the
											// id value is removed rather than the element at the
											// index equal to the id.
											if (opcionesPulsadas.remove((Integer)boton.getId()))
											{
												Log.w("TAG", "REMOVE OPCION PULSADA");
											}
											else 
											{
												Log.w("TAG", "ERROR REMOVE OPCION PULSADA");
											}
										}							
										b = true;
									} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
										b = true;
									} else {
										boton.setColorFilter(null);
										b = true;
									}
								
									return b;
								
								}
							});
						}					
						catch (Exception e)
						{
						}
					}
				}
			}
		}
	}

	/**
	 * Appends a completed challenge to the JSON array stored under arrayOfRetos in shared
	 * preferences, or creates a one-element array when none is stored.
	 */
	public void addReto(Reto reto) {

		SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
		String arrayOfRetos = settings.getString("arrayOfRetos", null);
		int nuevoIndex = 0;

		if (arrayOfRetos != null) {
			Log.w(TAG, "Array of retos no es null");
			Log.w(TAG, "Así esta array: " + settings.getString("arrayOfRetos", null));
			Gson ojson = new Gson();
			Reto[] retos = ojson.fromJson(arrayOfRetos, Reto[].class);

			for (int i = 0; i < retos.length; i++) {
				// A challenge whose number is already stored is not added again, so its first
				// stored score is kept.
				if (retos[i].getNumeroDelReto() == reto.getNumeroDelReto()) {
					nuevoIndex = -1;
					break;
				}
			}

			// The new entry is placed after the existing ones in a copied array one element
			// longer, and then the whole array is rewritten.
			if (nuevoIndex != -1) {
				Reto[] retosAux = new Reto[retos.length + 1];

				for (int i = 0; i < retos.length; i++) {
					retosAux[i] = retos[i];
				}

				retosAux[retosAux.length - 1] = reto;

				SharedPreferences.Editor editor = settings.edit();
				editor.putString("arrayOfRetos", ojson.toJson(retosAux));
				editor.commit();
			}
		} else {
			Log.w(TAG, "Array of retos  es null");
			Reto[] retos = { reto };
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("arrayOfRetos", new Gson().toJson(retos));
			editor.commit();
			Log.w(TAG, "Así queda el array: " + settings.getString("arrayOfRetos", null));
		}
	}

	/**
	 * Same append-once logic as addReto, for failed challenges kept under arrayOfRetosErroneos.
	 */
	public void addRetoErroneo(RetoErroneo reto) {

		SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
		String arrayOfRetosErroneos = settings.getString("arrayOfRetosErroneos", null);
		int nuevoIndex=0;

		if (arrayOfRetosErroneos != null) {
			Log.w(TAG, "Array of retoserroneos no es null");
			Log.w(TAG, "Así esta array: " + settings.getString("arrayOfRetosErroneos", null));
			Gson ojson = new Gson();
			RetoErroneo[] retosErroneos = ojson.fromJson(arrayOfRetosErroneos, RetoErroneo[].class);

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
			RetoErroneo[] retos = { reto };
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("arrayOfRetosErroneos", new Gson().toJson(retos));
			editor.commit();
			Log.w(TAG, "Así queda el array: " + settings.getString("arrayOfRetosErroneos", null));
		}
	}
	
    /**
     * Shows a non-cancelable progress dialog that stays up until stopLoading runs.
     */
    public void loading() {
		alertLoading = new ProgressDialog(this);		
		alertLoading.setMessage(getString(R.string.actualizando_info));
		alertLoading.setCancelable(false);
		alertLoading.show();		
	}

    /**
     * Clearing the field makes a second call a no-op.
     */
    public void stopLoading() {
		if(alertLoading!=null) {
			alertLoading.dismiss();
			alertLoading = null;
		}
	}
	
	/**
	 * Scores the question, updates the error count, and opens a dialog whose button leads either
	 * to the next question or, after the fifth, to the challenge result.
	 */
	@SuppressWarnings("deprecation")
	private void finalizarPregunta(String titulo, String text, boolean acertado) {

		int puntuacion = 0;
		String txtBtnOk = getString(R.string.siguiente_pregunta);

		// The fifth question is the last, so its button shows the result instead of going to the
		// next question.
		if (indexOfPreg == 5) {
			txtBtnOk = getString(R.string.ver_resultado);
		} else {
			txtBtnOk = getString(R.string.siguiente_pregunta);
		}

		// The countdown is cancelled so that onFinish cannot grade the same question a second time
		// after an answer.
		if (timer != null) {
			timer.cancel();
		}

		if (mp != null) {
			mp.release();
		}

		if (acertado) {
			// Integer arithmetic gives 100 base points plus up to 150 for speed: 20 seconds left
			// gives 150*20/30 + 100 = 200 and 30 seconds gives 250.
			puntuacion = (150 * tiempoRestante / 30) + 100;
			if (puntuacion > 250) {
				puntuacion = 250;
			}
			
			SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
			if (settings != null) {

				String arrayOfRetosErroneos = settings.getString("arrayOfRetosErroneos", null);
				if (arrayOfRetosErroneos != null) {
					Gson ojson = new Gson();

					RetoErroneo[] retosErroneos = ojson.fromJson(arrayOfRetosErroneos, RetoErroneo[].class);

					if (retosErroneos != null) {

						int numeroDelReto = 0;

						// Challenge 10 is stored under number 0, here and wherever a challenge is
						// recorded.
						if (indexOfReto == 10) {
							numeroDelReto = 0;
						} else {
							numeroDelReto = indexOfReto;
						}

						for (int i = 0; i < retosErroneos.length; i++) {

							if (retosErroneos[i].getNumeroDelReto() == numeroDelReto) {
								// Each stored failure of this challenge takes 20% off, truncated:
								// 200 becomes 160, and a second match would make it 128.
								puntuacion -= (puntuacion * 20) / 100;
							}
						}
					}
				}
			}

		} else {
			// A wrong answer or a timeout scores nothing and adds one error.
			errores++;
		}

		puntuacionReto += puntuacion;
		Log.d("PUNTUACIONRETO", "PUNTUACIONRETO: " + puntuacionReto);
		
		AlertDialog.Builder builderP = new AlertDialog.Builder(this);
		
		final AlertDialog.Builder builderR = new AlertDialog.Builder(this);
		final AlertDialog.Builder builderAlertDialogFinal = new AlertDialog.Builder(this);

		builderP.setTitle(titulo)
		.setMessage(text)
		.setCancelable(false)
		.setPositiveButton(txtBtnOk,new DialogInterface.OnClickListener() {
			@SuppressLint("NewApi")
			@SuppressWarnings("deprecation")
			public void onClick(DialogInterface dialog, int id) 
			{
				// indexOfPreg is 1-based, so as an array index it selects the next question's
				// class; after question 2, arrayOfRetosARealizar[2] names the third.
				if (indexOfPreg < 5) 
				{
					try {
						Intent intent = new Intent(RetoImagenes.this, Class.forName("net.oblaria.android.norwayexpert.videosretos." + arrayOfRetosARealizar[indexOfPreg]));
						intent.putExtra("modo", modo);
						// indexOfPreg is passed unchanged because the next activity adds one to
						// it, which turns 2 into 3.
						intent.putExtra("indexOfReto", indexOfReto - 1);// restamos
																		// uno para
																		// acceder
																		// al array
						intent.putExtra("indexOfPreg", indexOfPreg);
						intent.putExtra("arrayOfRetosARealizar",arrayOfRetosARealizar);
						intent.putExtra("puntuacionReto", puntuacionReto);
						intent.putExtra("erroresReto", errores);

						startActivity(intent);
						finish();

					} catch (ClassNotFoundException ex) {
						Log.w(TAG, RetoMapa.class.getName() + " "	+ ex.getMessage());
					}

				} else {
					// Three or more errors among the five questions fail the challenge.
					if (errores > 2) {
						
						loading();			
						builderR.setTitle(getString(R.string.reto_terminado_mayus))
								.setMessage(getString(R.string.no_has_superado_el_reto))
								.setCancelable(false)
								.setPositiveButton(getString(R.string.ok),	new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										
										if ("juego".equals(modo)) {													
										
											// In game mode the failure is saved with a timestamp;
											// later correct answers in this challenge lose 20% per
											// saved failure.
											RetoErroneo retoErroneo = new RetoErroneo();

											if (indexOfReto == 10) {
												retoErroneo.setNumeroDelReto(0);
											} else {
												retoErroneo.setNumeroDelReto(indexOfReto);
											}

											retoErroneo.setTimestamp(new Date().getTime());
																				
											addRetoErroneo(retoErroneo);											
											SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
							                // With a user name stored, the next screen is opened
							                // from onPostExecute, after the login task finishes.
							                if (settings.getString("user", null) != null) {
							            		// The login task is run with the stored credentials,
							            		// and only when it ends does the progress dialog
							            		// close and the game mode screen open, clearing the
							            		// activities above it.
							            		new LoginUsuario() {
							    					@Override
							    					protected void onPostExecute(Usuario usuario) {								    						
							    						stopLoading();
							    						Intent intent = new Intent(RetoImagenes.this, V_ModoJuego.class);
														intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
														startActivity(intent);									
														finish();	
							    					};
							    				}.execute(getApplicationContext(),settings.getString("user", null), settings.getString("password", null));
							                } else {
							                	stopLoading();
							                	startActivity(new Intent(RetoImagenes.this, V_ModoJuego.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
							                	finish();
							                }
										} else {
											stopLoading();
											Intent intent = new Intent(RetoImagenes.this, V_ModoPrueba.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
											finish();
										}
									}
								});
								
						AlertDialog alertR = builderR.create();
						// The dialog window is placed at the top left, offset 100 pixels in each
						// direction.
						WindowManager.LayoutParams wmlp = alertR.getWindow().getAttributes();
						wmlp.gravity = Gravity.TOP | Gravity.LEFT;
						wmlp.x = 100;
						wmlp.y = 100;
						alertR.show();							
						
					} else {

						// The progress dialog stays up until the result's OK calls stopLoading, in
						// game mode with a stored user once the login task ends.
						loading();
						String pointsText = getString(R.string.tu_puntuacion_es_de);
						// The accumulated float score is rounded to a whole number for display.
						String puntuacionRetoString = "" + Math.round(puntuacionReto);
						Log.d("PUNTUACIONRETO", "PUNTUACIONRETOSTRING: "+ puntuacionRetoString);

						pointsText = String.format(pointsText,puntuacionRetoString);

						builderR.setTitle(getString(R.string.has_superado_el_reto))
								.setMessage(pointsText)
								.setCancelable(false)
								.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog,
											int which) 
									{
										if ("juego".equals(modo)) 
										{

											// The saved entry records the challenge number, the
											// time and the total score of its five questions.
											Reto reto = new Reto();

											if (indexOfReto == 10) 
											{
												reto.setNumeroDelReto(0);
											}
											else 
											{
												reto.setNumeroDelReto(indexOfReto);
											}
											
											reto.setTimestamp(new Date().getTime());
											reto.setPuntuacion(puntuacionReto);

											// Because addReto skips numbers already stored,
											// repeating a completed challenge leaves the stored
											// array unchanged.
											addReto(reto);																													
											final SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
											String arrayOfRetos = settings.getString("arrayOfRetos", null);
											
											Gson ojson = new Gson();
											Reto[] retos = ojson.fromJson(arrayOfRetos, Reto[].class);
											
											// Exactly ten stored challenges triggers an extra
											// dialog pointing to the ranking before leaving.
											if (retos.length == 10)
											{
												builderAlertDialogFinal.setTitle(getString(R.string.has_acabado_reto))
												                       .setMessage(getString(R.string.ve_al_ranking_para_posicion))
												                       .setCancelable(false)
												                       .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
														
																		public void onClick(DialogInterface dialog, int which) {
																			
															                // Navigation after the final dialog matches the
															                // other game mode exits: login first when a user is
															                // stored, otherwise straight to the game mode
															                // screen.
															                if (settings.getString("user", null) != null) 
															                {
														    		            
																            	new LoginUsuario() 
																            	{
																            		
																            		@Override
																    				protected void onPostExecute(Usuario usuario) 
																            		{
																            			stopLoading();
																            			Intent intent = new Intent(RetoImagenes.this, V_ModoJuego.class);
																            			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
																					    startActivity(intent);								
																				    	finish();	
																    				}
																            			
																            	}.execute(getApplicationContext(),settings.getString("user", null),settings.getString("password", null));
															                } else {
															                	stopLoading();
															                	startActivity(new Intent(RetoImagenes.this, V_ModoJuego.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
															                	finish();
															                }
																		}
																
																	});
													
														AlertDialog alertFinal = builderAlertDialogFinal.create();
														alertFinal.show();	
														
											}
											else
											{
												// With fewer than ten completed challenges the
												// screen leaves at once, through the login task when
												// a user is stored.
												if (settings.getString("user", null) != null) {									
						                  		
							                		new LoginUsuario() 
							                		{
							                			@Override
							    						protected void onPostExecute(Usuario usuario) 
							                			{									                				
							                				stopLoading();
															Intent intent = new Intent(RetoImagenes.this, V_ModoJuego.class);
															intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
															startActivity(intent);									
															finish();																	    			
							    						}											            			
								                	}.execute(getApplicationContext(),settings.getString("user", null), settings.getString("password", null));										            
							                    } else {
							                    	stopLoading();
							                    	startActivity(new Intent(RetoImagenes.this, V_ModoJuego.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
							                    	finish();
							                    }
											}
											
										} 
										else 
										{
											// Test mode saves nothing and returns to the test mode
											// screen.
											stopLoading();
											Intent intent = new Intent(RetoImagenes.this, V_ModoPrueba.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
											finish();
										}

									}
								});

						AlertDialog alertR = builderR.create();
						WindowManager.LayoutParams wmlp = alertR.getWindow().getAttributes();
						wmlp.gravity = Gravity.TOP | Gravity.LEFT;
						wmlp.x = 100;
						wmlp.y = 100;
						alertR.show();
						
					}// else
				}// else
			}// onClick
		});
		
		AlertDialog alert = builderP.create();
		WindowManager.LayoutParams wmlp = alert.getWindow().getAttributes();
		wmlp.gravity = Gravity.TOP | Gravity.LEFT;
		wmlp.x = 100;
		wmlp.y = 100;
		alert.show();
	}
	
	/**
	 * Starts a 30-second countdown with one-second ticks; each tick plays the sound and updates
	 * the label and tiempoRestante, and reaching zero grades the question as a timeout.
	 */
	public void startClock() {

		tiempoRestante = 30;// 30 seg
		timer = new CountDownTimer(30000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				sound();
				txtCountDown.setText(String.valueOf(millisUntilFinished / 1000)	+ getString(R.string.seg));
				// Whole seconds are truncated, so 29,400 ms left counts as 29 seconds toward the
				// score.
				tiempoRestante = (int) (millisUntilFinished / 1000);
			}

			@Override
			public void onFinish() {
				// A timeout is scored exactly like a wrong answer.
				txtCountDown.setText("0" + getString(R.string.seg));
				finalizarPregunta(getString(R.string.tiempo_agotado_excl),getString(R.string.tiempo_se_ha_acabado),false);
			}
		};
		timer.start();
	}

	/**
	 * Looks up a static int field by name through reflection, such as a drawable or view id; any
	 * failure, including a missing or null name, is logged and returns 0.
	 */
	public static int getResId(String variableName, Context context,
			Class<?> clazz) {
		int resId = 0;
		try {
			resId = clazz.getField(variableName).getInt(null);
		} catch (Exception e) {
			Log.e(TAG, "Excepcion obteniendo el id del recurso " + variableName, e);
		}
		return resId;
	}
	
	/**
	 * A new handler is created for each post; only one flip is pending at a time, so mHandler
	 * always holds the one that back or onDestroy must cancel.
	 */
	public void showThreeSliders() {			
		mHandler = new Handler();
		mHandler.postDelayed(imagenes, 3000);
	}

	/**
	 * Replays the tick sound, which is not looping, from the shared player.
	 */
	private void sound() {
		mp.start();
	}
	
	/**
	 * Back cancels the pending flip, the countdown and the sound before finishing, so none of them
	 * fires on a closed screen; the key is still passed on to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if (imagenes != null && mHandler != null){
				mHandler.removeCallbacks(imagenes);
			}
			if (timer != null){
				timer.cancel();
			}
			if (mp != null){
				mp.release();
			}
			finish();
		}	
		return super.onKeyDown(keyCode, event);
	}	

	@Override
	protected void onDestroy() {
		// Leaving the screen ends its countdown and sound, so no timeout comes after it is gone.
		if (imagenes != null && mHandler != null) mHandler.removeCallbacks(imagenes);
		if (timer != null) timer.cancel();
		if (mp != null) mp.release();
		super.onDestroy();
	}
}
