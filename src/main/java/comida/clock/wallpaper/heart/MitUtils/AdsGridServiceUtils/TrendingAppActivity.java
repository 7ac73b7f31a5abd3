/*
 * Screen that shows promoted apps in a grid and opens the one that is tapped. onCreate reads the
 * base URL from the native loader and queues the ad requests only when ConnectivityReceiver
 * reports a connection; otherwise it shows the no-internet layout. The ad list response is parsed
 * into AppAd items, published to the static AppAd list and bound to the grid by showAdsGrid. A tap
 * posts a click count and then passes the package name to AdClickTracker.openApp. The request and
 * first-run logic matches AdsLoader, but this screen asks for ad type four.
 */
package comida.clock.wallpaper.heart.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import comida.clock.wallpaper.heart.MitUtils.AdClickTracker;
import comida.clock.wallpaper.heart.MitUtils.LoadMakSekure;
import comida.clock.wallpaper.heart.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrendingAppActivity extends AppCompatActivity {
    /**
     * Reference to this Activity so that the anonymous request and click callbacks can pass it as
     * a context.
     */
    private Activity activity;
    private GridView adsGrid;
    /**
     * Serves as the adapter's data and maps a tapped grid position back to a package name.
     */
    private ArrayList<AppAd> ads;
    /**
     * Stays 0 until a response is parsed; showAdsGrid shows the grid only when it is 1.
     */
    private int successCode = 0;
    private String updateResponse = "";
    /**
     * Same key and preferences file as in AdsLoader, so one first-run flag covers both.
     */
    private static String installPrefKey = "install_pref";
    /**
     * Written before the click request is queued; getParams reads it when Volley builds the body.
     */
    private String clickedPackage = "";
    private String baseUrl = "";
    private LoadMakSekure loader;

    /**
     * Header shown together with the grid, and only once ads have arrived.
     */
    LinearLayout adsTextLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_trendind_app);
        activity = this;

        loader = new LoadMakSekure(activity);
        // The base URL must be set before loadAds, whose requests append script names to it.
        baseUrl = loader.MitAdsService();

        ImageView backButton = findViewById(R.id.btn_Adsback);
        RelativeLayout noInternetLayout = findViewById(R.id.no_internet_layout);
        adsTextLayout = findViewById(R.id.layout_adstext);
        adsGrid = findViewById(R.id.ads_gridview);
        ads = new ArrayList<AppAd>();

        // When offline no request is queued, and nothing here tries again later.
        if (ConnectivityReceiver.isConnected()) {
            noInternetLayout.setVisibility(View.GONE);
            loadAds();
        } else {
            noInternetLayout.setVisibility(View.VISIBLE);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * checkFirstRun returns false the first time the shared flag is read, so the download count is
     * reported only on later loads; fetchAds runs every time.
     */
    private void loadAds() {
        if (!checkFirstRun()) {
            updateDownloadCount();
        }

        fetchAds();
    }

    /**
     * Returns the stored flag and sets it on the first call. Example: on a fresh install
     * getBoolean falls back to false, true is written and false is returned; later calls return
     * true.
     */
    private boolean checkFirstRun() {
        SharedPreferences pref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        boolean isFirstRun = pref.getBoolean(installPrefKey, false);
        if (!isFirstRun) pref.edit().putBoolean(installPrefKey, true).apply();
        return isFirstRun;
    }

    private void fetchAds() {

        try {
            String strUrl = baseUrl + AdsConstants.GET_AD_SCRIPT;

            StringRequest adsRequest = new StringRequest(
                    Request.Method.POST,
                    strUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            parseAdsResponse(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Failures are only logged; the grid keeps its inflated state and no
                            // click listener is installed.
                            Log.e("Error Grid Ads","==>"+error.getMessage());
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put(AdsConstants.PARAM_PACKAGE_NAME, activity.getPackageName());
                    params.put(AdsConstants.PARAM_AD_TYPE, AdsConstants.AD_TYPE_FOUR);
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return AdsConstants.CONTENT_TYPE_FORM;
                }
            };

            // If getInstance returns null because the application was not created, the resulting
            // exception is caught and printed below.
            AppController.getInstance().addToRequestQueue(adsRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread through Volley's response delivery. It expects an integer success
     * and, when that is 1, a data array of objects with app_name, package_name and app_icon. A
     * missing key throws JSONException, which ends the loop but keeps the items already added.
     */
    private void parseAdsResponse(String res) {


        try {
            JSONObject jsonResponse = new JSONObject(res);
            successCode = jsonResponse.getInt("success");
            if (successCode == 1) {
                JSONArray data = jsonResponse.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    String appName = item.getString("app_name");
                    String pkgName = item.getString("package_name");
                    String icon = item.getString("app_icon");

                    AppAd appAd = new AppAd();
                    appAd.setAppName(appName);
                    appAd.setPackageName(pkgName);
                    appAd.setIconUrl(icon);
                    ads.add(appAd);
                    // Publishes this Activity's list to AppAd on every item; it is the same
                    // reference each time.
                    AppAd.setAds(ads);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs in every case; showAdsGrid decides from successCode and the list size whether to
        // show anything.
        showAdsGrid();
    }

    private void showAdsGrid() {
        // Example: success 1 with an empty data array leaves ads empty, so success is false and
        // the grid stays hidden.
        boolean success = (successCode == 1) && (ads.size() > 0);
        if (success && adsGrid != null) {
            adsGrid.setVisibility(View.VISIBLE);
            adsTextLayout.setVisibility(View.VISIBLE);
            // The adapter wraps this same ads list, so grid positions match indexes in ads.
            AppGridAdapter appGridAdapter = new AppGridAdapter(activity,
                    R.layout.ads_griditem, ads);
            adsGrid.setAdapter(appGridAdapter);

            adsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String packageName = ads.get(position).getPackageName();
                    // The count post is only queued here; opening the app does not wait for its
                    // response.
                    trackAdClick(packageName);
                    AdClickTracker.openApp(activity, packageName);
                }
            });
        }
    }

    /**
     * Posts only this app's package name; the response body is stored and errors are ignored.
     */
    private void updateDownloadCount() {
        try {
            String strUrl = baseUrl + "updatedownloadcount.php";

            StringRequest adsRequest = new StringRequest(
                    Request.Method.POST,
                    strUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            updateResponse = response;
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put(AdsConstants.PARAM_PACKAGE_NAME, activity.getPackageName());
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return AdsConstants.CONTENT_TYPE_FORM;
                }
            };

            AppController.getInstance().addToRequestQueue(adsRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts which package was tapped and from which app. It only reports the click; the caller
     * opens the app.
     */
    public void trackAdClick(String packageName) {
        clickedPackage = packageName;
        try {
            String strUrl = baseUrl + "updatecount.php";

            StringRequest adsRequest = new StringRequest(
                    Request.Method.POST,
                    strUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            updateResponse = response;
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put(AdsConstants.PARAM_FROM_PACKAGE_NAME, activity.getPackageName());
                    params.put(AdsConstants.PARAM_CLICKED_PACKAGE_NAME, clickedPackage);
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return AdsConstants.CONTENT_TYPE_FORM;
                }
            };

            AppController.getInstance().addToRequestQueue(adsRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
