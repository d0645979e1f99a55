/*
 * Checks the permissions info screen. The first PermissionsActivity shows a dialog with the info
 * text in upper case and starts nothing until its button is tapped; the tap then starts the Unity
 * activity. A second launch shows no new dialog and starts the Unity activity at once, so what the
 * first launch recorded outlives that instance.
 */
package com.lannora.unityPlugins.utils;

import android.app.Dialog;
import android.widget.TextView;

import com.lannora.unityPlugins.R;
import com.lannora.unityPlugins.entryPoint.ExtendedUnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {
    @Test
    public void firstLaunchShowsTheInfoDialogOnceAndItsButtonStartsUnity() {
        PermissionsActivity first = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(first.getString(R.string.permissions_info_text).toUpperCase(),
                ((TextView) dialog.findViewById(R.id.message_dialog)).getText().toString());
        assertNull(shadowOf(first).getNextStartedActivity());

        dialog.findViewById(R.id.button_dialog).performClick();
        assertEquals(ExtendedUnityPlayerNativeActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        PermissionsActivity second = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        // There is still only one shown dialog in total, so the second launch skipped it.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(ExtendedUnityPlayerNativeActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }
}
