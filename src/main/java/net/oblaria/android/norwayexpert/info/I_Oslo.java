package net.oblaria.android.norwayexpert.info;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;

import net.oblaria.android.norwayexpert.R;

/**
 * Oslo menu with a single layout for all languages: three buttons open the attractions, Oslo Pass
 * and accommodation screens for a result and the web button opens link_2.
 */
public class I_Oslo extends I_Pagina{
	
	public I_Oslo() {
		super(R.layout.oslo, R.string.link_2);
	}
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        abrir(R.id.BtnOsloPAtractivos, I_OsloPAtractivos.class);
        abrir(R.id.BtnOsloCard, I_OsloCard.class);
        abrir(R.id.BtnOsloAlojamiento, I_OsloAlojamiento.class);
    }
    
    private void abrir(int id, final Class<?> pantalla) {
        final ImageButton boton = (ImageButton) findViewById(id);
        boton.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View arg0, MotionEvent event) {
                // DOWN is consumed so that UP reaches this listener later; the overlay is grey at
                // alpha 150 of 255.
                if(event.getAction()==MotionEvent.ACTION_DOWN) {
                    boton.setColorFilter(Color.argb(150, 155, 155, 155));
                } else if(event.getAction()==MotionEvent.ACTION_UP) {
                    boton.setColorFilter(null);
    				// Request code 1 is the only code onActivityResult acts on; a child started
    				// with another code would not close this screen.
    				startActivityForResult(new Intent(I_Oslo.this, pantalla), 1);
                } else {
                	boton.setColorFilter(null);
                }
                return true;
            }
        });
    }
}
