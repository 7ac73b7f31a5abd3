/*
 * Reads PNG art from the app's assets, using a path built from a background index or clock style
 * number, and decodes it into a Bitmap. Every public loader goes through the one private load
 * method, which opens and closes the stream. Index 3 gives backgrounds/bg_3.png, and style 3's
 * face is clocks/3/face.png.
 */
package comida.clock.wallpaper.heart.MitUtils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the wallpaper's art from the assets: backgrounds/bg_INDEX.png, and for each clock style
 * clocks/STYLE/face.png with its hour, minute and second hands. Each hand image is the face's size,
 * with the hand pointing at 12 from the centre, so it can be drawn over the face and rotated about
 * the centre.
 */
public class BitmapLoader {

    private final Context context;

    public BitmapLoader(Context context) {
        this.context = context;
    }

    public Bitmap loadBackground(int index) {
        return load("backgrounds/bg_" + index + ".png");
    }

    public Bitmap loadClockFace(int style) {
        return load("clocks/" + style + "/face.png");
    }

    public Bitmap loadHourHand(int style) {
        return load("clocks/" + style + "/hour.png");
    }

    public Bitmap loadMinuteHand(int style) {
        return load("clocks/" + style + "/minute.png");
    }

    public Bitmap loadSecondHand(int style) {
        return load("clocks/" + style + "/second.png");
    }

    private Bitmap load(String asset) {
        // The try-with-resources closes the asset stream whether decoding succeeds or throws. A
        // file that exists but cannot be decoded gives null from decodeStream, not an exception.
        try (InputStream in = context.getAssets().open(asset)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // A missing file, such as an index past the bundled backgrounds, becomes an unchecked
            // exception, so callers need not declare IOException.
            throw new IllegalArgumentException("No such art: " + asset, e);
        }
    }
}
