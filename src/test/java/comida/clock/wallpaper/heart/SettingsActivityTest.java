/*
 * Tests the settings screen. It shows the saved background and clock face, flips the two
 * second-hand switches with matching icon colours, and saves the seek bar's value as the clock
 * size. It also opens the pickers while closing itself, and leaves through the interstitial. Setup
 * saves background 7 and style 3 first, so the screen's images can be compared with what
 * BitmapLoader loads.
 */
package comida.clock.wallpaper.heart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import comida.clock.wallpaper.heart.MitUtils.bitmap.BitmapLoader;
import comida.clock.wallpaper.heart.util.WallpaperPreferences;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Expected colour of a switch icon at pixel (5, 5) when it is on and when it is off.
     */
    private static final int CHECKED = Color.rgb(46, 204, 64);
    private static final int UNCHECKED = Color.rgb(120, 120, 120);
    private final Context app = RuntimeEnvironment.getApplication();
    private SettingsActivity activity;

    @Before
    public void open() {
        WallpaperPreferences.saveBackground(app, 7);
        WallpaperPreferences.saveClock(app, 3);
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private int icon(int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap().getPixel(5, 5);
    }

    private Bitmap shown(int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void showsTheSavedBackgroundAndClockFace() {
        BitmapLoader art = new BitmapLoader(app);
        // sameAs compares size and pixels. The check against style 0 shows the screen loaded the
        // saved style, not the default.
        assertTrue(shown(R.id.imagebackground).sameAs(art.loadBackground(7)));
        assertTrue(shown(R.id.imageClockStyle).sameAs(art.loadClockFace(3)));
        assertFalse(shown(R.id.imageClockStyle).sameAs(art.loadClockFace(0)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void theSecondRowsFlipTheirSettingAndIconEachTap() {
        // Before any tap the icons match the defaults: seconds shown, animation off.
        assertEquals(CHECKED, icon(R.id.imgShowSecond));
        assertEquals(UNCHECKED, icon(R.id.imgSecondAnimation));

        // Each tap writes the flipped value and repaints the icon, so two taps return to the
        // start.
        activity.findViewById(R.id.layoutShowSecond).performClick();
        assertFalse(WallpaperPreferences.isShowSecond(app));
        assertEquals(UNCHECKED, icon(R.id.imgShowSecond));
        activity.findViewById(R.id.layoutShowSecond).performClick();
        assertTrue(WallpaperPreferences.isShowSecond(app));
        assertEquals(CHECKED, icon(R.id.imgShowSecond));

        activity.findViewById(R.id.layoutSecondAnimation).performClick();
        assertTrue(WallpaperPreferences.isSecondAnimation(app));
        assertEquals(CHECKED, icon(R.id.imgSecondAnimation));
        activity.findViewById(R.id.layoutSecondAnimation).performClick();
        assertFalse(WallpaperPreferences.isSecondAnimation(app));
        assertEquals(UNCHECKED, icon(R.id.imgSecondAnimation));
    }

    @Test
    public void theSeekBarSavesTheClockSize() {
        SeekBar seekBar = activity.findViewById(R.id.seekBar1);
        assertEquals(WallpaperPreferences.getClockSize(app), seekBar.getProgress());
        // The bar starts at the saved size. Setting the progress from code still reaches the
        // listener that saves it.
        seekBar.setProgress(45);
        assertEquals(45, WallpaperPreferences.getClockSize(app));
    }

    @Test
    public void theStyleAndBackgroundRowsOpenThePickersAndCloseSettings() {
        activity.findViewById(R.id.layoutClockStyle).performClick();
        assertEquals(ClockSelectionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Opening a picker ends settings; the pickers come back by starting settings again.
        assertTrue(activity.isFinishing());

        // A new activity is built because the first one is already finishing.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        again.findViewById(R.id.layoutBackground).performClick();
        assertEquals(BackgroundSelectionActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void backAndTheBackButtonLeaveThroughTheInterstitial() {
        // The interstitial is read by reflection and must be loaded before back is tested.
        assertTrue(((InterstitialAd) ReflectionHelpers.getField(activity, "interstitialAd")).isLoaded());
        activity.findViewById(R.id.btnBack).performClick();
        assertTrue(activity.isFinishing());

        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The system back key takes the same way out as the on-screen button.
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }
}
