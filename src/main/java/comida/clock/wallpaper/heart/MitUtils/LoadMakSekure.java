/*
 * Wraps native methods from the MakSekure library, which is loaded at class initialization;
 * MitAdsService yields the ads base URL.
 */
package comida.clock.wallpaper.heart.MitUtils;

import android.content.Context;

public class LoadMakSekure {

    Context context;
    public LoadMakSekure(Context ctx){this.context = ctx;}


    public native String xsdjzfrop();
    public native String MitAdsService();
    static {
        System.loadLibrary("MakSekure");
    }
}
