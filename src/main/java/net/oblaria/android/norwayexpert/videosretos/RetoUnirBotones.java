/*
 * Runs one timed matching question inside a five-question challenge: the player pairs three left
 * options with three right options, and the screen scores the result and moves on. onCreate reads
 * the question texts and the answer key from the properties returned by Utils, then wires the
 * start button and every option button; the start button reveals the content and starts a
 * 30-second clock. Taps on either column go to opcionIzquierdaPulsado or opcionDerechaPulsado,
 * which share the selection state and call finalizarPregunta after the third pair, as the clock
 * does when it runs out. finalizarPregunta adds to the running score and error count, which travel
 * between screens in Intent extras. It then opens the next question's screen or, after question
 * five, saves the outcome in SharedPreferences and returns to the mode screen.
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

import net.oblaria.android.norwayexpert.R;
import net.oblaria.android.norwayexpert.utils.Utils;
import net.oblaria.android.norwayexpert.utils.task.LoginUsuario;
import net.oblaria.android.norwayexpert.utils.task.dto.Reto;
import net.oblaria.android.norwayexpert.utils.task.dto.RetoErroneo;
import net.oblaria.android.norwayexpert.utils.task.dto.Usuario;

/**
 * The screen receives modo, the zero-based indexOfReto and indexOfPreg, the list of question
 * screens, the running score and the error count as extras, and passes the same extras on to the
 * next question.
 */
public class RetoUnirBotones extends Activity {
	static String TAG = RetoUnirBotones.class.getName();

	/**
	 * Progress dialog shown while results are stored and the login task runs; stopLoading
	 * dismisses it and clears the field.
	 */
	ProgressDialog alertLoading;
	
	TextView txtCountDown;
	/**
	 * One-based challenge number used in property keys; it is turned back to zero-based when
	 * passed to the next screen.
	 */
	Integer indexOfReto = null;
	/**
	 * One-based question number within the challenge; 5 is treated as the last question.
	 */
	Integer indexOfPreg = null;

	/**
	 * Answer key as a flat list of tags read in pairs: even positions hold left tags and each
	 * following odd position holds the matching right tag. For a value such as "0 3 1 5 2 4" the
	 * pairs are 0-3, 1-5 and 2-4.
	 */
	String[] opcionesCorrecta = null;
	/**
	 * pulsado is the view id of the selected button waiting for its partner, or -1 when none is
	 * selected; textViewPulsado is the id of that button's label and only means something while
	 * pulsado is set.
	 */
	int pulsado = -1, textViewPulsado = -1;
	/**
	 * Column of the pending selection: 0 none, 1 left, 2 right. It decides whether a tap replaces
	 * the selection in the same column or completes a pair.
	 */
	int idColumna = 0;
	/**
	 * Whole seconds left on the clock, updated on each tick and used by finalizarPregunta to
	 * compute the score.
	 */
	int tiempoRestante;
	/**
	 * Tags of buttons already paired, two per pair; six entries means all three pairs are made.
	 */
	ArrayList<String> opcionesPulsadas = new ArrayList<String>();
	Utils oUtil = new Utils();
	Properties opro = null;
	
	/**
	 * Score accumulated over the challenge's questions, received from the previous screen and
	 * passed on to the next.
	 */
	float puntuacionReto = 0; 
	/**
	 * Count of questions answered wrong or timed out so far in the challenge; more than two at the
	 * end fails the challenge.
	 */
	Integer errores = 0;
	
	
	CountDownTimer timer = null;
	/**
	 * Compared with "prueba" to pick the mode label and with "juego" to decide whether results are
	 * saved and which screen is opened at the end.
	 */
	String modo = null;
	/**
	 * Simple class names of the question screens in this package, in order; because indexOfPreg is
	 * one-based, entry indexOfPreg names the next screen.
	 */
	String[] arrayOfRetosARealizar=null;
	/**
	 * Number of correctly matched pairs, from 0 to 3.
	 */
	int contadorDeAciertos = 0;
	
	MediaPlayer mp = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Properties must be loaded before any lookup below, because every label, the answer key
		// and the option texts come from them.
		opro = oUtil.getProperties(this);
		// requestWindowFeature has to run before setContentView, or the window rejects the request
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//Quita cabecera
		setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//Pone orientacion vertical
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reto_emparejar);
		Bundle bundle = getIntent().getExtras();
		
		txtCountDown = (TextView)findViewById(R.id.TxtCountDown);

		// The caller must supply modo, because equals is called on it directly below.
		modo = bundle.getString("modo");
		
		// Extras arrive zero-based; adding one gives the numbers used in property keys, so
		// question 0 of challenge 2 reads keys ending in "Pregunta1Reto3".
		indexOfReto = bundle.getInt("indexOfReto")+1;
		indexOfPreg = bundle.getInt("indexOfPreg")+1;
		arrayOfRetosARealizar = bundle.getStringArray("arrayOfRetosARealizar");
		
		// getFloat and getInt return 0 when the key is missing, so a screen opened without these
		// extras starts from zero score and zero errors.
		puntuacionReto = bundle.getFloat("puntuacionReto");
		errores = bundle.getInt("erroresReto");
		
		
		TextView textoModo = (TextView)findViewById(R.id.txtModo);
		if(modo.equals("prueba")){
			textoModo.setText(getString(R.string.modo_prueba));
		}else{
			textoModo.setText(getString(R.string.modo_juego));
		}

		//Mete el texto de la pregunta
		TextView textoPresentacion = (TextView)findViewById(R.id.textoPresentacion);
		// Keys combine both numbers, for example "textoPregunta2Reto4" for question 2 of challenge
		// 4.
		textoPresentacion.setText(opro.getProperty("textoPregunta"+indexOfPreg+"Reto"+indexOfReto));
				
		//Mete el texto  de la pantalla comenzar
		TextView seccionTextView = (TextView)findViewById(R.id.txtSeccionComenzarReto);
		
				
		// German text for challenge 9 uses a second header, stored under the key with a trailing
		// "-", from question 4 onward.
		if(Locale.getDefault().getLanguage().equals("de") &&  indexOfReto.equals(9) &&  indexOfPreg>3){
			seccionTextView.setText(opro.getProperty("textoCabeceraReto"+indexOfReto+"-"));
		}else{
			seccionTextView.setText(opro.getProperty("textoCabeceraReto"+indexOfReto));
		}
		
		TextView retoTextView = (TextView)findViewById(R.id.txtNumeroReto);
		
		retoTextView.setText((opro.getProperty("Reto"+indexOfReto)+" "+opro.getProperty("pregunta"+indexOfPreg)));
		
		// The player is released when the question ends or on Back. After that, sound() must
		// not be called.
		mp = MediaPlayer.create(getBaseContext(),R.raw.tick);
		// sound() plays this clip once per clock tick, so it does not loop.
		mp.setLooping(false);
		mp.setVolume(1,1);
		
		LinearLayout layoutComenzar = (LinearLayout)findViewById(R.id.LayoutComenzar);
		LinearLayout layoutContenido = (LinearLayout)findViewById(R.id.LayoutContenido);
		final ImageButton btnComenzar =(ImageButton) findViewById(R.id.btnComenzarReto);
		
		// Pressing the start button greys it with a colour filter; releasing it clears the filter,
		// swaps the intro layout for the question layout and starts the clock, so time only runs
		// once the player has begun.
		btnComenzar.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View view, MotionEvent me) {
				if(me.getAction() == MotionEvent.ACTION_DOWN){
					
					btnComenzar.setColorFilter(Color.argb(150,155,155,155));
				}else if(me.getAction() == MotionEvent.ACTION_UP){
					btnComenzar.setColorFilter(null);
					layoutComenzar.setVisibility(View.GONE);
					layoutContenido.setVisibility(View.VISIBLE);
					startClock();
				}else if(me.getAction() == MotionEvent.ACTION_DOWN){
					
					return false;
				}else{
					// Other actions, such as a drag or a cancelled touch, only clear the grey
					// filter without starting the question.
					btnComenzar.setColorFilter(null);
					return true;
				}
				return true;
			}
		});
		
		//Variables iniciales de juego
		opcionesCorrecta =opro.getProperty("respuestaCorrectaPregunta"+indexOfPreg+"Reto"+indexOfReto).split(" ");
		contadorDeAciertos = 0;
		// startClock sets tiempoRestante to 30 again, so this value only matters before the clock
		// starts.
		tiempoRestante = 30;
		
		ImageButton button = (ImageButton) findViewById(R.id.btnUnoRetoEmparejar);
		TextView TxtOpcion1 = (TextView)findViewById(R.id.TxtBtn1); 
		TxtOpcion1.setText(opro.getProperty("respuesta1Pregunta"+indexOfPreg+"IzqReto"+indexOfReto));
		// Labels longer than 15 characters are shrunk to 12dip so they fit on the button.
		if(TxtOpcion1.length()>15){
			TxtOpcion1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
		}
		ImageButton button1 = (ImageButton) findViewById(R.id.btnDosRetoEmparejar);
		TextView TxtOpcion2 = (TextView)findViewById(R.id.TxtBtn2); 
		TxtOpcion2.setText(opro.getProperty("respuesta2Pregunta"+indexOfPreg+"IzqReto"+indexOfReto));
		if(TxtOpcion2.length()>15){
			TxtOpcion2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
		}
		ImageButton button2 = (ImageButton) findViewById(R.id.btnTresRetoEmparejar);
		TextView TxtOpcion3 = (TextView)findViewById(R.id.TxtBtn3); 
		TxtOpcion3.setText(opro.getProperty("respuesta3Pregunta"+indexOfPreg+"IzqReto"+indexOfReto));
		if(TxtOpcion3.length()>15){
			TxtOpcion3.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
		}
		ImageButton button3 =(ImageButton) findViewById(R.id.btnCuatroRetoEmparejar);
		TextView TxtOpcion4 = (TextView)findViewById(R.id.TxtBtn4); 
		// The right column reuses answer numbers 1 to 3 with "Der" in the key, where the left
		// column uses "Izq".
		TxtOpcion4.setText(opro.getProperty("respuesta1Pregunta"+indexOfPreg+"DerReto"+indexOfReto));
		if(TxtOpcion4.length()>15){
			TxtOpcion4.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
		}
		ImageButton button4 =(ImageButton) findViewById(R.id.btnCincoRetoEmparejar);
		TextView TxtOpcion5 = (TextView)findViewById(R.id.TxtBtn5); 
		TxtOpcion5.setText(opro.getProperty("respuesta2Pregunta"+indexOfPreg+"DerReto"+indexOfReto));
		if(TxtOpcion5.length()>15){
			TxtOpcion5.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
		}
		ImageButton button5 =(ImageButton) findViewById(R.id.btnSeisRetoEmparejar);
		TextView TxtOpcion6 = (TextView)findViewById(R.id.TxtBtn6); 
        TxtOpcion6.setText(opro.getProperty("respuesta3Pregunta"+indexOfPreg+"DerReto"+indexOfReto));
        if(TxtOpcion6.length()>15){
        	TxtOpcion6.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
        }
		
		//Programo los botones de la izquierda
		LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayoutOfIzquierda);
		// Each FrameLayout row holds an ImageButton followed directly by its label TextView, and
		// the loop takes the child after the button as its label. Button tags must be numeric
		// strings: tags below 3 mark the left column here, and tags above 2 mark the right column
		// in the next loop.
		for(int j=0;j<layout.getChildCount();j++){
			View child = layout.getChildAt(j);
			if(child instanceof FrameLayout){
				FrameLayout frameLayout = (FrameLayout)child;
				for(int k=0;k<frameLayout.getChildCount();k++){
					if(frameLayout.getChildAt(k) instanceof ImageButton){
						final ImageButton boton = (ImageButton)frameLayout.getChildAt(k);
						final TextView textView = (TextView)frameLayout.getChildAt(k+1);
						if(Integer.parseInt((String) boton.getTag())<3){
							boton.setOnTouchListener(new OnTouchListener(){
								@Override
								public boolean onTouch(View v, MotionEvent me) {
									
									// Consuming ACTION_DOWN makes the view deliver the later
									// ACTION_UP, where the tap is handled.
									if(me.getAction() == MotionEvent.ACTION_DOWN){
										return true;
									}else if(me.getAction() == MotionEvent.ACTION_UP){
										opcionIzquierdaPulsado(boton.getId(),textView.getId());
									}else if(me.getAction() == MotionEvent.ACTION_DOWN){
										return false;
									}
									return true;
								}
							});
								
						}
					}
				}
			}
		}

		//Programo los botones de la derecha
		LinearLayout layout1 = (LinearLayout)findViewById(R.id.linearLayoutOfDerecha);
		// Same walk over the right column; only buttons tagged 3 or more get a listener, which
		// routes to opcionDerechaPulsado.
		for(int j=0;j<layout1.getChildCount();j++){
			View child = layout1.getChildAt(j);
			if(child instanceof FrameLayout){
				FrameLayout frameLayout = (FrameLayout)child;
				for(int k=0;k<frameLayout.getChildCount();k++){
					if(frameLayout.getChildAt(k) instanceof ImageButton){
						final ImageButton boton = (ImageButton)frameLayout.getChildAt(k);
						final TextView textView = (TextView)frameLayout.getChildAt(k+1);
						if(Integer.parseInt((String) boton.getTag())>2){
							boton.setOnTouchListener(new OnTouchListener(){
								@Override
								public boolean onTouch(View view, MotionEvent me) {
									if(me.getAction() == MotionEvent.ACTION_DOWN){
										return true;
									}else if(me.getAction() == MotionEvent.ACTION_UP){
										opcionDerechaPulsado(boton.getId(),textView.getId());
									}else if(me.getAction() == MotionEvent.ACTION_DOWN){
										return false;
									}
									return true;
								}
							});
						}
					}
				}
			}
		}
		
	}

	/**
	 * Handles a tap on a left option, checking four cases in order. Tapping the selected button
	 * again clears it, and tapping another left option while a left one is pending moves the
	 * selection. Tapping while a right option is pending completes a pair, and otherwise the tap
	 * becomes the pending left selection. The re-tap test must come first, or a re-tapped button
	 * would be treated as moving the selection to itself and would stay selected.
	 */
	private void opcionIzquierdaPulsado(int buttonId,int textViewId){
		ImageButton boton = (ImageButton) findViewById(buttonId);
		TextView textView = (TextView) findViewById(textViewId);
		
		// Restores the left column's idle text colour.
		if(pulsado == buttonId){//Si lo vuelvo a pulsar
			boton.setImageResource(R.drawable.but_normal);
			textView.setTextColor(Color.parseColor("#6f685f"));
			pulsado = -1;
			idColumna = 0;
		}else if(idColumna == 1){//Si pulso de nuevo en la izq
			ImageButton botonAnterior = (ImageButton) findViewById(pulsado);
			TextView textViewAnterior = (TextView) findViewById(textViewPulsado);
			
			botonAnterior.setImageResource(R.drawable.but_normal);
			textViewAnterior.setTextColor(Color.parseColor("#6f685f"));
			
			boton.setImageResource(R.drawable.but_normal_pulsado);
			textView.setTextColor(Color.WHITE);
			
			pulsado = buttonId;
			textViewPulsado = textViewId;
		}else if(pulsado != -1){//Si pulsaron un boton
			ImageButton botonAnterior = (ImageButton) findViewById(pulsado);
			TextView textViewAnterior = (TextView) findViewById(textViewPulsado);
			
			// A disabled view no longer passes touches to its OnTouchListener, so neither option
			// of a finished pair can be picked again.
			botonAnterior.setEnabled(false);
			boton.setEnabled(false);
			
			// Both tags are added before the check, so the list reaches six on the third pair
			// whether that pair is right or wrong.
			opcionesPulsadas.add((String) boton.getTag());
			opcionesPulsadas.add((String) botonAnterior.getTag());

			//Compruebo si la pareja pulsada es correcta
			boolean puesto = false;
			// Walks the key's left entries at even positions looking for this left tag, then
			// checks its right partner at the next position. With key "0 3 1 5 2 4", left tag "1"
			// with right tag "5" matches at i=2 and i+1=3 and is marked as a hit; with right tag
			// "4" it is marked as an error.
			for(int i=0; i<opcionesCorrecta.length; i+=2){
				if(boton.getTag().equals(opcionesCorrecta[i])){
					if(botonAnterior.getTag().equals(opcionesCorrecta[i+1])){
						puesto = true;
						contadorDeAciertos++;
						botonAnterior.setImageResource(R.drawable.but_acierto);
						boton.setImageResource(R.drawable.but_acierto);
						textViewAnterior.setTextColor(Color.WHITE);
						textView.setTextColor(Color.WHITE);
					}else{
						if(!puesto){
        					botonAnterior.setImageResource(R.drawable.but_error);
    						boton.setImageResource(R.drawable.but_error);
    						textViewAnterior.setTextColor(Color.WHITE);
    						textView.setTextColor(Color.WHITE);
						}
					}
					// The end check sits inside the tag match, so it runs after the third pair has
					// been coloured. The hit count picks the result message, and only three hits
					// count the question as correct.
					if(opcionesPulsadas.size() == 6){
						switch(contadorDeAciertos){
							case 0: finalizarPregunta(getString(R.string.incorrecto_excl),getString(R.string.has_fallado_todas), false); break;
							case 1: finalizarPregunta(getString(R.string.incorrecto_excl),getString(R.string.fallado_2_de_3), false); break;
							case 2: finalizarPregunta(getString(R.string.incorrecto_excl),getString(R.string.fallado_1_de_3), false); break;
							case 3: finalizarPregunta(getString(R.string.correcto_excl),getString(R.string.has_acertado_todas), true); break;
						}
					}
				}
			}
			
			
			// The pair is finished either way, so the selection is cleared for the next pair.
			pulsado = -1;
			idColumna = 0;
		}else{//Si me pulsan el boton izq
			pulsado = buttonId;
			textViewPulsado = textViewId;
			idColumna = 1;
			
			boton.setImageResource(R.drawable.but_normal_pulsado);
			textView.setTextColor(Color.WHITE);
		}
	}
	

	
	/**
	 * Mirror of opcionIzquierdaPulsado for the right column, with idColumna 2 marking a pending
	 * right option and black as the idle text colour.
	 */
	private void opcionDerechaPulsado(int buttonId,int textViewId){
		ImageButton boton = (ImageButton) findViewById(buttonId);
		TextView textView = (TextView) findViewById(textViewId);
		if(pulsado == buttonId){//Si lo vuelvo a pulsar
			boton.setImageResource(R.drawable.but_normal);
			textView.setTextColor(Color.BLACK);
			pulsado = -1;
			idColumna = 0;
		}else if(idColumna == 2){//Si pulso de nuevo en la derecha
			ImageButton botonAnterior = (ImageButton) findViewById(pulsado);
			TextView textViewAnterior = (TextView) findViewById(textViewPulsado);
			
			botonAnterior.setImageResource(R.drawable.but_normal);
			textViewAnterior.setTextColor(Color.BLACK);
			
			boton.setImageResource(R.drawable.but_normal_pulsado);
			textView.setTextColor(Color.WHITE);
			
			pulsado = buttonId;
			textViewPulsado = textViewId;
		}else if(pulsado != -1){//Si pulsaron un boton
			ImageButton botonAnterior = (ImageButton) findViewById(pulsado);
			TextView textViewAnterior = (TextView) findViewById(textViewPulsado);
			
			botonAnterior.setEnabled(false);
			boton.setEnabled(false);
			
			opcionesPulsadas.add((String) boton.getTag());
			opcionesPulsadas.add((String) botonAnterior.getTag());
			boolean puesto = false;
			// Here the tapped option is on the right, so the walk goes over odd positions and
			// checks the left partner one position earlier. With key "0 3 1 5 2 4", right tag "3"
			// after left tag "0" matches at i=1 and i-1=0.
			for(int i=1; i<opcionesCorrecta.length; i+=2){
				if(boton.getTag().equals(opcionesCorrecta[i])){
					if(botonAnterior.getTag().equals(opcionesCorrecta[i-1])){
						puesto = true;
						contadorDeAciertos++;
						botonAnterior.setImageResource(R.drawable.but_acierto);
						boton.setImageResource(R.drawable.but_acierto);
						textViewAnterior.setTextColor(Color.WHITE);
						textView.setTextColor(Color.WHITE);
					}else{
						if(!puesto){
        					botonAnterior.setImageResource(R.drawable.but_error);
    						boton.setImageResource(R.drawable.but_error);
    						textViewAnterior.setTextColor(Color.WHITE);
    						textView.setTextColor(Color.WHITE);
						}
					}
					if(opcionesPulsadas.size() == 6){
						switch(contadorDeAciertos){
							case 0: finalizarPregunta(getString(R.string.incorrecto_excl),getString(R.string.has_fallado_todas), false); break;
							case 1: finalizarPregunta(getString(R.string.incorrecto_excl),getString(R.string.fallado_2_de_3), false); break;
							case 2: finalizarPregunta(getString(R.string.incorrecto_excl),getString(R.string.fallado_1_de_3), false); break;
							case 3: finalizarPregunta(getString(R.string.correcto_excl),getString(R.string.has_acertado_todas), true); break;
						}
					}
				}
			}
			
			pulsado = -1;
			idColumna = 0;
		}else{//Si me pulsan el boton der
			pulsado = buttonId;
			textViewPulsado = textViewId;
			idColumna = 2;
			
			boton.setImageResource(R.drawable.but_normal_pulsado);
			textView.setTextColor(Color.WHITE);
		}
	}
	
    /**
     * Saves a completed challenge in the "arrayOfRetos" preference, a JSON array of Reto read and
     * written with Gson. A challenge whose number is already stored is not added again and the
     * stored entry is left as it was, so its first score stays. The array grows by copying into a
     * new array one element longer with the new entry last; when nothing is stored yet, a
     * one-element array is written.
     */
    public void addReto(Reto reto){
    	SharedPreferences settings = getSharedPreferences("settings",MODE_PRIVATE);
		String arrayOfRetos = settings.getString("arrayOfRetos", null); 
		if(arrayOfRetos != null){
			Log.w(TAG,"Array of retos no es null");
			Log.w(TAG,"Así esta array: "+settings.getString("arrayOfRetos",null));
			Gson ojson = new Gson();
			Reto[] retos = ojson.fromJson(arrayOfRetos,Reto[].class);
			int nuevoIndex = 0;
			for(int i=0; i<retos.length; i++){
				if(retos[i].getNumeroDelReto() == reto.getNumeroDelReto()){
					nuevoIndex = -1;
					break;
				}
			}
			if(nuevoIndex != -1){
				Reto[] retosAux = new Reto[retos.length+1];
				for(int i=0; i<retos.length; i++){
					retosAux[i] = retos[i];
				}
				retosAux[retosAux.length-1] = reto;
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("arrayOfRetos", ojson.toJson(retosAux));
				// commit() writes synchronously on the calling thread, which here is the UI thread
				// of a dialog click.
				editor.commit();
			}
		}else{
			Log.w(TAG,"Array of retos  es null");
			Reto[] retos = new Reto[]{reto};
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("arrayOfRetos", new Gson().toJson(retos));
			editor.commit();
			Log.w(TAG,"Así queda el array: "+settings.getString("arrayOfRetos",null));
		}
    }
    
    /**
     * Same store-once logic as addReto, for failed challenges under "arrayOfRetosErroneos";
     * finalizarPregunta reads this list to reduce the score of later correct answers in a
     * challenge that is stored there.
     */
    public void addRetoErroneo(RetoErroneo reto){
    	SharedPreferences settings = getSharedPreferences("settings",MODE_PRIVATE);
		String arrayOfRetosErroneos = settings.getString("arrayOfRetosErroneos", null); 
		if(arrayOfRetosErroneos != null){
			Log.w(TAG,"Array of retoserroneos no es null");
			Log.w(TAG,"Así esta array: "+settings.getString("arrayOfRetosErroneos",null));
			Gson ojson = new Gson();
			RetoErroneo[] retosErroneos = ojson.fromJson(arrayOfRetosErroneos,RetoErroneo[].class);
			int nuevoIndex = 0;
			for(int i=0; i<retosErroneos.length; i++){
				if(retosErroneos[i].getNumeroDelReto() == reto.getNumeroDelReto()){
					nuevoIndex = -1;
					break;
				}
			}
			if(nuevoIndex != -1){
				RetoErroneo[] retosAux = new RetoErroneo[retosErroneos.length+1];
				for(int i=0; i<retosErroneos.length; i++){
					retosAux[i] = retosErroneos[i];
				}
				retosAux[retosAux.length-1] = reto;
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("arrayOfRetosErroneos", ojson.toJson(retosAux));
				editor.commit();
			}
		}else{
			Log.w(TAG,"Array of RetosErroneos  es null");
			RetoErroneo[] retos = new RetoErroneo[]{reto};
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("arrayOfRetosErroneos", new Gson().toJson(retos));
			editor.commit();
			Log.w(TAG,"Así queda el array: "+settings.getString("arrayOfRetosErroneos",null));
		}
    }
    
	/**
	 * The dialog cannot be cancelled with Back and stays up until stopLoading runs on one of the
	 * navigation paths.
	 */
	public void loading() {
		alertLoading = new ProgressDialog(this);
		alertLoading.setMessage(getString(R.string.actualizando_info));
		alertLoading.setCancelable(false);
		alertLoading.show();
	}


	/**
	 * Does nothing when no dialog is showing, because the field is cleared after dismissing.
	 */
	public void stopLoading() {
		if(alertLoading != null){
			alertLoading.dismiss();
			alertLoading = null;
		}
	}
	
    
    /**
     * Ends the question, both when the third pair is made and when the clock runs out. It stops
     * the clock and releases the tick player first so no tick comes after the result. It then
     * updates the running score and error count and shows a result dialog whose button leads to
     * the next question or, on question five, to the challenge result.
     */
    private void finalizarPregunta(String titulo, String text,boolean acertado){
    	
    	int puntuacion = 0;
    	String txtBtnOk = getString(R.string.siguiente_pregunta);
    	if(indexOfPreg == 5){
    		txtBtnOk = getString(R.string.ver_resultado);
    	}
    	
		if(timer != null){
			timer.cancel();
		}
		if(mp != null){
			mp.release();
		}
		if(acertado){
	    	// Score falls linearly with the time left: 100 points plus up to 150 for speed. With
	    	// 20 seconds left it is 100 + 20*150/30 = 200; with 29 left, integer division gives
	    	// 100 + 4350/30 = 245. The cap keeps it at 250 at most.
	    	puntuacion = 100+tiempoRestante*150/30;
	    	if(puntuacion>250){
	    		puntuacion = 250;
	    	}
	    	SharedPreferences settings = getSharedPreferences("settings",MODE_PRIVATE);
	    	if(settings != null){
	    		String arrayOfRetosErroneos = settings.getString("arrayOfRetosErroneos", null);
	    		if(arrayOfRetosErroneos != null){
	    			Gson ojson = new Gson();
	    			RetoErroneo[] retosErroneos = ojson.fromJson(arrayOfRetosErroneos, RetoErroneo[].class);
	    			if(retosErroneos != null){
	    				// Stored challenge numbers use 0 for challenge 10, so the same mapping is
	    				// applied before comparing.
	    				int numeroDelReto = indexOfReto==10?0:indexOfReto;
	    				for(int i=0;i<retosErroneos.length;i++){
	    					if(retosErroneos[i].getNumeroDelReto()==numeroDelReto){
	    						// Each matching entry in the failed list takes off 20%, rounded
	    						// down by integer division: 200 becomes 160, and a second match
	    						// would make it 128.
	    						puntuacion -= puntuacion * 20 / 100;
	    					}
	    				}
	    			}
	    		}
	    	}
	    }else{
	    	// Wrong answers and timeouts score nothing and count as an error.
	    	errores++;
	    }
		puntuacionReto += puntuacion;
		
		// builderR and builderAlertDialogFinal are final because the click listeners below use
		// them.
		AlertDialog.Builder builderP = new AlertDialog.Builder(this);
		final AlertDialog.Builder builderR = new AlertDialog.Builder(this);
		final AlertDialog.Builder builderAlertDialogFinal = new AlertDialog.Builder(this);
		
		
		builderP.setTitle(titulo)
		       .setMessage(text)
		       .setCancelable(false)
		       .setPositiveButton(txtBtnOk, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   // Questions 1 to 4 open the next screen by class name; because indexOfPreg
		        	   // is one-based, arrayOfRetosARealizar[indexOfPreg] is the entry after the
		        	   // current one. The challenge index is sent back zero-based and the question
		        	   // index is sent as is, so the next screen adds one to it; question 2 sends
		        	   // 2, and the next screen shows question 3.
		        	   if(indexOfPreg<5){
		        		   try {
								Intent intent = new Intent(RetoUnirBotones.this, Class.forName("net.oblaria.android.norwayexpert.videosretos."+arrayOfRetosARealizar[indexOfPreg]));
							    intent.putExtra("modo",modo);
							    intent.putExtra("indexOfReto",indexOfReto-1);
							    intent.putExtra("indexOfPreg",indexOfPreg);
							    intent.putExtra("arrayOfRetosARealizar",arrayOfRetosARealizar);
							    intent.putExtra("puntuacionReto",puntuacionReto);
							    intent.putExtra("erroresReto",errores);
							    startActivity(intent);
							    finish();
							} catch (ClassNotFoundException  ex) {
								Log.w(TAG,RetoMapa.class.getName()+" "+ex.getMessage());
							}
							
						}else{
							
							
							// Three or more wrong questions out of five fail the challenge.
							if(errores>2){
								// The loading dialog goes up before the result dialog and stays
								// under it until the chosen path navigates away.
								loading();
								builderR.setTitle(getString(R.string.reto_terminado_mayus))
								       .setMessage(getString(R.string.no_has_superado_el_reto))
								       .setCancelable(false)
								       .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
								           public void onClick(DialogInterface dialog, int which) {
								        	   // In "juego" mode the failure is stored with the
								        	   // current time, and challenge 10 is saved as number
								        	   // 0.
								        	   if("juego".equals(modo)){
								        		    RetoErroneo retoErroneo = new RetoErroneo();
								        		    
								        		    retoErroneo.setNumeroDelReto(indexOfReto==10?0:indexOfReto);
								        		    retoErroneo.setTimestamp((new java.util.Date()).getTime());
								        		    addRetoErroneo(retoErroneo);
									    		
										    		SharedPreferences settings = getSharedPreferences("settings",MODE_PRIVATE);
										    		
										            String user = settings.getString("user", null);
										            if(user!=null){
										            	// With a user stored, navigation waits for
										            	// onPostExecute, after the login task ends. That is
										            	// also where the loading dialog is dismissed.
										            	new LoginUsuario(){
									            			protected void onPostExecute(Usuario usuario) {
									            				stopLoading();
									            				Intent intent = new Intent(RetoUnirBotones.this, V_ModoJuego.class);
									            			    // CLEAR_TOP together with SINGLE_TOP returns to a
									            			    // mode screen already in the back stack instead of
									            			    // stacking a new one, and closes the screens above
									            			    // it.
									            			    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TOP);
																startActivity(intent);
																finish();
															}
									            		}.execute(getApplicationContext(),settings.getString("user", null),settings.getString("password", null));
										            }else{
										            	stopLoading();
										            	startActivity(new Intent(RetoUnirBotones.this, V_ModoJuego.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TOP));
										            	finish();
										            }	 
								        		}else{
								        			stopLoading();
								        			// In any mode other than "juego" nothing is stored,
								        			// and the player returns to V_ModoPrueba.
								        			Intent intent = new Intent(RetoUnirBotones.this, V_ModoPrueba.class);
					    	    				    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					    							startActivity(intent);
					    							finish();
								        		}
											}
								        });
								AlertDialog alertR = builderR.create();
								// The dialog is placed from the top-left corner, offset by 100
								// pixels on each axis; the attributes are changed before show() so
								// they apply when the dialog appears.
								WindowManager.LayoutParams wmlp = alertR.getWindow().getAttributes(); 
							    wmlp.gravity = Gravity.TOP | Gravity.LEFT;
							    wmlp.x = 100;   //x position 
							    wmlp.y = 100;   //y position
								alertR.show();
			    			}else{
			    				loading();
			    				String pointsText = getString(R.string.tu_puntuacion_es_de);
			    				// The score is rounded to a whole number only for display; the
			    				// float total is what gets saved.
			    				String puntuacionRetoString = ""+Math.round(puntuacionReto);
			    				
			    				Log.d("PUNTUACIONRETO", "PUNTUACIONRETOSTRING: "+puntuacionRetoString);
			    				
			    				// The string resource holds a format placeholder that receives the
			    				// rounded score.
			    				pointsText = String.format(pointsText, puntuacionRetoString);
								builderR.setTitle(getString(R.string.has_superado_reto_simple))
								       .setMessage(pointsText)
								       .setCancelable(false)
								       .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
								           public void onClick(DialogInterface dialog, int which) {
								        	   if("juego".equals(modo)){
								    		    	// The passed challenge is stored with its total
								    		    	// score and the current time, again with challenge
								    		    	// 10 saved as 0.
								    		    	Reto reto = new Reto();
								    		    	reto.setNumeroDelReto(indexOfReto==10?0:indexOfReto);
								    		        reto.setTimestamp((new java.util.Date()).getTime());
								    		        reto.setPuntuacion(puntuacionReto);
								    		        addReto(reto);
								    		        
								    		        final SharedPreferences settings = getSharedPreferences("settings",MODE_PRIVATE);
										    		// The list is read back after addReto, so it
										    		// includes this challenge unless an entry with the
										    		// same number was already there.
										    		String arrayOfRetos = settings.getString("arrayOfRetos", null);
										    		Gson ojson = new Gson();
										    		Reto[] retos = ojson.fromJson(arrayOfRetos,Reto[].class);
										    		
											    	// With ten challenges stored, one more dialog is
											    	// shown before leaving; with fewer, the code goes
											    	// straight to the login step and the mode screen.
											    	if(retos.length==10){
											    		builderAlertDialogFinal.setTitle(getString(R.string.has_acabado_reto))
												    	       .setMessage(getString(R.string.ve_al_ranking_para_posicion))
												    	       .setCancelable(false)
												    	       .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
												    	           public void onClick(DialogInterface dialog, int which) {
												    	        	   // settings is final so this listener can read the
												    	        	   // stored user.
												    	        	   if(settings.getString("user", null)!=null){
														            	new LoginUsuario(){
													            			protected void onPostExecute(Usuario usuario) {
													            				stopLoading();
													            				Intent intent = new Intent(RetoUnirBotones.this, V_ModoJuego.class);
													            			    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TOP);
																				startActivity(intent);
																				finish();
																			}
													            		}.execute(getApplicationContext(),settings.getString("user", null),settings.getString("password", null));
														            }else{
														            	stopLoading();
														            	startActivity(new Intent(RetoUnirBotones.this, V_ModoJuego.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TOP));
														            	finish();
														            }	
												    	           }
											    	    });
												    	
												    	AlertDialog alertFinal = builderAlertDialogFinal.create();
											    		alertFinal.show();
											    	}else{
											    		// Same login-then-navigate step as in the
											    		// ten-challenge dialog: a stored user waits for
											    		// LoginUsuario to finish, and otherwise the mode
											    		// screen opens at once.
											    		if(settings.getString("user", null)!=null){
											            	new LoginUsuario(){
										            			protected void onPostExecute(Usuario usuario) {
										            				stopLoading();
										            				Intent intent = new Intent(RetoUnirBotones.this, V_ModoJuego.class);
										            			    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TOP);
																	startActivity(intent);
																	finish();
																}
										            		}.execute(getApplicationContext(),settings.getString("user", null),settings.getString("password", null));
											            }else{
											            	stopLoading();
											            	startActivity(new Intent(RetoUnirBotones.this, V_ModoJuego.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TOP));
											            	finish();
											            }	
											    	}  
								        		}else{
								        			stopLoading();
								        			Intent intent = new Intent(RetoUnirBotones.this, V_ModoPrueba.class);
					    	    				    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					    							startActivity(intent);
					    							finish();
								        		}
								        	   
								           }
								        });
								AlertDialog alertR = builderR.create();
								WindowManager.LayoutParams wmlp = alertR.getWindow().getAttributes(); 
							    wmlp.gravity = Gravity.TOP | Gravity.LEFT;
							    wmlp.x = 100;   //x position 
							    wmlp.y = 100;   //y position
								alertR.show();
			    				
									
		    	        		 
							}				   
			    	} 
		           }
		       });
		// The first dialog, shown after every question, uses the same top-left placement as the
		// result dialogs.
		AlertDialog alert = builderP.create();
		WindowManager.LayoutParams wmlp = alert.getWindow().getAttributes(); 
	    wmlp.gravity = Gravity.TOP | Gravity.LEFT;
	    wmlp.x = 100;   //x position 
	    wmlp.y = 100;   //y position
		alert.show();	
    }
	
    
	/**
	 * Starts a 30-second countdown that ticks once per second. Each tick plays the sound, shows
	 * the whole seconds left and stores them in tiempoRestante. On finish the question ends as a
	 * timeout through finalizarPregunta, which counts it as a wrong answer.
	 */
	public void startClock(){
		tiempoRestante = 30;
		timer = new CountDownTimer(30000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				sound();
				txtCountDown.setText(String.valueOf(millisUntilFinished / 1000)+getString(R.string.seg));
				// Division truncates, so 14500 ms left reads as 14 seconds both on screen and in
				// the score.
				tiempoRestante = (int) (millisUntilFinished / 1000);
			}
			@Override
			public void onFinish() {
				txtCountDown.setText("0"+getString(R.string.seg));
				finalizarPregunta(getString(R.string.tiempo_agotado_excl),getString(R.string.tiempo_se_ha_acabado), false);
			}
		}.start();
	}
	
	/**
	 * The player must not be released while the timer can still tick; each place that releases it,
	 * finalizarPregunta, onKeyDown and onDestroy, cancels the timer first.
	 */
	private void sound(){
		mp.start();
	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 if(timer!=null)
				timer.cancel();
			if (mp!=null)
				mp.release(); 
			finish();
		}
		// Only Back is consumed: it stops the clock and player and closes the screen. Other
		// keys go on to the system.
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
