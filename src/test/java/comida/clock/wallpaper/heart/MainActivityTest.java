/*
 * Robolectric tests of the home screen. Each test starts MainActivity with the ad server running
 * and checks where each button leads, the offline toasts, the exit dialog, the promoted-apps grid
 * and the one-time download report. Button checks go through click, which taps a view and returns
 * the next activity recorded by the shadow, or null if nothing was started.
 */
package comida.clock.wallpaper.heart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import comida.clock.wallpaper.heart.MitUtils.AdClickTracker;
import comida.clock.wallpaper.heart.MitUtils.AdsGridServiceUtils.AppController;
import comida.clock.wallpaper.heart.MitUtils.AdsGridServiceUtils.TrendingAppActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    /**
     * Prefix of the server's download report for this package; the trailing space keeps a longer
     * package name from matching.
     */
    static final String DOWNLOAD = "updatedownloadcount.php: comida.clock.wallpaper.heart ";

    @Before
    public void startHome() throws Exception {
        // Restores ads.tsv before the activity is built, so its grid loads the example apps.
        AdService.start();
        // Counting from here sees only reports caused by this setup.
        int before = AdService.printed();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first start reports the download; waiting for it keeps it out of later tests.
        AdService.waitFor(() -> AdService.reported(before, DOWNLOAD) == 1);
    }

    private Intent click(int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Clearing the active network is what ConnectivityReceiver.isConnected reads as offline. The
     * method is static so other tests can use it too.
     */
    static void goOffline() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void startsFromTheManifestWithItsApplication() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppController);
        assertNotNull(AppController.getInstance());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void setWallpaperOpensThePreviewOfThisWallpaper() {
        Intent preview = click(R.id.layout_SetWallpaper);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
        assertEquals(new ComponentName(activity, MyWallpaperService.class),
                preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void setWallpaperFallsBackToTheChooserWithoutAPreviewScreen() {
        // With checkActivities on, starting an intent nothing resolves throws, so the preview
        // intent fails and the button falls back to SetWallpaperActivity. It is turned off again
        // before that activity is built, so the chooser intent it starts is recorded and not
        // thrown.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent fallback = click(R.id.layout_SetWallpaper);
        assertEquals(SetWallpaperActivity.class.getName(), fallback.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        SetWallpaperActivity chooser = Robolectric.buildActivity(SetWallpaperActivity.class, fallback).setup().get();
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(chooser).getNextStartedActivity().getAction());
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void settingsAndTrendingOpenTheirScreens() {
        assertEquals(SettingsActivity.class.getName(), click(R.id.layout_Settings).getComponent().getClassName());
        assertEquals(TrendingAppActivity.class.getName(), click(R.id.img_trendingApps).getComponent().getClassName());
    }

    @Test
    public void moreAppsAndRateOpenTheStoreWhenConnected() {
        // The network is connected by default, so both intents start. Rating uses the market link
        // of this app's own package.
        assertEquals(AppConfig.developerStoreUrl, click(R.id.img_MoreApp).getDataString());
        assertEquals("market://details?id=comida.clock.wallpaper.heart", click(R.id.img_RateApp).getDataString());
    }

    @Test
    public void moreAppsAndRateOnlyToastWhenOffline() {
        goOffline();
        // Null means no activity was started. The two buttons show different toast texts.
        assertEquals(null, click(R.id.img_MoreApp));
        assertEquals("Check Your Connection", ShadowToast.getTextOfLatestToast());
        assertEquals(null, click(R.id.img_RateApp));
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOpensAChooserWithTheShareText() {
        Intent chooser = click(R.id.img_ShareApp);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent as an extra, so the share text is read from the
        // inner intent.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(AppConfig.shareText, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void exitAndBackAskAndFinishOnlyOnYes() {
        activity.findViewById(R.id.img_Exit).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dialog delivers its button clicks through a posted message, so the looper must idle
        // before the finishing state changes.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        // Back asks the same question; this time Yes ends the activity.
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gridShowsTypeOneAppsAndTracksATap() {
        GridView grid = activity.findViewById(R.id.ads_gridview);
        // The grid fills asynchronously from the server. The test waits for exactly two items, the
        // type-one apps in the example data.
        AdService.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_adstext).getVisibility());
        View first = grid.getChildAt(0);
        assertEquals("Sun Dial", ((TextView) first.findViewById(R.id.txt_grid_appname)).getText().toString());
        assertEquals("Leaf Notes", ((TextView) grid.getChildAt(1).findViewById(R.id.txt_grid_appname)).getText().toString());
        NetworkImageView icon = first.findViewById(R.id.appicon);
        // Icons load separately through Volley's NetworkImageView, so the test waits again for a
        // decoded bitmap. The pixel colour shows the image came from the server.
        AdService.waitFor(() -> icon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) icon.getDrawable()).getBitmap() != null);
        assertEquals(Color.rgb(255, 193, 7), ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(10, 10));

        int before = AdService.printed();
        grid.performItemClick(first, 0, 0);
        // One tap opens the tapped app's market link and reports the click to the server as this
        // package followed by the tapped one.
        assertEquals("market://details?id=com.example.sundial", shadowOf(activity).getNextStartedActivity().getDataString());
        AdService.waitFor(() -> AdService.reported(before, "updatecount.php: comida.clock.wallpaper.heart -> com.example.sundial ") == 1);
    }

    @Test
    public void anAppOpensAsAWebPageWithoutAStoreApp() {
        // Only the web URL gets a resolving activity, and checkActivities makes the market intent
        // throw, so what is recorded is openApp's fallback.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.storeLinkPrefix + "com.example.sundial"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AdClickTracker.openApp(activity, "com.example.sundial");
        assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theDownloadIsReportedOnlyOnTheFirstStart() {
        int before = AdService.printed();
        // A second home screen and a trending screen both load their grids after setup already had
        // its download report. Waiting for both adapters gives any extra report time to arrive
        // before the test counts zero.
        GridView again = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.ads_gridview);
        GridView trending = Robolectric.buildActivity(TrendingAppActivity.class).setup().get().findViewById(R.id.ads_gridview);
        AdService.waitFor(() -> again.getAdapter() != null && trending.getAdapter() != null);
        assertEquals(0, AdService.reported(before, DOWNLOAD));
    }
}
