/*
 * Shows a full-screen grid of background images, stores the one the user taps and returns to
 * SettingsActivity. The bitmaps live in the process-wide list AppConfig.backgroundBitmaps. When
 * that list is empty, LoadBackgroundsTask fills it off the main thread behind a progress dialog;
 * when it already holds bitmaps, the adapter is built from it at once. A banner ad is requested
 * only while a network is up. When ads are enabled, an interstitial is shown on leaving through
 * the back button or back key, and its close callback does the same navigation that runs directly
 * when no ad is ready.
 */
package comida.clock.wallpaper.heart;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import comida.clock.wallpaper.heart.MitUtils.bitmap.BitmapLoader;
import comida.clock.wallpaper.heart.util.FontHelper;
import comida.clock.wallpaper.heart.util.WallpaperPreferences;

public class BackgroundSelectionActivity extends Activity implements View.OnClickListener {

    GridView backgroundGrid;
    Button backButton;
    BitmapLoader bitmapLoader;
    /**
     * Read once in onCreate. screenHeight sets the height of each grid cell in the adapter.
     */
    int screenWidth, screenHeight;
    private Context activityContext;
    AdView adView;
    private InterstitialAd interstitialAd;
    /**
     * Stays null when the shared list was already filled, so onDestroy checks it before touching
     * the dialog.
     */
    private LoadBackgroundsTask loadTask;

    /**
     * Called from onCreate when ads are enabled, and again from onAdClosed after each shown ad.
     */
    private void loadInterstitialAd(){
        AdRequest interstitialRequest=new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
        interstitialAd.loadAd(interstitialRequest);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window features requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.backgroundselectionactivity);

        //Get the width and height of the device screen
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // Kept so anonymous listeners and the inner classes can build Intents without qualifying
        // the outer this.
        activityContext = this;

        // Must be assigned before the task starts, because doInBackground reads it on the worker
        // thread.
        bitmapLoader = new BitmapLoader(this);
        // The grid, ad view and back button must exist before the adapter, click and ad code below
        // use them.
        initViews();

        //Create an asynchronous task to load bitmaps of backgrounds
        if (AppConfig.backgroundBitmaps.size() == 0) {
            loadTask = new LoadBackgroundsTask();
            loadTask.execute();
        } else {
            BackgroundAdapter backgroundAdapter = new BackgroundAdapter(this
                    .getApplicationContext(),
                    AppConfig.backgroundBitmaps);
            backgroundGrid.setAdapter(backgroundAdapter);
        }

        //Set the click listener on the background grid
        setupGridClickListener();

        // With no active or connecting network, the banner is neither made visible nor requested.
        if(isNetworkAvailable()){
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        // Created even when ads are disabled, so isLoaded in the back handlers always has an
        // object. An ad that is never loaded reports false, and navigation then happens directly.
        interstitialAd=new InterstitialAd(this);
        if(getResources().getBoolean(R.bool.isAdVisible)){
            interstitialAd.setAdUnitId(getString(R.string.INTRESTITIAL_AD_PUB_ID));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // The navigation postponed when the ad was shown happens here, after the user
                    // dismisses it.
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
     * A null NetworkInfo means no active network. A connection still being set up counts as
     * available.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return (info != null && info.isConnectedOrConnecting());
    }

    private void initViews() {
        backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);
        adView = findViewById(R.id.adView);
        backgroundGrid = findViewById(R.id.gvBackground);
        // Only the action bar title gets the custom typeface.
        Typeface tf = FontHelper.getTypeface(activityContext);
        ((TextView)findViewById(R.id.txtActionBarTitle)).setTypeface(tf);

    }

    private void setupGridClickListener() {
        backgroundGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position is stored as the selected background. It matches the
                // loadBackground index because the list is filled in index order.
                WallpaperPreferences.saveBackground(activityContext, position);
                startActivity(new Intent(activityContext, SettingsActivity.class));
                // Finishing removes this screen from the back stack, so leaving Settings does not
                // return here.
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
          // A ready ad is shown and navigation waits for onAdClosed. Otherwise Settings opens
          // right away.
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
        // The back key follows the same rule as the on-screen back button.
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
    private class LoadBackgroundsTask extends AsyncTask {

        /**
         * Created in onPreExecute on the main thread. It is dismissed by showBitmaps, or by
         * onDestroy if the activity goes first.
         */
        private ProgressDialog progressDialog;

        @Override
        protected Object doInBackground(Object[] params) {
            //Load the bitmaps
            return loadBitmaps(params);
        }

        /**
         * AsyncTask is used raw, so result arrives as Object and is the ArrayList returned by
         * loadBitmaps.
         */
        @Override
        protected void onPostExecute(Object result) {
            // Cached here, on the main thread, by the first load to finish only, so a grid never
            // shows the shared list while it changes and a second load adds no duplicates.
            if (AppConfig.backgroundBitmaps.size() == 0)
                AppConfig.backgroundBitmaps.addAll((ArrayList<Bitmap>) result);
            //Show the bitmaps
            showBitmaps(AppConfig.backgroundBitmaps);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(BackgroundSelectionActivity.this);
            progressDialog.setMessage("Please wait a moment...");
            progressDialog.show();
            // Set after show; together these keep the dialog up until loading ends.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        // method to load bitmap using BitmapLoader
        protected ArrayList<Bitmap> loadBitmaps(Object... params) {
            ArrayList<Bitmap> bitmaps = new ArrayList<>();
            try {
                // Loads indexes 0 to 19 inclusive, 20 backgrounds. An exception ends the loop, and
                // bitmaps loaded before it are still cached and shown.
                for (int index = 0; index <= 19; index++) {
                    Bitmap bitmap = bitmapLoader.loadBackground(index);
                    bitmaps.add(bitmap);
                }
            } catch (Exception ex) {
                // The exception is only printed. The partial list is still returned, so the screen
                // shows whatever loaded.
                ex.printStackTrace();
            }
            return bitmaps;
        }

        // Method to show the bitmaps on Grid View
        protected void showBitmaps(final ArrayList<Bitmap> bitmaps) {
            // An empty list still gets an adapter and shows an empty grid, not the toast.
            if (bitmaps != null) {
                // Create an adapter
                BackgroundAdapter backgroundAdapter = new BackgroundAdapter(BackgroundSelectionActivity.this.getApplicationContext(),
                        bitmaps);

                // set the created adapter on the grid
                backgroundGrid.setAdapter(backgroundAdapter);
            } else {
                Toast.makeText(BackgroundSelectionActivity.this,
                        "Something went wrong", Toast.LENGTH_SHORT).show();
            }
            // The dialog is closed on both branches, so a failed load does not leave it blocking
            // the screen.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    // Adapter class to show backgrounds
    public class BackgroundAdapter extends BaseAdapter {

        /**
         * The list passed in is used directly. In this activity it is always
         * AppConfig.backgroundBitmaps.
         */
        ArrayList<Bitmap> bitmaps;
        Context context;
        private LayoutInflater inflater = null;

        public BackgroundAdapter(Context c, ArrayList<Bitmap> bitmaps) {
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
            // Returns the position itself, not the bitmap. Click handling relies only on the
            // position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            ImageView imageView;

            // A recycled view keeps the layout params, scale type and padding set when it was
            // first created.
            if (convertView == null) {
                imageView = new ImageView(getApplicationContext());
                // set layout params and scale type
                imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        screenHeight / 2));
                // FIT_XY stretches the image to fill the cell and ignores aspect ratio. For
                // example, a 1920 px high screen gives 960 px cells.
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setPadding(2, 2, 2, 2);
            } else {
                imageView = (ImageView) convertView;
            }

            Bitmap bitmap = bitmaps.get(position);

            // A null entry sets no image on the cell.
            if (bitmap != null) {
                // Makes a new half-size copy on every getView call, so a 1080x1920 bitmap is shown
                // at 540x960. The cached original in the list is not replaced.
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
                imageView.setImageBitmap(bitmap);
            }

            return imageView;
        }
    }
}
