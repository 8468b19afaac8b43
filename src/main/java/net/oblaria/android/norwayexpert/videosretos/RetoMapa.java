/*
 * Runs one map question of a five-question reto: the player starts a 30-second countdown, then
 * taps the map, and the tap is scaled to a 320 by 480 grid and tested against target rectangles
 * read from the app properties. onCreate reads the 0-based reto and question numbers from the
 * intent extras and turns them into 1-based keys for every property lookup. A hit, a miss or the
 * timer running out all end in finalizarPregunta, which adds this question's points and errors to
 * the running totals. Before the fifth question it opens the next screen named in
 * arrayOfRetosARealizar and passes those totals on. After the fifth it shows the result; in game
 * mode it stores a passed or failed record as JSON in the "settings" preferences, then returns to
 * the mode menu, first running LoginUsuario when a user is saved.
 */
package net.oblaria.android.norwayexpert.videosretos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import net.oblaria.android.norwayexpert.R;
import net.oblaria.android.norwayexpert.utils.TouchImage;
import net.oblaria.android.norwayexpert.utils.Utils;
import net.oblaria.android.norwayexpert.utils.task.LoginUsuario;
import net.oblaria.android.norwayexpert.utils.task.dto.Reto;
import net.oblaria.android.norwayexpert.utils.task.dto.RetoErroneo;
import net.oblaria.android.norwayexpert.utils.task.dto.Usuario;

/**
 * One instance handles one question; puntuacionReto and errores arrive in the intent and leave in
 * the next one, so the chain of activities carries the totals across all five questions.
 */
public class RetoMapa extends Activity {

    static final String MAPTAG = "MAPSELECTOR";
    static String TAG = RetoMapa.class.getName();
    ProgressDialog alertLoading;
    /**
     * Holds the 1-based reto number; the intent carries the 0-based value, so onCreate adds 1 and
     * finalizarPregunta subtracts 1 before passing it on.
     */
    Integer indexOfReto = null;
    /**
     * Holds the 1-based question number, 1 to 5; it is passed on unchanged, which the next screen
     * reads as its own 0-based index and raises by one.
     */
    Integer indexOfPreg = null;
    /**
     * Any value other than "prueba" is labelled as game mode, but only "juego" stores records in
     * finalizarPregunta.
     */
    String modo = null;
    /**
     * One frame string per target, each four comma-separated numbers that getFrameFromString
     * parses.
     */
    String[] arrayOfPlaces = null;
    /**
     * Simple class names in this package, one per question; the entry at the current 1-based
     * question number is the next question's screen.
     */
    String[] arrayOfRetosARealizar = null;
    TextView txtCountDown;
    ImageView imgMapa;
    TouchImage touchImage;
    Utils oUtil = new Utils();
    Properties opro = null;
    CountDownTimer timer = null;
    /**
     * Running sum of points over the questions answered so far in this reto.
     */
    float puntuacionReto = 0;
    /**
     * Set only by a hit on a reto other than the first; otherwise it stays 0 and gives no
     * deduction.
     */
    int distancia = 0;
    /**
     * Whole seconds left, refreshed on each tick; it is 0 until startClock runs.
     */
    int tiempoRestante;
    /**
     * Misses and timeouts over the reto so far; three or more fail it at the last question.
     */
    Integer errores = new Integer(0);
    /**
     * Tick sound, played once per countdown second and released when the question ends, on back or
     * on destroy.
     */
    MediaPlayer mp = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //no barra de titulo
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The touch scaling in placeMap assumes a 320 by 480 portrait grid.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reto_mapa);

        // Every text, image name and target rectangle on this screen comes from these properties,
        // looked up by question and reto number.
        opro = oUtil.getProperties(this);

        txtCountDown = (TextView) findViewById(R.id.TxtCountDown);
        final LinearLayout layoutComenzar = (LinearLayout) findViewById(R.id.LayoutComenzar);
        final LinearLayout layoutContenido = (LinearLayout) findViewById(R.id.LayoutContenidoMapa);
        final ImageButton btnComenzar = (ImageButton) findViewById(R.id.btnComenzar);

        //Cogemos el bundle para el modo
        Bundle bundle = this.getIntent().getExtras();

        //Captamos las variables
        modo = bundle.getString("modo");
        // The extras are 0-based, so reto extra 2 becomes 3 and the keys below read "...Reto3".
        indexOfReto = bundle.getInt("indexOfReto") + 1;
        indexOfPreg = bundle.getInt("indexOfPreg") + 1;
        arrayOfRetosARealizar = bundle.getStringArray("arrayOfRetosARealizar");
        puntuacionReto = bundle.getFloat("puntuacionReto");
        // Bundle.getInt and getFloat return 0 when the extra is absent, so the first question
        // starts from no score and no errors.
        errores = bundle.getInt("erroresReto");

        // For question 2 of reto 3 the key is coordenadasPregunta2Reto3; its value is split on
        // single spaces into one frame string per target.
        arrayOfPlaces = opro.getProperty("coordenadasPregunta" + indexOfPreg + "Reto" + indexOfReto).split(" ");

        //Traducimos el modo
        TextView textoModo = (TextView) findViewById(R.id.txtModo);
        // The "modo" extra must be present, or this call throws before the screen is set up.
        if (modo.equals("prueba"))
            textoModo.setText(getString(R.string.modo_prueba));
        else
            textoModo.setText(getString(R.string.modo_juego));

        TextView textoPresentacion = (TextView) findViewById(R.id.textoPresentacion);
        textoPresentacion.setText(opro.getProperty("textoPregunta" + indexOfPreg + "Reto" + indexOfReto));

        TextView seccionTextView = (TextView) findViewById(R.id.txtSeccionComenzarReto);
        seccionTextView.setText(opro.getProperty("textoCabeceraReto" + indexOfReto));

        TextView retoTextView = (TextView) findViewById(R.id.txtNumeroReto);
        // The header joins the reto label and the question label with one space between them.
        retoTextView.setText(opro.getProperty("Reto" + indexOfReto) + " " + opro.getProperty("pregunta" + indexOfPreg));

        imgMapa = (ImageView) findViewById(R.id.ImgMapaDesnudo);

        // Created once per screen; looping is off so each start() gives one tick.
        mp = MediaPlayer.create(getBaseContext(), R.raw.tick);
        mp.setLooping(false);
        mp.setVolume(1, 1);
        //Accion del boton para comenzar el reto
        btnComenzar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent me) {

                // Pressing the button tints it grey while the finger is down.
                if (me.getAction() == MotionEvent.ACTION_DOWN) {
                    btnComenzar.setColorFilter(Color.argb(150, 155, 155, 155));
                } else if (me.getAction() == MotionEvent.ACTION_UP) {
                    btnComenzar.setColorFilter(null);
                    // Releasing swaps the start panel for the map and only then starts the
                    // countdown, so time does not run while the intro shows.
                    layoutComenzar.setVisibility(View.GONE);
                    layoutContenido.setVisibility(View.VISIBLE);
                    startClock();
                } else if (me.getAction() != MotionEvent.ACTION_DOWN) {
                    btnComenzar.setColorFilter(null);
                } else {
                    return false;
                }
                return true;
            }
        });


        // This is the same view as imgMapa, reached here through its TouchImage type.
        touchImage = (TouchImage) findViewById(R.id.ImgMapaDesnudo);
        // The image name key ends in "inicio"; getResId returns 0 if no drawable has that name.
        touchImage.setImageResource(getResId(opro.getProperty("imagenPregunta" + indexOfPreg + "Reto" + indexOfReto + "inicio"), RetoMapa.this, R.drawable.class));
        touchImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The TouchImage handles the event first, and an answer is taken only on a
                // finger-down that it reports as handled.
                if (v.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_DOWN) {
                    placeMap(event.getX(), event.getY());
                }
                return true;
            }
        });
    }

    /**
     * Método que se encarga de jugar con las coordenadas del touch y la imagen hasta comprobar la respuesta
     */
    public void placeMap(float x, float y) {
        // Margin in grid units that widens or narrows the target rectangle on each side.
        float aux = 10;
        boolean acierto = false;
        ArrayList<float[]> arrayFrames = new ArrayList<float[]>();
        int screenWidth = getScreenWidth(this);
        int screenHeight = getScreenHeight(this);
        Log.d(MAPTAG, "WIDTH: " + screenWidth);
        Log.d(MAPTAG, "HEIGHT: " + screenHeight);
        Log.d(MAPTAG, "ArrayOfPlaces SIZE: " + arrayOfPlaces.length);
        Log.d(MAPTAG, "X: " + x + " Y: " + y);
        // For a 720 by 1280 screen, a tap at (360, 640) becomes (160, 240) on the 320 by 480 grid
        // the frames use.
        float scaledX = (x * 320) / screenWidth;
        float scaledY = (y * 480) / screenHeight;
        Log.d(MAPTAG, "NEW X: " + scaledX + " NEW Y: " + scaledY);
        // Sacamos el frame de las coordenadas que entrega el properties
        for (int i = 0; i < arrayOfPlaces.length; i++)
            arrayFrames.add(getFrameFromString(arrayOfPlaces[i]));
        // The loops below stop at the first frame the tap falls in, so later frames are not
        // checked after a hit.
        float[] auxArray;
        int i = 0;
        //Si el reto es el primero
        if (indexOfReto == 1) {
            Log.d(MAPTAG, "INDEX OF RETO 1");
            while (i < arrayFrames.size() && !acierto) {
                auxArray = arrayFrames.get(i);
                //si la x del tocar entra dentro del cuadrado
                if (scaledX >= auxArray[0] - aux && scaledX <= auxArray[2]) {
                    Log.d(MAPTAG, "X ENTRA");
                    //si la y del tocar entra en el cuadrado
                    if (scaledY <= auxArray[1] + aux && scaledY >= auxArray[3] - 2 * aux) {
                        acierto = true;
                    }

                }
                i++;
            }
        } else {
            Log.d(MAPTAG, "INDEX OF RETO X");
            while (i < arrayFrames.size() && !acierto) {
                auxArray = arrayFrames.get(i);
                //si la x del tocar entra dentro del cuadrado
                if (scaledX >= auxArray[0] - aux && scaledX <= auxArray[2]) {
                    Log.d(MAPTAG, "X ENTRA");
                    //si la y del tocar entra en el cuadrado
                    if (scaledY >= auxArray[1] + aux && scaledY <= auxArray[3] - 2 * aux) {
                        acierto = true;
                        // The distance is measured from the frame centre: for that frame the
                        // centre is (125, 160), so a tap at (130, 150) gives sqrt(25 + 100),
                        // stored as 11.
                        float w = auxArray[2] - auxArray[0];
                        float h = auxArray[3] - auxArray[1];
                        float xc = auxArray[0] + w / 2;
                        float yc = auxArray[1] + h / 2;
                        float distX = xc - scaledX;
                        float distY = yc - scaledY;
                        distancia = (int) Math.sqrt(distX * distX + distY * distY);

                        Log.d(MAPTAG, "Distancia: " + String.valueOf(distancia));

                    }

                }
                i++;
            }
        }
        // The map switches to its "fin" image whether or not the tap hit.
        touchImage.setImageResource(getResId(opro.getProperty("imagenPregunta" + indexOfPreg + "Reto" + indexOfReto + "fin"), RetoMapa.this, R.drawable.class));
        // Hit and miss each call their own TouchImage method, then share finalizarPregunta with
        // different texts.
        if (acierto) {
            touchImage.acierto();
            finalizarPregunta(getString(R.string.has_acertado_excl), getString(R.string.bien_hecho), acierto);
        } else {
            touchImage.fallo();
            finalizarPregunta(getString(R.string.error_excl), getString(R.string.mira_donde_has_marcado), acierto);
        }

    }

    /**
     * Convierte una cadena de coordenadas separadas por comas en un array de floats.
     */
    public float[] getFrameFromString(String frameAsString) {
        // Splits only on commas, so the numbers must not contain spaces, since the caller already
        // split frames on spaces.
        List<String> items = Arrays.asList(frameAsString.split(","));
        // Fewer than four values leave the rest at 0; a fifth value throws
        // ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException.
        float[] nums = new float[4];
        for (int i = 0; i < items.size(); i++) {
            nums[i] = Float.parseFloat(items.get(i));
        }
        return nums;
    }

    /**
     * Metodo que se encarga de poner en el array de retos el reto realizado correctamente.
     * Se va a encargar tambien de comprobar que no lo hemos realizado antes y por lo tanto
     * no lo pondrá en el array si ya se encuentra.
     */
    public void addReto(Reto reto) {
        // This file is shared with finalizarPregunta and the score lookup.
        SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
        // Passed retos are stored as one JSON array of Reto under "arrayOfRetos"; null means
        // nothing has been stored yet.
        String arrayOfRetos = settings.getString("arrayOfRetos",
                null);
        if (arrayOfRetos != null) {
            Log.w(TAG, "Array of retos no es null");
            Log.w(TAG, "As\u00ed esta array: " + settings.getString("arrayOfRetos",
                    null));
            Gson ojson = new Gson();
            Reto[] retos = ojson.fromJson(arrayOfRetos, Reto[].class);
            // Used as a flag: -1 marks that a record with the same reto number already exists.
            int nuevoIndex = 0;
            for (int i = 0; i < retos.length; i++) {
                if (retos[i].getNumeroDelReto() == reto.getNumeroDelReto()) {
                    nuevoIndex = -1;
                    break;
                }
            }
            // A repeat pass keeps the first stored record and its score; only a new reto number is
            // appended.
            if (nuevoIndex != -1) {
                // Copies the old records into an array one longer and puts the new record last.
                Reto[] retosAux = new Reto[retos.length + 1];
                for (int i = 0; i < retos.length; i++) {
                    retosAux[i] = retos[i];
                }
                retosAux[retosAux.length - 1] = reto;
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("arrayOfRetos", ojson.toJson(retosAux));
                // commit writes at once, so later reads of "arrayOfRetos" on this screen see the
                // new record.
                editor.commit();
            }
        } else {
            Log.w(TAG, "Array of retos  es null");
            // The first record starts a one-element array.
            Reto[] retos = new Reto[1];
            retos[0] = reto;
            SharedPreferences.Editor editor = settings.edit();
            Gson ojson = new Gson();
            final String json = ojson.toJson(retos);
            editor.putString("arrayOfRetos", json);
            editor.commit();
            Log.w(TAG, "As\u00ed queda el array: " + settings.getString("arrayOfRetos",
                    null));
        }
    }

    /**
     * Metodo que se encarga de poner en el array de retos erroneos el reto no superado.
     * Se va a encargar tambien de comprobar que no lo hemos añadido antes y por lo tanto
     * no lo pondrá en el array si ya se encuentra.
     */
    public void addRetoErroneo(RetoErroneo reto) {
        SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
        // Failed retos are kept apart from passed ones, under "arrayOfRetosErroneos".
        String arrayOfRetosErroneos = settings.getString("arrayOfRetosErroneos",
                null);
        if (arrayOfRetosErroneos != null) {
            Log.w(TAG, "Array of retoserroneos no es null");
            Log.w(TAG, "As\u00ed esta array: " + settings.getString("arrayOfRetosErroneos",
                    null));
            Gson ojson = new Gson();
            RetoErroneo[] retos = ojson.fromJson(arrayOfRetosErroneos, RetoErroneo[].class);
            // As in addReto, -1 marks a reto number that is already stored, and then nothing is
            // written.
            int nuevoIndex = 0;
            for (int i = 0; i < retos.length; i++) {
                if (retos[i].getNumeroDelReto() == reto.getNumeroDelReto()) {
                    nuevoIndex = -1;
                    break;
                }
            }
            if (nuevoIndex != -1) {
                RetoErroneo[] retosAux = new RetoErroneo[retos.length + 1];
                for (int i = 0; i < retos.length; i++) {
                    retosAux[i] = retos[i];
                }
                // The new failure goes at the end, after the copied old records.
                retosAux[retosAux.length - 1] = reto;
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("arrayOfRetosErroneos", ojson.toJson(retosAux));
                editor.commit();
            }
        } else {
            Log.w(TAG, "Array of RetosErroneos  es null");
            // The first failure starts a one-element array.
            RetoErroneo[] retos = new RetoErroneo[1];
            retos[0] = reto;
            SharedPreferences.Editor editor = settings.edit();
            Gson ojson = new Gson();
            final String json = ojson.toJson(retos);
            editor.putString("arrayOfRetosErroneos", json);
            editor.commit();
            Log.w(TAG, "As\u00ed queda el array: " + settings.getString("arrayOfRetosErroneos",
                    null));
        }
    }

    /**
     * ProgressDialog loading...
     */
    public void loading() {
        alertLoading = new ProgressDialog(this);
        alertLoading.setMessage(getString(R.string.actualizando_info));
        // The dialog cannot be dismissed by the user; it stays until stopLoading runs just before
        // the screen leaves.
        alertLoading.setCancelable(false);
        alertLoading.show();
    }

    /**
     * Paramos el progressdialog
     */
    public void stopLoading() {
        // Clearing the field makes a second call do nothing.
        if (alertLoading != null) {
            alertLoading.dismiss();
            alertLoading = null;
        }
    }

    /**
     * Se encarga de terminar la pregunta, si ha sido la ultima
     * entonces se encarga de terminar el reto este punto.
     */
    private void finalizarPregunta(String titulo, String text, boolean acertado) {
        // Stays 0 for a miss or timeout.
        int puntuacion = 0;
        String txtBtnOk = getString(R.string.siguiente_pregunta);
        // Question 5 is the last, so its button leads to the reto result instead of the next
        // question.
        if (indexOfPreg == 5)
            txtBtnOk = getString(R.string.ver_resultado);
        // Cancelling stops onFinish from calling this method a second time after a tap has already
        // answered.
        if (timer != null)
            timer.cancel();
        if (mp != null) mp.release();
        if (acertado) {
            int descuento = 100;
            // A distance of 130 is capped at 100, leaving 0 base points before the time bonus.
            if (distancia < 100) {
                descuento = distancia;
            }
            // The score is 100 minus the distance (at most 100), plus 5 points per second left,
            // capped at 250. For example, a distance of 5 with 20 seconds left gives 95 + 100 =
            // 195. Reto 1 measures no distance, so its hits take no deduction.
            puntuacion = 100 - descuento + (tiempoRestante * 150) / 30;
            if (puntuacion > 250) {
                puntuacion = 250;
            }
            //Mecanica erroneos
            SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
            // A reto already stored as failed costs 20% of this question's points, in integer
            // steps: 195 becomes 195 - 39 = 156.
            if (settings != null) {
                String arrayOfRetosErroneos = settings.getString("arrayOfRetosErroneos",
                        null);
                if (arrayOfRetosErroneos != null) {
                    Gson ojson = new Gson();
                    RetoErroneo[] retosErroneos = ojson.fromJson(arrayOfRetosErroneos, RetoErroneo[].class);
                    if (retosErroneos != null) {
                        // Reto 10 is stored under number 0, so the lookup uses 0 for it.
                        int numeroDelReto = (indexOfReto == 10) ? 0 : indexOfReto;
                        for (int i = 0; i < retosErroneos.length; i++) {
                            if (retosErroneos[i].getNumeroDelReto() == numeroDelReto) {
                                puntuacion = puntuacion - (puntuacion * 20) / 100;
                            }
                        }
                    }
                }
            }
        } else {
            // A miss or timeout adds one error and no points.
            errores = errores + 1;
        }
        // The total is float but each question adds a whole number.
        puntuacionReto = puntuacionReto + puntuacion;
        AlertDialog.Builder builderP = new AlertDialog.Builder(this);
        // These builders are final because the listeners inside use them after this method
        // returns.
        final AlertDialog.Builder builderR = new AlertDialog.Builder(this);
        final AlertDialog.Builder builderAlertDialogFinal = new AlertDialog.Builder(this);
        //Mensaje al acabar la pregunta
        builderP.setTitle(titulo)
                .setMessage(text)
                .setCancelable(false).setPositiveButton(txtBtnOk,
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // Questions 1 to 4 open the next screen; question 5 shows the reto result.
                        if (indexOfPreg < 5) {
                            try {
                                // For question 2 this reads arrayOfRetosARealizar[2], the third
                                // entry, which is the next question's screen.
                                Intent intent = new Intent(RetoMapa.this, Class.forName("net.oblaria.android.norwayexpert.videosretos." + arrayOfRetosARealizar[indexOfPreg]));
                                intent.putExtra("modo", modo);
                                // Subtracts the 1 added in onCreate so the next screen gets the
                                // 0-based reto index it expects.
                                intent.putExtra("indexOfReto", indexOfReto - 1);
                                // Passed unchanged: the 1-based number of this question is the
                                // 0-based index of the next.
                                intent.putExtra("indexOfPreg", indexOfPreg);
                                intent.putExtra("arrayOfRetosARealizar", arrayOfRetosARealizar);
                                intent.putExtra("puntuacionReto", puntuacionReto);
                                // The errors so far travel on, so the fail test at question 5 sees
                                // all five questions.
                                intent.putExtra("erroresReto", errores);
                                startActivity(intent);
                                finish();
                            } catch (ClassNotFoundException ex) {
                                // If the class is not found, the dialog is already gone and this
                                // screen stays open with no timer.
                                Log.w(TAG, RetoMapa.class.getName() + " " + ex.getMessage());
                            }
                        } else {
                            //COMPROBAMOS SI EL RETO SE HA SUPERADO
                            if (errores > 2) {
                                //Si nos hemos equivocado mas de dos veces entonces no superamos el reto
                                loading();
                                // Three or more errors over the five questions fail the reto; the
                                // loading dialog shown above stays until a branch below leaves the
                                // screen.
                                builderR.setTitle(getString(R.string.reto_terminado_mayus))
                                        .setMessage(getString(R.string.no_has_superado_el_reto))
                                        .setCancelable(false)
                                        .setPositiveButton(getString(R.string.ok),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(final DialogInterface dialog, final int which) {
                                                        // Only game mode stores a record; "prueba" and any
                                                        // other value go straight back to the practice menu.
                                                        if ("juego".equals(modo)) {
                                                            RetoErroneo retoErroneo = new RetoErroneo();
                                                            // The record carries the reto number, with reto 10
                                                            // as 0, and the time of failure in milliseconds.
                                                            retoErroneo.setNumeroDelReto((indexOfReto == 10) ? 0 : indexOfReto);
                                                            Date date = new Date();
                                                            long timeStamp = date.getTime();
                                                            retoErroneo.setTimestamp(timeStamp);
                                                            addRetoErroneo(retoErroneo);
                                                            //Comprobamos si hemos llegado al final del array
                                                            final SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
                                                            String arrayOfRetos = settings.getString("arrayOfRetos",
                                                                    null);
                                                            Gson ojson = new Gson();
                                                            // Gson returns null for a null string, which the
                                                            // check below covers.
                                                            Reto[] retos = ojson.fromJson(arrayOfRetos, Reto[].class);
                                                            // Ten stored passed records means every reto is
                                                            // done, so a closing message sends the player to the
                                                            // ranking before leaving.
                                                            if (retos != null && retos.length == 10) {
                                                                //Hemos llegado al final del array de retos
                                                                //Mostramos la posicion y reanudamos el modo juego
                                                                builderAlertDialogFinal.setTitle(getString(R.string.has_acabado_reto))
                                                                        .setMessage(getString(R.string.ve_al_ranking_para_posicion))
                                                                        .setCancelable(false)
                                                                        .setPositiveButton(getString(R.string.ok),
                                                                                new DialogInterface.OnClickListener() {
                                                                                    public void onClick(final DialogInterface dialog, final int which) {
                                                                                        // With a saved user, LoginUsuario runs with the
                                                                                        // saved user and password, and the screen leaves
                                                                                        // only in its onPostExecute; without one it leaves
                                                                                        // at once.
                                                                                        if (settings.getString("user", null) != null) {
                                                                                            new LoginUsuario() {
                                                                                                @Override
                                                                                                protected void onPostExecute(final Usuario usuario) {
                                                                                                    stopLoading();
                                                                                                    Intent intent = new Intent(RetoMapa.this, V_ModoJuego.class);
                                                                                                    // CLEAR_TOP with SINGLE_TOP brings back a running
                                                                                                    // game menu and closes the activities above it.
                                                                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                                                                    startActivity(intent);
                                                                                                    finish();
                                                                                                }
                                                                                            }.execute(getApplicationContext(), settings.getString("user", null), settings.getString("password", null));
                                                                                        } else {
                                                                                            stopLoading();
                                                                                            startActivity(new Intent(RetoMapa.this, V_ModoJuego.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                                                                                            finish();
                                                                                        }
                                                                                    }
                                                                                });
                                                                AlertDialog alertFinal = builderAlertDialogFinal.create();
                                                                alertFinal.show();


                                                            } else {
                                                                //Todavia no hemos acabado
                                                                if (settings.getString("user", null) != null) {
                                                                    new LoginUsuario() {
                                                                        @Override
                                                                        protected void onPostExecute(final Usuario usuario) {
                                                                            stopLoading();
                                                                            Intent intent = new Intent(RetoMapa.this, V_ModoJuego.class);
                                                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                                            startActivity(intent);
                                                                            finish();
                                                                        }
                                                                    }.execute(getApplicationContext(), settings.getString("user", null), settings.getString("password", null));
                                                                } else {
                                                                    stopLoading();
                                                                    startActivity(new Intent(RetoMapa.this, V_ModoJuego.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                                                                    finish();
                                                                }
                                                            }
                                                        } else {
                                                            // Practice mode stores nothing and returns to the
                                                            // practice menu.
                                                            stopLoading();
                                                            Intent intent = new Intent(RetoMapa.this, V_ModoPrueba.class);
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                            startActivity(intent);
                                                            finish();
                                                        }
                                                    }
                                                });// CIERRE BUILDER.SETPOSITIVEBUTTON
                                AlertDialog alertR = builderR.create();
                                // Each dialog on this screen is pinned to the top-left and moved
                                // 100 pixels right and 10 down.
                                WindowManager.LayoutParams wmlp = alertR.getWindow().getAttributes();
                                wmlp.gravity = Gravity.TOP | Gravity.LEFT;
                                wmlp.x = 100;
                                wmlp.y = 10;
                                alertR.show();
                            } else {
                                //COMO MUCHO NOS HABREMOS EQUIVOCADO DOS VECES, ASI QUE SUPERAREMOS EL RETO
                                loading();
                                // Two errors or fewer pass the reto and the total is shown
                                // rounded: 512.4 shows as "512".
                                String pointsText = getString(R.string.tu_puntuacion_es_de);
                                String puntuacionRetoString = Math.round(puntuacionReto) + "";
                                Log.d("PUNTUACIONRETO", "PUNTUACIONRETOSTRING: " + puntuacionRetoString);
                                pointsText = String.format(pointsText, puntuacionRetoString);
                                builderR.setTitle(getString(R.string.has_superado_reto_simple))
                                        .setMessage(pointsText)
                                        .setCancelable(false)
                                        .setPositiveButton(getString(R.string.ok),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(final DialogInterface dialog, final int which) {
                                                        if ("juego".equals(modo)) {
                                                            Reto reto = new Reto();
                                                            // The stored Reto holds the reto number, with 10 as
                                                            // 0, the time of the pass and the whole reto total.
                                                            reto.setNumeroDelReto((indexOfReto == 10) ? 0 : indexOfReto);
                                                            Date date = new Date();
                                                            long timeStamp = date.getTime();
                                                            reto.setTimestamp(timeStamp);
                                                            reto.setPuntuacion(puntuacionReto);
                                                            // addReto keeps an earlier record for the same reto,
                                                            // so a replay does not replace the stored score.
                                                            addReto(reto);
                                                            final SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
                                                            // Unlike a failure, a pass does not check whether
                                                            // all ten retos are done before leaving.
                                                            if (settings.getString("user", null) != null) {
                                                                new LoginUsuario() {
                                                                    @Override
                                                                    protected void onPostExecute(final Usuario usuario) {
                                                                        stopLoading();
                                                                        Intent intent = new Intent(RetoMapa.this, V_ModoJuego.class);
                                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                                        startActivity(intent);
                                                                        finish();
                                                                    }
                                                                }.execute(getApplicationContext(), settings.getString("user", null), settings.getString("password", null));
                                                            } else {
                                                                stopLoading();
                                                                startActivity(new Intent(RetoMapa.this, V_ModoJuego.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                                                                finish();
                                                            }
                                                        } else {
                                                            stopLoading();
                                                            Intent intent = new Intent(RetoMapa.this, V_ModoPrueba.class);
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                            startActivity(intent);
                                                            finish();
                                                        }
                                                    }
                                                });// CIERRE BUILDER.SETPOSITIVEBUTTON
                                AlertDialog alertR = builderR.create();
                                WindowManager.LayoutParams wmlp = alertR.getWindow().getAttributes();
                                wmlp.gravity = Gravity.TOP | Gravity.LEFT;
                                wmlp.x = 100;
                                wmlp.y = 10;
                                alertR.show();
                            }
                        }
                    }
                });// CIERRE BUILDER.SETPOSITIVEBUTTON
        AlertDialog alert = builderP.create();
        WindowManager.LayoutParams wmlp = alert.getWindow().getAttributes();
        wmlp.gravity = Gravity.TOP | Gravity.LEFT;
        wmlp.x = 100;
        wmlp.y = 10;
        alert.show();
    }

    /**
     * Obtiene el id de un recurso a partir de su nombre
     */
    public static int getResId(String variableName, Context c, Class<?> cl) {
        // Stays 0 when the lookup fails, and that value is returned.
        int resId = 0;
        try {
            // Reads the public static field with that name from the given R class, such as
            // R.drawable.
            Field field = cl.getField(variableName);
            resId = field.getInt(null);
        } catch (Exception e) {
            Log.e(TAG, "Excepcion obteniendo el id del recurso " + variableName, e);
        }
        return resId;
    }

    /**
     * Reloj que se encarga de la cuenta atras.
     */
    public void startClock() {
        // Starts full so that a hit before the first tick still earns the full bonus.
        tiempoRestante = 30;
        // Counts down 30 seconds in one-second steps.
        timer = new CountDownTimer(30000, 1000) {

            // Each tick plays the sound and shows whole seconds left, truncated: 20500 ms shows
            // 20.
            public void onTick(long millisUntilFinished) {
                sound();
                txtCountDown.setText(String.valueOf(millisUntilFinished / 1000) + getString(R.string.seg));
                // finalizarPregunta reads this value for the time bonus.
                tiempoRestante = (int) (millisUntilFinished / 1000);
            }

            // Running out of time counts as a wrong answer with its own message.
            public void onFinish() {
                txtCountDown.setText("0" + getString(R.string.seg));
                finalizarPregunta(getString(R.string.tiempo_agotado_excl), getString(R.string.tiempo_se_ha_acabado), false);
            }
        }.start();
    }

    /**
     * Plays the tick once; it relies on mp not yet being released, and the timer that calls it is
     * cancelled before mp is released.
     */
    private void sound() {
        mp.start();
    }

    /**
     * Uses getSize from API 13 and getWidth on older devices; placeMap divides by this value.
     */
    public static int getScreenWidth(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        int x;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point point = new Point();
            display.getSize(point);
            x = point.x;
        } else {
            x = display.getWidth();
        }
        return x;
    }

    /**
     * Same as getScreenWidth, for the height that scales the y value of a tap.
     */
    public static int getScreenHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        int y;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point point = new Point();
            display.getSize(point);
            y = point.y;
        } else {
            y = display.getHeight();
        }
        return y;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves the question without scoring it: no points, no error and no record are
        // stored.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // CANCELAMOS EL RELOJ
            if (timer != null) {
                timer.cancel();
            }
            if (mp != null) {
                mp.release();
            }
            // Finishing also runs onDestroy, which cancels and releases again.
            finish();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Leaving the screen ends its countdown and sound, so no timeout comes after it is gone.
        if (timer != null) timer.cancel();
        if (mp != null) mp.release();
        super.onDestroy();
    }
}
