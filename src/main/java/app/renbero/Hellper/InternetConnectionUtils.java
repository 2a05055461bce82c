package app.renbero.Hellper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import app.renbero.CallBack.InternetAvailableCallback;

/**
 * Connectivity check for the requests.
 */
public class InternetConnectionUtils {

    /**
     * Answers on the main thread, after the current work there, whether a network is connected.
     */
    public static void isInternetAvailable(final Context context, final InternetAvailableCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                callback.onInternetAvailable(networkInfo != null && networkInfo.isConnected());
            }
        });
    }
}
