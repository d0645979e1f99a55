/*
 * Reads screen facts for Unity callers: whether the device counts as a tablet, its density in dpi,
 * and the safe insets left by a display cutout. The no-argument overloads fetch
 * UnityPlayer.currentActivity, print any exception and fall back to false or -1, while the
 * Activity overloads do the work. The cutout methods need API 28 or later and otherwise report
 * zeros, and their arrays are ordered top, bottom, left, right.
 */
package com.lannora.unityPlugins.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

/**
 * This class contains helper methods for extracting displays information
 */
public class DisplayUtils {

    /**
     * Returns false both when currentActivity is null and when reading it throws.
     */
    public static boolean isTablet() {
        try {
            return isTablet(UnityPlayer.currentActivity);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    public static boolean isTablet(Activity activity) {
        if (activity != null) {
            // Masking screenLayout leaves only the size bucket, so only large and xlarge screens
            // go on to the density test.
            boolean xlarge = ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
            boolean large = ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
            if (xlarge || large) {
                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                // Only medium, high, tv and xhigh densities count; a large screen at 480 dpi
                // (xxhigh) or at 120 dpi (low) falls through and returns false.
                switch (metrics.densityDpi) {
                    case DisplayMetrics.DENSITY_MEDIUM:
                    case DisplayMetrics.DENSITY_HIGH:
                    case DisplayMetrics.DENSITY_TV:
                    case DisplayMetrics.DENSITY_XHIGH:
                        return true;
                }
            }
        }
        return false;
    }

    public static int getDensity() {
        Activity activity = null;
        try {
            activity = UnityPlayer.currentActivity;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // -1 marks that no activity was available.
        if (null != activity) {
            return getDensity(activity);
        }
        return -1;
    }

    public static int getDensity(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // With a null activity the metrics are never filled, and their unset densityDpi is
        // returned.
        if (null != activity) {
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }
        return metrics.densityDpi;
    }

    //NOTCH--------------------------------------------------------------------------------------------------------------------------------------

    //On other devices no notch is returned
    public static double[] getSafeNotchDisplayPercentage(Activity activity) {
        // Zeros are returned below API 28, when the window service is missing, or when there is no
        // cutout.
        double[] percentage = new double[]{0, 0, 0, 0};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager windowManager = ((WindowManager) activity.getApplication().getSystemService(Context.WINDOW_SERVICE));

            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();
                Point point = new Point();
                display.getRealSize(point);
                // The longer side of the full screen size is the divisor for every inset, left and
                // right included, so the results are percentages of the long side in either
                // orientation.
                int realHeight = Math.max(point.x, point.y);

                DisplayCutout displayCutout = activity.getWindow().getDecorView().getRootView().getRootWindowInsets().getDisplayCutout();

                if (displayCutout != null) {
                    percentage = new double[4];
                    // Example: a 1080x2340 screen with an 80 px top inset gives 80 * 100.0 / 2340,
                    // about 3.42.
                    percentage[0] = (displayCutout.getSafeInsetTop() * 100.0 / realHeight);
                    percentage[1] = (displayCutout.getSafeInsetBottom() * 100.0 / realHeight);
                    percentage[2] = (displayCutout.getSafeInsetLeft() * 100.0 / realHeight);
                    percentage[3] = (displayCutout.getSafeInsetRight() * 100.0 / realHeight);
                }
            }
        }

        return percentage;
    }

    public static boolean isNotchDisplay(Activity activity)
    {
        // A notch is reported only from API 28, when the root window insets carry a cutout.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && activity.getWindow().getDecorView().getRootView().getRootWindowInsets().getDisplayCutout() != null;
    }

    public static int[] getSafeNotchDisplaySize(Activity activity)
    {
        // Raw pixel insets, ordered like the percentages; zeros below API 28 or without a cutout.
        int[] size = new int[] {0,0,0,0};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout displayCutout = activity.getWindow().getDecorView().getRootView().getRootWindowInsets().getDisplayCutout();

            if (displayCutout != null) {
                size[0] = (displayCutout.getSafeInsetTop());
                size[1] = (displayCutout.getSafeInsetBottom());
                size[2] = (displayCutout.getSafeInsetLeft());
                size[3] = (displayCutout.getSafeInsetRight());
            }
        }
        return size;
    }

}
