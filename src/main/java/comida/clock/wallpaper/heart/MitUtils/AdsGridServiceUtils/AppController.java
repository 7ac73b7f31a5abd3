/*
 * Application subclass that holds a process-wide Volley request queue and image loader. onCreate
 * stores the instance and the application context in static fields, so getInstance and
 * getAppContext return null until the application has been created. The queue is built lazily on
 * first use, and the image loader reuses it with a BitmapLruCache.
 */
package comida.clock.wallpaper.heart.MitUtils.AdsGridServiceUtils;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class AppController extends Application {

    public static final String TAG = AppController.class
            .getSimpleName();

    private RequestQueue requestQueue;
    private ImageLoader mImageLoader;

    private static Context appContext;

    public static Context getAppContext(){
        return appContext;
    }

    private static AppController mInstance;

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        appContext = getApplicationContext();
    }

    /**
     * Created once from the application context, so the queue is not tied to any Activity.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        // Called for its side effect: it makes sure requestQueue is non-null before the image
        // loader is built around it.
        getRequestQueue();
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(requestQueue,
                    new BitmapLruCache());
        }
        return this.mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Every request added through this overload shares TAG, so cancelPendingRequests(TAG)
        // cancels all of them.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // If the queue was never created, nothing has been queued and there is nothing to cancel.
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }
}
