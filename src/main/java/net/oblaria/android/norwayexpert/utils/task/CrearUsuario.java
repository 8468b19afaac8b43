/*
 * Registers a new user: doInBackground reads a Context and fifteen positional values from its
 * argument array, turns them into name/value pairs and hands these with a fixed service URL to
 * Utils.getRequestData. A non-empty response string is kept in errorMsg and parsed with Gson into
 * the returned Usuario; any other outcome returns null. Callers must pass the values in the exact
 * index order read below and can read errorMsg through getErrorMsg.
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

public class CrearUsuario extends AsyncTask<Object, Void, Usuario> {
	/**
	 * Holds the last non-empty raw response and stays "" while no response has arrived.
	 */
	private String errorMsg = "";
	public String TAG = CrearUsuario.class.getCanonicalName();
	
	@Override
	protected Usuario doInBackground(Object... params) {
		// Index 0 must be a Context and indexes 1 to 15 are read by position, so a shorter array
		// or a null element throws, is caught below and leads to null.
		if (params != null) {
			try {
				Context octx = (Context)params[0];
				
				String sNombre              = params[1].toString();
				String sApellidos           = params[2].toString();
				String sMovil               = params[3].toString();
				String sEmail               = params[4].toString();
				String sUsuario             = params[5].toString();
				String sPass                = params[6].toString();
				String sIdIdioma            = params[7].toString();
				String sIdp                 = params[8].toString();
				// The opsys value is fixed here rather than read from the arguments, so index 9
				// follows idp at index 8.
				String sOpsys               = "android";
				String sNombreAgencia       = params[9].toString();
				String sTipoCalleAgencia    = params[10].toString();
				String sCalleAgencia        = params[11].toString();
				String sPoblacionAgencia    = params[12].toString();
				String sProvinciaAgencia    = params[13].toString();
				String sCodigoPostalAgencia = params[14].toString();
				String notificaciones       = params[15].toString();
	
				// llamada al servicio para crear el usuario y obtener el nuevo usuario
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// Free-text fields go through single-argument URLEncoder.encode, so "Ana Maria" is
				// sent as "Ana+Maria"; movil, email, pass, idIdioma, idp and the postal code are
				// added as given.
				nameValuePairs.add(new BasicNameValuePair("nombre", URLEncoder.encode(sNombre)));
				nameValuePairs.add(new BasicNameValuePair("apellidos", URLEncoder.encode(sApellidos)));
				nameValuePairs.add(new BasicNameValuePair("movil", sMovil));
				nameValuePairs.add(new BasicNameValuePair("email", sEmail));
				nameValuePairs.add(new BasicNameValuePair("usuario", URLEncoder.encode(sUsuario)));
				nameValuePairs.add(new BasicNameValuePair("pass", sPass));
				nameValuePairs.add(new BasicNameValuePair("idIdioma", sIdIdioma));
				nameValuePairs.add(new BasicNameValuePair("idp", sIdp));
				nameValuePairs.add(new BasicNameValuePair("opsys", sOpsys));
				// Each agency field is optional: an empty string leaves its key out of the
				// request.
				if (!"".equals(sNombreAgencia)){
					nameValuePairs.add(new BasicNameValuePair("nombreagencia", URLEncoder.encode(sNombreAgencia)));
				}
				if (!"".equals(sTipoCalleAgencia)){
					nameValuePairs.add(new BasicNameValuePair("tipocalleagencia", URLEncoder.encode(sTipoCalleAgencia)));
				}
				if (!"".equals(sCalleAgencia)){
					nameValuePairs.add(new BasicNameValuePair("calleagencia", URLEncoder.encode(sCalleAgencia)));
				}
				if (!"".equals(sPoblacionAgencia)){
					nameValuePairs.add(new BasicNameValuePair("poblacionagencia", URLEncoder.encode(sPoblacionAgencia)));
				}
				if (!"".equals(sProvinciaAgencia)){
					nameValuePairs.add(new BasicNameValuePair("provinciaagencia", URLEncoder.encode(sProvinciaAgencia)));
				}
				if (!"".equals(sCodigoPostalAgencia)){
					nameValuePairs.add(new BasicNameValuePair("codigopostalagencia", sCodigoPostalAgencia));
				}				
				nameValuePairs.add(new BasicNameValuePair("notificaciones", notificaciones));
				Utils oUtil = new Utils();
				String response = oUtil.getRequestData("https://api.example/noruega/restapi/noruegaservice/crearusuario",
						octx, nameValuePairs);
				Log.w(TAG, "Response "+response);

                // The raw body goes into errorMsg before parsing, so getErrorMsg returns it even
                // if Gson then throws on it.
                if (response != null && response.length()>0) {
                	errorMsg = response;
                	Gson ojson = new Gson();
                    Usuario usuario = ojson.fromJson(response, Usuario.class);
                    return usuario;
                } else {
                	Log.w(TAG, "Response json null");
                }
			} catch (Exception ex) {
				// A failed cast of params[0], a failed request or a parse error all end here and
				// fall through to return null.
				Log.w(TAG, "Excepción obteniendo respuesta para checkin: "+ex);
			}
		}
		return null;
	}
	
	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

}
