/*
 * Logs a user in on a background thread and reconciles the server's record of watched videos,
 * completed challenges and failed challenges with local copies. The local copies are JSON arrays
 * kept in the "settings" SharedPreferences. doInBackground posts the credentials and parses the
 * reply into a Usuario. It then splits the three space-separated number lists and passes them, in
 * that order, to updateVideos, updateRetos and updateRetosErroneos. Each update method first
 * stores server entries missing locally through its add method, then posts back local entries the
 * server lacks. All helpers read the context field that doInBackground sets, so they must not run
 * before it.
 */
package net.oblaria.android.norwayexpert.utils.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.oblaria.android.norwayexpert.utils.AsyncTask;
import net.oblaria.android.norwayexpert.utils.Utils;
import net.oblaria.android.norwayexpert.utils.task.dto.Reto;
import net.oblaria.android.norwayexpert.utils.task.dto.RetoErroneo;
import net.oblaria.android.norwayexpert.utils.task.dto.Usuario;
import net.oblaria.android.norwayexpert.utils.task.dto.Video;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginUsuario extends AsyncTask<Object, Void, Usuario> {

    /**
     * Holds the raw body of the last non-empty login reply, not only error text. It stays empty
     * when the reply is empty or the request throws before a reply arrives.
     */
    private String errorLogin = "";
    public String TAG = LoginUsuario.class.getCanonicalName();
    /**
     * Set from params[0] in doInBackground. Every update and add method opens preferences through
     * it, so calling them before doInBackground dereferences null.
     */
    private Context context= null;

    /**
     * Expects params as Context, user identifier and password, in that order. Returns the parsed
     * Usuario, or null when the reply is empty or when any step throws, including parse errors
     * inside the update methods after the user was already parsed.
     */
    @Override
    protected Usuario doInBackground(Object... params) {
        try {
            // A null params array skips all work and falls through to return null.
            if (params != null) {
                context = (Context) params[0];
                String identificadorUsuario= (params[1]).toString();
                String password = (params[2]).toString();

                Log.i(TAG, "identificador usuario ("+ identificadorUsuario + ")");
                SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);

                // A country code saved under idPais wins. Otherwise the device language is used if
                // it is one of the seven listed codes, else en, so a device set to pt sends en.
                String identificadorPais= settings.getString("idPais", null);

                if (identificadorPais==null) {
                    identificadorPais= Locale.getDefault().getLanguage();
                    if (!identificadorPais.equals("es") && !identificadorPais.equals("en") && !identificadorPais.equals("de") && !identificadorPais.equals("fr") && !identificadorPais.equals("it") && !identificadorPais.equals("nl") && !identificadorPais.equals("ru")) identificadorPais= "en";
                    Log.d(TAG,"SIDP NULL");

                }
                else Log.d(TAG,"SIDP NOT NULL: " + identificadorPais);


                List<NameValuePair> nameValuePairs= new ArrayList<NameValuePair>();
                // Only the user identifier is URL-encoded here; password and country code are
                // passed as they are.
                nameValuePairs.add(new BasicNameValuePair("usuario", URLEncoder.encode(identificadorUsuario)));
                nameValuePairs.add(new BasicNameValuePair("pass", password));
                nameValuePairs.add(new BasicNameValuePair("idp", identificadorPais));

                Utils us= new Utils();
                String response = us.getRequestData("https://api.example/noruega/restapi/noruegaservice/loginusuario",context,nameValuePairs);

                Usuario usuario=null;

                Log.w(TAG, "Response " + response);
                if (response != null && response.length() > 0) {
                    // The raw reply is kept for getErrorLogin before parsing, so callers can read
                    // it even if Gson or a later step throws.
                    errorLogin = response;
                    Gson gson = new Gson();
                    usuario= gson.fromJson(response, Usuario.class);

                    // Lists arrive as space-separated numbers, e.g. "3 7 12" becomes
                    // ["3","7","12"]. Only the completed-challenge list is trimmed before
                    // splitting.
                    List<String> retos = Arrays.asList(usuario.getRetosRealizados().trim().split(" "));
                    Log.d(TAG,"GET RETOS " + retos.toString());

                    List<String> retosErroneos = Arrays.asList(usuario.getRetosErroneos().split(" "));
                    List<String> videosVistos = Arrays.asList(usuario.getVideosVistos().split(" "));

                    // Splitting an empty string yields one empty element, which parseInt would
                    // reject. An empty list is therefore turned into null, and the update methods
                    // then skip the server side entirely.
                    if (usuario.getVideosVistos().equals("")) {
                        videosVistos= null;
                    }
                    if (usuario.getRetosRealizados().equals("")) {
                        retos= null;
                    }
                    if (usuario.getRetosErroneos().equals("")) {
                        retosErroneos= null;
                    }

                    // Each call works on its own preference key. Both challenge calls stamp newly
                    // stored entries with the user's fechaInicioReto.
                    updateVideos(videosVistos);
                    updateRetos(retos,usuario.getFechaInicioReto());
                    updateRetosErroneos(retosErroneos,usuario.getFechaInicioReto());

                    Log.d(TAG,"Retos: " + retos + " Retos Erroneos: " + retosErroneos);



                } else {
                    Log.w(TAG, "Response json null");
                }
                return usuario;
            }
        } catch (Exception e) {
            // Any exception from the request, JSON parsing or the three sync calls ends here, and
            // the task yields null.
            Log.w(TAG, "Excepción obteniendo respuesta para checkin: " + e);
            try {
                return null;
            } catch (Exception ex) {
                Log.w(TAG,"Excepción obteniendo respuesta para checkin: " + ex);
            }
        }
        return null;
    }

    /**
     * Returns the last non-empty raw reply, or the empty string if none was received.
     */
    public String getErrorLogin() {
        return errorLogin;
    }

    public void setErrorLogin(String errorLogin) {
        this.errorLogin = errorLogin;
    }

    /**
     * Two-way sync of watched video numbers under arrayOfVideos. Server numbers missing locally
     * are stored; local numbers missing on the server are posted in a single request. With no
     * stored array, every server number is stored and nothing is posted. Non-numeric items throw
     * NumberFormatException to the caller.
     */
    public void updateVideos(List<String> items) throws Exception {
        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String arrayOfVideos = settings.getString("arrayOfVideos", null);
        Video[] videos;
        if(arrayOfVideos != null){
            Log.w(TAG,"Array of videos no es null");
            Log.w(TAG,"Así esta array: "+settings.getString("arrayOfVideos", null));
            Gson gson = new Gson();
            // videos is a snapshot taken before any addVideo call, so videos added in the first
            // loop are never considered for upload.
            videos = gson.fromJson(arrayOfVideos, Video[].class);
            Video v;
            boolean encontrado;

            ArrayList<String> arrayToUpload = new ArrayList<String>();

            //Vemos si hay videos en la response que no están en el array, en cuyo caso los guardamos
            if(items != null) {
                Log.d(TAG,"ITEMS NOT NULL: " + items.size());
                for (int j = 0; j < items.size(); j++) {
                    encontrado = false;
                    //recorrer array de videos de las prefs
                    for (int i = 0; i < videos.length; i++) {
                        // Stored and server numbers are compared as ints, so "07" from the server
                        // matches a stored 7.
                        if (videos[i].getNumeroDeVideo() == Integer.parseInt(items.get(j))) {
                            encontrado = true;
                            break;
                        }
                    }
                    //Si no se ha encontrado lo añadimos al array de shared pref
                    if (encontrado == false) {
                        v = new Video();
                        v.setNumeroDeVideo(Integer.parseInt(items.get(j)));
                        addVideo(v);
                    }
                }
            }
            //Ahora vemos los videos que están en el array y no están en los videos de la response (los sincronizamos.)
            int controlador;
            // Example: stored [1,2,5] with server ["2","9"] stores 9 through the first loop, and
            // this loop collects 1 and 5 for upload.
            for (int i = 0; i < videos.length; i++) {
                controlador = 0;
                if(items!= null){
                    for (int j=0; j < items.size(); j++) {
                        if (videos[i].getNumeroDeVideo() == Integer.parseInt(items.get(j))) {
                            Log.d(TAG,"CONTROLADOR -1: " + j + " - " + videos[i].getNumeroDeVideo() + " - " + items.get(j));
                            controlador=-1;
                        }
                    }
                }
                if(controlador==0){
                    arrayToUpload.add(""+videos[i].getNumeroDeVideo());
                }
            }

            Log.w(TAG,"ArrayToUpload "+arrayToUpload.size());

            // With stored [4] and server ["4"] nothing differs, so 4 is still posted. With an
            // empty stored array nothing is added, and the request below still runs with an empty
            // video value.
            if (arrayToUpload.isEmpty() && videos.length > 0 ) { // si no hay nada que subir, se sincroniza al menos el último video
                arrayToUpload.add(""+videos[videos.length-1].getNumeroDeVideo());
            }

            String video="";

            // Joins the numbers with single spaces and no trailing space, e.g. "1 5".
            for(int i = 0; i < arrayToUpload.size(); i++){
                video+=arrayToUpload.get(i);
                if(i!=arrayToUpload.size()-1){
                    video+=" ";
                }
            }
            //Hacer lllamada al servicio con el array de videos
            String identificadorUsuario= settings.getString("user", null);
            Log.w(TAG,"Los videos son: "+videos.length+ " - "+video);

            // Same country fallback as in doInBackground; here the user identifier comes from the
            // stored user preference instead of the call parameters.
            String sIdp = settings.getString("idPais", null);

            if (sIdp==null) {
                sIdp= Locale.getDefault().getLanguage();
                if (!sIdp.equals("es") && !sIdp.equals("en") && !sIdp.equals("de") && !sIdp.equals("fr") && !sIdp.equals("it") && !sIdp.equals("nl") && !sIdp.equals("ru")) sIdp= "en";
                Log.d(TAG,"SIDP NULL");

            }
            else Log.d(TAG,"SIDP NOT NULL: " + sIdp);



            List<NameValuePair> nameValuePairs= new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("usuario", identificadorUsuario));
            // Spaces are replaced by %20 by hand, so "1 5" is sent as "1%205".
            nameValuePairs.add(new BasicNameValuePair("video", video.replaceAll(" ","%20")));
            nameValuePairs.add(new BasicNameValuePair("idp", sIdp));
            Utils us= new Utils();
            // The reply is not read, and local storage is not changed by this upload.
            us.getRequestData("http://service.example/restapi/service/videovisto",context,nameValuePairs);
        }else{
            Log.w(TAG,"Array of videos es null");
            // No stored array: each server number is stored one by one through addVideo, which
            // creates the array on its first call.
            if(items != null) {
                for (int i = 0; i < items.size(); i++) {
                    Video v = new Video();
                    v.setNumeroDeVideo(Integer.parseInt(items.get(i)));
                    addVideo(v);
                }
            }
        }
    }

    /**
     * Appends a video to the JSON array under arrayOfVideos unless one with the same number is
     * already stored, so numbers stay unique. The first call creates a one-element array, and each
     * write is committed synchronously.
     */
    public  void addVideo(Video video){
        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String arrayOfVideos = settings.getString("arrayOfVideos", null);
        Video[] videos;
        int nuevoIndex = 0, i;

        if(arrayOfVideos != null){
            Log.w(TAG,"Array of videos no es null");
            Log.w(TAG,"Así esta array: "+settings.getString("arrayOfVideos", null));
            Gson gson = new Gson();
            videos = gson.fromJson(arrayOfVideos, Video[].class);

            // nuevoIndex works as a found flag: -1 means a video with this number is already
            // stored and nothing is written.
            for(i = 0; i < videos.length ; i++){
                if(videos[i].getNumeroDeVideo() == video.getNumeroDeVideo()){
                    nuevoIndex = -1;
                    break;
                }
            }
            if(nuevoIndex != -1){
                // Copies into an array one slot longer and puts the new video last, so stored
                // order is insertion order.
                Video[] videosAux = new Video[videos.length+1];
                for(i = 0; i < videos.length ; i++){
                    videosAux[i] = videos[i];
                }
                videosAux[videosAux.length-1] = video;
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("arrayOfVideos", gson.toJson(videosAux));
                editor.commit();
            }
        }else{
            Log.w(TAG,"Array of videos  es null");
            videos = new Video[1];
            videos[0] = video;
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("arrayOfVideos", new Gson().toJson(videos));
            editor.commit();
            Log.w(TAG,"Así queda el array: "+settings.getString("arrayOfVideos", null));
        }
    }

    /**
     * Same two-way sync as updateVideos for completed challenges under arrayOfRetos, with two
     * differences. New local entries get score 0 and timestamp fechaInicio. Each local-only
     * challenge is posted in its own request together with its score and timestamp.
     */
    public void updateRetos(List<String> items, Long fechaInicio) throws Exception {
        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String arrayOfretos = settings.getString("arrayOfRetos", null);
        Reto[] retos;
        if(arrayOfretos != null){
            Log.w(TAG,"Array of retos no es null");
            Log.w(TAG,"Así esta array: "+settings.getString("arrayOfRetos", null));
            Gson gson = new Gson();
            // This Gson instance is also used below to re-read and rewrite the array after a
            // fechareinicio reply.
            retos = gson.fromJson(arrayOfretos, Reto[].class);
            Reto r;
            boolean encontrado;

            ArrayList<String> arrayToUpload = new ArrayList<String>();

            //Vemos si hay retos en la response que no estan en el array, en cuyo caso los guardamos
            if(items != null) {
                for (int j = 0; j < items.size(); j++) {
                    encontrado = false;
                    //recorrer array de retos de las prefs
                    for (int i = 0; i < retos.length; i++) {
                        if (retos[i].getNumeroDelReto() == Integer.parseInt(items.get(j))) {
                            encontrado = true;
                            break;
                        }
                    }
                    //Si no se ha encontrado lo añadimos al array de shared pref
                    if (encontrado == false) {
                        r = new Reto();
                        r.setNumeroDelReto(Integer.parseInt(items.get(j)));
                        r.setPuntuacion(0);
                        r.setTimestamp(fechaInicio);
                        addReto(r);
                    }
                }
            }
            //Ahora vemos los retos que están en el array y no están en los retos de la response (los sincronizamos.)
            for (int i = 0; i < retos.length; i++) {
                encontrado = false;
                if(items!= null){
                    for (int j=0; j < items.size(); j++) {
                        if (retos[i].getNumeroDelReto() == Integer.parseInt(items.get(j))) {
                            encontrado = true;
                        }
                    }
                }
                // Local-only challenges are flattened as number, score, timestamp triples; e.g.
                // challenge 4 with score 7.5 adds "4", "7.5" and its timestamp.
                if(encontrado == false){
                    arrayToUpload.add(""+retos[i].getNumeroDelReto());
                    arrayToUpload.add(""+retos[i].getPuntuacion());
                    arrayToUpload.add(""+retos[i].getTimestamp());
                }
            }
            Log.w(TAG,"ArrayToUpload "+arrayToUpload);
            //Hacer llamadas a los servicios con el array
            for(int i = 0; i < arrayToUpload.size(); i+=3){

                //Hacer lllamada al servicio con el array de retos
                String usuario= settings.getString("user", null);
                // Reads one triple per pass. The loop's step of three relies on every entry above
                // adding exactly three items.
                String reto= arrayToUpload.get(i);
                // The score is parsed as a float and cast to int, which truncates toward zero, so
                // "7.5" is sent as 7 and "-0.5" as 0.
                String puntos=""+(int)Float.parseFloat(arrayToUpload.get(i+1));
                String fec=arrayToUpload.get(i+2);
                // Read again for each request, with the same fallback to a supported device
                // language or en.
                String identificadorPais= settings.getString("idPais", null);

                if (identificadorPais==null) {
                    identificadorPais= Locale.getDefault().getLanguage();
                    if (!identificadorPais.equals("es") && !identificadorPais.equals("en") && !identificadorPais.equals("de") && !identificadorPais.equals("fr") && !identificadorPais.equals("it") && !identificadorPais.equals("nl") && !identificadorPais.equals("ru")) identificadorPais= "en";
                    Log.d(TAG,"SIDP NULL");

                }
                else Log.d(TAG,"SIDP NOT NULL: " + identificadorPais);


                List<NameValuePair> nameValuePairs= new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("usuario", usuario));
                nameValuePairs.add(new BasicNameValuePair("reto", reto));
                nameValuePairs.add(new BasicNameValuePair("idp", identificadorPais));
                nameValuePairs.add(new BasicNameValuePair("puntos", puntos));
                nameValuePairs.add(new BasicNameValuePair("fec", fec));

                Utils us= new Utils();
                String response = us.getRequestData("http://service.example/restapi/service/actualizarpuntuacion",context,nameValuePairs);
                // A fechareinicio reply removes this challenge from local storage so it is not
                // sent again. Any other reply leaves it stored.
                if("fechareinicio".equals(response)){
                    // Re-reads the preference rather than using retos, because addReto may have
                    // appended entries in the first loop and an earlier pass may have removed one.
                    arrayOfretos = settings.getString("arrayOfRetos", null);
                    Reto[] retos1 = gson.fromJson(arrayOfretos, Reto[].class);
                    // Sized one smaller on the rule that exactly one stored entry has this number,
                    // which addReto's duplicate check maintains.
                    Reto[] retoAux = new Reto[retos1.length-1];
                    int index = 0;
                    for(int j = 0; j < retos1.length; j++){
                        // arrayToUpload.get(i) is the challenge number of the current triple,
                        // compared as text against each stored number.
                        if(! arrayToUpload.get(i).equals("" + retos1[j].getNumeroDelReto())){
                            retoAux[index] = retos1[j];
                            index++;
                        }
                    }
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("arrayOfRetos", gson.toJson(retoAux));
                    editor.commit();
                }

            }
        }else{
            Log.w(TAG,"Array of videos es null");
            // No stored array: every server challenge is stored with score 0 and fechaInicio, and
            // nothing is posted.
            if(items != null) {
                for (int i = 0; i < items.size(); i++) {
                    Reto r = new Reto();
                    r.setNumeroDelReto(Integer.parseInt(items.get(i)));
                    r.setPuntuacion(0);
                    r.setTimestamp(fechaInicio);
                    addReto(r);
                }
            }
        }
    }

    /**
     * Same append-unless-present logic as addVideo, keyed on challenge number under arrayOfRetos;
     * the score and timestamp of an already stored entry are never overwritten.
     */
    public  void addReto(Reto reto){
        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String arrayOfRetos = settings.getString("arrayOfRetos", null);
        Reto[] retos;
        int nuevoIndex = 0, i;

        if(arrayOfRetos != null){
            Log.w(TAG,"Array of retos no es null");
            Log.w(TAG,"Así esta array: "+settings.getString("arrayOfRetos", null));
            Gson gson = new Gson();
            retos = gson.fromJson(arrayOfRetos, Reto[].class);

            for(i = 0; i < retos.length ; i++){
                if(retos[i].getNumeroDelReto() == reto.getNumeroDelReto()){
                    nuevoIndex = -1;
                    break;
                }
            }
            if(nuevoIndex != -1){
                Reto[] retosAux = new Reto[retos.length+1];
                for(i = 0; i < retos.length ; i++){
                    retosAux[i] = retos[i];
                }
                retosAux[retosAux.length-1] = reto;
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("arrayOfRetos", gson.toJson(retosAux));
                editor.commit();
            }
        }else{
            Log.w(TAG,"Array of retos  es null");
            retos = new Reto[1];
            retos[0] = reto;
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("arrayOfRetos", new Gson().toJson(retos));
            editor.commit();
            Log.w(TAG,"Así queda el array: "+settings.getString("arrayOfRetos", null));
        }
    }

    /**
     * Same sync for failed challenges under arrayOfRetosErroneos. New entries are stored with
     * fechaInicio and no score. Each local-only entry is posted in its own request with its number
     * and timestamp.
     */
    public void updateRetosErroneos(List<String> items, Long fechaInicio) throws Exception {
        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String arrayOfRetosErroneos = settings.getString("arrayOfRetosErroneos", null);
        RetoErroneo[] retosErroneos;
        if(arrayOfRetosErroneos != null){
            Log.w(TAG,"Array of retos erroneos no es null");
            Log.w(TAG,"Así esta array: "+settings.getString("arrayOfRetosErroneos", null));
            Gson gson = new Gson();
            retosErroneos = gson.fromJson(arrayOfRetosErroneos, RetoErroneo[].class);
            RetoErroneo r;
            boolean encontrado;

            ArrayList<String> arrayToUpload = new ArrayList<String>();

            //Vemos si hay retos en la response que no estan en el array, en cuyo caso los guardamos
            if(items != null) {
                for (int j = 0; j < items.size(); j++) {
                    encontrado = false;
                    //recorrer array de retos erroneos de las prefs
                    for (int i = 0; i < retosErroneos.length; i++) {
                        if (retosErroneos[i].getNumeroDelReto() == Integer.parseInt(items.get(j))) {
                            encontrado = true;
                            break;
                        }
                    }
                    //Si no se ha encontrado lo añadimos al array de shared pref
                    if (encontrado == false) {
                        r = new RetoErroneo();
                        r.setNumeroDelReto(Integer.parseInt(items.get(j)));
                        r.setTimestamp(fechaInicio);
                        addRetoErroneo(r);
                    }
                }
            }
            //Ahora vemos los retos erroneos que están en el array y no están en los de la response (los sincronizamos.)
            int controlador;
            for (int i = 0; i < retosErroneos.length; i++) {
                controlador = 0;
                if(items!= null){
                    for (int j=0; j < items.size(); j++) {
                        if (retosErroneos[i].getNumeroDelReto() == Integer.parseInt(items.get(j))) {
                            controlador=-1;
                        }
                    }
                }
                if(controlador==0){
                    // Entries are flattened as number and timestamp pairs, so the upload loop
                    // below steps by two.
                    arrayToUpload.add(""+retosErroneos[i].getNumeroDelReto());
                    arrayToUpload.add(""+retosErroneos[i].getTimestamp());
                }
            }
            Log.w(TAG,"ArrayToUpload "+arrayToUpload);
            //Hacer llamadas a los servicios con el array
            for(int i = 0; i < arrayToUpload.size(); i+=2){

                //Hacer lllamada al servicio con el array de retos erroneos
                String usuario= settings.getString("user", null);
                // Reads one pair per pass: the number here and the timestamp at i+1.
                String retos= arrayToUpload.get(i);
                String identificadorPais= settings.getString("idPais", null);

                if (identificadorPais==null) {
                    identificadorPais= Locale.getDefault().getLanguage();
                    if (!identificadorPais.equals("es") && !identificadorPais.equals("en") && !identificadorPais.equals("de") && !identificadorPais.equals("fr") && !identificadorPais.equals("it") && !identificadorPais.equals("nl") && !identificadorPais.equals("ru")) identificadorPais= "en";
                    Log.d(TAG,"SIDP NULL");

                }
                else Log.d(TAG,"SIDP NOT NULL: " + identificadorPais);


                String fec=arrayToUpload.get(i+1);
                List<NameValuePair> nameValuePairs= new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("usuario", usuario));
                nameValuePairs.add(new BasicNameValuePair("reto", retos));
                nameValuePairs.add(new BasicNameValuePair("idp", identificadorPais));
                nameValuePairs.add(new BasicNameValuePair("fec", fec));

                Utils us= new Utils();
                String response = us.getRequestData("http://service.example/restapi/service/retoerroneo",context,nameValuePairs);
                // As in updateRetos, a fechareinicio reply removes the entry with this number from
                // a freshly re-read array, which is sized on the rule that exactly one stored
                // entry matches.
                if("fechareinicio".equals(response)){
                    arrayOfRetosErroneos = settings.getString("arrayOfRetosErroneos", null);
                    RetoErroneo[] retosErroneos1 = gson.fromJson(arrayOfRetosErroneos, RetoErroneo[].class);
                    RetoErroneo[] retoAux = new RetoErroneo[retosErroneos1.length-1];
                    int index = 0;
                    for(int j = 0; j < retosErroneos1.length; j++){
                        if(! arrayToUpload.get(i).equals("" + retosErroneos1[j].getNumeroDelReto())){
                            retoAux[index] = retosErroneos1[j];
                            index++;
                        }
                    }
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("arrayOfRetosErroneos", gson.toJson(retoAux));
                    editor.commit();
                }
            }
        }else{
            Log.w(TAG,"Array of retos erroneos es null");
            // No stored array: every server number is stored with fechaInicio through
            // addRetoErroneo, and nothing is posted.
            if(items != null) {
                for (int i = 0; i < items.size(); i++) {
                    RetoErroneo retoErroneo = new RetoErroneo();
                    retoErroneo.setNumeroDelReto(Integer.parseInt(items.get(i)));
                    retoErroneo.setTimestamp(fechaInicio);
                    addRetoErroneo(retoErroneo);
                }
            }
        }
    }

    /**
     * Same append-unless-present logic as addVideo, keyed on challenge number under
     * arrayOfRetosErroneos.
     */
    public  void addRetoErroneo(RetoErroneo reto){
        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String arrayOfRetosErroneos = settings.getString("arrayOfRetosErroneos", null);
        RetoErroneo[] retos;
        int nuevoIndex = 0, i;

        if(arrayOfRetosErroneos != null){
            Log.w(TAG,"Array of retoserroneos no es null");
            Log.w(TAG,"Así esta array: "+settings.getString("arrayOfRetosErroneos", null));
            Gson gson = new Gson();
            retos = gson.fromJson(arrayOfRetosErroneos, RetoErroneo[].class);

            for(i = 0; i < retos.length ; i++){
                if(retos[i].getNumeroDelReto() == reto.getNumeroDelReto()){
                    nuevoIndex = -1;
                    break;
                }
            }
            if(nuevoIndex != -1){
                RetoErroneo[] retosAux = new RetoErroneo[retos.length+1];
                for(i = 0; i < retos.length ; i++){
                    retosAux[i] = retos[i];
                }
                retosAux[retosAux.length-1] = reto;
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("arrayOfRetosErroneos", gson.toJson(retosAux));
                editor.commit();
            }
        }else{
            Log.w(TAG,"Array of RetosErroneos  es null");
            retos = new RetoErroneo[1];
            retos[0] = reto;
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("arrayOfRetosErroneos", new Gson().toJson(retos));
            editor.commit();
            Log.w(TAG,"Así queda el array: "+settings.getString("arrayOfRetosErroneos", null));
        }
    }

}
