/*
 * Bridges a single InMobi audio ad to Unity: create builds the InMobiAudio view, forwards each SDK
 * callback to the UnityAudioAdListener, and adds the view to a shared full-window RelativeLayout.
 * Statuses are forwarded as enum ordinals, and metadata and click or reward maps as JSON strings.
 * The inMobiAudio field is the only changing state; load, show, setKeywords, setPosition and
 * destroy all act on it and expect create to have set it. Each public method posts its work
 * through runOnUiThread, so calls made from one non-UI thread run on the UI thread in the order
 * they were made. Once destroy clears the field, create can build a new instance.
 */
package com.zenbevio.inmobi.plugin;

import android.app.Activity;
import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.AudioStatus;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiAudio;
import com.inmobi.ads.listeners.AudioAdEventListener;

import java.util.Map;

public class Audio {
    // Reference to the current UnityActivity
    private final Activity activity;
    /**
     * Receives every forwarded event; set once and used by the listener built in create.
     */
    private final UnityAudioAdListener unityAudioAdListener;
    // Instance of InMobiAudio
    private InMobiAudio inMobiAudio;

    /**
     * Default constructor
     *
     * @param unityAudioAdListener UnityAudioAdListener listener instance for sending all the callbacks to Unity
     */
    public Audio(UnityAudioAdListener unityAudioAdListener) {
        this.unityAudioAdListener = unityAudioAdListener;
        // Read once at construction, so this object stays tied to the activity current at that
        // time, and all later UI work runs on it.
        activity = InMobiPlugin.getUnityActivity();
    }

    /**
     * Returns the container every ad is added to. It looks for a RelativeLayout with the fixed id
     * in the decor view and only makes a new full-window one with that id when none is found, so
     * later calls reuse one container rather than stacking new ones.
     */
    private RelativeLayout getParentRelativeLayout() {
        if (activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
            View view = activity.getWindow().getDecorView().findViewById(-1718471594);
            if (view instanceof RelativeLayout) {
                return (RelativeLayout) view;
            }
        }

        RelativeLayout relativeLayout = new RelativeLayout(activity);
        relativeLayout.setId(-1718471594);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // addContentView places the layout over the existing content instead of replacing it.
        activity.addContentView(relativeLayout, layoutParams);

        return relativeLayout;
    }

    /**
     * To create an InMobiAudio instance and set layout params and add to the Audio instance to current relative layout
     *
     * @param placementId     String
     * @param widthInPixels   int
     * @param heightInPixels  int
     */
    public void create(final String placementId, final int widthInPixels, final int heightInPixels) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only one instance at a time: a second create is ignored until destroy has
                // cleared the field, and the placement and size passed with it are dropped.
                if (inMobiAudio != null) {
                    Log.i("[InMobi]", "Destroy the current Object before creating a New Instance.");
                    return;
                }
                // Long.parseLong throws NumberFormatException on a non-numeric or null placement
                // id.
                inMobiAudio = new InMobiAudio(activity, Long.parseLong(placementId));
                inMobiAudio.setExtras(InMobiPlugin.getTpParams());
                inMobiAudio.setListener(new AudioAdEventListener() {
                    @Override
                    public void onAdLoadFailed(InMobiAudio inMobiAudio, InMobiAdRequestStatus inMobiAdRequestStatus) {
                        unityAudioAdListener.onAdLoadFailed(inMobiAdRequestStatus.getMessage());
                    }

                    @Override
                    public void onAudioStatusChanged(InMobiAudio inMobiAudio, AudioStatus audioStatus) {
                        // Unity receives the ordinal, so the mapping depends on the declaration
                        // order of AudioStatus.
                        unityAudioAdListener.onAudioStatusChanged(audioStatus.ordinal());
                    }

                    @Override
                    public void onAdImpression(InMobiAudio inMobiAudio) {
                        unityAudioAdListener.onAdImpression();
                    }

                    @Override
                    public void onAdDisplayed(InMobiAudio inMobiAudio) {
                        unityAudioAdListener.onAdDisplayed();
                    }

                    @Override
                    public void onAdDismissed(InMobiAudio inMobiAudio) {
                        unityAudioAdListener.onAdDismissed();
                    }

                    @Override
                    public void onUserLeftApplication(InMobiAudio inMobiAudio) {
                        unityAudioAdListener.onUserLeftApplication();
                    }

                    @Override
                    public void onAdClicked(InMobiAudio inMobiAudio, Map<Object, ?> map) {
                        unityAudioAdListener.onAdInteraction(InMobiPlugin.mapToJSONObject((Map) map));
                    }

                    @Override
                    public void onRewardsUnlocked(InMobiAudio inMobiAudio, Map<Object, ?> map) {
                        unityAudioAdListener.onAdRewardActionCompleted(InMobiPlugin.mapToJSONObject((Map) map));
                    }

                    @Override
                    public void onAdFetchSuccessful(InMobiAudio inMobiAudio, AdMetaInfo adMetaInfo) {
                        super.onAdFetchSuccessful(inMobiAudio, adMetaInfo);
                        unityAudioAdListener.onAdFetchSucceeded(Utils.convertAdMetaInfo(adMetaInfo));
                    }

                    @Override
                    public void onAdFetchFailed(InMobiAudio inMobiAudio, InMobiAdRequestStatus inMobiAdRequestStatus) {
                        super.onAdFetchFailed(inMobiAudio, inMobiAdRequestStatus);
                        unityAudioAdListener.onAdFetchFailed(inMobiAdRequestStatus.getMessage());
                    }

                    @Override
                    public void onAdLoadSucceeded(InMobiAudio inMobiAudio, AdMetaInfo adMetaInfo) {
                        super.onAdLoadSucceeded(inMobiAudio, adMetaInfo);
                        unityAudioAdListener.onAdLoadSucceeded(Utils.convertAdMetaInfo(adMetaInfo));
                    }
                });

                // The sizes are scaled by display density as dp values, whatever the parameter
                // names say; for example, 320 x 50 at density 2.0 becomes 640 x 100 pixels.
                int xOffset = Utils.toPixelUnits(activity, widthInPixels);
                int yOffset = Utils.toPixelUnits(activity, heightInPixels);
                RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(xOffset, yOffset);
                inMobiAudio.setLayoutParams(adParams);
                // The same params object is set on the view and passed to addView, so setPosition
                // later reads these width and height values back.
                getParentRelativeLayout().addView(inMobiAudio, adParams);
            }
        });
    }

    /**
     * Destroy the instance of the current InMobiAudio ad.
     */
    public void destroy() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Detaches the view from whatever parent holds it, not only the shared layout,
                // then clears the field so create may run again.
                ViewParent parent = inMobiAudio.getParent();
                if (parent instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup) parent;
                    vg.removeView(inMobiAudio);
                }
                inMobiAudio.removeAllViews();
                inMobiAudio = null;
            }
        });
    }

    /**
     * Loads the InMobiAudio ad for the current instantiated object.
     */
    public void load() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Results arrive through the listener set in create, as onAdLoadSucceeded or
                // onAdLoadFailed.
                inMobiAudio.load();
            }
        });
    }

    /**
     * Sets the desired position for the current InMobiAudio instance
     *
     * @param xOffset int
     * @param yOffset int
     */
    public void setPosition(final int xOffset, final int yOffset) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The cast holds because create gave the view RelativeLayout params.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) inMobiAudio.getLayoutParams();
                Point screenSize = Utils.getActivitySize(activity);

                int viewWidth = screenSize.x;
                int viewHeight = screenSize.y;
                int x = xOffset;
                // yOffset counts up from the bottom of the content view, while xOffset counts from
                // the left. Both are then clamped to non-negative and pulled back so the ad's
                // right and bottom edges stay inside. Example: content 1080 x 1920, ad 320 x 50
                // and offsets (900, 100) give y = 1820, which fits, and x = 900, which would reach
                // 1220 and becomes 760.
                int y = viewHeight - yOffset;
                // These hold the ad's own width and height from its layout params, whatever their
                // names say.
                int screenWidth = layoutParams.width;
                int screenHeight = layoutParams.height;

                x = Math.max(x, 0);
                y = Math.max(y, 0);

                y = y + screenHeight > viewHeight ? viewHeight - screenHeight : y;
                x = x + screenWidth > viewWidth ? viewWidth - screenWidth : x;

                // Margins place the ad because its params carry no alignment rules, so they count
                // from the container's top-left corner.
                layoutParams.leftMargin = x;
                layoutParams.topMargin = y;
                inMobiAudio.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Show the instance of the current InMobiAudio Ad.
     */
    public void show() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                inMobiAudio.show();
            }
        });
    }

    /**
     * Sets the keywords for the current InMobiAudio instance.
     *
     * @param keywords String
     */
    public void setKeywords(final String keywords) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                inMobiAudio.setKeywords(keywords);
            }
        });
    }

    // No-op
    public void setIsMovable(boolean movable) {
    }

    // No-op
    public void setOnOrientationChange() {
    }
}
