/*
 * Shows a full-screen grid of clock face images, stores the one the user taps and returns to
 * SettingsActivity. Clock bitmaps are kept in the shared list AppConfig.clockBitmaps. They are
 * loaded once by LoadClocksTask behind a progress dialog and reused on later visits without
 * loading again. A banner ad is requested when a network is available. When ads are enabled,
 * leaving by the back button or back key first shows a loaded interstitial, and its close callback
 * then opens Settings and finishes this screen.
 */
package comida.clock.wallpaper.heart;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import comida.clock.wallpaper.heart.MitUtils.bitmap.BitmapLoader;
import comida.clock.wallpaper.heart.util.WallpaperPreferences;

public class ClockSelectionActivity extends Activity implements View.OnClickListener {

    GridView clockGrid;
    Button backButton;
    BitmapLoader bitmapLoader;
    /**
     * Set in onCreate. screenHeight gives the adapter its cell height of a quarter of the screen.
     */
    int screenWidth, screenHeight;
    AdView adView;
    private Context activityContext;
    private InterstitialAd interstitialAd;
    /**
     * Null when the cached clock list was reused, which is why onDestroy checks it.
     */
    private LoadClocksTask loadTask;


    /**
     * Requested once from onCreate if ads are enabled, and again from onAdClosed each time an ad
     * is dismissed.
     */
    private void loadInterstitialAd(){
        AdRequest interstitialRequest=new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
        interstitialAd.loadAd(interstitialRequest);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.clockselectionactivity);

        //Get the width and height of device screen
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // Captured for Intents built inside the listeners below.
        activityContext = this;

        // Views are looked up before the grid adapter, the grid listener and the banner touch
        // them.
        initViews();

        //Get a BitmapLoader
        bitmapLoader = new BitmapLoader(this);

        //Create an asynchronous task to load bitmaps of clocks
        if (AppConfig.clockBitmaps.size() == 0) {
            // bitmapLoader is already assigned at this point, and the background loop depends on
            // it. AppConfig.clockBitmaps is shared and filled only when empty.
            loadTask = new LoadClocksTask();
            // Runs onPreExecute on the main thread, then loadBitmaps on a worker thread.
            loadTask.execute();
        } else {
            // Cached bitmaps go straight into an adapter; no dialog or task is created.
            ClockAdapter clockAdapter = new ClockAdapter(this
                    .getApplicationContext(),
                    AppConfig.clockBitmaps);
            clockGrid.setAdapter(clockAdapter);
        }

        //Set the click listener on the Grid
        setupGridClickListener();

        // Offline, the banner stays as the layout defines it and no request is made.
        if(isNetworkAvailable()){
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        // Always constructed so isLoaded can be called even when ads are off. It then stays
        // unloaded and back navigates directly.
        interstitialAd=new InterstitialAd(this);
        if(getResources().getBoolean(R.bool.isAdVisible)){
            interstitialAd.setAdUnitId(getString(R.string.INTRESTITIAL_AD_PUB_ID));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Navigation deferred by showing the ad runs only once the ad is closed.
                    startActivity(new Intent(activityContext,SettingsActivity.class));
                    finish();
                    loadInterstitialAd();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }
            });
            loadInterstitialAd();
        }
    }

    /**
     * Treats a connecting network as available. No active network yields a null NetworkInfo and
     * false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return (info != null && info.isConnectedOrConnecting());
    }

    // this method initializes the views
    private void initViews() {
        adView = findViewById(R.id.adView);
        clockGrid = findViewById(R.id.gvClock);
        backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);
    }

    /**
     * A tap saves the position as the chosen clock, then leaves for Settings.
     */
    private void setupGridClickListener() {
        clockGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position equals the loadClockFace index, because the cache is filled in
                // index order 0..7.
                WallpaperPreferences.saveClock(activityContext, position);
                startActivity(new Intent(activityContext, SettingsActivity.class));
                // Finishing keeps this screen off the back stack.
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            // With an ad ready, showing it hands navigation to onAdClosed. Without one, Settings
            // opens now.
            if(interstitialAd.isLoaded()){
                interstitialAd.show();
            }else {
                startActivity(new Intent(activityContext, SettingsActivity.class));
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Same handling as the back button, so both exits behave alike.
        if(interstitialAd.isLoaded()){
            interstitialAd.show();
        }else {
            startActivity(new Intent(activityContext, SettingsActivity.class));
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A load still running outlives this activity; its dialog must not outlive the window.
        if (loadTask != null && loadTask.progressDialog != null)
            loadTask.progressDialog.dismiss();
    }

    // Asynchronous task to load the bitmaps
    private class LoadClocksTask extends AsyncTask {

        /**
         * Owned by the task. Shown before loading and dismissed in showBitmaps or the activity's
         * onDestroy.
         */
        private ProgressDialog progressDialog;

        @Override
        protected Object doInBackground(Object[] params) {
            //Load bitmaps
            return loadBitmaps(params);
        }

        /**
         * The raw AsyncTask passes the list from loadBitmaps as Object, hence the cast.
         */
        @Override
        protected void onPostExecute(Object result) {
            // Cached here, on the main thread, by the first load to finish only, so a grid never
            // shows the shared list while it changes and a second load adds no duplicates.
            if (AppConfig.clockBitmaps.size() == 0)
                AppConfig.clockBitmaps.addAll((ArrayList<Bitmap>) result);
            //Show bitmaps
            showBitmaps(AppConfig.clockBitmaps);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(ClockSelectionActivity.this);
            progressDialog.setMessage("Please wait a moment...");
            progressDialog.show();
            progressDialog.setCancelable(false);
            // Neither back nor an outside tap can dismiss the dialog while clocks load.
            progressDialog.setCanceledOnTouchOutside(false);
        }

        // Method to load bitmap using BitmapLoader
        protected ArrayList<Bitmap> loadBitmaps(Object... params) {
            // Filled in index order, so the list position equals the clock index.
            ArrayList<Bitmap> bitmaps = new ArrayList<>();
            try {
                // Loads indexes 0 to 7 inclusive, 8 clocks. An exception ends the loop, and clocks
                // loaded before it are still cached and shown.
                for (int index = 0; index <= 7; index++) {
                    Bitmap bitmap = bitmapLoader.loadClockFace(index);
                    bitmaps.add(bitmap);
                }
            } catch (Exception ex) {
                // Only logged. The list collected so far is returned instead of failing the task.
                ex.printStackTrace();
            }
            return bitmaps;
        }

        // Method to show the bitmaps on Grid View
        protected void showBitmaps(final ArrayList<Bitmap> bitmaps) {
            // A zero-length list passes this check and produces an empty grid.
            if (bitmaps != null) {
                // Create a new adapter
                ClockAdapter clockAdapter = new ClockAdapter(ClockSelectionActivity.this.getApplicationContext(),
                        bitmaps);

                // set the created adapter on the grid
                clockGrid.setAdapter(clockAdapter);
            } else {
                Toast.makeText(ClockSelectionActivity.this,
                        "Something went wrong", Toast.LENGTH_SHORT).show();
            }
            // Dismissed whether or not bitmaps arrived, so the screen is not left blocked.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    // Adapter class to show clocks
    public class ClockAdapter extends BaseAdapter {

        /**
         * Holds the list it was given, the shared AppConfig.clockBitmaps here, not a copy.
         */
        ArrayList<Bitmap> bitmaps;
        Context context;
        private LayoutInflater inflater = null;

        public ClockAdapter(Context c, ArrayList<Bitmap> bitmaps) {
            this.bitmaps = bitmaps;
            context = c;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return bitmaps.size();
        }

        @Override
        public Object getItem(int position) {
            // The position stands in for the item. No bitmap is returned here.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            ImageView imageView;

            if (convertView == null) {
                // New cells span the column width and are a quarter of the screen tall; a 1920 px
                // screen gives 480 px cells. Recycled cells keep these settings.
                imageView = new ImageView(getApplicationContext());
                // set layout params and padding
                imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        screenHeight / 4));
                // No scale type is set, so the ImageView default is used, unlike the background
                // grid.
                imageView.setPadding(20, 20, 20, 20);
            } else {
                imageView = (ImageView) convertView;
            }

            // Positions come from getCount, so they stay within the list's size.
            Bitmap bitmap = bitmaps.get(position);

            if (bitmap != null) {
                // A quarter-size copy is built on each bind. For example, 800x800 becomes 200x200,
                // and the cached bitmap stays full size.
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 4, bitmap.getHeight() / 4, true);
                imageView.setImageBitmap(bitmap);
            }

            return imageView;
        }
    }
}
