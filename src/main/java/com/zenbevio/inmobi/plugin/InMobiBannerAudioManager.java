/*
 * Finds an InMobiBanner already in the Unity activity's view tree by placement id and attaches an
 * SDK audio listener to it. The listener forwards status changes, tagged with the banner's
 * placement id, to the plugin's AudioListener. The search and registration run on the UI thread.
 * If there is no activity or no matching banner yet, the request is silently dropped, so it must
 * follow the banner being attached to the window.
 */
package com.zenbevio.inmobi.plugin;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.inmobi.ads.AudioStatus;
import com.inmobi.ads.InMobiBanner;

public class InMobiBannerAudioManager {

    private final AudioListener audioListener;

    public InMobiBannerAudioManager(AudioListener audioListener) {
        this.audioListener = audioListener;
    }

    /**
     * Depth-first search that returns the first match in child order. A ViewGroup that is itself
     * an InMobiBanner ends its branch: on a placement id mismatch its children are not searched.
     * The id is compared as the decimal text of the long, so "123" matches but "0123" or " 123"
     * does not.
     */
    private static InMobiBanner getInMobiBannerInstance(ViewGroup viewGroup, String placementId) {
        if (viewGroup instanceof InMobiBanner) {
            InMobiBanner inMobiBanner = (InMobiBanner) viewGroup;
            if (String.valueOf(inMobiBanner.getPlacementId()).equals(placementId)) {
                return inMobiBanner;
            } else {
                return null;
            }
        }
        for (int i = 0; i < viewGroup.getChildCount(); ++i) {
            View child = viewGroup.getChildAt(i);
            if (!(child instanceof ViewGroup)) continue;
            InMobiBanner inMobiBanner = getInMobiBannerInstance((ViewGroup) child, placementId);
            if (inMobiBanner != null) {
                return inMobiBanner;
            }
        }
        return null;
    }

    public void addAudioListener(final String placementId) {
        final Activity activity = InMobiPlugin.getUnityActivity();

        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = null;
                if (activity.getWindow() != null) {
                    view = activity.getWindow().getDecorView();
                }
                if (view instanceof ViewGroup) {
                    InMobiBanner inMobiBanner = getInMobiBannerInstance((ViewGroup) view, placementId);
                    if (inMobiBanner != null) {

                        // Registration is keyed to the banner instance found, so a banner created
                        // later with the same placement needs another call.
                        com.inmobi.ads.banner.InMobiBannerAudioManager.setAudioListener(inMobiBanner, new com.inmobi.ads.banner.AudioListener() {
                            @Override
                            public void onAudioStatusChanged(InMobiBanner inMobiBanner, AudioStatus audioStatus) {
                                audioListener.onAudioStatusChanged(inMobiBanner.getPlacementId(), AudioStatus.to(audioStatus));
                            }
                        });
                    }
                }
            }
        });
    }
}
