/*
 * Draws an analog clock live wallpaper: a full-screen background, a clock face, and hour, minute
 * and optional second hands rotated about the surface centre. onCreateEngine loads every bitmap
 * through BitmapLoader using the values stored in WallpaperPreferences, and scales the clock parts
 * to one square side. The engine then redraws on a Handler loop, rereading the preferences each
 * frame. It reloads bitmaps only when the background, style or size differs from the value last
 * applied. The last-applied values and the surface size are static, so every engine this process
 * creates shares them.
 */
package comida.clock.wallpaper.heart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.Calendar;

import comida.clock.wallpaper.heart.MitUtils.bitmap.BitmapLoader;
import comida.clock.wallpaper.heart.util.WallpaperPreferences;

public class MyWallpaperService extends WallpaperService {

    ClockEngine engine;
    Bitmap backgroundBitmap;
    Bitmap faceBitmap;
    Bitmap hourHandBitmap;
    Bitmap minuteHandBitmap;
    Bitmap secondHandBitmap;
    BitmapLoader bitmapLoader;
    static Context appContext;
    /**
     * Surface size stored by onSurfaceChanged. drawFrame centres every bitmap on half of these
     * values and scales reloaded backgrounds to them, so both are 0 until the first surface
     * change.
     */
    static int surfaceWidth, surfaceHeight;
    /**
     * Preference values last loaded into the bitmaps; drawFrame compares the current preferences
     * with these to decide whether to reload. They start at 0 and are static, so they outlive any
     * single engine.
     */
    static int lastBackground;
    static int lastClockStyle;
    static int lastSize;

    /**
     * Loads and scales the bitmaps before the engine draws; the background keeps its loaded size
     * here and is fitted to the surface in onSurfaceChanged.
     */
    public Engine onCreateEngine() {
        appContext = this;
        engine = new ClockEngine();
        bitmapLoader = new BitmapLoader(appContext);
        int background = WallpaperPreferences.getBackground(appContext);
        Log.e("TAG", "onCreateEngine: " +background );
        backgroundBitmap = bitmapLoader.loadBackground(background);
        faceBitmap = bitmapLoader.loadClockFace(WallpaperPreferences.getClockStyle(appContext));
        hourHandBitmap = bitmapLoader.loadHourHand(WallpaperPreferences.getClockStyle(appContext));
        minuteHandBitmap = bitmapLoader.loadMinuteHand(WallpaperPreferences.getClockStyle(appContext));
        secondHandBitmap = bitmapLoader.loadSecondHand(WallpaperPreferences.getClockStyle(appContext));
        int size = WallpaperPreferences.getClockSize(appContext);
        // The clock side grows 3 dp per size step from 160 dp: size 20 on a density-2.0 screen
        // gives 220 dp, or 440 px. drawFrame repeats the same formula, so both must change
        // together.
        int clockSide = dpToPx(160 + size * 3);
        faceBitmap = scaleBitmap(faceBitmap,clockSide,clockSide);
        hourHandBitmap = scaleBitmap(hourHandBitmap, clockSide, clockSide);
        minuteHandBitmap = scaleBitmap(minuteHandBitmap, clockSide, clockSide);
        secondHandBitmap = scaleBitmap(secondHandBitmap, clockSide, clockSide);
        return engine;
    }

    /**
     * Stretches srcBmp with independent x and y factors, so aspect ratio is not kept: a 200 by 400
     * source asked for 480 by 480 uses factors 2.4 and 1.2. Callers here always pass one square
     * side, so the height-then-width parameter order makes no difference.
     */
    private Bitmap scaleBitmap(Bitmap srcBmp, int desiredHeight, int desiredWidth) {
        int width = srcBmp.getWidth();
        int height = srcBmp.getHeight();
        float scaleWidth = ((float) desiredWidth) / width;
        float scaleHeight = ((float) desiredHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(srcBmp, 0, 0, width, height, matrix, false);
    }

    /**
     * Converts dp to pixels, rounding to nearest by adding 0.5 before truncation: 221 dp at
     * density 1.5 gives 331.5 plus 0.5, which truncates to 332.
     */
    private int dpToPx(float dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Runs the draw loop. drawRunnable calls drawFrame, which reschedules itself while visible is
     * true, and the visibility and surface callbacks start or cancel that schedule.
     */
    private class ClockEngine extends Engine {
        int clockStyle = 0;
        int background = 0;
        int size = 0;
        /**
         * A no-argument Handler binds to the looper of the thread that constructs the engine, so
         * every frame runs on that thread.
         */
        private final Handler handler = new Handler();
        private final Runnable drawRunnable = new Runnable() {
            public void run() {
                drawFrame();
            }
        };

        private Paint paint = new Paint();
        private boolean visible = true;

        public ClockEngine() {
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            // The first frame is queued at construction; if no surface exists yet, lockCanvas
            // returns null and the frame draws nothing but still reschedules.
            handler.post(drawRunnable);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            // Posting on becoming visible restarts the loop; removing the callback on hiding stops
            // it, because drawFrame only reschedules while visible is true.
            if (visible) {
                handler.post(drawRunnable);
            } else {
                handler.removeCallbacks(drawRunnable);
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Clearing visible also stops a frame that is already queued from scheduling another
            // after the surface is gone.
            visible = false;
            handler.removeCallbacks(drawRunnable);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            surfaceWidth = width;
            surfaceHeight = height;
            // Replaces the background with a copy stretched to the new surface size, so drawFrame
            // can draw it at 0,0 to fill the screen.
            backgroundBitmap=  Bitmap.createScaledBitmap(backgroundBitmap,width,height,true);
            Log.i("OnsurfaceChange", "called");
            super.onSurfaceChanged(holder, format, width, height);
        }

        /**
         * Draws one frame, then schedules the next. Preferences are read first so that a changed
         * background or clock setting takes effect on this same frame.
         */
        private void drawFrame() {
            clockStyle = WallpaperPreferences.getClockStyle(appContext);
            background = WallpaperPreferences.getBackground(appContext);
            size = WallpaperPreferences.getClockSize(appContext);

            // The reload scales to surfaceWidth and surfaceHeight, so it relies on
            // onSurfaceChanged having stored the surface size.
            if (lastBackground != background) {
                backgroundBitmap = bitmapLoader.loadBackground(WallpaperPreferences.getBackground(appContext));
                backgroundBitmap=  Bitmap.createScaledBitmap(backgroundBitmap,surfaceWidth,surfaceHeight,true);
                lastBackground = background;
            }

            final SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;

            try {
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    Calendar calendar = Calendar.getInstance();
                    // HOUR is the 12-hour value from 0 to 11, so at 30 degrees per hour the hour
                    // angle stays below 360.
                    int hoursOfDay = calendar.get(Calendar.HOUR);
                    int minutesOfHour = calendar.get(Calendar.MINUTE);
                    int secondsOfMinute = calendar.get(Calendar.SECOND);
                    int millisOfSecond = calendar.get(Calendar.MILLISECOND);

                    canvas.drawBitmap(backgroundBitmap, 0f, 0f, paint);

                    // Reload and rescale the clock bitmaps when style or size changed
                    if (lastClockStyle  != clockStyle || lastSize != size) {
                        faceBitmap = bitmapLoader.loadClockFace(WallpaperPreferences.getClockStyle(appContext));
                        hourHandBitmap = bitmapLoader.loadHourHand(WallpaperPreferences.getClockStyle(appContext));
                        minuteHandBitmap = bitmapLoader.loadMinuteHand(WallpaperPreferences.getClockStyle(appContext));
                        secondHandBitmap = bitmapLoader.loadSecondHand(WallpaperPreferences.getClockStyle(appContext));
                        int clockSide = dpToPx(160 + WallpaperPreferences.getClockSize(appContext) * 3);
                        faceBitmap = scaleBitmap(faceBitmap, clockSide,clockSide);
                        hourHandBitmap = scaleBitmap(hourHandBitmap, clockSide, clockSide);
                        minuteHandBitmap = scaleBitmap(minuteHandBitmap, clockSide, clockSide);
                        secondHandBitmap = scaleBitmap(secondHandBitmap, clockSide, clockSide);
                        lastClockStyle = clockStyle;
                        lastSize = size;
                    }

                    // Each part is drawn with its centre on the surface centre. The hands share
                    // the face's square size, so they pivot on the same point.
                    canvas.drawBitmap(faceBitmap, (surfaceWidth / 2) - (faceBitmap.getWidth() / 2), (surfaceHeight / 2) - (faceBitmap.getHeight() / 2), paint);

                    // 30 degrees per hour plus half a degree per minute, using integer division:
                    // at 3:40 the hour hand stands at 90 + 20 = 110 degrees.
                    int hourAngle = (hoursOfDay * 30) + (minutesOfHour / 2);
                    canvas.rotate(hourAngle, surfaceWidth / 2, surfaceHeight / 2);
                    canvas.drawBitmap(hourHandBitmap, (surfaceWidth / 2) - (hourHandBitmap.getWidth() / 2), (surfaceHeight / 2) - (hourHandBitmap.getHeight() / 2), paint);
                    // 6 degrees per minute plus one per 10 seconds; rotate subtracts hourAngle
                    // because canvas rotations accumulate.
                    int minuteAngle = (minutesOfHour * 6) + (secondsOfMinute / 10);
                    // At 3:40:25, minuteAngle is 240 + 2 = 242, and rotating by 242 - 110 = 132 on
                    // top of the earlier 110 puts the minute hand at 242.
                    canvas.rotate(minuteAngle - hourAngle, surfaceWidth / 2, surfaceHeight / 2);
                    canvas.drawBitmap(minuteHandBitmap, (surfaceWidth / 2) - (minuteHandBitmap.getWidth() / 2), (surfaceHeight / 2) - (minuteHandBitmap.getHeight() / 2), paint);
                    if (WallpaperPreferences.isShowSecond(appContext)) {
                        // The canvas still stands at minuteAngle, so it is subtracted, as
                        // the minute hand subtracts hourAngle.
                        if (WallpaperPreferences.isSecondAnimation(appContext)){
                            // Spreads the 6 degrees of each second across its milliseconds, so 500
                            // ms adds 3 degrees and the hand sweeps instead of ticking.
                            float angMillis = ((millisOfSecond * 6f) / 1000);
                            canvas.rotate((((secondsOfMinute * 6)+angMillis) - minuteAngle), surfaceWidth / 2, surfaceHeight / 2);
                            canvas.drawBitmap(secondHandBitmap, (surfaceWidth / 2) - (secondHandBitmap.getWidth() / 2), (surfaceHeight / 2) - (secondHandBitmap.getHeight() / 2), paint);
                        } else {
                            // In ticking mode at 25 seconds the target is 150 degrees, reached by
                            // rotating 150 - 242 = -92 from the minute hand's 242.
                            canvas.rotate((secondsOfMinute * 6) - minuteAngle, surfaceWidth / 2, surfaceHeight / 2);
                            canvas.drawBitmap(secondHandBitmap, (surfaceWidth / 2) - (secondHandBitmap.getWidth() / 2), (surfaceHeight / 2) - (secondHandBitmap.getHeight() / 2), paint);
                        }
                    }
                }

            } finally {
                // Only a canvas that was actually locked is unlocked. An IllegalArgumentException
                // from posting is swallowed, so the loop still reschedules.
                if (canvas != null) {
                    try {
                        holder.unlockCanvasAndPost(canvas);
                    } catch (IllegalArgumentException ignoredException) {
                    }
                }
            }

            // Removing pending callbacks first keeps at most one frame queued, even when
            // onVisibilityChanged has already posted another.
            handler.removeCallbacks(drawRunnable);
            if (visible) {
                if (WallpaperPreferences.isSecondAnimation(appContext)) {
                    // With the sweeping second hand, a 1 ms delay redraws almost continuously.
                    // Otherwise 200 ms gives five redraws per second, which is enough for ticking
                    // hands.
                    handler.postDelayed(drawRunnable, 1);
                } else {
                    handler.postDelayed(drawRunnable, 200);
                }
            }
        }

    }

}
