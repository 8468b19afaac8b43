/*
 * Collects the optional travel agency address as the second registration step and creates the
 * account from it plus the fields passed in the Intent extras by the first step. Touching the
 * register button checks the postcode for the device language, then runs CrearUsuario with every
 * field. When that task finishes, the returned profile and the typed password are saved to the
 * "settings" preferences, and LoginUsuario signs in with them. P_Registro is then opened with
 * request code 1, and a RESULT_OK from it closes this screen too.
 */
package net.oblaria.android.norwayexpert.perfil;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Locale;
import java.util.regex.Pattern;

import net.oblaria.android.norwayexpert.R;
import net.oblaria.android.norwayexpert.Tabs;
import net.oblaria.android.norwayexpert.utils.task.CrearUsuario;
import net.oblaria.android.norwayexpert.utils.task.LoginUsuario;
import net.oblaria.android.norwayexpert.utils.task.dto.Usuario;

/**
 * Esta clase se activa cuando el usuario pasa la ventana previa en el registro
 * @see P_NuevoUsuario
 * Se utiliza para rellenar una serie de campos necesarios en la creación del nuevo usuario*/
public class P_NuevoUsuario2 extends Tabs{

    /**
     * Kept from the extras because the saved profile and the follow-up login need the password,
     * and the other saved values are taken from the server's Usuario result.
     */
    String sPassword;
    String TAG="NuevoUsuario";
    /**
     * Shared by loading() and stopLoading(); null whenever no progress dialog is showing.
     */
    ProgressDialog alertLoading;
    /**
     * Builder and dialog built by Error(); both are replaced on every call.
     */
    AlertDialog.Builder builderError;
    AlertDialog error;
    /**
     * Private "settings" preferences; they are read for the notification flag and written with the
     * new profile.
     */
    SharedPreferences settings;
    /**
     * One editor from onCreate, reused in the CrearUsuario callback and committed there.
     */
    SharedPreferences.Editor editor;

    public void onCreate(Bundle savedInstanceState){

        this.requestWindowFeature(Window.FEATURE_NO_TITLE); //ocultar titulo app
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	//Pantalla vertical

        super.onCreate(savedInstanceState);
        setContentView(R.layout.retos_nuevo_usuario2);
        super.selectedTab();

        // Must run before the notification flag is read below and before the task callback uses
        // the editor.
        settings=getSharedPreferences("settings", MODE_PRIVATE);
        editor = settings.edit();

        TextView titulo = (TextView)findViewById(R.id.TxtTituloNuevoUsuario2);
        titulo.setText(getString(R.string.my_profile));
        final EditText etNombreAgencia =(EditText)findViewById(R.id.TxtNuevoNombreAgencia);
        final EditText etTipoCalle =(EditText)findViewById(R.id.TxtNuevoTipoCalleAgencia);
        final EditText etCalle =(EditText)findViewById(R.id.TxtNuevoCalleAgencia);
        final EditText etPoblacion =(EditText)findViewById(R.id.TxtNuevoPoblacionAgencia);
        final EditText etProvincia =(EditText)findViewById(R.id.TxtNuevoProvinciaAgencia);
        final EditText etCP =(EditText)findViewById(R.id.TxtNuevoCodigoPostalAgencia);
        // The nl and en postcode rules in isCodigoPostal expect letters, so this makes the
        // postcode field a text field instead of the layout's type.
        if (Locale.getDefault().getLanguage().equals("nl")||Locale.getDefault().getLanguage().equals("en"))
            etCP.setInputType(InputType.TYPE_CLASS_TEXT);
        TextView txtModoPrueba = (TextView)findViewById(R.id.TxtAlertaAgencia);
        txtModoPrueba.setText(Html.fromHtml(getString(R.string.si_eres_agente_de_viaje)));

        final ImageButton btnRegistro = (ImageButton)findViewById(R.id.BtnUsuarioNuevoRegistro);

        // Holds NOMBRE, APELLIDOS, MOVIL, EMAIL, USUARIO, CONTRASEÑA and PAIS, as put by
        // P_NuevoUsuario; the listener reads it later.
        final Bundle bundle = this.getIntent().getExtras();
        sPassword = bundle.getString("CONTRASEÑA");
        String notifications;
        // The checkNotifications preference (false if unset) is sent to CrearUsuario as "si" or
        // "no", as the last argument.
        if (settings.getBoolean("checkNotifications",false)) notifications="si";
        else{
            notifications="no";
        }
        Log.d("NOTIFICATIONS",notifications);
        btnRegistro.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View view, MotionEvent me) {

                // Consuming ACTION_DOWN is what keeps the later ACTION_UP coming to this listener;
                // the grey filter shows the press.
                if(me.getAction() == MotionEvent.ACTION_DOWN){
                    btnRegistro.setColorFilter(Color.argb(150, 155, 155, 155));
                    return true;
                }

                if(me.getAction() == MotionEvent.ACTION_UP){
                    // The spinner is shown before validation, so each early return must call
                    // stopLoading() first, as the postcode branch does.
                    loading();
                    btnRegistro.setColorFilter(null);
                    if (etNombreAgencia==null)etNombreAgencia.setText("");
                    if (etTipoCalle==null)etTipoCalle.setText("");
                    if (etCalle==null)etCalle.setText("");
                    if (etPoblacion==null)etPoblacion.setText("");
                    if (etProvincia==null)etProvincia.setText("");
                    if (etCP==null){
                        etCP.setText("");}
                    else if (!isCodigoPostal(etCP.getText())){
                        stopLoading();
                        errorValid(getString(R.string.codigo_postal_no_valido));
                        return false;
                    }

                    // The values go to execute by position: context, six fields from the first
                    // screen, device language, country id, five agency fields as Editable text,
                    // postcode, notification flag.
                    new CrearUsuario() {
                        @Override
                        protected void onPostExecute(Usuario result) {
                            super.onPostExecute(result);
                            try {
                                Log.w(TAG,"creado usuario en P_NuevoUsuario2");
                                // The server's copy of the profile is saved, not the typed one;
                                // only the password comes from the local field.
                                editor.putString("user", result.getUsuario());
                                editor.putString("password", sPassword);
                                editor.putString("name", result.getNombre());
                                editor.putString("lastname", result.getApellidos());
                                editor.putString("phone", result.getMovil());
                                editor.putString("email", result.getEmail());
                                editor.putString("nombreagencia", result.getNombreAgencia());
                                editor.putString("tipocalleagencia", result.getTipoCalleAgencia());
                                editor.putString("calleagencia", result.getCalleAgencia());
                                editor.putString("poblacionagencia", result.getPoblacionAgencia());
                                editor.putString("provinciaagencia", result.getProvinciaAgencia());
                                editor.putString("codigopostal", result.getCodigoPostalAgencia());
                                editor.putString("pais", result.getPais());
                                editor.putString("idPais", result.getIdPais());
                                // commit() writes to disk at once, so the profile is stored before
                                // the login task starts.
                                editor.commit();

                                // Signs in with the username the server returned and the kept
                                // password; its result is not read.
                                new LoginUsuario(){
                                    @Override
                                    protected void onPostExecute(Usuario usuario) {
                                        stopLoading();
                                        Intent intentSiguiente = new Intent(P_NuevoUsuario2.this, P_Registro.class);
                                        // Request code 1 ties into onActivityResult below, which
                                        // finishes this screen when P_Registro reports RESULT_OK.
                                        P_NuevoUsuario2.this.startActivityForResult(intentSiguiente, 1);
                                        P_NuevoUsuario2.this.setResult(RESULT_OK);
                                    }
                                }.execute(getApplicationContext(),result.getUsuario(),sPassword);

                            } catch (Exception e) {
                                // Any exception thrown while saving the result, such as a null
                                // result, ends here. It hides the spinner and shows the error text
                                // for the code from getErrorMsg().
                                stopLoading();
                                Log.w(TAG, "Error al crear usuario en P_NuevoUsuario " + e.getMessage());
                                Error(getErrorMsg());
                            }
                        }

                    }.execute(getApplicationContext(),bundle.getString("NOMBRE"),bundle.getString("APELLIDOS"),bundle.getString("MOVIL"),
                            bundle.getString("EMAIL"), bundle.getString("USUARIO"),bundle.getString("CONTRASEÑA"),Locale.getDefault().getLanguage(),
                            bundle.getString("PAIS"),etNombreAgencia.getText(), etTipoCalle.getText(), etCalle.getText(),
                            etPoblacion.getText(), etProvincia.getText(), etCP.getText(),notifications);

                } else {
                    btnRegistro.setColorFilter(null);
                }
                return true;
            }
        });


    }

    /**
     * Cancelable, so the user can dismiss the spinner while a task is still running; each call
     * replaces the field.
     */
    public void loading(){
        alertLoading= new ProgressDialog(P_NuevoUsuario2.this);
        alertLoading.setMessage(getString(R.string.checking));
        alertLoading.setCancelable(true);
        alertLoading.show();
    }

    /**
     * Safe to call repeatedly: the null check and reset make extra calls do nothing, as happens in
     * Error().
     */
    public void stopLoading(){
        if(alertLoading!=null){
            alertLoading.dismiss();
            alertLoading=null;
        }
    }

    /**
     * Used only for local validation failures; the dialog has one OK button that just closes it.
     */
    private void errorValid(String mensajeError)
    {
        // 1. Instanciar un objeto AlertDialog.Builder con su constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 2. Encadenar varios métodos setter para ajustar las características del diálogo
        builder.setTitle(getString(R.string.error)).setMessage(mensajeError)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog,
                                                int id)
                            {
                            }
                        });
        // 3. Obtener el objeto AlertDialog mediante el método create()
        AlertDialog alert = builder.create();
        // 4. Para mostrar el cuadro de diálogo utilizar el método show()
        alert.show();
    }

    /**
     * Maps the server's error code to a message, with a generic text for unknown codes; equals is
     * called on the literal, so a null code also gets the generic text.
     */
    public void Error(String cadenaError){
        String tipoError;
        if ("errorcrearusuario".equals(cadenaError))
            tipoError = getString(R.string.error_al_crear_usuario);
        else if ("erroremailexistente".equals(cadenaError))
            tipoError = getString(R.string.email_existente);
        else if ("errormovilexistente".equals(cadenaError))
            tipoError = getString(R.string.movil_existente);
        else if ("errorusuarioexistente".equals(cadenaError))
            tipoError = getString(R.string.usuario_existente);
        else tipoError = getString(R.string.error_al_crear_usuario);

        // Elaboramos el aviso, ahora ya con los errores que se generan
        builderError = new AlertDialog.Builder(this);
        builderError.setTitle(getString(R.string.error));
        // The specific text is appended right after the generic error_producido string.
        builderError.setMessage(getString(R.string.error_producido) + tipoError);
        builderError.setCancelable(false);
        builderError.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which)
                    {
                    }
                });
        error = builderError.create();
        stopLoading();
        error.show();
    }

    /**
     * Comprueba que el código postal introducido es valido
     *
     * @param cp
     * @return boolean True si el Código Postal es valido o falso si no lo es.
     */
    boolean isCodigoPostal(CharSequence cp){
        // Rules depend on the device language, not on the chosen country; a blank field passes in
        // the end because an agency address is optional.
        int aux;
        switch (Locale.getDefault().getLanguage()){
                case "es":
                // Five digits whose first two are below 53: "28013" gives 28 and passes, "99000"
                // gives 99 and falls through to the blank check, which fails.
                if (cp.toString().matches("\\d{5}"))
                    if (Integer.parseInt(cp.toString().substring(0,2))<53)
                        return true;
                break;
            case "en":
                if (!"".equals(cp.toString())) {
                    // Letters and digits without a space, e.g. "AB1C2DE" matches this first form;
                    // each later pattern tries another layout.
                    if (Pattern.compile("[a-zA-Z]{2}\\d[a-zA-Z]\\d[a-zA-Z]{2}").matcher(cp.toString()).matches())
                        return true;
                    if (Pattern.compile("[a-zA-Z]\\d[a-zA-Z]\\d[a-zA-Z]{2}").matcher(cp.toString()).matches())
                        return true;
                    if (Pattern.compile("[a-zA-Z]\\d{2}[a-zA-Z]{2}").matcher(cp.toString()).matches())
                        return true;
                    if (Pattern.compile("[a-zA-Z]\\d{3}[a-zA-Z]{2}").matcher(cp.toString()).matches())
                        return true;
                    if (Pattern.compile("[a-zA-Z]{2}\\d{2}[a-zA-Z]{2}").matcher(cp.toString()).matches())
                        return true;
                    if (Pattern.compile("[a-zA-Z]{2}\\d{2}\\d[a-zA-Z]{2}").matcher(cp.toString()).matches())
                        return true;
                }
                break;
            case "ru":
                // Only the length is checked, so any six characters pass.
                if (!"".equals(cp.toString())&&cp.length()==6) return true;
                break;
            case "fr":
                if (!"".equals(cp.toString())&&cp.length()==5) return true;
                break;
            case "it":
                try {
                    // A blank field throws here, is caught, and still passes at the final blank
                    // check.
                    aux = Integer.parseInt(cp.toString());
                    if (!"".equals(cp.toString())&&cp.length()==5)
                        if (aux>9 && aux<98169) return true;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case "nl":
                try{
                    // Only checks that the first four characters are digits, e.g. "1234AB"; a
                    // shorter entry throws StringIndexOutOfBoundsException and is caught.
                    int h = Integer.parseInt(cp.toString().substring(0,4));
                    if (!"".equals(cp.toString()) && cp.length()<=9) return true;}
                    catch (NumberFormatException | StringIndexOutOfBoundsException e){
                        e.printStackTrace();
                    }
                break;
            case "de":
                try {
                    aux = Integer.parseInt(cp.toString());
                    if (!"".equals(cp.toString())&&cp.length()==5)
                        if (aux>512 && aux<99999) return true;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            default:
                // Languages without a rule accept any postcode, including blank.
                return true;
        }
        return "".equals(cp.toString()); //sin agencia, sin código postal
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Fires when P_Registro, opened after login, returns RESULT_OK. This screen reports
        // RESULT_OK too, so P_NuevoUsuario, which started it with code 1, also finishes.
        if (resultCode == RESULT_OK && requestCode == 1) {
            setResult(RESULT_OK);
            finish();
        }
    }


}
