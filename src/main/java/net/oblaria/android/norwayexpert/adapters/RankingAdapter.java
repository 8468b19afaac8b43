/*
 * Shows the ranking list: each call to getView builds one row from the Ranking at that position
 * and fills four text fields. getCount takes its size from the array passed to setRanking. Row 0
 * gets black text with a bold agency and bold points. The row whose user matches the "user" value
 * stored in the "settings" preferences gets red bold text.
 */
package net.oblaria.android.norwayexpert.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.oblaria.android.norwayexpert.R;
import net.oblaria.android.norwayexpert.utils.task.dto.Ranking;

public class RankingAdapter extends BaseAdapter 
{
    private static final String TAG = "InterestAdapter";
    private Context mContext;
    /**
     * This field is static, so every RankingAdapter shares one inflater, and each constructor call
     * replaces it with one taken from the newest context.
     */
    private static LayoutInflater inflater=null;
    private Ranking[] ranking;

    public int first = 0;
    public int last = Integer.MAX_VALUE;
    
    public RankingAdapter(Context c) 
    {
        mContext = c;
        inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public Ranking[] getRanking() {
        return ranking;
    }
    /**
     * Only the reference is stored; the list redraws only when the adapter is told its data
     * changed.
     */
    public void setRanking(Ranking[] ranking) {
        this.ranking = ranking;

    }

    @Override
    public int getCount() {
    	// A null array counts as empty, so no rows are requested before setRanking supplies one.
    	if ( ranking != null)
    		return ranking.length;
    	else 
    		return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the Ranking entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public synchronized View getView(int position, View convertView, ViewGroup parent)
    {
    	// A fresh row is inflated on every call and convertView is not used, so colours or bold
    	// styles set on an earlier row never carry over.
    	View vi=inflater.inflate(R.layout.list_row_even, null);
    	TextView num = (TextView) vi.findViewById(R.id.TxtRankingNumero);
    	TextView nombre = (TextView) vi.findViewById(R.id.TxtRankingNombre);
    	TextView agencia = (TextView) vi.findViewById(R.id.TxtRankingAgencia);
    	TextView puntos = (TextView) vi.findViewById(R.id.TxtRankingPuntos);
    	
    	num.setText(ranking[position].getPosicion());
    	nombre.setText(ranking[position].getUsuario());
    	
    	//COMPROBAR CODIFICACION
    	String campoAgencia = ranking[position].getAgencia();
		try {
			// Encodes the text's chars back to ISO-8859-1 bytes and decodes those bytes as UTF-8,
			// so the two chars "Ã±" become "ñ". A null agency, or any other failure, ends in the
			// catch and leaves the unconverted value.
			campoAgencia = new String(ranking[position].getAgencia().getBytes("ISO8859-1"), "UTF-8");
		} catch (Exception e) {
			Log.w("ERROR", "Error CODIFICACION NOMBREAGENCIA");
		}
		agencia.setText(campoAgencia);
		
		puntos.setText(ranking[position].getPuntos());
    	
		//Si es la primera posicion, destacarla por defecto con mis propios colores (si alguien de la primera posición está logeado, la destaca por encima)
		if (position == 0)
		{
			num.setTextColor(Color.parseColor("#000000"));
	    	nombre.setTextColor(Color.parseColor("#000000"));
	    	agencia.setTextColor(Color.parseColor("#000000"));
	    	puntos.setTextColor(Color.parseColor("#000000"));
	    	
	    	agencia.setTypeface(null, Typeface.BOLD);
			puntos.setTypeface(null, Typeface.BOLD);
		}
		
		//Si es el usuario logeado, destacar tu posicion
		SharedPreferences settings = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
		String usuariologgeado = null;
		usuariologgeado = settings.getString("user", null);
		
		// Runs after the row-0 styling, so a logged-in user in first place ends up with red bold
		// text rather than black. With no stored user, equals(null) is false.
		if (ranking[position].getUsuario().equals(usuariologgeado))
		{
			num.setTypeface(null, Typeface.BOLD);
	    	nombre.setTypeface(null, Typeface.BOLD);
	    	agencia.setTypeface(null, Typeface.BOLD);
	    	puntos.setTypeface(null, Typeface.BOLD);
	    
	    	num.setTextColor(Color.parseColor("#ed3426"));
	    	nombre.setTextColor(Color.parseColor("#ed3426"));
	    	agencia.setTextColor(Color.parseColor("#ed3426"));
	    	puntos.setTextColor(Color.parseColor("#ed3426"));
		}
        
        return vi;
    }
    	
}
