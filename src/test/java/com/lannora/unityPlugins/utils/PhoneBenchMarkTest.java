/*
 * Checks under Robolectric the tier PhoneBenchMark.beginTest returns or writes into views, and the
 * GPU class getGpuInfo derives from the GL ES version. setGlEsVersion sets the version that the
 * shadowed ActivityManager reports, so tests call it before calling PhoneBenchMark.
 * slowHashingEarnsNoPoints also puts a slow SHA-1 provider first among the JVM's security
 * providers and always removes it afterwards.
 */
package com.lannora.unityPlugins.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigestSpi;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneBenchMarkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void setGlEsVersion(int major, int minor) {
        ConfigurationInfo info = new ConfigurationInfo();
        // The major version goes in the high 16 bits and the minor in the low ones, so 3.1 gives
        // 0x30001.
        info.reqGlEsVersion = major << 16 | minor;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    @Test
    public void beginTestGivesATier() {
        int tier = PhoneBenchMark.beginTest(app);
        assertTrue(tier >= 0 && tier <= 3);
    }

    @Test
    public void beginTestWritesTheResultIntoTheViews() {
        setGlEsVersion(3, 1);
        TextView[] views = new TextView[4];
        for (int i = 0; i < views.length; i++)
            views[i] = new TextView(app);
        PhoneBenchMark.beginTest(views, app);

        // The tier name must be one of four, and GL ES 3.1, set above, fixes the GPU class line at
        // 5.
        assertTrue(Arrays.asList("LOW_END", "MID_LOW_END ", "MID_HIGH_END", "HIGH_END").contains(views[0].getText().toString()));
        assertTrue(views[1].getText().toString().matches("\\d+"));
        assertTrue(views[2].getText().toString().matches("\\d+ MB / Heap limit : \\d+"));
        assertEquals("Class : 5", views[3].getText().toString());
    }

    /** A SHA-1 whose first digest takes 2.5 s, as on a very slow device. */
    public static class SlowSha1 extends MessageDigestSpi {
        /**
         * Static and never reset, so only the first digest in the JVM run sleeps and later ones
         * return at once.
         */
        static boolean slept;
        @Override protected void engineUpdate(byte input) {}
        @Override protected void engineUpdate(byte[] input, int offset, int len) {}
        @Override protected void engineReset() {}
        @Override protected byte[] engineDigest() {
            if (!slept) {
                slept = true;
                try { Thread.sleep(2500); } catch (InterruptedException e) { throw new RuntimeException(e); }
            }
            return new byte[20];
        }
    }

    @Test
    public void slowHashingEarnsNoPoints() {
        setGlEsVersion(3, 2);
        Provider slow = new Provider("SlowSha1", "1", "slow SHA-1") {{
            put("MessageDigest.SHA-1", SlowSha1.class.getName());
        }};
        // Position 1 puts this provider ahead of all others, so SHA-1 lookups get SlowSha1.
        Security.insertProviderAt(slow, 1);
        try {
            // No RAM or heap points; GLES 3.2 gives 6, and 2.5 s of hashing adds nothing.
            assertEquals(0, PhoneBenchMark.beginTest(app));
        } finally {
            // Done in finally so that a failed assertion can't leave the slow SHA-1 in place for
            // later tests.
            Security.removeProvider("SlowSha1");
        }
    }

    @Test
    public void gpuClassFollowsTheGlEsVersion() {
        int[][] versions = {{1, 0}, {1, 1}, {2, 0}, {3, 0}, {3, 1}, {3, 2}, {3, 3}};
        // Expected class per version: 3.0 gives 4, so no version here gives 3, and 3.3 stays at 6
        // like 3.2.
        int[] classes = {0, 1, 2, 4, 5, 6, 6};
        for (int i = 0; i < versions.length; i++) {
            setGlEsVersion(versions[i][0], versions[i][1]);
            assertEquals(classes[i], PhoneBenchMark.getGpuInfo(app));
        }
    }
}
