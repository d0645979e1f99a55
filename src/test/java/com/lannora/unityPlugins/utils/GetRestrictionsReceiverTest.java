/*
 * Checks GetRestrictionsReceiver. An ordered ACTION_GET_RESTRICTION_ENTRIES broadcast to this
 * package must end with RESULT_OK and an empty restrictions list. isRestrictedProfile must turn
 * true once a user restriction is set.
 */
package com.lannora.unityPlugins.utils;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.os.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GetRestrictionsReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theRestrictionEntriesAreAnEmptyList() throws InterruptedException {
        // One-element arrays let the anonymous result receiver write its values back to the test.
        final Bundle[] result = new Bundle[1];
        final int[] code = new int[1];
        // The receiver passed here runs last in the ordered broadcast and sees the code and extras
        // left by the app's receiver.
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_GET_RESTRICTION_ENTRIES).setPackage(app.getPackageName()),
                null, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        code[0] = getResultCode();
                        result[0] = getResultExtras(false);
                    }
                }, null, 0, null, null);
        // The result can arrive after the send returns. The loop waits at most 100 rounds of 20
        // ms, about 2 seconds, idling the main looper each round, and stops as soon as extras
        // arrive.
        for (int i = 0; i < 100 && result[0] == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Activity.RESULT_OK, code[0]);
        assertTrue(result[0].getParcelableArrayList(Intent.EXTRA_RESTRICTIONS_LIST).isEmpty());
    }

    @Test
    public void aUserRestrictionSetTrueMakesTheProfileRestricted() {
        assertFalse(GetRestrictionsReceiver.isRestrictedProfile(app));
        shadowOf((UserManager) app.getSystemService(Context.USER_SERVICE))
                .setUserRestriction(Process.myUserHandle(), UserManager.DISALLOW_INSTALL_APPS, true);
        assertTrue(GetRestrictionsReceiver.isRestrictedProfile(app));
    }
}
