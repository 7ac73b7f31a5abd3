/*
 * Shows the wallpaper's settings screen and writes each change straight into WallpaperPreferences.
 * The wallpaper's draw loop rereads those preferences on every frame, so edits appear without
 * restarting it. onCreate fills the views from the stored values and sets up two ads: a banner,
 * loaded only when a network is up, and an interstitial, configured only when R.bool.isAdVisible
 * is true. Leaving through the back key or the back button shows the interstitial if one has
 * loaded, and the screen finishes when the ad is closed. The clock style and background rows
 * instead open their selection activities and finish this one.
 */
package comida.clock.wallpaper.heart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import comida.clock.wallpaper.heart.MitUtils.bitmap.BitmapLoader;
import comida.clock.wallpaper.heart.util.CheckableRelativeLayout;
import comida.clock.wallpaper.heart.util.FontHelper;
import comida.clock.wallpaper.heart.util.WallpaperPreferences;

/**
 * Class to provide setting optons.
 */
public class SettingsActivity extends Activity implements View.OnClickListener {
    ImageView backButton;
    CheckableRelativeLayout clockStyleLayout;
    CheckableRelativeLayout backgroundLayout;
    CheckableRelativeLayout sizeLayout;
    CheckableRelativeLayout showSecondLayout;
    CheckableRelativeLayout secondAnimationLayout;
    SeekBar seekBar;
    ImageView showSecondImage;
    ImageView secondAnimationImage;
    ImageView clockStyleImage;
    ImageView backgroundImage;
    AdView adView;
    /**
     * Used here only to render previews of the current background and clock face.
     */
    BitmapLoader bitmapLoader;
    private Context activityContext;
    /**
     * Created in every case, but given an ad unit and loaded only when ads are enabled. When ads
     * are off, isLoaded stays false and leaving the screen simply finishes.
     */
    private InterstitialAd interstitialAd;

    /**
     * Requests the next interstitial. It is called once at creation and again after each close, so
     * an ad can be ready for the next exit.
     */
    private void loadInterstitialAd() {
        interstitialAd.loadAd(new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so the title bar and
        // full-screen settings come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.settingsactivity);
        bitmapLoader = new BitmapLoader(this);
        // Assigned before initViews, which passes it to every preference read and write.
        activityContext = this;
        initViews();
        if (isNetworkAvailable()) {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        interstitialAd = new InterstitialAd(this);
        if (getResources().getBoolean(R.bool.isAdVisible)) {
            interstitialAd.setAdUnitId(getString(R.string.INTRESTITIAL_AD_PUB_ID));
            // Closing the ad ends the activity, so on the exit paths showing the ad takes the
            // place of calling finish.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdClosed() {
                    finish();
                    loadInterstitialAd();
                }
            });
            loadInterstitialAd();
        }
    }

    /**
     * True only for an active network that is connected or connecting; with no active network it
     * returns false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    /**
     * Binds the views and applies the shared typeface to every label. It then shows the stored
     * values: the size on the seek bar, the two flags as check or uncheck icons, and previews of
     * the current background and clock face.
     */
    private void initViews() {
        backButton = findViewById(R.id.btnBack);
        adView = findViewById(R.id.adView);
        clockStyleLayout = findViewById(R.id.layoutClockStyle);
        backgroundLayout = findViewById(R.id.layoutBackground);
        sizeLayout = findViewById(R.id.layoutSize);
        showSecondLayout = findViewById(R.id.layoutShowSecond);
        secondAnimationLayout = findViewById(R.id.layoutSecondAnimation);
        clockStyleImage = findViewById(R.id.imageClockStyle);
        backgroundImage = findViewById(R.id.imagebackground);
        backButton.setOnClickListener(this);
        clockStyleLayout.setOnClickListener(this);
        backgroundLayout.setOnClickListener(this);
        sizeLayout.setOnClickListener(this);
        showSecondLayout.setOnClickListener(this);
        secondAnimationLayout.setOnClickListener(this);
        Typeface face = FontHelper.getTypeface(activityContext);
        ((TextView) findViewById(R.id.txtActionBarTitle)).setTypeface(face);
        ((TextView) findViewById(R.id.txtClockStyle)).setTypeface(face);
        ((TextView) findViewById(R.id.txtClockStyle1)).setTypeface(face);
        ((TextView) findViewById(R.id.txtBackground)).setTypeface(face);
        ((TextView) findViewById(R.id.txtBackground1)).setTypeface(face);
        ((TextView) findViewById(R.id.txtSize)).setTypeface(face);
        ((TextView) findViewById(R.id.txtSize1)).setTypeface(face);
        ((TextView) findViewById(R.id.txtSmall)).setTypeface(face);
        ((TextView) findViewById(R.id.txtLarge)).setTypeface(face);
        ((TextView) findViewById(R.id.txtShowSecond)).setTypeface(face);
        ((TextView) findViewById(R.id.txtShowSecond1)).setTypeface(face);
        ((TextView) findViewById(R.id.txtSecondAnimation)).setTypeface(face);
        ((TextView) findViewById(R.id.txtSecondAnimation1)).setTypeface(face);
        seekBar = findViewById(R.id.seekBar1);
        // Progress is set before the listener is attached, so showing the stored size does not
        // write it back. setMax(60) limits the sizes the bar can write to 0 through 60, which the
        // wallpaper turns into 160 to 340 dp.
        seekBar.setProgress(WallpaperPreferences.getClockSize(activityContext));
        seekBar.setMax(60);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Saves on every change, whether from touch or code, so the wallpaper's next frame
                // picks up the new size.
                WallpaperPreferences.setClockSize(activityContext, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        showSecondImage = findViewById(R.id.imgShowSecond);
        secondAnimationImage = findViewById(R.id.imgSecondAnimation);
        if (WallpaperPreferences.isShowSecond(activityContext)) {
            showSecondImage.setImageResource(R.drawable.check);
        } else {
            showSecondImage.setImageResource(R.drawable.uncheck);
        }
        if (WallpaperPreferences.isSecondAnimation(activityContext)) {
            secondAnimationImage.setImageResource(R.drawable.check);
        } else {
            secondAnimationImage.setImageResource(R.drawable.uncheck);
        }
        backgroundImage.setImageBitmap(bitmapLoader.loadBackground(WallpaperPreferences
                .getBackground(activityContext)));
        clockStyleImage.setImageBitmap(bitmapLoader.loadClockFace(WallpaperPreferences.getClockStyle(activityContext)));
    }

    @Override
    public void onBackPressed() {
        // Uses the same exit path as the back button: show a loaded interstitial, whose close
        // handler finishes the activity, or finish straight away.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Routes clicks from the back button and the option rows. layoutSize also has this
        // listener but falls to default, because the size is changed with the seek bar.
        switch (v.getId()) {
            case R.id.btnBack:
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    finish();
                }
                break;
            case R.id.layoutClockStyle:
                Intent clockStyleIntent = new Intent(activityContext, ClockSelectionActivity.class);
                startActivity(clockStyleIntent);
                // Finishing removes this screen from the back stack behind the selection activity.
                finish();
                break;
            case R.id.layoutBackground:
                Intent backgroundIntent = new Intent(activityContext, BackgroundSelectionActivity.class);
                startActivity(backgroundIntent);
                finish();
                break;
            case R.id.layoutShowSecond:
                // Each toggle flips the stored flag and swaps the icon to match; the wallpaper
                // reads these flags on every frame.
                if (WallpaperPreferences.isShowSecond(activityContext)) {
                    WallpaperPreferences.setShowSecond(activityContext, false);
                    showSecondImage.setImageResource(R.drawable.uncheck);
                } else {
                    WallpaperPreferences.setShowSecond(activityContext, true);
                    showSecondImage.setImageResource(R.drawable.check);
                }
                break;
            case R.id.layoutSecondAnimation:
                if (WallpaperPreferences.isSecondAnimation(activityContext)) {
                    WallpaperPreferences.setSecondAnimation(activityContext, false);
                    secondAnimationImage.setImageResource(R.drawable.uncheck);
                } else {
                    WallpaperPreferences.setSecondAnimation(activityContext, true);
                    secondAnimationImage.setImageResource(R.drawable.check);
                }
                break;
            default:
                break;
        }
    }
}
