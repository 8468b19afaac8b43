package net.oblaria.android.norwayexpert.downloadAPK;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * This class receives alarms to restart the apk download service if the
 * download has not yet completed.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Restarts ExpDownloaderService only if the marshaller finds the download still required.
        // A missing package is only logged.
        try {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ExpDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

}
