/*
 * Tests the clock-style and background pickers. Each picker loads its thumbnails in the background
 * and fills a grid. A tap saves the tapped index through WallpaperPreferences, starts settings and
 * finishes, and back leaves through a loaded interstitial. The last test holds background work in
 * a list, so a rotation can happen mid-load.
 */
package comida.clock.wallpaper.heart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.GridView;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import comida.clock.wallpaper.heart.util.WallpaperPreferences;

@RunWith(RobolectricTestRunner.class)
public class PickerActivitiesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Waits until the adapter holds every item: 8 clock faces or 20 backgrounds.
     */
    private static GridView loaded(Activity picker, int gridId, int count) {
        GridView grid = picker.findViewById(gridId);
        AdService.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
        return grid;
    }

    private static void assertBackToSettings(Activity picker) {
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void theClockPickerShowsEightFacesAndSavesTheTappedOne() {
        ClockSelectionActivity picker = Robolectric.buildActivity(ClockSelectionActivity.class).setup().get();
        GridView grid = loaded(picker, R.id.gvClock, 8);
        // Tapping position 5 stores index 5, so the saved style equals the grid position.
        grid.performItemClick(grid.getChildAt(5), 5, 5);
        assertEquals(5, WallpaperPreferences.getClockStyle(app));
        assertBackToSettings(picker);
    }

    @Test
    public void theBackgroundPickerShowsTwentyBackgroundsAndSavesTheTappedOne() {
        BackgroundSelectionActivity picker = Robolectric.buildActivity(BackgroundSelectionActivity.class).setup().get();
        GridView grid = loaded(picker, R.id.gvBackground, 20);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(1, WallpaperPreferences.getBackground(app));
        assertBackToSettings(picker);
    }

    @Test
    public void backLeavesBothPickersThroughTheInterstitialToSettings() {
        for (Class<? extends Activity> type : java.util.List.of(ClockSelectionActivity.class, BackgroundSelectionActivity.class)) {
            Activity button = Robolectric.buildActivity(type).setup().get();
            // The picker's interstitial is read by reflection and must already be loaded for the
            // back path under test.
            assertTrue(((InterstitialAd) ReflectionHelpers.getField(button, "interstitialAd")).isLoaded());
            button.findViewById(R.id.btnBack).performClick();
            assertBackToSettings(button);

            Activity back = Robolectric.buildActivity(type).setup().get();
            back.onBackPressed();
            assertBackToSettings(back);
        }
    }

    @Test
    public void aPickerRotatedWhileLoadingFillsItsListOnceAndClosesTheOldDialog() {
        List<Runnable> loads = new ArrayList<>();
        // Background tasks are queued here, not run, so recreation happens while the first load is
        // still pending.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        check(ClockSelectionActivity.class, AppConfig.clockBitmaps, R.id.gvClock, 8, loads);
        check(BackgroundSelectionActivity.class, AppConfig.backgroundBitmaps, R.id.gvBackground, 20, loads);
    }

    private static void check(Class<? extends Activity> type, List<Bitmap> cache, int gridId, int count, List<Runnable> loads) {
        // The shared AppConfig caches are emptied first, so the final count shows one fill; two
        // fills would give 16 or 40.
        cache.clear();
        loads.clear();
        ActivityController<? extends Activity> picker = Robolectric.buildActivity(type).setup();
        Dialog firstDialog = ShadowDialog.getLatestDialog();
        assertTrue(firstDialog.isShowing());
        picker.recreate();
        // Recreating must dismiss the first instance's progress dialog. Two queued loads show that
        // each instance started its own.
        assertFalse(firstDialog.isShowing());
        assertEquals(2, loads.size());
        // Running both loads and then the main looper must still leave exactly count items, in the
        // cache and in the new grid.
        loads.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, cache.size());
        assertEquals(count, ((GridView) picker.get().findViewById(gridId)).getAdapter().getCount());
    }
}
