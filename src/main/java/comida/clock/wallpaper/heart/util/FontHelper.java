/*
 * Builds the screens' text typeface from a font file in the assets, using any Context that can
 * reach them.
 */
package comida.clock.wallpaper.heart.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The bundled font of the screens' texts, the same asset that AdsTextFont uses.
 */
public class FontHelper {

    public static Typeface getTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "Typo Quik Bold_Demo.otf");
    }
}
