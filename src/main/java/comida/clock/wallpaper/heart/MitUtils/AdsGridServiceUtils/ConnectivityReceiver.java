/*
 * Answers whether the device has a usable network by asking the system ConnectivityManager,
 * reached through AppController's context so callers need no Context.
 */
package comida.clock.wallpaper.heart.MitUtils.AdsGridServiceUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state for the ad code, read through the application's context.
 */
public class ConnectivityReceiver {

    /**
     * True while a network is connected or connecting; no active network counts as offline.
     */
    public static boolean isConnected() {
        // The tests go offline by clearing this active network, which makes the method return
        // false.
        ConnectivityManager cm = (ConnectivityManager) AppController.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
}
