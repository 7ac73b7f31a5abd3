package comida.clock.wallpaper.heart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;

import comida.clock.wallpaper.heart.MitUtils.AdsGridServiceUtils.TrendingAppActivity;

@RunWith(RobolectricTestRunner.class)
public class TrendingAppActivityTest {

    @Before
    public void startService() throws Exception {
        AdService.start();
    }

    private static TrendingAppActivity open() {
        int before = AdService.printed();
        TrendingAppActivity activity = Robolectric.buildActivity(TrendingAppActivity.class).setup().get();
        if (activity.findViewById(R.id.no_internet_layout).getVisibility() == View.GONE) {
            AdService.waitFor(() -> AdService.reported(before, MainActivityTest.DOWNLOAD) == 1);
        }
        return activity;
    }

    @Test
    public void listsTheTypeFourAppsAndTracksATap() {
        TrendingAppActivity activity = open();
        GridView grid = activity.findViewById(R.id.ads_gridview);
        AdService.waitFor(() -> grid.getChildCount() == 3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_adstext).getVisibility());
        assertEquals("Wave Radio", ((TextView) grid.getChildAt(0).findViewById(R.id.txt_grid_appname)).getText().toString());

        int before = AdService.printed();
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals("market://details?id=com.example.leafnotes", shadowOf(activity).getNextStartedActivity().getDataString());
        AdService.waitFor(() -> AdService.reported(before, "updatecount.php: comida.clock.wallpaper.heart -> com.example.leafnotes ") == 1);
    }

    @Test
    public void offlineShowsOnlyTheNoInternetLayout() {
        MainActivityTest.goOffline();
        int before = AdService.printed();
        TrendingAppActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_internet_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ads_gridview).getVisibility());
        assertEquals(0, AdService.reported(before, MainActivityTest.DOWNLOAD));
    }

    @Test
    public void noAppsOfTheTypeLeaveTheGridHidden() throws Exception {
        Files.writeString(AdService.DATA.resolve("ads.tsv"), "1\tSun Dial\tcom.example.sundial\ticons/sun.png\n");
        TrendingAppActivity activity = open();
        // The home screen of the same app gets its type-1 app meanwhile.
        GridView home = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.ads_gridview);
        AdService.waitFor(() -> home.getAdapter() != null);
        assertEquals(View.GONE, activity.findViewById(R.id.ads_gridview).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_adstext).getVisibility());
    }

    @Test
    public void theBackImageClosesIt() {
        TrendingAppActivity activity = open();
        activity.findViewById(R.id.btn_Adsback).performClick();
        assertTrue(activity.isFinishing());
    }
}
