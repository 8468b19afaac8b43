/*
 * Sends a user and a language code to the service's reiniciar endpoint and parses the JSON reply
 * into a Usuario. doInBackground reads a Context, the user at index 1 and an optional language
 * code at index 2, which falls back to the device language if it is one of seven supported codes,
 * else en. A non-empty reply is kept in errorMsg before parsing; an empty reply and any exception,
 * including a failed parse, return null.
 */
package net.oblaria.android.norwayexpert.utils.task;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.oblaria.android.norwayexpert.utils.AsyncTask;
import net.oblaria.android.norwayexpert.utils.Utils;
import net.oblaria.android.norwayexpert.utils.task.dto.Usuario;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReiniciarTask extends AsyncTask<Object, Void, Usuario>  {

    public String TAG = ReiniciarTask.class.getCanonicalName();
    private String errorMsg = "";



    @Override
    protected Usuario doInBackground(Object... params) {
        Usuario oUsuario;
        try {
            if (params != null){
                Context octx = (Context) params[0];
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // The user is cast rather than converted with toString, so a non-String argument
                // throws ClassCastException, which the catch turns into a null result.
                nameValuePairs.add(new BasicNameValuePair("usuario", URLEncoder.encode((String) params[1])));

                String sIdp = null;
                if (params.length > 2 && params[2] != null)
                    sIdp = params[2].toString();

                // Without a language, use the device one if supported, otherwise English
                if (sIdp == null)
                {
                    sIdp = Locale.getDefault().getLanguage();

                    // Same fallback as the ranking request: an unsupported device code such as ja
                    // becomes en.
                    if (!sIdp.equals("es") && !sIdp.equals("en") && !sIdp.equals("de") && !sIdp.equals("fr") && !sIdp.equals("it") && !sIdp.equals("nl") && !sIdp.equals("ru"))
                        sIdp = "en";

                    Log.d(TAG, "SIDP NULL");
                }
                else
                {
                    Log.d(TAG, "SIDP NOT NULL");
                }
                nameValuePairs.add(new BasicNameValuePair("idp", sIdp));
                String content = new Utils().getRequestData("http://quiz-api.example/noruega/restapi/noruegaservice/reiniciar",octx, nameValuePairs);
                Log.w(TAG, "Response "+content);
                if(content != null && content.length() > 0){
                    // Set before Gson runs, so malformed JSON still leaves the raw reply readable
                    // through getErrorMsg.
                    errorMsg = content;
                    Gson ojson = new Gson();
                    oUsuario = ojson.fromJson(content, Usuario.class);
                    return oUsuario;
                }else{
                    Log.w(TAG, "Response json null");
                    return null;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Excepción obteniendo respuesta para reiniciar: "+e);
        }

        try {
            return null;
        } catch (Exception e) {
            Log.w(TAG, "Excepción obteniendo respuesta para reiniciar: "+e);
        }

        return null;


    }

    /**
     * Returns the last non-empty reply body, or the empty string if none has arrived.
     */
    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
