/*
 * Wraps one private SharedPreferences file with a typed getter and setter for each setting. Every
 * call looks the file up again by name. Every write uses apply, so the disk write happens later
 * but the value reads back at once in the same process.
 */
package comida.clock.wallpaper.heart.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The wallpaper's settings, kept in SharedPreferences. The settings and picker screens write them
 * and MyWallpaperService reads them back on every frame.
 */
public class WallpaperPreferences {

    /**
     * Renaming this file name or any key below sends every saved setting back to its default.
     */
    private static final String PREFS_NAME = "wallpaper_settings";
    private static final String KEY_BACKGROUND = "background";
    private static final String KEY_CLOCK_STYLE = "clock_style";
    private static final String KEY_CLOCK_SIZE = "clock_size";
    private static final String KEY_SHOW_SECOND = "show_second";
    private static final String KEY_SECOND_ANIMATION = "second_animation";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getBackground(Context context) {
        // The default 0 makes BitmapLoader load backgrounds/bg_0.png.
        return prefs(context).getInt(KEY_BACKGROUND, 0);
    }

    public static void saveBackground(Context context, int background) {
        prefs(context).edit().putInt(KEY_BACKGROUND, background).apply();
    }

    public static int getClockStyle(Context context) {
        // The default style 0 makes BitmapLoader load clocks/0/face.png and that style's hands.
        return prefs(context).getInt(KEY_CLOCK_STYLE, 0);
    }

    /**
     * Saves the clock style that getClockStyle reads back.
     */
    public static void saveClock(Context context, int clockStyle) {
        prefs(context).edit().putInt(KEY_CLOCK_STYLE, clockStyle).apply();
    }

    public static int getClockSize(Context context) {
        // The default size is 20. The wallpaper test expects a clock side of 160 + 3 × size dp, so
        // 20 gives 220 dp and 40 gives 280 dp.
        return prefs(context).getInt(KEY_CLOCK_SIZE, 20);
    }

    public static void setClockSize(Context context, int size) {
        prefs(context).edit().putInt(KEY_CLOCK_SIZE, size).apply();
    }

    public static boolean isShowSecond(Context context) {
        // By default the second hand is shown and the smooth sweep is off, which the settings test
        // checks through the icons.
        return prefs(context).getBoolean(KEY_SHOW_SECOND, true);
    }

    public static void setShowSecond(Context context, boolean showSecond) {
        prefs(context).edit().putBoolean(KEY_SHOW_SECOND, showSecond).apply();
    }

    public static boolean isSecondAnimation(Context context) {
        return prefs(context).getBoolean(KEY_SECOND_ANIMATION, false);
    }

    public static void setSecondAnimation(Context context, boolean secondAnimation) {
        prefs(context).edit().putBoolean(KEY_SECOND_ANIMATION, secondAnimation).apply();
    }
}
