/*
 * Checks the screen queries of DisplayUtils under Robolectric qualifiers. unityOn applies a
 * qualifier string, then makes a freshly set-up activity UnityPlayer's current activity, which
 * getDensity reads.
 */
package com.lannora.unityPlugins.utils;

import android.app.Activity;

import com.lannora.unityPlugins.entryPoint.ExtendedUnityPlayerNativeActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DisplayUtilsTest {
    private static Activity unityOn(String qualifiers) {
        // Qualifiers are set before the activity is built, so its resources carry that screen size
        // and density.
        RuntimeEnvironment.setQualifiers(qualifiers);
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        return UnityPlayer.currentActivity;
    }

    @Test
    public void tabletIsAnXlargeOrLargeScreenOfModerateDensity() {
        unityOn("xlarge-mdpi");
        assertTrue(DisplayUtils.isTablet());
        assertTrue(ExtendedUnityPlayerNativeActivity.isTabletDevice());
        unityOn("normal-mdpi");
        assertFalse(DisplayUtils.isTablet());
        unityOn("large-xxhdpi");
        // A large screen at xxhdpi is not a tablet, so density counts as well as size.
        assertFalse(DisplayUtils.isTablet());
    }

    @Test
    public void densityIsTheScreensOrMinusOneWithoutUnity() {
        unityOn("xhdpi");
        // xhdpi is 320 in the DisplayMetrics density scale.
        assertEquals(320, DisplayUtils.getDensity());
        UnityPlayer.currentActivity = null;
        assertEquals(-1, DisplayUtils.getDensity());
    }

    @Test
    public void withoutACutoutTheNotchIsZero() {
        Activity activity = unityOn("normal-mdpi");
        assertFalse(DisplayUtils.isNotchDisplay(activity));
        // With no display cutout, every inset is 0, both in pixels and in percentages.
        assertArrayEquals(new int[4], DisplayUtils.getSafeNotchDisplaySize(activity));
        assertArrayEquals(new double[4], DisplayUtils.getSafeNotchDisplayPercentage(activity), 0);
    }
}
