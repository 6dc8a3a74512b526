/*
 * Stand-in for the maker's grdroid library (not published): a download that runs on a background
 * thread and reports to its listener on the main thread. Subclasses make the request and turn the
 * response into the listener's entries; a failed download gives success false and no entries.
 */
package com.tallevel.grdroid.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tallevel.grdroid.log.Log;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class Downloader {

    public interface DownloadListener {
        void onDownloadReady(boolean success, Map<String, Object> downloadData);
    }

    private static final String TAG = "Downloader";
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /** Downloads url and returns the listener's entries, or null when the download failed. */
    protected abstract Map<String, Object> download(String url) throws Exception;

    public void async(final String url, final DownloadListener listener) {
        executor.execute(() -> {
            Map<String, Object> result;
            try {
                result = download(url);
            } catch (Exception e) {
                Log.INSTANCE.e(TAG, "async() " + url + ": " + e.getMessage());
                result = null;
            }
            final boolean success = result != null;
            final Map<String, Object> data = success ? result : Collections.emptyMap();
            new Handler(Looper.getMainLooper()).post(() -> listener.onDownloadReady(success, data));
        });
    }

    /** Tells the reader that the content could not be downloaded. */
    public static void onError(Activity activity) {
        if (activity == null || activity.isFinishing()) return;
        Toast.makeText(activity, "No se logró descargar el contenido.", Toast.LENGTH_LONG).show();
    }
}
