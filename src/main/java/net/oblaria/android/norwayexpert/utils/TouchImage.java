package net.oblaria.android.norwayexpert.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import net.oblaria.android.norwayexpert.R;

/**
 * Imagen del mapa de RetoMapa. Guarda el punto donde se ha tocado y, cuando RetoMapa lo decide,
 * lo marca encima del mapa como acierto (verde) o como fallo (rojo, con el mensaje
 * mira_donde_has_marcado).
 */
public class TouchImage extends ImageView {

	static final int NADA = 0;
	static final int ACIERTO = 1;
	static final int FALLO = 2;

	float touchX = -1;
	float touchY = -1;
	int estado = NADA;
	Paint paintMarca = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint paintTexto = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint paintFondo = new Paint();

	public TouchImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		float densidad = context.getResources().getDisplayMetrics().density;
		paintMarca.setStyle(Paint.Style.STROKE);
		paintMarca.setStrokeWidth(4 * densidad);
		paintTexto.setColor(Color.WHITE);
		paintTexto.setTextSize(14 * densidad);
		paintFondo.setColor(Color.argb(200, 0, 0, 0));
	}

	/**
	 * Se queda con el punto del toque. Devuelve true al pulsar para que RetoMapa compruebe la respuesta.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchX = event.getX();
			touchY = event.getY();
			estado = NADA;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Marca el punto tocado como acierto
	 */
	public void acierto() {
		estado = ACIERTO;
		invalidate();
	}

	/**
	 * Marca el punto tocado como fallo
	 */
	public void fallo() {
		estado = FALLO;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (estado == NADA || touchX < 0) {
			return;
		}
		float densidad = getResources().getDisplayMetrics().density;
		float radio = 14 * densidad;
		if (estado == ACIERTO) {
			paintMarca.setColor(Color.rgb(0, 170, 0));
			canvas.drawCircle(touchX, touchY, radio, paintMarca);
		} else {
			paintMarca.setColor(Color.RED);
			canvas.drawLine(touchX - radio, touchY - radio, touchX + radio, touchY + radio, paintMarca);
			canvas.drawLine(touchX - radio, touchY + radio, touchX + radio, touchY - radio, paintMarca);
			// El mensaje va junto a la marca, sin salirse de la imagen
			String texto = getContext().getString(R.string.mira_donde_has_marcado);
			float margen = 6 * densidad;
			float ancho = paintTexto.measureText(texto) + 2 * margen;
			float alto = paintTexto.getTextSize() + 2 * margen;
			float x = Math.max(0, Math.min(touchX - ancho / 2, getWidth() - ancho));
			float y = touchY + radio + margen;
			if (y + alto > getHeight()) {
				y = touchY - radio - margen - alto;
			}
			y = Math.max(0, y);
			canvas.drawRect(x, y, x + ancho, y + alto, paintFondo);
			canvas.drawText(texto, x + margen, y + margen - paintTexto.ascent(), paintTexto);
		}
	}
}
