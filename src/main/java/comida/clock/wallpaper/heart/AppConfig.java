package comida.clock.wallpaper.heart;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class AppConfig {

    public static final boolean enabled = true;

    /**
     * Package name of your app.
     */
    public static final String packageName = BuildConfig.APPLICATION_ID;

    /**
     * Url prefix of app store.
     */
    public static String storeLinkPrefix = "https://play.google.com/store/apps/details?id=";

    /**
     * Developer page on the app store.
     */
    public static String developerStoreUrl = "https://play.google.com/store/apps/developer?id=ExampleDeveloper";

    /**
     * Text to be shared, with the store link of the app.
     */
    public static String shareText = "Created via - " + storeLinkPrefix + packageName;

    /**
     * Static lists shared by the whole process; their contents stay until they are removed
     * explicitly.
     */
    public static ArrayList<Bitmap> backgroundBitmaps = new ArrayList<>();
    public static ArrayList<Bitmap> clockBitmaps = new ArrayList<>();

}
