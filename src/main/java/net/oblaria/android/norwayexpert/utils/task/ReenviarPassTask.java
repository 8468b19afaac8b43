/*
 * Sends an email address to the service's restablecerpass endpoint and hands back the server's raw
 * reply text. doInBackground takes a Context at index 0 and the email at index 1, stores a
 * non-empty reply in errorMsg and returns it; an empty reply or any exception gives null.
 */
package net.oblaria.android.norwayexpert.utils.task;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.oblaria.android.norwayexpert.utils.AsyncTask;
import net.oblaria.android.norwayexpert.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReenviarPassTask extends AsyncTask<Object, Void, String>  {

    public String TAG = ReenviarPassTask.class.getCanonicalName();
    private String errorMsg = "";


    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    @Override
    protected String doInBackground(Object... params) {

        try {
            if (params != null) {
                Context octx = (Context) params[0];
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // The email goes in as given, without URL encoding; a missing second argument
                // throws, is logged and the task returns null.
                nameValuePairs.add(new BasicNameValuePair("email", params[1].toString()));
                String content = new Utils().getRequestData("http://quiz-api.example/noruega/restapi/noruegaservice/restablecerpass",octx, nameValuePairs);
                Log.w(TAG, "Response "+content);
                if(content != null && content.length() > 0){
                    errorMsg = content;
                    return content;
                }else{
                    Log.w(TAG, "Response json null");
                    return null;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Excepción obteniendo respuesta para reenviar pass: "+e);
        }

        return null;


    }


}
