/*
 * Fetches a list of promoted apps from a remote script and passes them to a listener. The
 * constructor reads the base URL from the native loader, adopts the hosting Activity as listener
 * when it implements AdsLoadListener, and starts loading only when ConnectivityReceiver reports a
 * connection. Each request is a form POST on the shared AppController Volley queue. The ad list
 * response is parsed into AppAd items, published to the static AppAd list and then reported to the
 * listener. Separate posts report a download count, skipped on the first run, and single ad
 * clicks.
 */
package comida.clock.wallpaper.heart.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import comida.clock.wallpaper.heart.MitUtils.LoadMakSekure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsLoader {
    /**
     * Receiver of loaded ads; notifyListener invokes it directly once ads have arrived.
     */
    public AdsLoadListener listener;
    Activity activity;
    /**
     * Filled by parseAdsResponse; the same list object is also published as AppAd.ads.
     */
    private ArrayList<AppAd> ads;
    /**
     * Last success value read from the server; stays 0 until a response parses, and notifyListener
     * requires it to be 1.
     */
    private int successFlag = 0;
    /**
     * Body of the most recent download-count or click-tracking response.
     */
    private String updateResponse = "";
    /**
     * Boolean key in the preferences file named after the package; TrendingAppActivity uses the
     * same key and file, so both share one first-run flag.
     */
    private static String PREF_KEY = "install_pref";
    /**
     * Written before the click request is queued; getParams reads this field when Volley builds
     * the request body.
     */
    private String clickedPackage = "";
    /**
     * Prefix that script names are appended to directly, so it must already end with a path
     * separator.
     */
    private String baseUrl = "";
    private LoadMakSekure loader;

    /**
     * The base URL and the list are set before loadAds, because loadAds queues requests that read
     * them straight away.
     */
    public AdsLoader(Activity activity) {
        this.activity = activity;
        loader = new LoadMakSekure(this.activity);
        baseUrl = loader.MitAdsService();
        ads = new ArrayList<>();
        this.setListener(listener);
        if (activity instanceof AdsLoadListener) {
            this.listener = (AdsLoadListener)activity;
        }
        // When offline nothing is queued and the listener is never called; loadAds is public so a
        // caller can start loading later.
        if (ConnectivityReceiver.isConnected()) {
            loadAds();
        }
    }

    public void setListener(AdsLoadListener listener) {
        this.listener = listener;
    }

    /**
     * checkFirstRun returns false on the first call in the app, so the download count is reported
     * only from later loads onward; fetchAds runs every time.
     */
    public void loadAds() {
        if (!checkFirstRun()) {
            updateDownloadCount();
        }

        fetchAds();
    }

    /**
     * Returns the stored flag and sets it on the first call. Example: on a fresh install
     * getBoolean falls back to false, true is written and false is returned; every later call
     * returns true.
     */
    private boolean checkFirstRun() {
        SharedPreferences pref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        boolean isFirstRun = pref.getBoolean(PREF_KEY, false);
        if (!isFirstRun) pref.edit().putBoolean(PREF_KEY, true).apply();
        return isFirstRun;
    }

    /**
     * Fires only when the server reported success 1 and at least one ad was parsed; an error, an
     * empty data array or a parse failure never reaches the listener.
     */
    private void notifyListener() {

        boolean success = (successFlag == 1) && (ads.size() > 0);
        if (success && ads != null) {
            listener.onAdsLoaded(ads);
        }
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
                            // Failures are only logged; the listener is not called.
                            Log.e("Error Grid Ads","==>"+error.getMessage());
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put(AdsConstants.PARAM_PACKAGE_NAME, activity.getPackageName());
                    params.put(AdsConstants.PARAM_AD_TYPE, AdsConstants.AD_TYPE_ONE);
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return AdsConstants.CONTENT_TYPE_FORM;
                }
            };

            // If the AppController application has not been created, getInstance returns null and
            // the resulting exception is caught and printed below.
            AppController.getInstance().addToRequestQueue(adsRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread through Volley's response delivery. It expects an object with an
     * integer success and, when that is 1, a data array whose objects carry app_name, package_name
     * and app_icon. A missing key throws JSONException, which ends the loop but keeps the items
     * already added.
     */
    private void parseAdsResponse(String res) {
        try {
            JSONObject jsonResponse = new JSONObject(res);
            successFlag = jsonResponse.getInt("success");
            if (successFlag == 1) {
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
                    // Republishes the same list reference on every item, so AppAd.getAds() returns
                    // this loader's list.
                    AppAd.setAds(ads);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Called whether or not parsing succeeded; notifyListener decides from successFlag and the
        // list size.
        notifyListener();
    }

    /**
     * Posts only this app's package name; the response is stored and errors are ignored.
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
     * Posts which package was tapped from which app. It only reports the click; opening the app is
     * left to the caller.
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

    public interface AdsLoadListener {
        void onAdsLoaded(ArrayList<AppAd> ads);
    }
}
