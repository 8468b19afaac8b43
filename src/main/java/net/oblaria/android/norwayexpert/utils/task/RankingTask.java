/*
 * Fetches a ranking list from the quiz web service and turns the JSON reply into Ranking objects.
 * doInBackground reads a Context, an optional user and an optional language code from its
 * arguments, picks the per-user or the general ranking endpoint, sends the built pairs through
 * Utils.getRequestData and parses the body with Gson. The raw body of the last non-empty reply is
 * kept in errorRanking, which callers read through its getter. Any exception is logged and yields
 * null instead of reaching the caller.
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
import net.oblaria.android.norwayexpert.utils.task.dto.Ranking;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RankingTask extends AsyncTask<Object, Void, Ranking[]>  {

    /**
     * Starts empty and is overwritten with the full response text before parsing, so it still
     * holds the reply when Gson then fails.
     */
    private String errorRanking = "";
    public String TAG = RankingTask.class.getCanonicalName();

    /**
     * @return the errorRanking
     */

    public String getErrorRanking() {
        return errorRanking;
    }

    /**
     * @param errorRanking the errorRanking to set
     */
    public void setErrorRanking(String errorRanking) {
        this.errorRanking = errorRanking;
    }

    /**
     * Expects params[0] to be a Context; an empty array or a non-Context first argument throws
     * inside the try, is logged and gives null. Indexes 1 and 2 are read only if present and
     * non-null, each through toString.
     */
    @Override
    protected Ranking[] doInBackground(Object... params) {

        Ranking[] rankings = null;
        try {
            if (params != null) {
                Context octx = (Context) params[0];
                String sUsuario = null;
                if (params.length > 1 && params[1] != null)
                    sUsuario = params[1].toString();

                String sIdp = null;
                if (params.length > 2 && params[2] != null)
                    sIdp = params[2].toString();

                // Without a language, use the device one if supported, otherwise English
                if (sIdp == null)
                {
                    sIdp = Locale.getDefault().getLanguage();

                    // A device language of pt matches none of the seven codes, so sIdp becomes en;
                    // a device language of de stays de.
                    if (!sIdp.equals("es") && !sIdp.equals("en") && !sIdp.equals("de") && !sIdp.equals("fr") && !sIdp.equals("it") && !sIdp.equals("nl") && !sIdp.equals("ru"))
                        sIdp = "en";

                    Log.d(TAG, "SIDP NULL");
                }
                else
                {
                    Log.d(TAG, "SIDP NOT NULL");
                }

                // This row cap goes only on the general ranking request; the per-user request
                // carries no limit.
                String sLimite = "14";

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                Log.w(TAG, "Ranking Task: " + sUsuario);
                // An empty string counts the same as a missing user, so both send limite instead
                // of usuario.
                if (!"".equals(sUsuario) && sUsuario != null) {
                    nameValuePairs.add(new BasicNameValuePair("usuario", URLEncoder.encode(sUsuario)));
                } else {
                    nameValuePairs.add(new BasicNameValuePair("limite", sLimite));
                }
                nameValuePairs.add(new BasicNameValuePair("idp", sIdp));
                String content = null;
                Utils oUtil = new Utils();

                // Repeats the test above so the endpoint matches the parameter set: usuario goes
                // with rankingusuario, limite with ranking.
                if (!"".equals(sUsuario) && sUsuario != null) {
                    Log.w(TAG, "usuario registrado en ranking task: " + sUsuario + " - " + sIdp);
                    content = oUtil.getRequestData("http://quiz-api.example/noruega/restapi/noruegaservice/rankingusuario",octx, nameValuePairs);
                } else {
                    Log.w(TAG, "usuario no registrado en ranking task");
                    content = oUtil.getRequestData("http://quiz-api.example/noruega/restapi/noruegaservice/ranking", octx, nameValuePairs);
                }
                Log.w(TAG, "Response "+content);
                // A null or empty body returns null at once and skips the parse; a body Gson
                // cannot read as an array throws and ends in the catch with null.
                if(content != null && content.length() > 0){
                    errorRanking = content;
                    Gson ojson = new Gson();
                    rankings = ojson.fromJson(content, Ranking[].class);
                }else{
                    Log.w(TAG, "Response json null");
                    return null;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Excepción obteniendo respuesta para checkin: ", e);
        }

        try {
            return rankings;
        } catch (Exception e) {
            Log.e(TAG,"Excepción obteniendo respuesta para checkin: ", e);
        }

        return null;

    }




}
