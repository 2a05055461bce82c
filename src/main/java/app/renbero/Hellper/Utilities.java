/*
 * Stateless static helpers: dp to pixels, the screen width in dp, and seconds as a clock string.
 */
package app.renbero.Hellper;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Small screen and time helpers.
 */
public class Utilities {

    /**
     * This uses the system resources' density, so it needs no context.
     */
    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int getScreenWidthInDPs(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Example: 1080 pixels at density 2.75 gives 392.7, which rounds to 393.
        return Math.round(displayMetrics.widthPixels / displayMetrics.density);
    }

    /**
     * Whole seconds as "mm:ss", or "h:mm:ss" from one hour on. Example: 83 gives "01:23".
     */
    public static String getDurationString(long seconds) {
        // Example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds, printed as "1:02:05".
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);
    }
}
