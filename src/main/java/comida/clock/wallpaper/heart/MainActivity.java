/*
 * Acts as the home screen: each menu view's click is routed to the live wallpaper picker,
 * Settings, trending apps, more apps, the store rating page, a share chooser or an exit flow.
 * Network-dependent actions check ConnectivityReceiver first and show a toast when offline. As an
 * AdsLoader.AdsLoadListener, it fills a grid with app ads when a list arrives. Each click on that
 * grid is tracked before the app is opened. The back key and the exit button both hand control to
 * ExitHelper.
 */
package comida.clock.wallpaper.heart;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import comida.clock.wallpaper.heart.MitUtils.AdClickTracker;
import comida.clock.wallpaper.heart.MitUtils.AdsGridServiceUtils.AdsLoader;
import comida.clock.wallpaper.heart.MitUtils.AdsGridServiceUtils.AppAd;
import comida.clock.wallpaper.heart.MitUtils.AdsGridServiceUtils.AppGridAdapter;
import comida.clock.wallpaper.heart.MitUtils.AdsGridServiceUtils.ConnectivityReceiver;
import comida.clock.wallpaper.heart.MitUtils.AdsGridServiceUtils.ExitHelper;
import comida.clock.wallpaper.heart.MitUtils.AdsGridServiceUtils.TrendingAppActivity;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, AdsLoader.AdsLoadListener {

    LinearLayout setWallpaperLayout, settingsLayout,adsTextLayout;
    ImageView trendingAppsButton, moreAppButton, rateAppButton, exitButton, shareAppButton;
    GridView adsGrid;
    /**
     * Holds this activity. Anonymous listeners use it as a Context, and it is passed to the ad and
     * exit helpers.
     */
    Activity activity;
    AdsLoader adsLoader;
    ExitHelper exitHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainactivity);

        // Views are bound first, since click listeners are attached inside initViews.
        initViews();

        // Must be assigned before the helpers below, which receive it.
        activity=this;
        adsLoader = new AdsLoader(activity);
        exitHelper = new ExitHelper(activity);
        adsLoader = new AdsLoader(activity);

    }

    private void initViews() {
        adsTextLayout = findViewById(R.id.layout_adstext);
        adsGrid = findViewById(R.id.ads_gridview);
        setWallpaperLayout = findViewById(R.id.layout_SetWallpaper);
        trendingAppsButton = findViewById(R.id.img_trendingApps);
        settingsLayout = findViewById(R.id.layout_Settings);
        moreAppButton = findViewById(R.id.img_MoreApp);
        rateAppButton = findViewById(R.id.img_RateApp);
        exitButton = findViewById(R.id.img_Exit);
        shareAppButton = findViewById(R.id.img_ShareApp);

        setWallpaperLayout.setOnClickListener(this);
        trendingAppsButton.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        moreAppButton.setOnClickListener(this);
        rateAppButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        shareAppButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_SetWallpaper:
                try {
                    // Asks the system picker to preselect MyWallpaperService. If no activity
                    // handles this action, the ActivityNotFoundException branch opens
                    // SetWallpaperActivity instead.
                    Intent intent = new Intent(
                            WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                    intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                            new ComponentName(MainActivity.this, MyWallpaperService.class));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(MainActivity.this, SetWallpaperActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.layout_Settings:
                Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(intent);
                break;

            case R.id.img_trendingApps:
                startActivity(new Intent(getApplicationContext(), TrendingAppActivity.class));
                break;

            case R.id.img_MoreApp:
                // Offline, a toast replaces opening the more-apps page.
                if (ConnectivityReceiver.isConnected()) {
                    AdClickTracker.openMoreApps(MainActivity.this);
                } else
                    Toast.makeText(MainActivity.this, "Check Your Connection",
                            Toast.LENGTH_SHORT).show();
                break;

            case R.id.img_RateApp:
                if (ConnectivityReceiver.isConnected()){
                    try {
                        // The market scheme needs a store app. Without one, the same listing opens
                        // as a web URL.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=comida.clock.wallpaper.heart")));
                    }catch (ActivityNotFoundException e1){
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=comida.clock.wallpaper.heart")));
                    }
                } else {
                    Toast.makeText(activity, "No Internet Connection",
                            Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.img_ShareApp:
                try {
                    // Shares AppConfig.shareText as plain text through a chooser. Any failure is
                    // only printed.
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_TEXT, AppConfig.shareText);
                    startActivity(Intent.createChooser(i,
                            "Share"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.img_Exit:
                // Exit goes entirely through ExitHelper; nothing happens if it is null.
                if(exitHelper != null){
                    exitHelper.handleExit();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key does not finish the activity by itself; ExitHelper
        // decides.
        if(exitHelper != null){
            exitHelper.handleExit();
        }
    }

    @Override
    public void onAdsLoaded(ArrayList<AppAd> ads){
        // A null list leaves the grid and its header as the layout defines them. A non-null list,
        // even an empty one, makes both visible.
        if(ads != null){
            adsGrid.setVisibility(View.VISIBLE);
            adsTextLayout.setVisibility(View.VISIBLE);
            // Each ad is shown with the ads_griditem layout.
            final AppGridAdapter appGridAdapter = new AppGridAdapter(activity, R.layout.ads_griditem, ads);
            adsGrid.setAdapter(appGridAdapter);

            adsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // position indexes ads. The click is tracked before the app is opened.
                    String appPackageName = ads.get(position).getPackageName();
                    adsLoader.trackAdClick(appPackageName);
                    AdClickTracker.openApp(activity, appPackageName);
                }
            });
        }
    }
}
