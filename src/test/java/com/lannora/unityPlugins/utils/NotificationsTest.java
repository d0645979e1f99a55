/*
 * Covers local notifications from scheduling to posting. AndroidMessagesController sets RTC_WAKEUP
 * alarms, and fireAll delivers every scheduled alarm and drains the main looper. The posted
 * notifications are then read from the NotificationManager shadow. Whether anything is posted
 * depends on the Unity activity's state, so each test builds that activity first and pauses it
 * when notifications should appear.
 */
package com.lannora.unityPlugins.utils;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lannora.unityPlugins.R;
import com.lannora.unityPlugins.entryPoint.ExtendedUnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private static final String UNITY_ACTIVITY = ExtendedUnityPlayerNativeActivity.class.getName();
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** A resumed Unity activity, as the game runs; pause it to let notifications through. */
    private static ActivityController<ExtendedUnityPlayerNativeActivity> unity() {
        // setup() leaves the activity resumed, which turns
        // AndroidNotificationBroadcaster.isEnabled off; pause() turns it back on.
        return Robolectric.buildActivity(ExtendedUnityPlayerNativeActivity.class).setup();
    }

    private void fireAll() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
            alarms.fireAlarm(alarm);
        // Receivers run on the main looper, so it is idled before the notification manager is
        // checked.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aScheduledNotificationIsPostedWhenItsAlarmFires() throws Exception {
        unity().pause();
        long before = System.currentTimeMillis();
        // The delay 90 is read as seconds. The trigger must lie between the time before the call
        // plus 90 000 ms and the time after it plus 90 000 ms.
        AndroidMessagesController.ScheduleNotification("Title", "Come back", 90, "button_dialog_background", "", "",
                true, "daily", null, UNITY_ACTIVITY, "daily_reward");
        AndroidMessagesController.ScheduleNotification("Other", "Other text", 30, "missing", "", "", false, "", null);

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm alarm = scheduled.get(1);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(alarm.triggerAtTime >= before + 90_000 && alarm.triggerAtTime <= System.currentTimeMillis() + 90_000);

        fireAll();
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(2, posted.size());
        // The two texts give different notification ids, so both are posted. Their order is not
        // relied on; each one is picked out by its text.
        Notification notification = posted.get(0).extras.getString(Notification.EXTRA_TEXT).equals("Come back")
                ? posted.get(0) : posted.get(1);
        Notification other = notification == posted.get(0) ? posted.get(1) : posted.get(0);
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        // The name "button_dialog_background" resolves to that drawable, while "missing" in the
        // other alarm falls back to the app icon.
        assertEquals(R.drawable.button_dialog_background, notification.getSmallIcon().getResId());
        assertEquals(R.drawable.app_icon, other.getSmallIcon().getResId());

        // The saved intent is the tap intent built by getTapIntent, with the launcher class,
        // pushType and the single-use id.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UNITY_ACTIVITY, tap.getComponent().getClassName());
        assertEquals("daily_reward", tap.getStringExtra("pushType"));
        assertEquals("daily", tap.getStringExtra(AndroidMessagesController.NOTIFICATION_ID));
    }

    @Test
    public void nothingIsPostedWhileTheUnityActivityIsInFront() throws Exception {
        // Without a pause the activity stays resumed, so the fired alarm is dropped.
        unity();
        AndroidMessagesController.ScheduleNotification("Title", "Text", 60, "", "", "", false, "", null);
        fireAll();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void expandedCustomNotificationHasCustomViews() throws Exception {
        unity().pause();
        // Naming icons and backgrounds for both the collapsed and the expanded form makes both
        // custom views non-null. White text {255, 255, 255} takes the default alpha.
        AndroidMessagesController.ScheduleNotificationExpandedCustom("Title", "Text", 60, "app_icon", "app_icon",
                "button_dialog_background", "app_icon", "button_dialog_background", false, "",
                new int[]{255, 255, 255}, UNITY_ACTIVITY);
        fireAll();
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(R.layout.notification_custom, notification.contentView.getLayoutId());
        assertNotNull(notification.bigContentView);
    }

    @Test
    public void cancelRemovesOnlyTheAlarmOfItsText() throws Exception {
        unity();
        AndroidMessagesController.ScheduleNotification("Title", "First", 60, "", "", "", false, "", null);
        AndroidMessagesController.ScheduleNotification("Title", "Second", 60, "", "", "", false, "", null);
        // Only the alarm scheduled with "First" goes. The survivor is identified by the text extra
        // its PendingIntent saved.
        AndroidMessagesController.CancelNotification("First");
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals("Second", shadowOf(scheduled.get(0).operation).getSavedIntent().getStringExtra("notifContentText"));
    }

    @Test
    public void localeCountryIsTheDefaultLocales() {
        // Locale.setDefault changes the default for the whole JVM, and GetLocaleCountry reports it
        // as the country code "FR".
        Locale.setDefault(Locale.FRANCE);
        assertEquals("FR", AndroidMessagesController.GetLocaleCountry());
    }
}
