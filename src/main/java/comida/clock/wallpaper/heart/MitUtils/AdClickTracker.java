/*
 * Turns a tap into a store page with view intents started from the given Activity. openMoreApps
 * opens the developer listing from AppConfig. openApp first tries the store app's market link for
 * one package and, if that fails, retries with AppConfig's web link prefix.
 */
package comida.clock.wallpaper.heart.MitUtils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import comida.clock.wallpaper.heart.AppConfig;

/**
 * Opens store pages for the home screen and the promoted-apps grid.
 */
public class AdClickTracker {

    /**
     * No exception is caught here, so if no activity handles the developer URL, the
     * ActivityNotFoundException reaches the caller.
     */
    public static void openMoreApps(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.developerStoreUrl)));
    }

    /**
     * The market scheme needs a store app. If none handles it, the same listing opens as a web
     * page.
     */
    public static void openApp(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // For example, com.example.sundial falls back to storeLinkPrefix followed by
            // com.example.sundial.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.storeLinkPrefix + packageName)));
        }
    }
}
