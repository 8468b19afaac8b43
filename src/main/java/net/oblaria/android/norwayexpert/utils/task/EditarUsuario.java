/*
 * Sends changes to an existing user: doInBackground reads a Context, the current user name and
 * twelve positional fields, plus an optional language code at index 14, and passes them as
 * name/value pairs with a fixed URL to Utils.getRequestData. A non-empty response is kept in
 * errorEditar and parsed with Gson into the returned Usuario. On an empty response or any
 * exception the result is null. Callers must keep the index order below and can read errorEditar
 * through getErrorEditar.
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

public class EditarUsuario extends AsyncTask<Object, Void, Usuario> {
	/**
	 * Holds the last non-empty raw response and stays "" until one arrives.
	 */
	private String errorEditar = "";
	public String TAG = EditarUsuario.class.getCanonicalName();
	
	@Override
	protected Usuario doInBackground(Object... params) {
		// Only a successful parse replaces this null, so every other path returns null.
		Usuario usuario = null;
		try {
			// Indexes 1 to 13 are read unconditionally, so fewer than 14 values or a null among
			// them throws and is caught below.
			if (params != null) {
				Context octx = (Context)params[0];
				
				String sUsuarioAntiguo      = params[1].toString();
				String sNombre              = params[2].toString();
				String sApellidos           = params[3].toString();
				String sMovil               = params[4].toString();
				String sEmail               = params[5].toString();
				String sUsuario             = params[6].toString();
				String sPass                = params[7].toString();
				String sNombreAgencia       = params[8].toString();
				String sTipoCalleAgencia    = params[9].toString();
				String sCalleAgencia        = params[10].toString();
				String sPoblacionAgencia    = params[11].toString();
				String sProvinciaAgencia    = params[12].toString();
				String sCodigoPostalAgencia = params[13].toString();
				
				// Idioma: si no se indica, el del sistema si está soportado, si no inglés
				String sIdp = null;
				// Index 14 may be absent or null; the length check lets callers pass only 14
				// values without an index exception.
				if (params.length > 14 && params[14] != null)
					sIdp = params[14].toString();
				if (sIdp==null) {
					// The device language is used only if it is one of the seven listed codes,
					// otherwise "en": a device set to "pt" sends "en", one set to "fr" sends "fr".
					sIdp = Locale.getDefault().getLanguage();
					if (!sIdp.equals("es") && !sIdp.equals("en") && !sIdp.equals("de") &&
							!sIdp.equals("fr") && !sIdp.equals("it") && !sIdp.equals("nl") &&
							!sIdp.equals("ru"))
						sIdp = "en";
					Log.d(TAG, "SIDP NULL");
				} else {
					Log.d(TAG, "SIDP NOT NULL");
				}
	
				// llamada al servicio para editar el usuario y obtener el nuevo usuario
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// usuarioold is added unconditionally, even when empty; every other field below is
				// left out when it is an empty string.
				nameValuePairs.add(new BasicNameValuePair("usuarioold", URLEncoder.encode(sUsuarioAntiguo)));
				if (!"".equals(sNombre)){
					// Single-argument URLEncoder.encode is applied to the free-text fields, so "de
					// la Cruz" is sent as "de+la+Cruz"; movil, email, pass and the postal code are
					// added as given.
					nameValuePairs.add(new BasicNameValuePair("nombre", URLEncoder.encode(sNombre)));
				}
				if (!"".equals(sApellidos)){
					nameValuePairs.add(new BasicNameValuePair("apellidos", URLEncoder.encode(sApellidos)));
				}
				if (!"".equals(sMovil)){
					nameValuePairs.add(new BasicNameValuePair("movil", sMovil));
				}
				if (!"".equals(sEmail)){
					nameValuePairs.add(new BasicNameValuePair("email", sEmail));
				}
				if (!"".equals(sUsuario)){
					nameValuePairs.add(new BasicNameValuePair("usuario", URLEncoder.encode(sUsuario)));
				}
				if (!"".equals(sPass)){
					nameValuePairs.add(new BasicNameValuePair("pass", sPass));
				}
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
				// Added after the optional fields and never null here, because the fallback above
				// always sets a value.
				nameValuePairs.add(new BasicNameValuePair("idp", sIdp));
				
				Utils oUtil = new Utils();
				String response = oUtil.getRequestData("https://api.example/noruega/restapi/noruegaservice/editarusuario",
						octx, nameValuePairs);
				Log.w(TAG, "Response "+response);
	
	            // The raw body is stored before parsing, so getErrorEditar returns it even if Gson
	            // then throws on it.
	            if (response != null && response.length()>0) {
	            	errorEditar = response;
	            	Gson ojson = new Gson();
	                usuario = ojson.fromJson(response, Usuario.class);
	            } else {
	            	Log.w(TAG, "Response json null");
	            }
			}
		} catch (Exception ex) {
			// Covers a failed cast of params[0], a failed request and a parse error alike; usuario
			// is still null then.
			Log.w(TAG, "Excepción obteniendo respuesta para checkin: "+ex);
		}
        return usuario;
	}
	
	public String getErrorEditar() {
		return errorEditar;
	}

	public void setErrorEditar(String errorEditar) {
		this.errorEditar = errorEditar;
	}

}
