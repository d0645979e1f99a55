/*
 * Runs validateLicensing on a plain activity with the build's public key and expects exactly one
 * message to Unity: the refusal "false".
 */
package com.lannora.unityPlugins.utils;

import android.app.Activity;

import com.lannora.unityPlugins.BuildConfig;
import com.lannora.unityPlugins.Unity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LicenseCheckTest {
    @Test
    public void validateLicensingSendsTheRefusal() {
        LicenseCheck.validateLicensing(Robolectric.buildActivity(Activity.class).setup().get(), BuildConfig.base64PublicKey);
        assertEquals(Collections.singletonList("LicensingGameObject.LicenseResponseEvent: false"), Unity.messages());
    }
}
