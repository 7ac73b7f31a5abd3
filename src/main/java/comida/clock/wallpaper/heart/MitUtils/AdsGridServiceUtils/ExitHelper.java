/*
 * Shows a yes/no question over one Activity and ends that Activity only when the user confirms.
 * The helper keeps the Activity it was built with for every prompt.
 */
package comida.clock.wallpaper.heart.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Asks before the home screen is left.
 */
public class ExitHelper {
    private final Activity activity;

    public ExitHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Finishes the activity when the user answers yes; no keeps it open.
     */
    public void handleExit() {
        // Each call builds and shows a new dialog, so two calls stack two prompts. The No button
        // has no listener and only dismisses.
        new AlertDialog.Builder(activity)
                .setMessage("Do you want to exit?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }
}
