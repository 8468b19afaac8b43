package net.oblaria.android.norwayexpert.perfil;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.oblaria.android.norwayexpert.R;
import net.oblaria.android.norwayexpert.Tabs;
import net.oblaria.android.norwayexpert.utils.task.ObtenerPaises;
import net.oblaria.android.norwayexpert.utils.task.dto.Pais;

/**Esta clase se activa cuando el usuario da al boton 'Nuevo usuario' en la ventana de registro
 * @see P_Registro
 * Se utiliza para crear un nuevo usuario en el servidor. Debe introducir una serie de campoas y pasar
 *  a la ventana P_NuevoUsario2*/
public class P_NuevoUsuario extends Tabs {

    ProgressDialog alertLoading;

    ArrayList<Pais> aPaises;
    ArrayAdapter<String> adapter;

    public void onCreate(Bundle savedInstanceState){

        this.requestWindowFeature(Window.FEATURE_NO_TITLE); //ocultar titulo app
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	//Pantalla vertical

        super.onCreate(savedInstanceState);
        setContentView(R.layout.retos_nuevo_usuario);

        super.selectedTab();

        TextView titulo = (TextView)findViewById(R.id.TxtTituloNuevoUsuario);
        titulo.setText(getString(R.string.my_profile));
        final EditText etNombre =(EditText)findViewById(R.id.TxtNuevoNombre);
        final EditText etApellidos =(EditText)findViewById(R.id.TxtNuevoApellidos);
        final EditText etMovil =(EditText)findViewById(R.id.TxtNuevoMovil);
        final EditText etEmail =(EditText)findViewById(R.id.TxtNuevoEmail);
        final EditText etUsuario = (EditText)findViewById(R.id.TxtNuevoUsuario);
        final EditText etContraseña =(EditText)findViewById(R.id.TxtNuevoContraseña);
        final Spinner spnListadoPaises = (Spinner)findViewById(R.id.spnListadoPaises);

        etContraseña.setTypeface(Typeface.DEFAULT);
        etContraseña.setTransformationMethod(new PasswordTransformationMethod());


        final ImageButton btnSiguiente = (ImageButton)findViewById(R.id.BtnUsuarioNuevoSiguiente);

        loading();
        new ObtenerPaises(){
            protected void onPostExecute(ArrayList<Pais> paises) {
                super.onPostExecute(paises);
                if (paises == null) paises = new ArrayList<Pais>();
                aPaises = new ArrayList<Pais>();
                aPaises.addAll(paises);

                ArrayList<String> sPaises = new ArrayList<String>();
                int defaultPosition=0;
                for (int i = 0; i<paises.size();i++) {
                    String pais;
                    try {
                        pais =  new String(paises.get(i).getNombre().getBytes("ISO8859-1"),"UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        pais = paises.get(i).getNombre();
                    }
                    sPaises.add(pais);
                    if (paises.get(i).getIdPais().equals("gb")) paises.get(i).setIdPais("en");
                    if (paises.get(i).getIdPais().equals(Locale.getDefault().getLanguage())) defaultPosition=i;
                }


                //rellenar spinner
                adapter = new ArrayAdapter<String>(P_NuevoUsuario.this, R.layout.spinner_item,sPaises);
                // Aplicar el adaptador al spinner
                spnListadoPaises.setAdapter(adapter);
                spnListadoPaises.setSelection(defaultPosition);
                stopLoading();
            }
        }.execute(getApplicationContext());

        btnSiguiente.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View view, MotionEvent me) {

                if(me.getAction() == MotionEvent.ACTION_DOWN){
                    btnSiguiente.setColorFilter(Color.argb(150, 155, 155, 155));
                    return true;
                }

                if(me.getAction() == MotionEvent.ACTION_UP){
                    btnSiguiente.setColorFilter(null);
                    Intent intentSiguiente = new Intent(P_NuevoUsuario.this, P_NuevoUsuario2.class);
                    Bundle b = new Bundle();

                    if (isName(etNombre.getText())){
                        b.putString("NOMBRE", etNombre.getText().toString());
                        if (isLastName(etApellidos.getText())){
                            b.putString("APELLIDOS", etApellidos.getText().toString());
                            if (isMobileValid(etMovil.getText())){
                                b.putString("MOVIL", etMovil.getText().toString());
                                if (isEmailValid(etEmail.getText())){
                                    b.putString("EMAIL", etEmail.getText().toString());
                                    if (isUser(etUsuario.getText())&&isCorrectChar(etUsuario)){
                                        b.putString("USUARIO", etUsuario.getText().toString());
                                        if (isPassword(etContraseña.getText())&&isCorrectChar(etContraseña)){
                                            b.putString("CONTRASEÑA", etContraseña.getText().toString());
                                            if (spnListadoPaises.getSelectedItemPosition() < 0){ //paises sin cargar
                                                errorValid(getString(R.string.error_producido));
                                                return false;
                                            }
                                            b.putString("PAIS",aPaises.get(spnListadoPaises.getSelectedItemPosition()).getIdPais());
                                            intentSiguiente.putExtras(b);
                                            P_NuevoUsuario.this.startActivityForResult(intentSiguiente, 1);
                                        }else{	//password
                                            errorValid(getString(R.string.pass_no_valida));
                                            return false;
                                        }
                                    }else{ //usuario
                                        errorValid(getString(R.string.nombre_usuario_no_valido));
                                        return false;
                                    }
                                }else{ // mail
                                    errorValid(getString(R.string.email_no_valido));
                                    return false;
                                }
                            }else{ //movil
                                errorValid(getString(R.string.movil_no_valido));
                                return false;
                            }
                        }else{ //apellidos
                            errorValid(getString(R.string.apellidos_son_obligatorios));
                            return false;
                        }
                    }else{ //nombre
                        errorValid(getString(R.string.nombre_es_obligatorio));
                        return false;
                    }

                } else {
                    btnSiguiente.setColorFilter(null);
                }
                return true;
            }
        });
    }

    public void loading(){
        alertLoading= new ProgressDialog(P_NuevoUsuario.this);
        alertLoading.setMessage(getString(R.string.checking));
        alertLoading.setCancelable(true);
        alertLoading.show();
    }

    public void stopLoading(){
        if(alertLoading!=null){
            alertLoading.dismiss();
            alertLoading=null;
        }
    }

    /**
     * Comprueba que el nombre introducido es valido
     *
     * @param name
     * @return boolean Verdadero si el nombre es valido o falso si no lo es.
     */
    boolean isName(CharSequence name){
        if (name.length()!=0) return true;
        return false;
    }

    /**
     * Comprueba que los apellidos introducidos son validos
     *
     * @param lastname
     * @return boolean Verdadero si el campo Apellidos es valido o falso si no lo es.
     */
    boolean isLastName(CharSequence lastname){
        if (lastname.length()!=0) return true;
        return false;
    }

    /**
     * Comprueba que el usuario introducido es valido
     *
     * @param user
     * @return boolean Verdadero si el campo Usuario es valido o falso si no lo es.
     */
    boolean isUser(CharSequence user){
        if (user.length()>=4) return true;
        return false;
    }

    /**
     * Comprueba que el password introducido es valido
     *
     * @param password
     * @return boolean Verdadero si el campo Password es valido o falso si no lo es.
     */
    boolean isPassword(CharSequence password){
        if (password.length()>=6) return true;
        return false;
    }


    /**
     * Comprueba que el móvil introducido es valido con diferentes formatos de número
     * @param number
     * @return Verdadero si el número de móvil es valido o false si no lo es
     */
    boolean isMobileValid(CharSequence number){
        boolean blanco;
        String n = number.toString();
        switch (Locale.getDefault().getLanguage()){
            case "es":
                if (Pattern.compile("[6-7]\\d{8}").matcher(number.toString()).matches()){
                    for (int i=0; i<n.length();i++){
                        blanco = Character.isWhitespace(n.charAt(i));
                        if (blanco) return false;
                    }
                    return true;
                }
                break;
            case "en":
                if (Pattern.compile("07\\d{9}").matcher(number.toString()).matches()){
                    for (int i=0; i<n.length();i++){
                        blanco = Character.isWhitespace(n.charAt(i));
                        if (blanco) return false;
                    }
                    return true;
                }
                if (Pattern.compile("447\\d{9}").matcher(number.toString()).matches()) {
                    for (int i=0; i<n.length();i++){
                        blanco = Character.isWhitespace(n.charAt(i));
                        if (blanco) return false;
                    }
                    return true;}
                break;
            case "ru":
                if (Pattern.compile("[8]\\d{10}").matcher(number.toString()).matches())
                    return true;
                break;
            case "fr":
                if (Pattern.compile("[0]\\d{9}").matcher(number.toString()).matches())
                    return true;
                if (Pattern.compile("[033]\\d{10}").matcher(number.toString()).matches())
                    return true;
                break;
            case "it":
                if (Pattern.compile("[3]\\d{9}").matcher(number.toString()).matches()){
                    return true;}
                break;
            case "nl":
                if (Pattern.compile("06\\d{8}").matcher(number.toString()).matches()){
                    return true;}
                break;
            case "de":
                if (number.length()>2) return true;
                break;
            default:
                return true;
        }
        return false;
    }

    /**
     * Comprueba si un Email introducido es valido
     * @param email
     * @return boolean Verdadero si el campo Email es valido o falso si no lo es.
     */
    boolean isEmailValid(CharSequence email) {
        boolean isValid = false;

        CharSequence inputStr = email;

        Pattern pattern = Patterns.EMAIL_ADDRESS;
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Comprueba si en un campo se han insertado carácteres inválidos (especiales o espacios)
     * @param input Campo de texto que vamos a verificar
     * @return True o false si tiene o no carácteres inválidos
     */
    public static boolean isCorrectChar(EditText input) {
        boolean cadenaCorrecta = true;
        String cadenaEntrada = input.getText().toString();

        if (!cadenaEntrada.matches("[a-zA-Z0-9]+")) {
            //entrada incorrecta
            cadenaCorrecta = false;
        }
        return cadenaCorrecta;
    }

    private void errorValid(String mensajeError)
    {
        // 1. Instanciar un objeto AlertDialog.Builder con su constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 2. Encadenar varios métodos setter para ajustar las características del diálogo
        builder.setTitle("Error").setMessage(mensajeError)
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1) {
            setResult(RESULT_OK);
            finish();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Intent intentAcepto = new Intent(this, P_Registro.class);
            P_NuevoUsuario.this.startActivityForResult(intentAcepto, 1);
            this.setResult(RESULT_OK);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }



}
