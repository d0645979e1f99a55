/*
 * Exercises the Unity message dialogs. With an empty neutral label, ShowMessage shows a standard
 * alert; a non-empty one shows the custom dialog with message and neutralButton views. Each answer
 * goes to the object and method given to Init: 1 for positive, 0 for negative, 2 for neutral or
 * back. setUp runs Init again and clears the shared previousDialogInstance, so a dialog left over
 * from an earlier test cannot be cancelled by the next one.
 */
package com.lannora.unityPlugins.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.lannora.unityPlugins.R;
import com.lannora.unityPlugins.Unity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AndroidMessagesControllerTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AndroidMessagesController.Init("Dialogs", "OnButton");
        AndroidMessagesController.previousDialogInstance = null;
    }

    private void show(String cancel, String ok, String neutral) {
        AndroidMessagesController.ShowMessage("Title", "Message", cancel, ok, neutral, activity);
    }

    /**
     * Idling runs any work the click posted to the main looper before the messages are read.
     */
    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void twoButtonDialogSendsOkAndCancel() {
        show("Cancel", "OK", "");
        assertEquals("Message", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click(AlertDialog.BUTTON_POSITIVE);
        show("Cancel", "OK", "");
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("Dialogs.OnButton: 1", "Dialogs.OnButton: 0"), Unity.messages());
    }

    @Test
    public void neutralLabelShowsTheCustomDialog() {
        show("Cancel", "OK", "Later");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Message", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.neutralButton).performClick();
        assertEquals(Collections.singletonList("Dialogs.OnButton: 2"), Unity.messages());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backSendsTwo() {
        show("Cancel", "OK", "");
        Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Back on an open dialog answers 2, the same code as the neutral button, and closes it.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Collections.singletonList("Dialogs.OnButton: 2"), Unity.messages());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aSecondMessageCancelsTheUnansweredFirst() {
        show("Cancel", "OK", "");
        Dialog first = ShadowAlertDialog.getLatestAlertDialog();
        // Showing a second message while the first is unanswered cancels the first, which reports
        // 0 as a negative answer.
        show("No", "Yes", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("Dialogs.OnButton: 0"), Unity.messages());
        assertFalse(first.isShowing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aSecondCustomDialogStillAnswers() {
        show("Cancel", "OK", "Later");
        // The second custom dialog replaces the first, and its own positive button must still
        // reach Unity.
        show("No", "Yes", "Later");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog second = ShadowDialog.getLatestDialog();
        second.findViewById(R.id.positiveButton).performClick();
        assertEquals(Collections.singletonList("Dialogs.OnButton: 1"), Unity.messages());
        assertFalse(second.isShowing());
    }

    @Test
    public void withoutInitNothingIsSent() {
        // Empty object and method names turn sending off, so the click reaches no one.
        AndroidMessagesController.Init("", "");
        show("Cancel", "OK", "");
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Unity.messages().isEmpty());
    }
}
