/*
 * A screen with no layout: in one onCreate it tells the user what to pick, starts the system's
 * live wallpaper chooser and closes itself.
 */
package comida.clock.wallpaper.heart;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Fallback of Set Wallpaper where the live wallpaper preview screen is missing: opens the system's
 * live wallpaper chooser, where the user picks this wallpaper.
 */
public class SetWallpaperActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, "Pick " + getString(R.string.app_name) + " from the list",
                Toast.LENGTH_LONG).show();
        startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
        // Finishing at once keeps this empty screen off the back stack when the user leaves the
        // chooser.
        finish();
    }
}
