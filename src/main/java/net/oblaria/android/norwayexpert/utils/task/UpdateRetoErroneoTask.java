/*
 * Reports a reto to the service's retoerroneo endpoint and parses the JSON reply into a Usuario.
 * doInBackground expects five arguments in a fixed order: Context, user, idp value, reto value and
 * fec, each read with toString. Only the user is URL-encoded; the reto gets its spaces replaced by
 * %20 and the rest go as given. The raw reply is kept in errorLogin, and any exception is logged
 * and gives null.
 */
package net.oblaria.android.norwayexpert.utils.task;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.oblaria.android.norwayexpert.utils.AsyncTask;
import net.oblaria.android.norwayexpert.utils.Utils;
import net.oblaria.android.norwayexpert.utils.task.dto.Usuario;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdateRetoErroneoTask extends AsyncTask<Object, Void, Usuario> {

        /**
         * Filled with the last non-empty response body before parsing, so it survives a failed
         * parse.
         */
        private String errorLogin = "";

        public String TAG = UpdateVideoTask.class.getCanonicalName();
        /**
         * @return the errorLogin
         */
        public String getErrorLogin() {
            return errorLogin;
        }

        /**
         * @param errorLogin the errorLogin to set
         */
        public void setErrorLogin(String errorLogin) {
            this.errorLogin = errorLogin;
        }


        @Override
        protected Usuario doInBackground(Object... params) {

            Usuario oUsuario = null;
            // A null array skips the request and returns null; fewer than five arguments throw
            // inside the try and also end in null.
            if (params != null) {
                try {
                    Context octx = (Context) params[0];

                    String identificadorUsuario = params[1].toString();
                    // Only spaces are escaped here: a reto of "3 7" is sent as "3%207", while
                    // other characters pass unchanged.
                    String retos = params[3].toString().replaceAll(" ", "%20");
                    String identificadorPais = params[2].toString();
                    String fec = params[4].toString();

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("usuario", URLEncoder.encode(identificadorUsuario)));
                    nameValuePairs.add(new BasicNameValuePair("reto", retos));
                    nameValuePairs.add(new BasicNameValuePair("idp", identificadorPais));
                    nameValuePairs.add(new BasicNameValuePair("fec", fec));
                    Log.d(TAG, "Numero de reto: " + retos);


                    String content = new Utils().getRequestData("http://quiz-api.example/noruega/restapi/noruegaservice/retoerroneo",octx, nameValuePairs);

                    Log.w(TAG, "Response "+content);
                    if(content != null && content.length() > 0){
                        errorLogin = content;
                        Gson ojson = new Gson();
                        oUsuario = ojson.fromJson(content, Usuario.class);
                    }else{
                        Log.w(TAG, "Response json null");
                    }
                } catch (Exception e) {
                    Log.w(TAG, "Excepción obteniendo respuesta para checkin: "+e);
                }

            }

            try {
                return oUsuario;
            } catch (Exception e) {
                Log.w(TAG, "Excepción obteniendo respuesta para checkin: "+e);
            }
            return null;

        }


}
