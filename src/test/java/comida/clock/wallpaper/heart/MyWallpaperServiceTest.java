/*
 * Drives the live wallpaper's engine frame by frame without a display. A test surface hands out a
 * new recording canvas each time it is locked, and the main looper runs one task at a time until
 * the engine locks one. Each frame records the rotation in effect when each bitmap was drawn, so
 * hand angles can be checked against the clock read just before the frame. Settings are written
 * through WallpaperPreferences to check that the engine picks them up.
 */
package comida.clock.wallpaper.heart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import com.android.internal.view.BaseSurfaceHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.IdentityHashMap;
import java.util.Map;

import comida.clock.wallpaper.heart.MitUtils.bitmap.BitmapLoader;
import comida.clock.wallpaper.heart.util.WallpaperPreferences;

@RunWith(RobolectricTestRunner.class)
public class MyWallpaperServiceTest {
    private static final int WIDTH = 480, HEIGHT = 800;
    private final Context app = RuntimeEnvironment.getApplication();
    private final Surface surface = new Surface();
    private MyWallpaperService service;

    /** A frame: a canvas over a bitmap that notes the rotation at which each bitmap is drawn. */
    static final class Frame extends Canvas {
        final Bitmap pixels;
        /**
         * Keyed by the exact Bitmap objects the service exposes in its fields. If a bitmap is
         * drawn twice, its last draw wins.
         */
        final Map<Bitmap, Float> angles = new IdentityHashMap<>();
        /**
         * Sums every rotate call and is not changed by save or restore. It matches the canvas
         * angle only if the engine undoes each turn with an opposite rotate, as these tests
         * expect.
         */
        float rotation;
        Calendar before, after;

        Frame(Bitmap pixels) {
            super(pixels);
            this.pixels = pixels;
        }

        @Override
        public void rotate(float degrees) {
            rotation += degrees;
            super.rotate(degrees);
        }

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            // Records the running rotation at the moment of each draw.
            angles.put(bitmap, rotation);
            super.drawBitmap(bitmap, left, top, paint);
        }
    }

    /** The wallpaper's surface as the system hands it: a new canvas each time it is locked. */
    static final class Surface extends BaseSurfaceHolder {
        Frame frame;

        @Override
        public Canvas lockCanvas() {
            frame = new Frame(Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888));
            return frame;
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }

        @Override
        public void onUpdateSurface() {
        }

        @Override
        public void onRelayoutContainer() {
        }

        @Override
        public boolean onAllowLockCanvas() {
            return true;
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }
    }

    @Before
    public void createEngine() {
        // The settings are saved before the service is created, so the engine's first art load
        // uses style 3, background 7 and size 20.
        WallpaperPreferences.saveClock(app, 3);
        WallpaperPreferences.saveBackground(app, 7);
        WallpaperPreferences.setClockSize(app, 20);
        service = Robolectric.setupService(MyWallpaperService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        // The engine's surface holder field is swapped by reflection so its drawing lands on this
        // Surface. onSurfaceChanged then gives it the 480 × 800 size.
        ReflectionHelpers.setField(engine, "mSurfaceHolder", surface);
        engine.onSurfaceChanged(surface, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
    }

    /** Runs the engine's next frame, again until the clock's second did not turn meanwhile. */
    private Frame nextFrame() {
        while (true) {
            surface.frame = null;
            Calendar before = Calendar.getInstance();
            while (surface.frame == null) {
                // Runs one queued task at a time, so the loop stops right after the task that
                // locked the canvas.
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            Calendar after = Calendar.getInstance();
            // If the second turned while the frame was drawn, the test retries, so the expected
            // angles from before match the time the engine read.
            if (before.get(Calendar.SECOND) == after.get(Calendar.SECOND)) {
                surface.frame.before = before;
                surface.frame.after = after;
                return surface.frame;
            }
        }
    }

    private int px(int dp) {
        // Converts dp to px, rounding half up. For example, at density 1.5, 220 dp is 330 + 0.5,
        // which truncates to 330.
        return (int) (dp * service.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static int colour(Bitmap art) {
        // Samples the centre pixel as the single colour that identifies a piece of art.
        return art.getPixel(art.getWidth() / 2, art.getHeight() / 2);
    }

    @Test
    public void theEngineDrawsTheSavedArtAtTheSavedSize() {
        BitmapLoader art = new BitmapLoader(app);
        for (Bitmap part : new Bitmap[]{service.faceBitmap, service.hourHandBitmap, service.minuteHandBitmap, service.secondHandBitmap}) {
            // Every piece is scaled to a square of 160 + 3 × size dp; size 20 gives 220 dp.
            assertEquals(px(160 + 3 * 20), part.getWidth());
            assertEquals(px(160 + 3 * 20), part.getHeight());
        }
        Frame frame = nextFrame();
        // Pixel (2, 2) is far from the centred clock, so it shows the background.
        assertEquals(colour(art.loadBackground(7)), frame.pixels.getPixel(2, 2));
        assertEquals(colour(art.loadClockFace(3)), colour(service.faceBitmap));
        // This point lies 100 dp minus 4 px left of centre, inside the 110 dp half-width of a 220
        // dp face.
        assertEquals(colour(art.loadClockFace(3)), frame.pixels.getPixel(WIDTH / 2 - px(200) / 2 + 4, HEIGHT / 2));
    }

    @Test
    public void theHandsTurnToTheTime() {
        WallpaperPreferences.setShowSecond(app, true);
        WallpaperPreferences.setSecondAnimation(app, false);
        Frame frame = nextFrame();
        Calendar now = frame.before;
        int hour = now.get(Calendar.HOUR), minute = now.get(Calendar.MINUTE), second = now.get(Calendar.SECOND);
        // The hour hand turns 30° per hour plus 0.5° per minute, with integer division; 3:50 gives
        // 90 + 25 = 115. The minute hand turns 6° per minute plus 1° per 10 s; 50 min 45 s gives
        // 300 + 4 = 304. The second hand turns 6° per second.
        assertEquals(hour * 30 + minute / 2, frame.angles.get(service.hourHandBitmap), 0);
        assertEquals(minute * 6 + second / 10, frame.angles.get(service.minuteHandBitmap), 0);
        assertEquals(second * 6, frame.angles.get(service.secondHandBitmap), 0);
    }

    @Test
    public void theSecondHandSweepsWithAnimationAndHidesWhenOff() {
        WallpaperPreferences.setSecondAnimation(app, true);
        Frame frame = nextFrame();
        float angle = frame.angles.get(service.secondHandBitmap);
        // With animation the angle includes milliseconds at 0.006° per ms; for example, 30.500 s
        // gives 183°. The angle must lie between the angles at the reads before and after the
        // frame, with 0.001° of slack for float rounding.
        float from = frame.before.get(Calendar.SECOND) * 6 + frame.before.get(Calendar.MILLISECOND) * 6f / 1000;
        float to = frame.after.get(Calendar.SECOND) * 6 + frame.after.get(Calendar.MILLISECOND) * 6f / 1000;
        assertTrue(angle + " in " + from + ".." + to, from - 1e-3 <= angle && angle <= to + 1e-3);

        WallpaperPreferences.setShowSecond(app, false);
        // When the second hand is off it is not drawn at all, rather than drawn at 0°.
        assertFalse(nextFrame().angles.containsKey(service.secondHandBitmap));
    }

    @Test
    public void aChangedSettingShowsOnTheNextFrame() {
        BitmapLoader art = new BitmapLoader(app);
        // A first frame is drawn before the change, so the next frame shows that the engine
        // reloads its art, not just its first load.
        nextFrame();
        WallpaperPreferences.saveClock(app, 5);
        WallpaperPreferences.saveBackground(app, 2);
        WallpaperPreferences.setClockSize(app, 40);
        Frame frame = nextFrame();
        assertEquals(colour(art.loadBackground(2)), frame.pixels.getPixel(2, 2));
        assertNotNull(frame.angles.get(service.faceBitmap));
        // Size 40 gives a side of 160 + 120 = 280 dp.
        assertEquals(px(160 + 3 * 40), service.faceBitmap.getWidth());
        assertEquals(colour(art.loadClockFace(5)), colour(service.faceBitmap));
    }
}
