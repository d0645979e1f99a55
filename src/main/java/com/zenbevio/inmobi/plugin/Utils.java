/*
 * Small static helpers for the audio plugin: turning ad metadata into a JSON string for Unity,
 * measuring the area ads are positioned within, and converting dp to pixels.
 */
package com.zenbevio.inmobi.plugin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.inmobi.ads.AdMetaInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class for common methods for InMobiUnityAudio methods
 */
public class Utils {

    /**
     * Convert AdMetaInfo to JSON string
     */
    public static String convertAdMetaInfo(AdMetaInfo adMetaInfo) {
        JSONObject jsonObject = new JSONObject();
        // On a JSONException the keys put before it remain, so a partial JSON object is returned
        // rather than an error.
        try {
            jsonObject.put("creativeID", adMetaInfo.getCreativeID());
            jsonObject.put("bid", adMetaInfo.getBid());
            // getBidInfo() must be non-null, since a NullPointerException here is not caught.
            jsonObject.put("bidInfo", adMetaInfo.getBidInfo().toString());
            jsonObject.put("bidKeyword", adMetaInfo.getBidKeyword());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Get the visible view size in pixels
     */
    public static Point getActivitySize(Context context) {
        try {
            // A non-Activity context makes this cast throw, and the method falls back to the full
            // real display size, system bars included.
            Window window = ((Activity) context).getWindow();
            View view = window.getDecorView().findViewById(android.R.id.content);
            // Before the first layout pass the content view reports 0 x 0.
            return new Point(view.getWidth(), view.getHeight());
        } catch (ClassCastException e) {
            Point point = new Point();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getRealSize(point);
            return point;
        }
    }

    /**
     * Convert dp into pixel units based on display density
     */
    public static int toPixelUnits(Activity activity, int dipUnit) {
        float density = activity.getResources().getDisplayMetrics().density;
        // Math.round rounds half up: 50 dp at density 2.75 is 137.5, giving 138.
        return Math.round(dipUnit * density);
    }
}
