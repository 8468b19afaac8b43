/*
 * Fetches the list of countries on a background thread, sending the device language as the idioma
 * parameter. The JSON reply is parsed into an ArrayList of Pais. Any exception during the request
 * or the parsing is logged, and the task returns null.
 */
package net.oblaria.android.norwayexpert.utils.task;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.oblaria.android.norwayexpert.utils.AsyncTask;
import net.oblaria.android.norwayexpert.utils.Utils;
import net.oblaria.android.norwayexpert.utils.task.dto.Pais;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ObtenerPaises extends AsyncTask<Object, Void, ArrayList<Pais>> {

    /**
     * Only changed through setErrorMsg; doInBackground never writes it.
     */
    private String errorMsg = "";
    public String TAG = ObtenerPaises.class.getCanonicalName();

    @Override
    protected ArrayList<Pais> doInBackground(Object... params) {
        try {
            Context context = (Context) params[0];

            List<NameValuePair> nameValuePairs= new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("idioma", Locale.getDefault().getLanguage()));


            Utils us= new Utils();
            String response = us.getRequestData("http://service.example/restapi/service/obtenerpaises",context,nameValuePairs);

            Log.w(TAG, "Response " + response);

            // A TypeToken keeps the generic element type, which a plain class literal loses to
            // erasure, so Gson builds Pais objects rather than maps.
            Type listType = new TypeToken<ArrayList<Pais>>(){}.getType();
            Gson gson = new Gson();
            return gson.fromJson(response, listType);

        } catch (Exception ex) {
            Log.e(TAG,"Excepción obteniendo respuesta para paises: " + ex);
        }
        return null;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String error) {
        this.errorMsg = error;
    }

}
