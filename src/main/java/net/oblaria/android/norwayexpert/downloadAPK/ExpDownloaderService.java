package net.oblaria.android.norwayexpert.downloadAPK;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The download service of the expansion files, which AlarmReceiver restarts while the download
 * has not completed. The app declares no expansion files, so there is nothing to fetch.
 */
public class ExpDownloaderService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
