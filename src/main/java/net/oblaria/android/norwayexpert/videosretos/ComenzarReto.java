package net.oblaria.android.norwayexpert.videosretos;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import net.oblaria.android.norwayexpert.R;

/**
 * Intro screen for one reto. It shows the mode, section and number, and when the start button is
 * released it launches the reto's first question and closes itself.
 */
public class ComenzarReto extends Activity {

	static String TAG = "ComenzarReto";

	Integer indexOfReto = null;
	String seccion = null;
	String modo = null;
	float puntuacionReto = 0f;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// This must run before super.onCreate and setContentView, because requesting a window
		// feature after content is added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// No rota la pantalla
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comenzar_reto);
		
		final ImageButton btnComenzar = (ImageButton) findViewById(R.id.btnComenzarReto);
		
		//Obtengo el reto a realizar mediante un Bundle
		Bundle bundle = getIntent().getExtras();
		// The index is 0-based. A missing extra reads as 0, the first reto.
		indexOfReto = bundle.getInt("indexOfReto");
		seccion = bundle.getString("seccionReto");
		modo = bundle.getString("modo");
		puntuacionReto = bundle.getFloat("puntuacion");
		
		TextView textoModo = (TextView) findViewById(R.id.txtModo);
		// Any mode other than "prueba" is shown as game mode.
		if (modo.equals("prueba")) {
			textoModo.setText(getString(R.string.modo_prueba));
		} else {
			textoModo.setText(getString(R.string.modo_juego));
		}

		TextView textoPresentacion = (TextView) findViewById(R.id.textoPresentacion);
		textoPresentacion
				.setText(getString(R.string.te_presentamos_5_preguntas));
		
		TextView seccionTextView = (TextView) findViewById(R.id.txtSeccionComenzarReto);
		seccionTextView.setText(seccion);

		TextView retoTextView = (TextView) findViewById(R.id.txtNumeroReto);
		// Shown 1-based, so index 0 displays as 1.
		retoTextView.setText(getString(R.string.reto_con_espacio) + (indexOfReto + 1));
		
		btnComenzar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true keeps the button receiving the rest of the gesture, so ACTION_UP
				// still arrives here.
				boolean result = true;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Grey tint while the button is pressed. It is cleared on release or on any
					// other action such as a cancel.
					btnComenzar.setColorFilter(Color.argb(150, 155, 155, 155));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnComenzar.setColorFilter(null);
					// Indexes 0 to 9 each start their own reto. Any other index launches nothing,
					// and this screen stays open.
					switch (indexOfReto) {
					case 0:
						Intent desktopReto1 = new Intent(ComenzarReto.this, RetoMapa.class);
						desktopReto1.putExtra("modo", modo);
						// A new reto always starts from score 0, not from the puntuacion passed
						// in.
						desktopReto1.putExtra("puntuacion", 0f);
						desktopReto1.putExtra("indexOfReto", indexOfReto);
						//Emepezare siempre igual asi que la primera pregunta sera la 0 y no habra errores
						desktopReto1.putExtra("indexOfPreg", 0);
						desktopReto1.putExtra("erroresReto", 0);
						//Pongo aqui a mano el array de las preguntas que quiero realizar en este reto
						String[] reto1Array = {"RetoMapa","RetoTresOpciones","RetoUnirBotones","RetoTresOpciones","RetoUnirBotonesCuatroOpciones"};
						desktopReto1.putExtra("arrayOfRetosARealizar", reto1Array);
						startActivity(desktopReto1);
						// Closed so Back from the reto doesn't return to this intro screen.
						finish();
						break;
					case 1:
						Intent desktopReto2 = new Intent(ComenzarReto.this, RetoMapa.class);
						desktopReto2.putExtra("modo", modo);
						desktopReto2.putExtra("puntuacion", 0f);
						desktopReto2.putExtra("indexOfReto", indexOfReto);
						//Emepezare siempre igual asi que la primera pregunta sera la 0 y no habra errores
						desktopReto2.putExtra("indexOfPreg", 0);
						desktopReto2.putExtra("erroresReto", 0);
						//Pongo aqui a mano el array de las preguntas que quiero realizar en este reto
						String[] reto2Array = {"RetoMapa","RetoImagenes","RetoTresOpciones","RetoImagenDistorsionada","RetoUnirBotones"};
						desktopReto2.putExtra("arrayOfRetosARealizar", reto2Array);
						startActivity(desktopReto2);
						finish();
						break;
					case 2:
						Intent desktopReto3 = new Intent(ComenzarReto.this, RetoMapa.class);
						desktopReto3.putExtra("modo", modo);
						desktopReto3.putExtra("puntuacion", 0f);
						desktopReto3.putExtra("indexOfReto", indexOfReto);
						//Emepezare siempre igual asi que la primera pregunta sera la 0 y no habra errores
						desktopReto3.putExtra("indexOfPreg", 0);
						desktopReto3.putExtra("erroresReto", 0);
						//Pongo aqui a mano el array de las preguntas que quiero realizar en este reto
						String[] reto3Array = {"RetoMapa","RetoTresOpciones","RetoUnirBotones","RetoImagenDistorsionada","RetoImagenes"};
						desktopReto3.putExtra("arrayOfRetosARealizar", reto3Array);
						startActivity(desktopReto3);
						finish();
						break;
					case 3:
						Intent desktopReto4 = new Intent(ComenzarReto.this, RetoMapa.class);
						desktopReto4.putExtra("modo", modo);
						desktopReto4.putExtra("puntuacion", 0f);
						desktopReto4.putExtra("indexOfReto", indexOfReto);
						//Emepezare siempre igual asi que la primera pregunta sera la 0 y no habra errores
						desktopReto4.putExtra("indexOfPreg", 0);
						desktopReto4.putExtra("erroresReto", 0);
						//Pongo aqui a mano el array de las preguntas que quiero realizar en este reto
						String[] reto4Array = {"RetoMapa","RetoTresOpciones","RetoImagenDistorsionada","RetoUnirBotones","RetoImagenes"};
						desktopReto4.putExtra("arrayOfRetosARealizar", reto4Array);
						startActivity(desktopReto4);
						finish();
						break;
					case 4:
						Intent desktopReto5 = new Intent(ComenzarReto.this, RetoMapa.class);
						desktopReto5.putExtra("modo", modo);
						desktopReto5.putExtra("puntuacion", 0f);
						desktopReto5.putExtra("indexOfReto", indexOfReto);
						//Emepezare siempre igual asi que la primera pregunta sera la 0 y no habra errores
						desktopReto5.putExtra("indexOfPreg", 0);
						desktopReto5.putExtra("erroresReto", 0);
						//Pongo aqui a mano el array de las preguntas que quiero realizar en este reto
						String[] reto5Array = {"RetoMapa","RetoImagenDistorsionada","RetoImagenes","RetoUnirBotones","RetoTresOpciones"};
						desktopReto5.putExtra("arrayOfRetosARealizar", reto5Array);
						startActivity(desktopReto5);
						finish();
						break;
					case 5:
						Intent desktopReto6 = new Intent(ComenzarReto.this, RetoMapa.class);
						desktopReto6.putExtra("modo", modo);
						desktopReto6.putExtra("puntuacion", 0f);
						desktopReto6.putExtra("indexOfReto", indexOfReto);
						//Emepezare siempre igual asi que la primera pregunta sera la 0 y no habra errores
						desktopReto6.putExtra("indexOfPreg", 0);
						desktopReto6.putExtra("erroresReto", 0);
						//Pongo aqui a mano el array de las preguntas que quiero realizar en este reto
						String[] reto6Array = {"RetoMapa","RetoImagenDistorsionada","RetoImagenes","RetoUnirBotones","RetoTresOpciones"};
						desktopReto6.putExtra("arrayOfRetosARealizar", reto6Array);
						startActivity(desktopReto6);
						finish();
						break;
					case 6:
						Intent desktopReto7 = new Intent(ComenzarReto.this, RetoMapa.class);
						desktopReto7.putExtra("modo", modo);
						desktopReto7.putExtra("puntuacion", 0f);
						desktopReto7.putExtra("indexOfReto", indexOfReto);
						//Emepezare siempre igual asi que la primera pregunta sera la 0 y no habra errores
						desktopReto7.putExtra("indexOfPreg", 0);
						desktopReto7.putExtra("erroresReto", 0);
						//Pongo aqui a mano el array de las preguntas que quiero realizar en este reto
						String[] reto7Array = {"RetoMapa","RetoImagenDistorsionada","RetoImagenes","RetoUnirBotones","RetoTresOpciones"};
						desktopReto7.putExtra("arrayOfRetosARealizar", reto7Array);
						startActivity(desktopReto7);
						finish();
						break;
					case 7:
						Intent desktopReto8 = new Intent(ComenzarReto.this, RetoMapa.class);
						desktopReto8.putExtra("modo", modo);
						desktopReto8.putExtra("puntuacion", 0f);
						desktopReto8.putExtra("indexOfReto", indexOfReto);
						//Emepezare siempre igual asi que la primera pregunta sera la 0 y no habra errores
						desktopReto8.putExtra("indexOfPreg", 0);
						desktopReto8.putExtra("erroresReto", 0);
						//Pongo aqui a mano el array de las preguntas que quiero realizar en este reto
						String[] reto8Array = {"RetoMapa","RetoImagenDistorsionada","RetoImagenes","RetoUnirBotones","RetoTresOpciones"};
						desktopReto8.putExtra("arrayOfRetosARealizar", reto8Array);
						startActivity(desktopReto8);
						finish();
						break;
					case 8:
						// Retos 9 and 10 begin with RetoTresOpciones instead of RetoMapa, matching
						// the first entry of their lists.
						Intent desktopReto9 = new Intent(ComenzarReto.this, RetoTresOpciones.class);
						desktopReto9.putExtra("modo", modo);
						desktopReto9.putExtra("puntuacion", 0f);
						desktopReto9.putExtra("indexOfReto", indexOfReto);
						//Emepezare siempre igual asi que la primera pregunta sera la 0 y no habra errores
						desktopReto9.putExtra("indexOfPreg", 0);
						desktopReto9.putExtra("erroresReto", 0);
						//Pongo aqui a mano el array de las preguntas que quiero realizar en este reto
						String[] reto9Array = {"RetoTresOpciones","RetoImagenDistorsionada","RetoImagenes","RetoUnirBotones","RetoTresOpciones"};
						desktopReto9.putExtra("arrayOfRetosARealizar", reto9Array);
						startActivity(desktopReto9);
						finish();
						break;
					case 9:
						Intent desktopReto10 = new Intent(ComenzarReto.this, RetoTresOpciones.class);
						desktopReto10.putExtra("modo", modo);
						desktopReto10.putExtra("puntuacion", 0f);
						desktopReto10.putExtra("indexOfReto", indexOfReto);
						//Emepezare siempre igual asi que la primera pregunta sera la 0 y no habra errores
						desktopReto10.putExtra("indexOfPreg", 0);
						desktopReto10.putExtra("erroresReto", 0);
						//Pongo aqui a mano el array de las preguntas que quiero realizar en este reto
						String[] reto10Array = {"RetoTresOpciones","RetoImagenDistorsionada","RetoImagenes","RetoUnirBotones","RetoTresOpciones"};
						desktopReto10.putExtra("arrayOfRetosARealizar", reto10Array);
						startActivity(desktopReto10);
						finish();
						break;
					}
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					result = false;
				} else {
					// Cancel or any other action only clears the tint, without launching anything.
					btnComenzar.setColorFilter(null);
				}
				return result;
			}
		});
	}

}
