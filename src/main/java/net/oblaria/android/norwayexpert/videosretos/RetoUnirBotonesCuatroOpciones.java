/*
 * Runs one timed matching question of a challenge. Four left options and four right options are
 * loaded from the properties file, and the user joins them in pairs by tapping one option on each
 * side. Each pair is marked right or wrong against the answer list, and the question ends with a
 * dialog once eight tags have been paired or the 30-second countdown runs out. The two column
 * handlers share the selection state in pulsado, textViewPulsado and idColumna. finalizarPregunta
 * adds a time-based score, counts errors, and either starts the next question screen named in
 * arrayOfRetosARealizar or, after the fifth question, shows the challenge result. In game mode
 * that result is saved as JSON in the "settings" shared preferences, and the user data is
 * refreshed through LoginUsuario before the game menu opens.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class RetoUnirBotonesCuatroOpciones extends Activity { 
	/**
	 * Tag used for every log line written by this screen.
	 */
	static String TAG = RetoUnirBotonesCuatroOpciones.class.getName();
	/**
	 * One-based challenge number, built from the zero-based extra in onCreate and turned back into
	 * the zero-based form when passed to the next screen.
	 */
	Integer indexOfReto = null;
	/**
	 * One-based question number within the challenge; 5 is treated as the last question.
	 */
	Integer indexOfPreg = null;
	/**
	 * Correct pairs read two at a time: each even position holds a left button tag and the
	 * following odd position holds the right button tag it belongs with, so an entry "2 5" joins
	 * the button tagged 2 to the one tagged 5.
	 */
	String[] opcionesCorrecta = null;
	/**
	 * View id of the selected button that is not yet paired, or -1 when nothing is selected.
	 */
	int pulsado = -1;
	/**
	 * View id of the label that belongs to pulsado; only meaningful while pulsado is not -1.
	 */
	int textViewPulsado = -1;
	/**
	 * Column of the current selection: 0 for none, 1 for left, 2 for right. It lets a tap tell a
	 * move of the selection within one column from the completion of a pair.
	 */
	int idColumna = 0;
	/**
	 * Tags of every paired button, added two per pair, so a size of 8 means four pairs have been
	 * made.
	 */
	ArrayList<String> opcionesPulsadas = new ArrayList<String>();
	/**
	 * Score summed over the challenge's questions and carried between question screens in the
	 * extras.
	 */
	float puntuacionReto = 0;
	TextView txtCountDown;
	/**
	 * Whole seconds left on the countdown, refreshed on each tick and used by finalizarPregunta to
	 * scale the score.
	 */
	int tiempoRestante;

    /**
     * Progress dialog created by loading and dismissed and cleared by stopLoading.
     */
    ProgressDialog alertLoading;

	/**
	 * Countdown created by startClock; it stays null until the start button is released.
	 */
	CountDownTimer timer =null;
	/**
	 * Either "prueba" or "juego". It picks the mode label and decides whether the challenge result
	 * is saved.
	 */
	String modo = null;
	/**
	 * Class simple names of the challenge's question screens, in order, used to start the next
	 * question.
	 */
	String[] arrayOfRetosARealizar = null;
	/**
	 * Pairs matched correctly in this question; its value from 0 to 4 picks the closing message.
	 */
	int contadorDeAciertos = 0;
	Utils oUtil = new Utils();
	/**
	 * Source of every text and answer on this screen; keys are built from the question and
	 * challenge numbers.
	 */
	Properties opro = null;
	/**
	 * Questions failed so far in the challenge, carried between screens; more than 2 fails the
	 * whole challenge.
	 */
	Integer errores = 0;
	/**
	 * Tick sound played once per countdown second.
	 */
	MediaPlayer mp = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Loaded first because every label and the answer list below are read from it.
		opro = this.oUtil.getProperties(RetoUnirBotonesCuatroOpciones.this);
		// requestWindowFeature has to run before setContentView, so the title bar is removed at
		// this point.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
        setContentView(R.layout.reto_emparejar2);
        
        Bundle bundle = getIntent().getExtras();      
        txtCountDown = (TextView)findViewById(R.id.TxtCountDown);

        modo = bundle.getString("modo");
        // The extras are zero-based and the property keys one-based: a question extra of 0 and a
        // challenge extra of 2 give keys such as "textoPregunta1Reto3".
        indexOfReto = bundle.getInt("indexOfReto") + 1;
        indexOfPreg = bundle.getInt("indexOfPreg") + 1;
        arrayOfRetosARealizar = bundle.getStringArray("arrayOfRetosARealizar");
        puntuacionReto = bundle.getFloat("puntuacionReto");
		errores = bundle.getInt("erroresReto");
        
        TextView textoModo = (TextView)findViewById(R.id.txtModo);
        if (this.modo.equals("prueba")){
        	textoModo.setText(getString(R.string.modo_prueba));
       	} else {
       		textoModo.setText(getString(R.string.modo_juego));
       	}
        
        TextView textoPresentacion = (TextView)findViewById(R.id.textoPresentacion);
        textoPresentacion.setText(opro.getProperty("textoPregunta"+ (indexOfPreg ) +"Reto"+ (indexOfReto)));
        

        TextView seccionTextView = (TextView)findViewById(R.id.txtSeccionComenzarReto);
        seccionTextView.setText(opro.getProperty("textoCabeceraReto"+(indexOfReto)));

        TextView retoTextView = (TextView)findViewById(R.id.txtNumeroReto);
        retoTextView.setText(opro.getProperty("Reto"+(indexOfReto))+" "+opro.getProperty("pregunta"+ (indexOfPreg )));
        


        // Prepared once and not looping, so each call to sound plays a single tick.
        mp = MediaPlayer.create(getBaseContext(), R.raw.tick);
        mp.setLooping(false);
        mp.setVolume(1, 1);
        
        final LinearLayout layoutComenzar = (LinearLayout)findViewById(R.id.LayoutComenzar);
        final LinearLayout layoutContenido = (LinearLayout)findViewById(R.id.LayoutContenido);
        final ImageButton btnComenzar = (ImageButton) findViewById(R.id.btnComenzarReto);
        // The start button greys while pressed. On release it hides the intro layout, shows the
        // question and starts the countdown, so time only runs once the user has chosen to begin.
        // Any other action, such as a cancelled touch, clears the grey filter.
        btnComenzar.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Returning true consumes the press, which is what lets the later ACTION_UP reach
				// this listener.
				boolean resul = true;
				 
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnComenzar.setColorFilter(Color.argb(150, 155, 155, 155));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnComenzar.setColorFilter(null);
		        	
			        layoutComenzar.setVisibility(View.GONE);
			        layoutContenido.setVisibility(View.VISIBLE);
			        
			        startClock();
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					resul = false;
				} else{
					btnComenzar.setColorFilter(null);
				} 
				
				return resul;
			}
		
		});

        // The answer list is split on single spaces into the alternating left and right tags
        // described at opcionesCorrecta.
        opcionesCorrecta = opro.getProperty("respuestaCorrectaPregunta"+ (indexOfPreg) +"Reto"+ (indexOfReto)).split(" ");
        contadorDeAciertos = 0;
        // Full time is shown until startClock sets it to 30 again and starts counting down.
        tiempoRestante = 30;
        
		final ImageButton button = (ImageButton) findViewById(R.id.btnUnoRetoEmparejar);
		final TextView TxtOpcion1 = (TextView) findViewById(R.id.TxtBtn1);
		// Left labels use the "Izq" keys 1 to 4 and right labels the "Der" keys 1 to 4. Any label
		// longer than 15 characters drops to 12dip so it fits its button.
		TxtOpcion1.setText(opro.getProperty("respuesta1Pregunta"+ (indexOfPreg) +"IzqReto"+ (indexOfReto)));
		if (TxtOpcion1.length() > 15){
			TxtOpcion1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		}
		
		final ImageButton button1 = (ImageButton) findViewById(R.id.btnDosRetoEmparejar);
		final TextView TxtOpcion2 = (TextView) findViewById(R.id.TxtBtn2);
		TxtOpcion2.setText(opro.getProperty("respuesta2Pregunta"+ (indexOfPreg) +"IzqReto"+ (indexOfReto)));
		if (TxtOpcion2.length() > 15){
			TxtOpcion2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		}

		final ImageButton button2 = (ImageButton) findViewById(R.id.btnTresRetoEmparejar);
		final TextView TxtOpcion3 = (TextView) findViewById(R.id.TxtBtn3);
		TxtOpcion3.setText(opro.getProperty("respuesta3Pregunta"+ (indexOfPreg) +"IzqReto"+ (indexOfReto)));
		if (TxtOpcion3.length() > 15){
			TxtOpcion3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		}
		
		final ImageButton button3 = (ImageButton) findViewById(R.id.btnCuatroRetoEmparejar);
		final TextView TxtOpcion4 = (TextView) findViewById(R.id.TxtBtn4);
		TxtOpcion4.setText(opro.getProperty("respuesta4Pregunta"+ (indexOfPreg) +"IzqReto"+ (indexOfReto)));
		if (TxtOpcion4.length() > 15){
			TxtOpcion4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		}
		
		final ImageButton button4 = (ImageButton) findViewById(R.id.btnCincoRetoEmparejar);
		final TextView TxtOpcion5 = (TextView) findViewById(R.id.TxtBtn5);
		TxtOpcion5.setText(opro.getProperty("respuesta1Pregunta"+ (indexOfPreg) +"DerReto"+ (indexOfReto)));
		if (TxtOpcion5.length() > 15){
			TxtOpcion5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		}
				
		final ImageButton button5 = (ImageButton) findViewById(R.id.btnSeisRetoEmparejar);
		final TextView TxtOpcion6 = (TextView) findViewById(R.id.TxtBtn6);
		TxtOpcion6.setText(opro.getProperty("respuesta2Pregunta"+ (indexOfPreg) +"DerReto"+ (indexOfReto)));
		if (TxtOpcion6.length() > 15){
			TxtOpcion6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		}
		
		final ImageButton button6 = (ImageButton) findViewById(R.id.btnSieteRetoEmparejar);
		final TextView TxtOpcion7 = (TextView) findViewById(R.id.TxtBtn7);
		TxtOpcion7.setText(opro.getProperty("respuesta3Pregunta"+ (indexOfPreg) +"DerReto"+ (indexOfReto)));
		if (TxtOpcion7.length() > 15){
			TxtOpcion7.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		}
		
		final ImageButton button7 = (ImageButton) findViewById(R.id.btnOchoRetoEmparejar);
		final TextView TxtOpcion8 = (TextView) findViewById(R.id.TxtBtn8);
		TxtOpcion8.setText(opro.getProperty("respuesta4Pregunta"+ (indexOfPreg) +"DerReto"+ (indexOfReto)));
		if (TxtOpcion8.length() > 15){
			TxtOpcion8.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		}
		
		// Wires the left column. Each FrameLayout child is expected to hold an ImageButton
		// immediately followed by its label, so child k+1 is cast to TextView. Only buttons tagged
		// below 4 get the left handler.
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayoutOfIzquierda);
		for (int j = 0; j < layout.getChildCount(); j++) { 
			View child = layout.getChildAt(j); 
			if (child instanceof FrameLayout){
				FrameLayout frameLayout = (FrameLayout)child;
				for (int k = 0; k < frameLayout.getChildCount(); k++) { 
					if (frameLayout.getChildAt(k) instanceof  ImageButton) { 
						final ImageButton boton = (ImageButton)(frameLayout.getChildAt(k));
						final TextView textView = (TextView)(frameLayout.getChildAt(k + 1));
						// The tag must be a numeric string, or parseInt throws here while the
						// screen is being built.
						if (Integer.parseInt((String)boton.getTag()) < 4){
							boton.setOnTouchListener(new View.OnTouchListener() { 

								@Override 
								public boolean onTouch(View view, MotionEvent event) {
									boolean resul = true; 

									if (event.getAction() == MotionEvent.ACTION_DOWN) { 
									} else if (event.getAction() == MotionEvent.ACTION_UP) { 
										// The pair logic runs only on release. Ids are passed so
										// the handler can look up the same views again.
										opcionIzquierdaPulsado(boton.getId(), textView.getId());
									} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
										resul = false; 
									} else{ 
									} 

									return resul;
								} 

							});
						}
					} 
				}
			}
		}
		
		// Mirrors the left-column wiring for the right column, where only buttons tagged above 3
		// get a handler.
		LinearLayout layout1 = (LinearLayout) findViewById(R.id.linearLayoutOfDerecha);
		for (int j = 0; j < layout1.getChildCount(); j++) { 
			View child = layout1.getChildAt(j); 
			if (child instanceof FrameLayout){
				FrameLayout frameLayout = (FrameLayout)child;
				for (int k = 0; k < frameLayout.getChildCount(); k++) { 
					if (frameLayout.getChildAt(k) instanceof  ImageButton) { 
						final ImageButton boton = (ImageButton)(frameLayout.getChildAt(k));
						final TextView textView = (TextView)(frameLayout.getChildAt(k + 1));
						if (Integer.parseInt((String)boton.getTag()) > 3){
							boton.setOnTouchListener(new View.OnTouchListener() { 

								@Override 
								public boolean onTouch(View view, MotionEvent event) {
									boolean resul = true; 

									if (event.getAction() == MotionEvent.ACTION_DOWN) { 
									} else if (event.getAction() == MotionEvent.ACTION_UP) { 
										opcionDerechaPulsado(boton.getId(), textView.getId());
									} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
										resul = false; 
									} else{ 
									} 
									return resul;
								} 

							});
						}
					} 
				}
			}
		}
	}
	
	/**
	 * Handles a tap on a left option in one of four cases. A second tap on the selected button
	 * clears the selection. With another left button selected, the selection moves here. With a
	 * right button selected, the two become a pair, are disabled and coloured as a hit or a miss,
	 * and the selection resets. With nothing selected, this button becomes the selection. Trace:
	 * tapping right tag 5 and then left tag 2 makes the loop find "2" at an even position and
	 * compare 5 with the entry after it.
	 */
	private void opcionIzquierdaPulsado(int buttonId, int textViewId){
		final ImageButton boton = (ImageButton) findViewById(buttonId);
		final TextView textView = (TextView) findViewById(textViewId);
		// Checked first, so tapping the selected left button again clears it instead of being
		// treated as a move within the column.
		if (pulsado == buttonId){
			boton.setImageResource(R.drawable.but_normal);
			textView.setTextColor(Color.parseColor("#6f685f"));
			pulsado = -1;
			idColumna = 0;
		}else if (idColumna == 1){
			final ImageButton botonAnterior = (ImageButton) findViewById(pulsado);
			final TextView textViewAnterior = (TextView) findViewById(textViewPulsado);
			botonAnterior.setImageResource(R.drawable.but_normal);
			textViewAnterior.setTextColor(Color.parseColor("#6f685f"));
			boton.setImageResource(R.drawable.but_normal_pulsado);
			textView.setTextColor(Color.WHITE);
			pulsado = buttonId;
			textViewPulsado = textViewId;
		}else if (pulsado != -1){
			final ImageButton botonAnterior = (ImageButton) findViewById(pulsado);
			final TextView textViewAnterior = (TextView) findViewById(textViewPulsado);
			// Disabled views no longer pass touches to their OnTouchListener, so a paired button
			// cannot be used again.
			botonAnterior.setEnabled(false);
			boton.setEnabled(false);
			// Both tags are recorded, two per pair, so the eighth entry marks the fourth pair.
			opcionesPulsadas.add((String)boton.getTag());
			opcionesPulsadas.add((String)botonAnterior.getTag());
			// Steps over the even positions, where left tags sit, with the right partner at i+1.
			// With the list "0 4 1 5 2 6 3 7", pairing left 1 with right 5 matches at i=2, finds
			// "5" at position 3, and counts a hit.
			for (int i=0; i < opcionesCorrecta.length; i+=2){
				if (boton.getTag().equals(opcionesCorrecta[i])){
					if (botonAnterior.getTag().equals(opcionesCorrecta[i+1])){
						++contadorDeAciertos;
						botonAnterior.setImageResource(R.drawable.but_acierto);
						boton.setImageResource(R.drawable.but_acierto);
						textViewAnterior.setTextColor(Color.WHITE);
						textView.setTextColor(Color.WHITE);
					}else{
						botonAnterior.setImageResource(R.drawable.but_error);
						boton.setImageResource(R.drawable.but_error);
						textViewAnterior.setTextColor(Color.WHITE);
						textView.setTextColor(Color.WHITE);
					}
					// The end check sits inside the branch for a left tag found in the answer
					// list. Only 4 hits ends the question as correct; 0 to 3 give the matching
					// failure message.
					if (opcionesPulsadas.size() == 8){
						switch (contadorDeAciertos) {
							case 0:
								finalizarPregunta(getString(R.string.incorrecto_excl), getString(R.string.has_fallado_todas), false);
							break;
							case 1:
								finalizarPregunta(getString(R.string.incorrecto_excl), getString(R.string.fallado_3_de_4), false);
								break;
							case 2:
								finalizarPregunta(getString(R.string.incorrecto_excl), getString(R.string.fallado_2_de_4), false);
								break;
							case 3:
								finalizarPregunta(getString(R.string.incorrecto_excl), getString(R.string.fallado_1_de_4), false);
								break;
							case 4:
								finalizarPregunta(getString(R.string.correcto_excl), getString(R.string.has_acertado_todas), true);
								break;
							default:break;
						}
					}
				}
			}
			// After any pair, hit or miss, the next tap starts a new selection.
			pulsado = -1;
			idColumna = 0;
		}else{
			// First tap of a pair: this button is remembered and highlighted until a right option
			// is tapped.
			pulsado = buttonId;
			textViewPulsado = textViewId;
			idColumna = 1;
			boton.setImageResource(R.drawable.but_normal_pulsado);
			textView.setTextColor(Color.WHITE);
		}
	}
	
	/**
	 * Mirror of opcionIzquierdaPulsado for the right column, using idColumna 2. A right tag sits
	 * at an odd position of the answer list and its left partner at the position before it.
	 */
	private void opcionDerechaPulsado(int buttonId, int textViewId){
		final ImageButton boton = (ImageButton) findViewById(buttonId);
		final TextView textView = (TextView) findViewById(textViewId);
		if (pulsado == buttonId){
			boton.setImageResource(R.drawable.but_normal);
			textView.setTextColor(Color.parseColor("#6f685f"));
			pulsado = -1;
			idColumna = 0;
		}else if (idColumna == 2){
			final ImageButton botonAnterior = (ImageButton) findViewById(pulsado);
			final TextView textViewAnterior = (TextView) findViewById(textViewPulsado);
			botonAnterior.setImageResource(R.drawable.but_normal);
			textViewAnterior.setTextColor(Color.parseColor("#6f685f"));
			boton.setImageResource(R.drawable.but_normal_pulsado);
			textView.setTextColor(Color.WHITE);
			pulsado = buttonId;
			textViewPulsado = textViewId;
		}else if(pulsado != -1){
			final ImageButton botonAnterior = (ImageButton) findViewById(pulsado);
			final TextView textViewAnterior = (TextView) findViewById(textViewPulsado);
			botonAnterior.setEnabled(false);
			boton.setEnabled(false);
			opcionesPulsadas.add((String)boton.getTag());
			opcionesPulsadas.add((String)botonAnterior.getTag());
			// Starts at 1 and steps by 2, so only right tags are compared. The left partner at i-1
			// decides between a hit and a miss.
			for (int i=1; i < opcionesCorrecta.length; i+=2){
				if (boton.getTag().equals(opcionesCorrecta[i])){
					if (botonAnterior.getTag().equals(opcionesCorrecta[i-1])){
						++contadorDeAciertos;
						botonAnterior.setImageResource(R.drawable.but_acierto);
						boton.setImageResource(R.drawable.but_acierto);
						textViewAnterior.setTextColor(Color.WHITE);
						textView.setTextColor(Color.WHITE);
					}else{
						botonAnterior.setImageResource(R.drawable.but_error);
						boton.setImageResource(R.drawable.but_error);
						textViewAnterior.setTextColor(Color.WHITE);
						textView.setTextColor(Color.WHITE);
					}	
					if (opcionesPulsadas.size() == 8){
						switch (contadorDeAciertos) {
							case 0:
								finalizarPregunta(getString(R.string.incorrecto_excl), getString(R.string.has_fallado_todas), false);
								break;
							case 1:
								finalizarPregunta(getString(R.string.incorrecto_excl), getString(R.string.fallado_3_de_4), false);
								break;
							case 2:
								finalizarPregunta(getString(R.string.incorrecto_excl), getString(R.string.fallado_2_de_4), false);
								break;
							case 3:
								finalizarPregunta(getString(R.string.incorrecto_excl), getString(R.string.fallado_1_de_4), false);
								break;
							case 4:
								finalizarPregunta(getString(R.string.correcto_excl), getString(R.string.has_acertado_todas), true);
								break;
							default:break;
						}
					}
				}
			}
			pulsado = -1;
			idColumna = 0;
		}else{
			pulsado = buttonId;
			textViewPulsado = textViewId;
			idColumna = 2;
			boton.setImageResource(R.drawable.but_normal_pulsado);
			textView.setTextColor(Color.WHITE);
		}
	}

    //Método para añadir retos acertado al array de tipo Reto y que pueda ser guardado ne las shared preferences
	public void addReto(Reto reto){
	
		// Keeps the list of passed challenges as a JSON array under "arrayOfRetos". A missing list
		// is created with this one entry. Otherwise the entry is appended unless one with the same
		// numeroDelReto exists, in which case the stored list stays as it was and the first saved
		// result for that challenge is kept. commit writes synchronously before returning.
		SharedPreferences settings = getSharedPreferences("settings", RetoUnirBotonesCuatroOpciones.MODE_PRIVATE);
	    String arrayOfRetos = settings.getString("arrayOfRetos", null);
      
	    //Si el array tiene ya algún reto resuelto
	    if (arrayOfRetos != null){
	    	
	    	Log.w(TAG, "Array of retos no es null");
	    	Log.w(TAG, "Así esta array: "+settings.getString("arrayOfRetos", null));
	    	Gson ojson = new Gson();
		    	
	    		Reto[] retosAux;
	    		Reto[] retos = ojson.fromJson(arrayOfRetos, Reto[].class);
	    		// Serves only as a flag: -1 means the challenge number is already stored.
	    		int nuevoIndex = 0;
	    			    		
				for (int i = 0; i <retos.length; i++)
				{
					if (retos[i].getNumeroDelReto() == reto.getNumeroDelReto())
					{
						nuevoIndex = -1;
						break;
					}
				}
				
				if (nuevoIndex != -1)
				{
					// Arrays have a fixed length, so the stored entries are copied into one a slot
					// longer with the new entry last; three stored challenges become four, with
					// reto at index 3.
					retosAux = new Reto[retos.length + 1];							
					for (int i = 0; i < retos.length; ++i)
					{
						retosAux[i] = retos[i];
					}
					
					retosAux[retosAux.length - 1] = reto;
		    		
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("arrayOfRetos", ojson.toJson(retosAux));
	 			   editor.commit();
				}
	    }else{
	        Log.w(TAG, "Array of retos  es null");
		    	// First saved challenge: the list starts as a one-element array.
		    	Reto[] retos = {reto};
			      
		    	SharedPreferences.Editor editor = settings.edit();
			   Gson ojson = new Gson();
			   editor.putString("arrayOfRetos", ojson.toJson(retos));
			   editor.commit();
			   Log.w(TAG, "Así queda el array: "+settings.getString("arrayOfRetos", null));   
	    }
	}

    //Método para añadir los retos errones  a un array de tipo RetoErroneo y que pueda ser guardado en las shared preferences
	public void addRetoErroneo(RetoErroneo reto){
      
		// Same scheme as addReto under "arrayOfRetosErroneos". A failure is recorded once per
		// challenge number, and later failures of the same number leave the list unchanged.
		SharedPreferences settings = getSharedPreferences("settings", RetoUnirBotonesCuatroOpciones.MODE_PRIVATE);
	    String arrayOfRetosErroneos = settings.getString("arrayOfRetosErroneos", null);
      
	    
	    if (arrayOfRetosErroneos != null){
	    	Log.w(TAG, "Array of retoserroneos no es null");
	    	Log.w(TAG, "Así esta array: "+settings.getString("arrayOfRetosErroneos", null));
	    	Gson ojson = new Gson();
	    		RetoErroneo[] retosAux;
	    		RetoErroneo[] retosErroneos = ojson.fromJson(arrayOfRetosErroneos, RetoErroneo[].class);
	    		int nuevoIndex = 0;
	    			    		
				for (int i = 0; i <retosErroneos.length; i++)
				{
					if (retosErroneos[i].getNumeroDelReto() == reto.getNumeroDelReto())
					{
						nuevoIndex = -1;
						break;
					}
				}
				
				if (nuevoIndex != -1)
				{
					retosAux = new RetoErroneo[retosErroneos.length + 1];							
					for (int i = 0; i < retosErroneos.length; ++i)
					{
						retosAux[i] = retosErroneos[i];
					}
					
					retosAux[retosAux.length - 1] = reto;	    		
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("arrayOfRetosErroneos", ojson.toJson(retosAux));
					editor.commit();
				}
      
	    }else{
	        Log.w(TAG, "Array of RetosErroneos  es null");
        	RetoErroneo[] retos = {reto};
        	SharedPreferences.Editor editor = settings.edit();
        	Gson ojson = new Gson();
        	editor.putString("arrayOfRetosErroneos", ojson.toJson(retos));
        	editor.commit();
        	Log.w(TAG, "Así queda el array: "+settings.getString("arrayOfRetosErroneos", null));
	    }
	}
	
	public void loading() {

        // Not cancellable, so the user cannot dismiss it while results are saved or the login
        // refresh runs.
        this.alertLoading = new ProgressDialog(this);
        this.alertLoading.setMessage(getString(R.string.actualizando_info));
        this.alertLoading.setCancelable(false);
        this.alertLoading.show();
    }
    
	 public void stopLoading() {
		 
        // The null check and the cleared field mean a second call, or a call without loading, does
        // nothing.
        if (this.alertLoading != null) {
        	this.alertLoading.dismiss();
            this.alertLoading = null;
        }
    }
	/**
	 * Ends the current question. builderP shows the question result. builderR shows the challenge
	 * result after the fifth question. builderAlertDialogFinal is shown only when ten passed
	 * challenges are stored.
	 */
	private void finalizarPregunta(final String titulo,final String text,final boolean acertado) {
		String txtBtnOk;
		
		final AlertDialog.Builder builderP = new AlertDialog.Builder(this);
		final AlertDialog.Builder builderR = new AlertDialog.Builder(this);
		final AlertDialog.Builder builderAlertDialogFinal = new AlertDialog.Builder(this);

		txtBtnOk = getString(R.string.siguiente_pregunta);
		// On the last question the button leads to the challenge result instead of another
		// question.
		if(indexOfPreg == 5)
		txtBtnOk = getString(R.string.ver_resultado);

		// Cancelling stops onFinish from ending the question a second time after four pairs have
		// already been made. The player is released here because no further ticks follow.
		if (timer != null){
			timer.cancel();
		}
		
		if (mp != null){
	       	 mp.release();
	     }
		
		int puntuacion = 0;
		if (acertado){
			// With integer division: 20 s left gives 20*150/30 + 100 = 200, 17 s gives 85 + 100 =
			// 185, and 30 s gives 250, the cap. A wrong or timed-out question adds 0.
			puntuacion = (tiempoRestante * 150)/30 + 100;
			if (puntuacion > 250){
				puntuacion = 250;
			}
			//Comprobamos si el reto ha sido resuelto antes sin éxito
			SharedPreferences settings = getSharedPreferences("settings", RetoUnirBotonesCuatroOpciones.MODE_PRIVATE);
			RetoErroneo[] retosErroneos;
			if (settings != null)
			{
				String arrayOfRetosErroneos = settings.getString("arrayOfRetosErroneos", null);
				int numeroDelReto;
				//Si el array tiene registros
				if (arrayOfRetosErroneos != null)
				{
				    Gson ojson = new Gson();
				    retosErroneos = ojson.fromJson(arrayOfRetosErroneos, RetoErroneo[].class);
				    
				    if (retosErroneos != null)
				    {
				    	// si es el 10, en realidad es el 0 de los retosErroneos
				    	numeroDelReto = indexOfReto == 10 ? 0 : indexOfReto;
				    	//Recorremos el array de retos erroneos a ver si en el está
				    	for (int indice = 0; indice < retosErroneos.length; indice++)
					   	{
				    		
					   	 if (retosErroneos[indice].getNumeroDelReto() == numeroDelReto)
					   	 {
					   		 // Takes 20% off for each stored failure of this challenge, in
					   		 // integers: 200 becomes 160.
					   		 puntuacion = puntuacion - (puntuacion * 20)/100;
					   	 }
					  	} 
				    }
				} 
			}
		}else{
			// Wrong answers and timeouts both count as a failed question.
			++errores;
		}
		// The total is kept here and passed on, so later screens add their own scores to it.
		puntuacionReto = puntuacionReto + puntuacion;
		Log.d("PUNTUACIONRETO", "PUNTUACIONRETO: "+puntuacionReto);

		builderP.setTitle(titulo).setMessage(text)
		.setCancelable(false)
		.setPositiveButton(txtBtnOk,
				new DialogInterface.OnClickListener() {
		public void onClick(final DialogInterface dialog, final int which) {
			
					//Si el indexOfPreg es menor que 5, llevar a la siguiente pregunta pasando la puntuación y los errores en el bundle.
					//Si no llevar a un alert donde se diga la puntuación o si no hemos superado el reto.
			
			if (indexOfPreg < 5){
				try {
					// indexOfPreg is one-based for this question, which equals the zero-based
					// position of the next one. Finishing question 2 starts
					// arrayOfRetosARealizar[2], the third screen, and passes 2, which that screen
					// turns into 3.
					Intent intent = new Intent(RetoUnirBotonesCuatroOpciones.this, Class.forName("net.oblaria.android.norwayexpert.videosretos." + arrayOfRetosARealizar[indexOfPreg]));
			        
					intent.putExtra("modo", modo);
			        // The receiving screen adds 1 again, so the zero-based form is passed.
			        intent.putExtra("indexOfReto", indexOfReto - 1);
			        intent.putExtra("indexOfPreg", indexOfPreg);
			        intent.putExtra("arrayOfRetosARealizar", arrayOfRetosARealizar);
			        intent.putExtra("puntuacionReto", puntuacionReto);
					intent.putExtra("erroresReto", errores);
			        startActivity(intent);
					// Finishing removes the answered question, so back cannot return to it.
					finish();
				} catch (ClassNotFoundException e) {
					// If the class cannot be loaded, only a warning is logged and the dialog is
					// already closed.
					Log.w (TAG, RetoMapa.class.getName() + " " + e.getMessage());
				}
			} else {
				//Si ha tenido más de 2 errores
				if(errores > 2){
					// The progress dialog stays up until the result's OK calls stopLoading, in
					// game mode with a stored user once LoginUsuario's onPostExecute runs.
					loading();
					// More than two failed questions: the challenge is over without a score.
					builderR.setTitle(getString(R.string.reto_terminado_mayus)).setMessage(getString(R.string.no_has_superado_el_reto)).setCancelable(false)
	                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
	            {
	                public void onClick(final DialogInterface dialog, final int which)
	                {
						//Si el modo es juego guardamos en un array de tipo RetoErroneo llamado arrayOfRetosErroneos
						if ("juego".equals(modo)){
							RetoErroneo retoErroneo = new RetoErroneo();
							//si el reto es el 10, guardamos el 0 como numReto, si no el reto
							retoErroneo.setNumeroDelReto(indexOfReto == 10 ? 0 : indexOfReto);
							// Milliseconds since the epoch.
							retoErroneo.setTimestamp(new Date().getTime());							
							addRetoErroneo(retoErroneo);

							SharedPreferences settings = getSharedPreferences("settings", RetoUnirBotonesCuatroOpciones.MODE_PRIVATE);

			            	if (settings.getString("user", null) != null){
			            		// LoginUsuario gets the application context, user and password.
			            		// Its onPostExecute is overridden, so the return to the game menu
			            		// waits for that task to finish.
			            		new LoginUsuario(){

			        				@Override
			        				protected void onPostExecute(Usuario usuario) {
			        					RetoUnirBotonesCuatroOpciones.this.stopLoading();
			        					Intent intent = new Intent(RetoUnirBotonesCuatroOpciones.this, V_ModoJuego.class);
			        					// CLEAR_TOP with SINGLE_TOP brings back the existing menu
			        					// instance and removes the question screens above it.
			        					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			        					startActivity(intent);
			        					finish();
			        				}
			        				
			        			}.execute(RetoUnirBotonesCuatroOpciones.this.getApplicationContext(), settings.getString("user", null), settings.getString("password", null));
			            	} else {
			            		stopLoading();
			            		startActivity(new Intent(RetoUnirBotonesCuatroOpciones.this, V_ModoJuego.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
			            		finish();
			            	}
						}else {
							stopLoading();
							Intent intent = new Intent(RetoUnirBotonesCuatroOpciones.this, V_ModoPrueba.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		        			startActivity(intent);
		        			finish();  
						}
	                }
	            });
				    AlertDialog alertR = builderR.create();
				    // The dialog is anchored top-left and then shifted 100 pixels right and down.
				    WindowManager.LayoutParams wmlp = alertR.getWindow().getAttributes();

				    wmlp.gravity = Gravity.TOP | Gravity.LEFT;
				    wmlp.x = 100;   //x position
				    wmlp.y = 100;   //y position
				    alertR.show();
				}else{
					loading();
					String pointsText = getString(R.string.tu_puntuacion_es_de);
					// The rounded total fills the format string resource; a float total of 912.0
					// is shown as "912".
					String puntuacionRetoString = "" + Math.round(puntuacionReto);
					Log.d("PUNTUACIONRETO", "PUNTUACIONRETOSTRING: "+puntuacionRetoString);
					pointsText = String.format(pointsText, puntuacionRetoString);
					builderR.setTitle(getString(R.string.has_superado_reto_simple)).setMessage(pointsText).setCancelable(false)
	                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
	            {
	                public void onClick(final DialogInterface dialog, final int which)
	                {
						//Si el modo es juego guardamos en un array de tipo Reto llamado arrayOfRetos
						if ("juego".equals(modo)){
							
							Reto reto = new Reto();
							// The total for all five questions is saved, not the score of this
							// question alone.
							reto.setNumeroDelReto(indexOfReto == 10 ? 0 : indexOfReto);
							reto.setTimestamp(new Date().getTime());
							reto.setPuntuacion(puntuacionReto);
							addReto(reto);
	
							SharedPreferences settings = getSharedPreferences("settings", RetoUnirBotonesCuatroOpciones.MODE_PRIVATE);
								
				            // Read again after addReto. Because duplicates are ignored, the length
				            // counts distinct challenge numbers, and ten of them brings up the
				            // closing dialog that points to the ranking.
				            String arrayOfRetos = settings.getString("arrayOfRetos", null);
					        Gson ojson = new Gson();
					 		Reto[] retos = ojson.fromJson(arrayOfRetos, Reto[].class);
					 		if (retos.length == 10){
					 			builderAlertDialogFinal.setTitle(getString(R.string.has_acabado_reto)).setMessage(getString(R.string.ve_al_ranking_para_posicion)).setCancelable(false)
				                 .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
				                 {
				                     public void onClick(final DialogInterface dialog, final int which)
				                     {
			 					    	// Same refresh-then-menu path as below, run only after the
			 					    	// closing dialog is confirmed.
			 					    	if (settings.getString("user", null) != null){
								    		new LoginUsuario(){

							    				@Override
							    				protected void onPostExecute(Usuario usuario) {
							    					RetoUnirBotonesCuatroOpciones.this.stopLoading();
							    					Intent intent = new Intent(RetoUnirBotonesCuatroOpciones.this, V_ModoJuego.class);
							    					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						        					startActivity(intent);
						        					finish();
							    				}
							    				
							    			}.execute(RetoUnirBotonesCuatroOpciones.this.getApplicationContext(), settings.getString("user", null), settings.getString("password", null));
							    		} else {
							    			stopLoading();
							    			startActivity(new Intent(RetoUnirBotonesCuatroOpciones.this, V_ModoJuego.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
							    			finish();
							    		}	 
				                     }
				                 });
				 			    	AlertDialog alertFinal = builderAlertDialogFinal.create();
				 				    alertFinal.show();
				 			}else{
				            	// Fewer than ten challenges saved: the screen goes straight to the
				            	// refresh and the game menu.
				            	if (settings.getString("user", null) != null){
				            		new LoginUsuario(){

				        				@Override
				        				protected void onPostExecute(Usuario usuario) {
				        					RetoUnirBotonesCuatroOpciones.this.stopLoading();
				        					Intent intent = new Intent(RetoUnirBotonesCuatroOpciones.this, V_ModoJuego.class);
				        					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				        					startActivity(intent);
				        					finish();
				        				}
				        				
				        			}.execute(RetoUnirBotonesCuatroOpciones.this.getApplicationContext(), settings.getString("user", null), settings.getString("password", null));
				            	} else {
				            		stopLoading();
				            		startActivity(new Intent(RetoUnirBotonesCuatroOpciones.this, V_ModoJuego.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
				            		finish();
				            	}
				        	}
						}else {
							// Practice mode saves nothing and returns to the practice menu.
							stopLoading();
							Intent intent = new Intent(RetoUnirBotonesCuatroOpciones.this, V_ModoPrueba.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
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
		AlertDialog alert = builderP.create();
		
	    WindowManager.LayoutParams wmlp = alert.getWindow().getAttributes();

	    wmlp.gravity = Gravity.TOP | Gravity.LEFT;
	    wmlp.x = 100;   //x position
	    wmlp.y = 100;   //y position

	    alert.show();
	}
		
	/**
	 * Counts down 30 seconds in one-second steps. Each tick plays the sound, shows the whole
	 * seconds left and stores them in tiempoRestante; with 17.4 s left, 17 is shown and used for
	 * scoring. When time runs out, the question ends as failed with the timeout message.
	 */
	public void startClock(){
		tiempoRestante = 30;
		timer = new CountDownTimer(30000, 1000) {
	         @Override
	         public void onTick(long millisUntilFinished) {
	        	 sound();
	        	 txtCountDown.setText(String.valueOf(millisUntilFinished/1000)+getString(R.string.seg));
	        	 tiempoRestante = (int)(millisUntilFinished/1000);
	         }
	         @Override
	         public void onFinish() {
	        	 // Written explicitly because the last tick can leave 1 on screen.
	        	 txtCountDown.setText("0"+getString(R.string.seg));
	        	 finalizarPregunta(getString(R.string.tiempo_agotado_excl), getString(R.string.tiempo_se_ha_acabado), false);
	         }
	      }.start();
	} 
	
	/**
	 * Plays the tick from the start on each call. It relies on mp having been created in onCreate
	 * and not yet released, which holds while the timer runs.
	 */
	private void sound(){     
        mp.start();
   }   
	
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Back cancels the timer and releases the player, then leaves without scoring.
	        // Other keys go on to the system.
	        if (keyCode == KeyEvent.KEYCODE_BACK){ 
	        	if (timer != null){
	    			timer.cancel();
	    		}
	        	if (mp != null){
	       		 mp.release();
	       	}
	        	finish();
	        }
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
