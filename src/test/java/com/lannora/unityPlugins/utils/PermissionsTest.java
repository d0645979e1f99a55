/*
 * Checks that PermissionsActivity and PermissionUtility agree on permissions. Both decide "all
 * granted" from the manifest's permissions and both request the denied ones with code 12345. Both
 * ask for the request dialog only when a permission is denied and has no rationale. When the app's
 * metadata sets obbRequired, a denied read permission is accepted only while the expansion file
 * exists. The last tests drive PermissionsActivity's result handling, which reports to Unity and
 * then either starts the Unity activity or finishes.
 */
package com.lannora.unityPlugins.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Environment;

import com.lannora.unityPlugins.BuildConfig;
import com.lannora.unityPlugins.Unity;
import com.lannora.unityPlugins.entryPoint.ExtendedUnityPlayerNativeActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Collections;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void allPermissionsGrantedFollowsTheManifestPermissions() {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        assertTrue(PermissionsActivity.hasAllPermissionsGranted(app, false));
        assertTrue(PermissionUtility.hasAllPermissionsGranted(app, false));

        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE);
        assertFalse(PermissionsActivity.hasAllPermissionsGranted(app, false));
        assertFalse(PermissionUtility.hasAllPermissionsGranted(app, false));
    }

    @Test
    public void withObbRequiredADeniedReadPermissionFollowsTheObbFile() throws Exception {
        Bundle metaData = new Bundle();
        metaData.putBoolean("obbRequired", true);
        // The metadata is written into the package info that the package manager returns, so
        // obbRequired reads as if the manifest declared it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(BuildConfig.APPLICATION_ID)
                .applicationInfo.metaData = metaData;
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Only write is granted, so read is denied, and with no expansion file on storage the
        // check fails.
        assertFalse(PermissionsActivity.hasAllPermissionsGranted(app, false));
        assertFalse(PermissionUtility.hasAllPermissionsGranted(app, false));

        // The expansion file sits under external storage at Android/obb, then the package name,
        // then a file "main", version code, package name, ".obb".
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + BuildConfig.APPLICATION_ID
                + "/main." + BuildConfig.VERSION_CODE + "." + BuildConfig.APPLICATION_ID + ".obb");
        assertTrue(obb.getParentFile().mkdirs() && obb.createNewFile());
        assertTrue(PermissionsActivity.hasAllPermissionsGranted(app, false));
        assertTrue(PermissionUtility.hasAllPermissionsGranted(app, false));
        // Passing true, the existing file no longer excuses the denied read permission.
        assertFalse(PermissionUtility.hasAllPermissionsGranted(app, true));
    }

    @Test
    public void requestPermissionsAsksTheDeniedManifestPermissions() {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (boolean utility : new boolean[]{false, true}) {
            if (utility) {
                // Each request follows a call to hasAllPermissionsGranted. With an empty argument
                // array it still asks for WRITE, the one manifest permission left denied.
                PermissionUtility.hasAllPermissionsGranted(activity, false);
                PermissionUtility.RequestPermissions(activity, new String[0]);
            } else {
                PermissionsActivity.hasAllPermissionsGranted(activity, false);
                PermissionsActivity.RequestPermissions(activity, new String[0]);
            }
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
            assertEquals(12345, request.requestCode);
        }
    }

    @Test
    public void requestDialogOnlyForADeniedPermissionWithoutRationale() {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (String permission : new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}) {
            // READ is granted, and WRITE is denied but has a rationale, so neither needs the
            // dialog.
            assertFalse(PermissionsActivity.MustShowRequestPermissionDialog(activity, permission));
            assertFalse(PermissionUtility.MustShowRequestPermissionDialog(activity, permission));
        }
        // Clearing the rationale leaves WRITE denied without one, the only case that needs the
        // dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false);
        assertTrue(PermissionsActivity.MustShowRequestPermissionDialog(activity, WRITE_EXTERNAL_STORAGE));
        assertTrue(PermissionUtility.MustShowRequestPermissionDialog(activity, WRITE_EXTERNAL_STORAGE));
    }

    @Test
    public void resultsGoToUnityAndAllGrantedStartsTheUnityActivity() {
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        // Any start request recorded during setup is discarded, so the next read sees only the one
        // caused by the result.
        shadowOf(activity).getNextStartedActivity();
        UnityPlayer.currentActivity = activity;
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);

        // Both results are 0 (PERMISSION_GRANTED). They are joined into one message as each
        // permission, "-true" and a comma.
        activity.onRequestPermissionsResult(12345, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, new int[]{0, 0});

        assertEquals(Collections.singletonList("AndroidPermissionsManager.OnRequestPermissionsResult: "
                + READ_EXTERNAL_STORAGE + "-true," + WRITE_EXTERNAL_STORAGE + "-true,"), Unity.messages());
        assertEquals(ExtendedUnityPlayerNativeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aDeniedResultFinishes() {
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);

        // A result of -1 (PERMISSION_DENIED) for WRITE leaves a permission missing, so the
        // activity finishes instead of starting Unity.
        activity.onRequestPermissionsResult(12345, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{-1});

        assertTrue(activity.isFinishing());
    }
}
