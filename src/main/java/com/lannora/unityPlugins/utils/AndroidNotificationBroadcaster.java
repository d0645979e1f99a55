/*
 * Turns a fired alarm into a posted notification. onReceive reads the title, text and resource
 * names from the alarm's extras and builds the notification on one shared channel. It attaches a
 * tap intent from getTapIntent and optional collapsed and expanded layouts from getCustomView.
 * getDrawableId resolves every resource name against the app's own package. The static isEnabled
 * flag is set by the Unity activity's lifecycle and is read before anything else, so a suppressed
 * alarm is dropped without building anything.
 */
package com.lannora.unityPlugins.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.widget.RemoteViews;

import com.lannora.unityPlugins.R;

/**
 * Receives the alarms that AndroidMessagesController schedules and posts their notification,
 * built from the extras that createIntentAndSchedule writes.
 */
public class AndroidNotificationBroadcaster extends BroadcastReceiver {
    /**
     * True until the Unity activity resumes, so an alarm that starts a fresh process still
     * notifies. While it is false nothing is posted.
     */
    public static boolean isEnabled = true;

    private static final String CHANNEL_ID = "notifications";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!isEnabled)
            return;

        String title = intent.getStringExtra("notifContentTitle");
        // A missing text extra is null here, and String.valueOf below turns it into "null", so all
        // such alarms share one id.
        String text = intent.getStringExtra("notifContentText");
        // One notification per content text, so two texts do not replace each other.
        int notificationId = String.valueOf(text).hashCode();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26 (O), and creating one again with the same id on
            // later alarms does not add a duplicate, so it is done on every receive.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }

        // getDrawableId gives 0 both for no extra and for an unknown name; the app's launcher icon
        // is used then, so an icon name of "missing" shows the application icon.
        int icon = getDrawableId(context, intent.getStringExtra("notifContentIconName"));
        // The notification id is also the PendingIntent request code, so taps for different texts
        // keep separate intents. FLAG_UPDATE_CURRENT makes a repeat of the same text refresh the
        // extras.
        builder.setSmallIcon(icon != 0 ? icon : context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, notificationId, getTapIntent(context, intent),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        // Each view is null unless the alarm names that size's icon or background, and null leaves
        // the standard template in place.
        RemoteViews collapsed = getCustomView(context, intent, title, text,
                "notifContentIconNameCollapsed", "notifContentBackgroundNameCollapsed");
        RemoteViews expanded = getCustomView(context, intent, title, text,
                "notifContentIconNameExpanded", "notifContentBackgroundNameExpanded");
        // Only builders from API 24 (N) can take both layouts; older ones have setContent for the
        // collapsed layout only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            builder.setCustomContentView(collapsed).setCustomBigContentView(expanded);
        else
            builder.setContent(collapsed);
        Notification notification = builder.build();
        // Older builders cannot take the expanded layout, so it is assigned to the bigContentView
        // field of the built notification.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            notification.bigContentView = expanded;

        // Posting an id that is already showing replaces that notification, so a repeat of the
        // same text updates it instead of adding a second one.
        manager.notify(notificationId, notification);
    }

    /**
     * Opens the activity named by "launcherClass", else the package's launch activity, with the
     * notification type under "pushType" and, for a single-use alarm, its id.
     */
    private static Intent getTapIntent(Context context, Intent alarm) {
        String launcherClass = alarm.getStringExtra(AndroidMessagesController.LAUNCHER_CLASS);
        Intent intent = launcherClass != null
                ? new Intent().setClassName(context, launcherClass)
                : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Only extras present on the alarm are copied, so a tap from a repeating alarm carries no
        // notification id.
        if (alarm.hasExtra(AndroidMessagesController.NOTIFICATION_ID))
            intent.putExtra(AndroidMessagesController.NOTIFICATION_ID, alarm.getStringExtra(AndroidMessagesController.NOTIFICATION_ID));
        // The type is renamed to "pushType", the extra the Unity activity reports as an opening
        // from a notification.
        if (alarm.hasExtra(AndroidMessagesController.EXTRA_NOTIFICATION_TYPE))
            intent.putExtra("pushType", alarm.getStringExtra(AndroidMessagesController.EXTRA_NOTIFICATION_TYPE));
        return intent;
    }

    /**
     * A custom view when the alarm names its icon or background, else null. notifTextColor is
     * red, green, blue and an optional alpha.
     */
    private static RemoteViews getCustomView(Context context, Intent alarm, String title, String text,
                                             String iconExtra, String backgroundExtra) {
        // Either extra alone is enough; the image with no name then gets resource 0 from
        // getDrawableId.
        if (!alarm.hasExtra(iconExtra) && !alarm.hasExtra(backgroundExtra))
            return null;

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_custom);
        views.setImageViewResource(R.id.notification_icon, getDrawableId(context, alarm.getStringExtra(iconExtra)));
        views.setImageViewResource(R.id.notification_background, getDrawableId(context, alarm.getStringExtra(backgroundExtra)));
        views.setTextViewText(R.id.notification_title, title);
        views.setTextViewText(R.id.notification_text, text);

        int[] textColor = alarm.getIntArrayExtra("notifTextColor");
        if (textColor != null) {
            // For {255, 255, 255} the alpha defaults to 255, which gives opaque white; {0, 0, 0,
            // 128} gives half-transparent black.
            int color = Color.argb(textColor.length > 3 ? textColor[3] : 255, textColor[0], textColor[1], textColor[2]);
            views.setTextColor(R.id.notification_title, color);
            views.setTextColor(R.id.notification_text, color);
        }
        return views;
    }

    /**
     * A drawable of the app's package looked up by name, 0 when there is none.
     */
    private static int getDrawableId(Context context, String name) {
        if (name == null)
            return 0;
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
