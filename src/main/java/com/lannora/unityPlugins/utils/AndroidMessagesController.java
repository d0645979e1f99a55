/*
 * Static helpers called from Unity that show native dialogs and schedule local notifications. Init
 * stores the name of a Unity object and a method, and dialog button presses go there as "0"
 * (cancel), "1" (ok) or "2" (neutral or back). ShowMessage resolves layout and view ids by name,
 * then on the UI thread closes any earlier dialog and builds either a custom three-button Dialog,
 * when a neutral label is given, or an AlertDialog with up to two buttons. The scheduling methods
 * skip single-use ids already flagged in preferences. They then pack the texts, icon names and
 * colours into an Intent for AndroidNotificationBroadcaster, wrap it in a broadcast PendingIntent
 * keyed by "Frozen_" plus the content text, and set an alarm; CancelNotification rebuilds that
 * same key to cancel it.
 */
package com.lannora.unityPlugins.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.lannora.unityPlugins.R;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;
import java.util.Locale;

public class AndroidMessagesController 
{
    /**
     * The dialog being built or shown. Its dismiss listener resets it to null while it is still
     * that dialog.
     */
    private static Dialog currentDialog;

	/**
	 * The dialog shown last. The next ShowMessage closes it, and NotifyUnityGameObj clears it
	 * after a press has been forwarded.
	 */
	protected static Dialog previousDialogInstance;	

    protected static final String EXTRA_NOTIFICATION_TYPE = "com.lannora.unityPlugins.utils.notificationType";
	/**
	 * Intent extra key, also read by the activity to flag a single-use notification as opened.
	 */
	public static final String NOTIFICATION_ID = "com.mobilitygames.messagescontroller.notificationId";
	/**
	 * Combined with a notification id, it forms the preference key whose nonzero value blocks
	 * rescheduling.
	 */
	public static final String SINGLE_USE_PREFIX = "com.mobilitygames.messagescontroller.";
	protected static final String LAUNCHER_CLASS = "launcherClass";
	
	/**
	 * Both names stay empty until Init; while either is empty, NotifyUnityGameObj sends nothing.
	 */
	protected static String strButtonActionsGameObjName = "";
	protected static String strOnButtonPressedAction = "";
	
	public static void Init(String strGameObjStringName, String strFunctionStringName)
	{
		strButtonActionsGameObjName = strGameObjStringName;
		strOnButtonPressedAction =strFunctionStringName;
	}
	
	// Message //
	public static void ShowMessage(final String title, final String message, final String cancelButton, final String okButton, final String neutralButton)
	{
		// Uses whatever activity Unity currently holds as the host.
		ShowMessage(title, message, cancelButton, okButton, neutralButton, UnityPlayer.currentActivity);
	}
	
	public static void ShowMessage(final String _title, final String _message, final String _strCancelButton, final String _strOkButton, final String _strNeutralButton, final Activity activity)
	{
		Resources resources = activity.getResources();
		if(resources == null)
			return;

		// Ids are looked up by name in the app's package, and getIdentifier gives 0 when a name is
		// not found.
		final int id_customnativedialog = resources.getIdentifier("customnativedialog", "layout", activity.getPackageName());		
		final int id_message = resources.getIdentifier("message", "id", activity.getPackageName());
		final int id_positiveButton = resources.getIdentifier("positiveButton", "id", activity.getPackageName());
		final int id_negativeButton = resources.getIdentifier("negativeButton", "id", activity.getPackageName());
		final int id_neutralButton = resources.getIdentifier("neutralButton", "id", activity.getPackageName());
		// Views and dialogs must be created on the UI thread, so all the dialog work is posted
		// there.
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// An earlier dialog is closed first. For an AlertDialog, its negative button is
				// clicked so its negative handler runs.
				if(previousDialogInstance != null)
				{
					try 
					{
						if(previousDialogInstance.getClass() == AlertDialog.class) 
						{
							Button btnNegativeButton = ((AlertDialog)previousDialogInstance).getButton(DialogInterface.BUTTON_NEGATIVE);
							if(btnNegativeButton != null) 
							{
								btnNegativeButton.performClick();
							}
						}
						// The dialog is dismissed only when it is still on screen, and the
						// reference is dropped either way.
						if (previousDialogInstance.isShowing()) previousDialogInstance.dismiss();
						previousDialogInstance = null;

					} catch (Exception e) 
					{
						e.printStackTrace();
					
						// A failure while closing the old dialog still shows the new one, and the
						// return keeps it from being created twice.
						createDialog(_strNeutralButton, activity, _title, id_customnativedialog, id_message, _message,
								id_negativeButton, _strCancelButton, id_positiveButton, _strOkButton, id_neutralButton);
						return;
					}
				}

				createDialog(_strNeutralButton, activity, _title, id_customnativedialog, id_message, _message,
						id_negativeButton, _strCancelButton, id_positiveButton, _strOkButton, id_neutralButton);

			}

			});	
	}

	private static void createDialog(final String _strNeutralButton, final Activity activity, final String _title,
									 final int id_customnativedialog,
									 final int id_message, final String _message,
									 final int id_negativeButton, final String _strCancelButton,
									 final int id_positiveButton, final String _strOkButton,
									 final int id_neutralButton) {
		// A non-empty neutral label selects the custom layout; otherwise an AlertDialog is used.
		if(_strNeutralButton != null && _strNeutralButton.length() != 0)
		{
			currentDialog = new Dialog(activity, R.style.DialogTheme);
			currentDialog.setTitle(_title);
			// The layout root must be a LinearLayout, because of the cast.
			LinearLayout pContentView = (LinearLayout) LayoutInflater.from(activity).inflate(id_customnativedialog, null);
			((TextView)pContentView.findViewById(id_message)).setText(_message);

			Button pbtnCancel = pContentView.findViewById(id_negativeButton);
			pbtnCancel.setText(_strCancelButton);
			pbtnCancel.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					AndroidMessagesController.NotifyUnityGameObj("0");
					// Dismissing runs the dismiss listener below, which resets currentDialog.
					currentDialog.dismiss();
				}
			});

			Button pbtnOk = pContentView.findViewById(id_positiveButton);
			pbtnOk.setText(_strOkButton);
			pbtnOk.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					AndroidMessagesController.NotifyUnityGameObj("1");
					currentDialog.dismiss();
				}
			});

			Button pbtnNeutral = pContentView.findViewById(id_neutralButton);
			pbtnNeutral.setText(_strNeutralButton);
			pbtnNeutral.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					AndroidMessagesController.NotifyUnityGameObj("2");
					currentDialog.dismiss();
				}
			});

			currentDialog.setContentView(pContentView);
			currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					// The identity check keeps a late dismiss of an older dialog from clearing a
					// newer one.
					if (currentDialog == dialog) currentDialog = null;
				}
			});
		} else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Theme_AppCompat_Dialog_Alert));
			builder.setTitle(_title);
			builder.setMessage(_message);
			// The dialog can't be cancelled by the back key or an outside touch, so the key
			// listener below handles back.
			builder.setCancelable(false);

			// Each button is added only when its label is non-empty, so an empty label leaves that
			// side without a button.
			if (_strCancelButton != null && !_strCancelButton.equals("")) {
				builder.setNegativeButton(_strCancelButton, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// AlertDialog buttons dismiss the dialog themselves, so only the Unity
						// notification is needed here.
						AndroidMessagesController.NotifyUnityGameObj("0");
					}
				});
			}

			if (_strOkButton != null && !_strOkButton.equals(""))
			{
				builder.setPositiveButton(_strOkButton, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						AndroidMessagesController.NotifyUnityGameObj("1");
					}
				});
			}

			currentDialog = builder.create();
			currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					if (currentDialog == dialog) currentDialog = null;
				}
			});
		}

		currentDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				// Back reports "2" as the neutral button does and closes the dialog. Returning
				// true for other keys consumes them.
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					AndroidMessagesController.NotifyUnityGameObj("2");
					if (currentDialog != null) currentDialog.dismiss();
					return false;
				} else return true;
			}
		});

		currentDialog.show();

		// Stored so the next ShowMessage can close this dialog first.
		previousDialogInstance = currentDialog;
	}

	
    // Notifications //
	public static void ScheduleNotification(final String contentTitle, final String contentText, final long timeReach, final String strIconName, final String strIconCollapsedName, final String strIconCollapsedColorName, final boolean isSingleUse, final String notificationID, final int[] textColor) throws PackageManager.NameNotFoundException
	{
		// No launcher class and no notification type.
		ScheduleNotification(contentTitle, contentText, timeReach, strIconName, strIconCollapsedName, strIconCollapsedColorName, isSingleUse, notificationID, textColor, "", null);
	}
	public static void ScheduleNotification(final String contentTitle, final String contentText, final long timeReach, final String strIconName, final String strIconCollapsedName, final String strIconCollapsedColorName, final boolean isSingleUse, final String notificationID, final int[] textColor, final String launcherClass, final String notificationType) throws PackageManager.NameNotFoundException
	{ 
		boolean singleUse = false;
		// The single-use check applies only with a non-empty id. A nonzero flag, written when such
		// a notification is opened, cancels scheduling silently.
		if ( (isSingleUse) && ( !"".equals(notificationID) ) )
		{
			
			SharedPreferences prefs = UnityPlayer.currentActivity.getPreferences(Context.MODE_PRIVATE);
			if (prefs.getInt(SINGLE_USE_PREFIX + notificationID, 0) != 0) return;
			singleUse = true;

		}

		// timeReach is a number of seconds and is narrowed to int. The expanded icon names are
		// passed as "", so no expanded extras are added.
		createIntentAndSchedule(contentTitle, contentText, (int)timeReach, strIconName, strIconCollapsedName, strIconCollapsedColorName, "", "", notificationID, singleUse, UnityPlayer.currentActivity.getApplicationContext(), textColor, launcherClass, notificationType);
	} 
	
	public static void ScheduleNotificationExpandedCustom(final String contentTitle, final String contentText, final long timeReach, final String strIconName, final String strIconCollapsedName, final String strIconCollapsedColorName, final String strIconExpandedName, final String strIconExpandedColorName, final boolean isSingleUse, final String notificationID, final int[] textColor, final String launcherClass) throws PackageManager.NameNotFoundException
	{ 
		boolean singleUse = false;
		if ( (isSingleUse) && ( !"".equals(notificationID) ) )
		{
			
			SharedPreferences prefs = UnityPlayer.currentActivity.getPreferences(Context.MODE_PRIVATE);
			if (prefs.getInt(SINGLE_USE_PREFIX + notificationID, 0) != 0) return;
			singleUse = true;

		}

		// Same flow as ScheduleNotification, with expanded icons and no notification type.
		createIntentAndSchedule(contentTitle, contentText, (int)timeReach, strIconName, strIconCollapsedName, strIconCollapsedColorName, strIconExpandedName, strIconExpandedColorName, notificationID, singleUse, UnityPlayer.currentActivity.getApplicationContext(), textColor, launcherClass, null);
	}

	
	public static void ScheduleNotificationNativeTest(final Activity activity, final String contentTitle, final String contentText, final long timeReach, final String strIconName, final String strIconCollapsedName, final String strIconCollapsedColorName, final String strIconExpandedName, final String strIconExpandedColorName, final boolean isSingleUse, final String notificationID, final int[] textColor, final String launcherClass) throws PackageManager.NameNotFoundException
	{ 
		boolean singleUse = false;
		if ( (isSingleUse) && ( !"".equals(notificationID) ) )
		{
			
			// Reads the flag from the given activity's preferences rather than from Unity's
			// current activity.
			SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
			if (prefs.getInt(SINGLE_USE_PREFIX + notificationID, 0) != 0) return;
			singleUse = true;

		}

		createIntentAndSchedule(contentTitle, contentText, (int)timeReach, strIconName, strIconCollapsedName, strIconCollapsedColorName, strIconExpandedName, strIconExpandedColorName, notificationID, singleUse, activity, textColor, launcherClass, null);	} 

	
	
	private static void createIntentAndSchedule(final String contentTitle, final String contentText, final int timeReach, final String strIconName, final String strIconCollapsedName, final String strIconCollapsedColorName, final String strIconExpandedName, final String strIconExpandedColorName, final String notificationID, final boolean isSingleUse, final Context context, final int[] textColor, final String launcherClass, final String notificationType
	)
	{
		Intent notifIntent = new Intent(context, AndroidNotificationBroadcaster.class);

		// The category is the PendingIntent's identity, because Intent matching compares
		// categories but not extras. Two schedules with the same text share one PendingIntent:
		// FLAG_UPDATE_CURRENT replaces its extras, and the second set replaces the first alarm.
		notifIntent.addCategory("Frozen_" + contentText);
		notifIntent.putExtra("notifContentTitle", contentTitle);
		notifIntent.putExtra("notifContentText", contentText);
		notifIntent.putExtra("notifContentIconName", strIconName);

		// Expanded icon extras are added only when both names are non-empty.
		if ( ((strIconExpandedName != null) && !strIconExpandedName.equals("")) &&
			 ((strIconExpandedColorName != null) && !strIconExpandedColorName.equals(""))
		   )
		{
			notifIntent.putExtra("notifContentIconNameExpanded", strIconExpandedName);
			notifIntent.putExtra("notifContentBackgroundNameExpanded", strIconExpandedColorName);
		}

		if ( (strIconCollapsedName != null) && !strIconCollapsedName.equals("") )
	    	notifIntent.putExtra("notifContentIconNameCollapsed", strIconCollapsedName);
		if ( (strIconCollapsedColorName != null) && !strIconCollapsedColorName.equals("") )
	    	notifIntent.putExtra("notifContentBackgroundNameCollapsed", strIconCollapsedColorName);

		// The broadcaster receives the id only for single-use notifications.
		if (isSingleUse)  notifIntent.putExtra(AndroidMessagesController.NOTIFICATION_ID, notificationID);

		// Arrays of length 3 or 4 are passed on, and any other colour array is dropped.
		if ( (textColor != null) && (textColor.length >= 3) && (textColor.length <= 4) ) 
			notifIntent.putExtra("notifTextColor", textColor);

		if ( (launcherClass != null) && !launcherClass.equals("") ) 
			notifIntent.putExtra(LAUNCHER_CLASS, launcherClass);

		if ( (notificationType != null) && !notificationType.equals("") ) 
			notifIntent.putExtra(EXTRA_NOTIFICATION_TYPE, notificationType);

		
	    // Request code 0 for all notifications leaves the category as the only distinguishing
	    // part.
	    PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	
	    Calendar calendar = Calendar.getInstance();
		// Example: timeReach 60 fires one minute after the current wall-clock time.
		calendar.add(Calendar.SECOND, timeReach);
		long futureInMillis = calendar.getTimeInMillis();         
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP uses wall-clock time and wakes the device when the alarm is due.
		alarmManager.set(AlarmManager.RTC_WAKEUP, futureInMillis, pIntent);
	}
	
	
	public static void CancelNotification(final String contentText)
	{
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		Intent notifIntent = new Intent(context, AndroidNotificationBroadcaster.class);
		
		// Rebuilds the same class and category as at scheduling, so the PendingIntent matches the
		// stored alarm.
		notifIntent.addCategory("Frozen_" + contentText);
		// FLAG_CANCEL_CURRENT also cancels the existing PendingIntent, so an alarm scheduled with
		// this text is removed.
		PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, notifIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pIntent);		
	}

	
	public static String GetLocaleCountry()
	{
		// Returns the default locale's country code, e.g. "US", or "" when the locale has none.
		return Locale.getDefault().getCountry();
	}

	
	/// Utility ///
	protected static void NotifyUnityGameObj(String index)
	{
		if ( (strButtonActionsGameObjName != "") && (strOnButtonPressedAction != "") ) 
		{
			UnityPlayer.UnitySendMessage(strButtonActionsGameObjName, strOnButtonPressedAction, index);
			// Clearing it stops the next ShowMessage from pressing the negative button on a dialog
			// that has already been answered.
			previousDialogInstance = null;

		}
	}
	
}
