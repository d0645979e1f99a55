/*
 * Wraps an OpenWrap banner view for a Unity bridge. The constructor builds the banner and an event
 * forwarder. loadAd and forceRefresh attach that forwarder before requesting, and the forwarder
 * relays each banner callback to the Unity listener. Placement lives in shared fields, either a
 * preset position or custom x/y values in dp, set by setBannerPosition or setBannerCustomPosition;
 * each setter also tags the impression as header, footer or unknown. When an ad arrives, the
 * forwarder posts createLayoutParams to the UI thread, which turns that placement plus
 * display-cutout insets into FrameLayout params, so placement should be chosen before the ad is
 * received.
 */
package com.pubmatic.unity.openwrapsdk;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.pubmatic.sdk.common.POBAdSize;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.log.POBLog;
import com.pubmatic.sdk.common.utility.POBUtils;
import com.pubmatic.sdk.openwrap.banner.POBBannerView;
import com.pubmatic.sdk.openwrap.core.POBBid;
import com.pubmatic.sdk.openwrap.core.POBImpression;
import com.pubmatic.sdk.openwrap.core.POBRequest;

public class POBUnityBannerView {

    /**
     * Banner view instance.
     */
    public final POBBannerView bannerView;

    /**
     * Listener which will be notified for changes in Banner's state.
     */
    public final POBUnityBannerListener unityListener;

    /**
     * Banner's Custom X position.
     */
    public int customX = Integer.MIN_VALUE;

    /**
     * Banner's Custom Y position.
     */
    public int customY = Integer.MIN_VALUE;

    /**
     * Banner's position. When set, the custom position is ignored.
     */
    public POBUnityBannerPosition position;

    /**
     * Activity creating the unity view.
     */
    public final Activity activity;

    /**
     * Size of the Banner Ad.
     */
    public final POBAdSize adSize;

    /**
     * Custom listener which extends BannerView callbacks.
     */
    public final UnityBannerEventForwarder bannerListener;

    /**
     * The banner is created right away, but the forwarder is only attached to it in loadAd or
     * forceRefresh, so no callbacks reach the Unity listener before one of those runs.
     */
    public POBUnityBannerView(Activity activity, String publisherId, int profileId, String adUnitId, POBAdSize adSize, POBUnityBannerListener listener) {
        this.activity = activity;
        this.unityListener = listener;
        this.adSize = adSize;
        bannerView = new POBBannerView(activity, publisherId, profileId, adUnitId, adSize);
        bannerView.setId(R.id.pubmatic_ad);
        bannerListener = new UnityBannerEventForwarder();
    }

    /**
     * The work is posted to the UI thread, so this returns before the banner is destroyed; after
     * destroy the view is detached from its parent only when that parent is a ViewGroup.
     */
    public void destroy() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bannerView.destroy();
                ViewParent parent = bannerView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(bannerView);
                }
            }
        });
    }

    /**
     * Unlike loadAd, this runs on the caller's thread and returns the banner's own result; the
     * forwarder is reattached so a refresh still reports to Unity even if loadAd was never called.
     */
    public boolean forceRefresh() {
        bannerView.setListener(bannerListener);
        return bannerView.forceRefresh();
    }

    public POBRequest getAdRequest() {
        return bannerView.getAdRequest();
    }

    public POBBid getBid() {
        return bannerView.getBid();
    }

    public POBAdSize getCreativeSize() {
        return bannerView.getCreativeSize();
    }

    public POBImpression getImpression() {
        return bannerView.getImpression();
    }

    /**
     * Posted to the UI thread and returns at once; the listener is set before loadAd so that no
     * early callback from the load is missed.
     */
    public void loadAd() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bannerView.setListener(bannerListener);
                bannerView.loadAd();
            }
        });
    }

    public void pauseAutoRefresh() {
        bannerView.pauseAutoRefresh();
    }

    public void resumeAutoRefresh() {
        bannerView.resumeAutoRefresh();
    }

    /**
     * Sets Banners custom position.
     * @param x X-coordinate
     * @param y Y-coordinate
     */
    public void setBannerCustomPosition(float x, float y) {

        // The impression serves as the initialisation check: without it there is nowhere to record
        // the ad position, so nothing is stored.
        POBImpression impression = getImpression();
        if (impression == null) {
            POBLog.debug("POBUnityBannerView", "Unable to set Banner's custom position. Please check Banner initialisation.");
            return;
        }

        // The float-to-int cast truncates toward zero, so 10.7 becomes 10 and -0.5 becomes 0; very
        // large negative floats saturate at Integer.MIN_VALUE and are then treated as unset below.
        int _x = (int) x;
        int _y = (int) y;

        POBLog.debug("POBUnityBannerView", "Setting Banner's custom position: " + _x + "," + _y);

        // Without an ad size the banner rectangle cannot be built, so the position is reported as
        // UNKNOWN and the custom coordinates keep their previous values.
        if (_x <= Integer.MIN_VALUE || _y <= Integer.MIN_VALUE || adSize == null) {
            impression.setAdPosition(POBRequest.AdPosition.UNKNOWN);
            return;
        }

        customX = _x;
        customY = _y;

        POBRequest.AdPosition adPosition = POBRequest.AdPosition.UNKNOWN;

        Rect ad = new Rect(customX, customY, customX + adSize.getAdWidth(),
                customY + adSize.getAdHeight());
        // The screen size is converted from pixels to dp so that it is in the same units as the ad
        // rectangle built from customX/customY and the ad size.
        int deviceWidth = POBUtils.convertPixelToDp(Resources.getSystem().getDisplayMetrics().widthPixels);
        int deviceHeight = POBUtils.convertPixelToDp(Resources.getSystem().getDisplayMetrics().heightPixels);
        Rect screenRect = new Rect(0,0,deviceWidth, deviceHeight);

        // Rect.intersects needs a real overlap, so edges that only touch do not count. For
        // example, on a 360x640 dp screen a 320x50 ad at y=300 overlaps and 300 <= 320 gives
        // HEADER, y=400 gives FOOTER, and y=700 lies fully off-screen and stays UNKNOWN.
        if ( Rect.intersects(screenRect, ad) ) {
            adPosition =  customY <= deviceHeight / 2 ?
                        POBRequest.AdPosition.HEADER :
                        POBRequest.AdPosition.FOOTER;
        }

        impression.setAdPosition(adPosition);
    }

    /**
     * Sets Banners position.
     * @param position Banner's position
     */
    public void setBannerPosition(int position) {
        POBImpression impression = getImpression();
        if (impression == null) {
            POBLog.debug("POBUnityBannerView", "Unable to set Banner's position. Please check Banner initialisation.");
            return;
        }

        // Any code not listed, including 4 and out-of-range values, falls back to BottomCenter for
        // layout purposes.
        POBUnityBannerPosition pos = POBUnityBannerPosition.BottomCenter;
        switch (position) {
            case 0:
                pos = POBUnityBannerPosition.TopCenter;
                break;
            case 1:
                pos = POBUnityBannerPosition.TopLeft;
                break;
            case 2:
                pos = POBUnityBannerPosition.TopRight;
                break;
            case 3:
                pos = POBUnityBannerPosition.Center;
                break;
            case 6:
                pos = POBUnityBannerPosition.BottomRight;
                break;
            case 5:
                pos = POBUnityBannerPosition.BottomLeft;
                break;
        }

        this.position = pos;

        POBRequest.AdPosition adPosition = POBRequest.AdPosition.UNKNOWN;
        // The header/footer choice compares the raw integer with the enum values rather than using
        // pos, so a code that matches no enum value keeps UNKNOWN even though this.position became
        // BottomCenter.
        if (position == POBUnityBannerPosition.TopLeft.getValue() ||
                position == POBUnityBannerPosition.TopRight.getValue() ||
                position == POBUnityBannerPosition.TopCenter.getValue() ||
                position == POBUnityBannerPosition.Center.getValue()) {
            adPosition = POBRequest.AdPosition.HEADER;
        } else if (position == POBUnityBannerPosition.BottomLeft.getValue() ||
                position == POBUnityBannerPosition.BottomRight.getValue() ||
                position == POBUnityBannerPosition.BottomCenter.getValue()) {
            adPosition = POBRequest.AdPosition.FOOTER;
        }

        // Set the banner's ad placement position
        impression.setAdPosition(adPosition);
    }

    /**
     * Create the layout params for the banner view object, with its position and margin.
     * @param bannerView Banner view instance.
     * @return Banner view's layout params.
     */
    public final FrameLayout.LayoutParams createLayoutParams(POBBannerView bannerView) {

        // Initialize with default value
        int safeAreaInsetTop = 0;
        // Insets stay 0 below API 28, when the window or insets are unavailable, or when there is
        // no cutout, so the margins then reduce to the plain position.
        int safeAreaInsetBottom = 0;
        int safeAreaInsetLeft = 0;
        int safeAreaInsetRight = 0;

        // Do not use DisplayCutout class methods if it is not on API level 28 or higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = activity.getWindow();
            if (window != null) {
                // The root insets are only available once the decor view is attached; the null
                // checks keep the zero defaults in that case.
                WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
                if (windowInsets != null) {
                    DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                    if (displayCutout != null) {
                        safeAreaInsetTop = displayCutout.getSafeInsetTop();
                        safeAreaInsetLeft = displayCutout.getSafeInsetLeft();
                        safeAreaInsetBottom = displayCutout.getSafeInsetBottom();
                        safeAreaInsetRight = displayCutout.getSafeInsetRight();
                    }
                }
            }
        }

        // The creative size is in dp and is converted to pixels for the layout. With no creative
        // size, the view wraps its content instead.
        POBAdSize customSize = bannerView.getCreativeSize();

        FrameLayout.LayoutParams params;

        if (customSize != null) {
            int x = POBUtils.convertDpToPixel(customSize.getAdWidth());
            int y = POBUtils.convertDpToPixel(customSize.getAdHeight());
            params = new FrameLayout.LayoutParams(x, y);
        } else {
            params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        // The bottom and right cutout insets are applied as margins on every path. Only
        // bottom-anchored gravities or right-aligned ones are actually pushed by them.
        params.bottomMargin = safeAreaInsetBottom;
        params.rightMargin = safeAreaInsetRight;

        if (this.position == null) {
            // Custom coordinates are converted from dp to pixels, and each is raised to at least
            // the cutout inset. For example, customY 0 with an 80 px top inset gives topMargin 80.
            int x = Math.max(POBUtils.convertDpToPixel(customX), safeAreaInsetLeft);
            int y = Math.max(POBUtils.convertDpToPixel(customY), safeAreaInsetTop);
            params.leftMargin = x;
            params.topMargin = y;
        } else {
            // Preset positions get their gravity and inset margins. The top inset is added just
            // for the three top positions.
            params.leftMargin = safeAreaInsetLeft;
            if (this.position == POBUnityBannerPosition.TopLeft  ||
                    this.position == POBUnityBannerPosition.TopCenter ||
                    this.position == POBUnityBannerPosition.TopRight) {
                params.topMargin = safeAreaInsetTop;
            }
            // The switch default covers BottomCenter; bottom positions get no top margin and rely
            // on the bottomMargin set above.
            switch (this.position) {
                case TopLeft:
                    params.gravity = Gravity.TOP | Gravity.LEFT;
                    break;
                case TopCenter:
                    params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    break;
                case TopRight:
                    params.gravity = Gravity.TOP | Gravity.RIGHT;
                    break;
                case Center:
                    params.gravity = Gravity.CENTER;
                    break;
                case BottomLeft:
                    params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    break;
                case BottomRight:
                    params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    break;
                default:
                    params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    break;
            }
        }

        return params;
    }

    /**
     * Every callback checks the Unity listener for null, so a banner built without a listener
     * still loads and lays out.
     */
    public class UnityBannerEventForwarder extends POBBannerView.POBBannerViewListener {

        @Override
        public void onAdClicked(POBBannerView bannerView) {
            if (unityListener != null) {
                unityListener.onAdClicked();
            }
        }

        @Override
        public void onAdClosed(POBBannerView bannerView) {
            if (unityListener != null) {
                unityListener.onAdClosed();
            }
        }

        @Override
        public void onAdFailed(POBBannerView bannerView, POBError error) {
            if (unityListener != null) {
                unityListener.onAdFailedToLoad(error);
            }
        }

        @Override
        public void onAdImpression(POBBannerView bannerView) {
            if (unityListener != null) {
                unityListener.onAdImpression();
            }
        }

        @Override
        public void onAdOpened(POBBannerView bannerView) {
            if (unityListener != null) {
                unityListener.onAdOpened();
            }
        }

        @Override
        public void onAdReceived(POBBannerView bannerView) {
            // The layout is posted to the UI thread, but the Unity listener is notified right away
            // on the calling thread. When called off the UI thread, Unity may therefore hear about
            // the ad before its layout params are applied.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Layout must be set on the UI thread.
                    bannerView.setLayoutParams(createLayoutParams(bannerView));
                }
            });
            if (unityListener != null) {
                unityListener.onAdReceived();
            }
        }

        @Override
        public void onAppLeaving(POBBannerView bannerView) {
            if (unityListener != null) {
                unityListener.onAppLeaving();
            }
        }
    }
}
