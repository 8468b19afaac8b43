/*
 * Keeps one HTTP context for the whole application, built on first use, with a cookie store
 * attached so requests made through it share cookies. A public flag records the login state.
 */
package net.oblaria.android.norwayexpert;

import android.app.Application;

import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;

public class AppNoruega extends Application {
	@SuppressWarnings("unused")
	private static final String TAG = AppNoruega.class.getCanonicalName();
	private BasicHttpContext mHttpContext = null;
	//indica si el app está loggeado
	public boolean logged=false;

	private CookieStore cookieStore = null;

	/**
	 * The first call creates an empty cookie store and a new context bound to it. Later calls
	 * return that same context until setHttpContext replaces it.
	 */
	public BasicHttpContext getHttpContext() {
        if (mHttpContext == null) {
            cookieStore = new BasicCookieStore();
            cookieStore.clear();
            mHttpContext = new BasicHttpContext();
            mHttpContext.removeAttribute(ClientContext.COOKIE_STORE);
            mHttpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
        }
       
        return mHttpContext;
    }
	
    /**
     * Passing null detaches the cookie store from the current context and drops the context, so
     * the next getHttpContext call builds a fresh context and store.
     */
    public void setHttpContext(BasicHttpContext httpContext) {
    	if(httpContext==null){
    		mHttpContext.removeAttribute(ClientContext.COOKIE_STORE);
    	}
    	
        this.mHttpContext = httpContext;
    }
}
