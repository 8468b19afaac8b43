package net.oblaria.android.norwayexpert.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Background work for the server calls: doInBackground runs on its own thread and
 * onPostExecute on the main thread, with the result of doInBackground.
 */
public abstract class AsyncTask<Params, Progress, Result> {

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	@SafeVarargs
	public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				final Result result = doInBackground(params);
				handler.post(new Runnable() {
					public void run() {
						onPostExecute(result);
					}
				});
			}
		}).start();
		return this;
	}
}
