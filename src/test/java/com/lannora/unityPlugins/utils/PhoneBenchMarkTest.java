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

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneBenchMarkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void setGlEsVersion(int major, int minor) {
        ConfigurationInfo info = new ConfigurationInfo();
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

        assertTrue(Arrays.asList("LOW_END", "MID_LOW_END ", "MID_HIGH_END", "HIGH_END").contains(views[0].getText().toString()));
        assertTrue(views[1].getText().toString().matches("\\d+"));
        assertTrue(views[2].getText().toString().matches("\\d+ MB / Heap limit : \\d+"));
        assertEquals("Class : 5", views[3].getText().toString());
    }

    @Test
    public void gpuClassFollowsTheGlEsVersion() {
        int[][] versions = {{1, 0}, {1, 1}, {2, 0}, {3, 0}, {3, 1}, {3, 2}, {3, 3}};
        int[] classes = {0, 1, 2, 4, 5, 6, 6};
        for (int i = 0; i < versions.length; i++) {
            setGlEsVersion(versions[i][0], versions[i][1]);
            assertEquals(classes[i], PhoneBenchMark.getGpuInfo(app));
        }
    }
}
