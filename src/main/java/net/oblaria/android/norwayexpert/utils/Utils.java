package net.oblaria.android.norwayexpert.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import net.oblaria.android.norwayexpert.AppNoruega;
import net.oblaria.android.norwayexpert.R;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Utils {
	private static final String TAG = "Utils";

	/**
	 * Posts the pairs, joined as given (name=value&...), to the url with the app's cookie context.
	 *
	 * @return the body of the answer, or null when the call fails
	 */
	public String getRequestData(String url, Context ctx, List<NameValuePair> pairs) {
		try {
			StringBuilder body = new StringBuilder();
			for (NameValuePair pair : pairs) {
				if (body.length() > 0) body.append('&');
				body.append(pair.getName()).append('=').append(pair.getValue());
			}
			HttpPost post = new HttpPost(url);
			StringEntity entity = new StringEntity(body.toString(), "UTF-8");
			entity.setContentType("application/x-www-form-urlencoded");
			post.setEntity(entity);
			HttpResponse response = new DefaultHttpClient().execute(post,
					((AppNoruega) ctx.getApplicationContext()).getHttpContext());
			if (response.getStatusLine().getStatusCode() != 200) return null;
			return EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			Log.e(TAG, "Excepcion llamando a " + url, e);
			return null;
		}
	}

	/**
	 * Sets the language of the app: the default locale and the configuration of the resources.
	 */
	public static void changeLocale(Context ctx, String lang) {
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		Resources res = ctx.getResources();
		Configuration config = new Configuration(res.getConfiguration());
		config.locale = locale;
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	/**
	 * Texts and data of the challenges in the language of the resources (raw/retos.properties).
	 */
	public Properties getProperties(Context ctx) {
		Properties properties = new Properties();
		try {
			InputStreamReader reader = new InputStreamReader(ctx.getResources().openRawResource(R.raw.retos), "UTF-8");
			properties.load(reader);
			reader.close();
		} catch (Exception e) {
			Log.e(TAG, "Excepcion leyendo los retos", e);
		}
		return properties;
	}
}
