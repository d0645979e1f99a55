/*
 * Launch activity that, on the first run, shows a full-screen dialog about permissions that keys
 * cannot close, then starts ExtendedUnityPlayerNativeActivity; later runs go straight there. An
 * int flag in this activity's private preferences decides the path in onCreate, and showInfoDialog
 * sets it before showing anything. Static helpers mirror PermissionUtility:
 * hasAllPermissionsGranted caches the requested permissions in static info, which
 * RequestPermissions reads, so the check must come first. onRequestPermissionsResult forwards each
 * grant result to the Unity object AndroidPermissionsManager, then moves on or finishes.
 */
package com.lannora.unityPlugins.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lannora.unityPlugins.R;
import com.lannora.unityPlugins.entryPoint.ExtendedUnityPlayerNativeActivity;
import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

import java.io.File;

/*
 * Shows an explanatory pop-up about the required permissions, then starts the Unity activity.
 * (The permissions are read from the program's Manifest)
 *
 */
public class PermissionsActivity extends Activity {
    /**
     * Matched in onRequestPermissionsResult; other request codes are ignored there.
     */
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 12345;
    /**
     * Stored as 1 once the info dialog has been shown; absent means a first run.
     */
    protected final String INFO_DIALOG_SHOWN = "com.mobilitygames.FrozenPlugins.InfoDialogShown";
    /**
     * Shared by all instances; set by hasAllPermissionsGranted and read by RequestPermissions.
     */
    private static PackageInfo info = null;
    /**
     * Empty, so setTypefaceCustom leaves the default font in place.
     */
    private String fontName = "";
    /**
     * Dismissed in onRequestPermissionsResult when it is not null.
     */
    private AlertDialog alertDialog = null;

    public static boolean IsSupported() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View decorView = null;
        try {
            decorView = getWindow().getDecorView();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (IsSupported()) {
            SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);

            // getInt returns the default 0 when the key is absent, so a first launch shows the
            // dialog.
            if (preferences.getInt(INFO_DIALOG_SHOWN, 0) == 0)
                showInfoDialog();
            else
                nextActivity();
        } else {
            nextActivity();
        }
    }

    /**
     * Starts the Unity activity but does not finish this one, so it stays on the back stack.
     */
    protected void nextActivity() {
        // Start the new activity
        System.gc();

        // Start the unity activity

        Intent intent = new Intent(this, ExtendedUnityPlayerNativeActivity.class);
        // The helper logs the call, skips a null intent and then starts the activity.
        safedk_PermissionsActivity_startActivity_cec7d13d0bcef30539ea99a5fd30de01(this, intent);
    }

    /**
     * Show a dialog explaining the user why App permissions are required to run it
     */
    private void showInfoDialog() {
        // make sure we only show this once
        SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
        // The flag is committed synchronously before the dialog is built, so a crash while it is
        // open still skips it on the next launch.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(INFO_DIALOG_SHOWN, 1);
        editor.commit();

        int idLayoutCustomDialog = R.layout.custom_dialog_info;

        final Dialog dialog = new Dialog(this, R.style.DialogTheme);

        View decorView = dialog.getWindow().getDecorView();
        // The fullscreen flag hides the status bar while the dialog is on screen.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent, so the root's layout params are not applied; the cast needs the
        // layout root to be a FrameLayout.
        FrameLayout view = (FrameLayout) inflater.inflate(idLayoutCustomDialog, null);

        TextView viewMessage = view.findViewById(R.id.message_dialog);
        setTypefaceCustom(viewMessage);
        // A missing resource gives an empty message; the text is shown in upper case.
        viewMessage.setText(GetStringResource("permissions_info_text").toUpperCase());

        TextView viewBtnClose = view.findViewById(R.id.button_dialog);
        setTypefaceCustom(viewBtnClose);
        viewBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Next activity
                nextActivity();
                // nextActivity runs first; the dialog is then dismissed.
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Consume every key so the dialog cannot be dismissed
                return true;
            }
        });
        dialog.show();
    }

    private void setTypefaceCustom(TextView textView) {
        // An empty font name skips loading a typeface from assets.
        if (!fontName.equals("")) {
            textView.setTypeface(Typeface.createFromAsset(getAssets(), fontName));
        }
    }

    private String GetStringResource(String elementID) {
        int resID = getResources().getIdentifier(elementID, "string", getPackageName());
        if (resID == 0)
            return "";

        return (String) getResources().getText(resID);
    }

    /**
     * Overriding with an empty body keeps back presses from leaving this screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Same check as PermissionUtility.hasAllPermissionsGranted: it stops at the first missing
     * permission, notes it only if it is READ_EXTERNAL_STORAGE, and in that case lets OBB presence
     * decide when OBB is required and not ignored.
     */
    public static boolean hasAllPermissionsGranted(Context activity, boolean ignoreOBBpresence) {
        String permissionName = "";
        boolean allPermissionGiven = true;

        if (IsSupported()) {
            try {
                // Caches the requested permissions for RequestPermissions.
                info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);

                if (info.requestedPermissions != null) {
                    for (String p : info.requestedPermissions) {
                        if (!CheckPermission(activity, p)) {
                            if (p.equals(Manifest.permission.READ_EXTERNAL_STORAGE))
                            {
                                permissionName = p;
                            }
                            allPermissionGiven = false;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            boolean obbRequired = false;
            try {
                ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                Bundle aBundle = ai.metaData;

                // Null metadata raises a NullPointerException that is caught, leaving obbRequired
                // false.
                obbRequired = aBundle.getBoolean("obbRequired");

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            if (obbRequired) {
                if (!ignoreOBBpresence) {
                    String packageName = activity.getPackageName();
                    boolean finalResult = false;
                    File obb = new File(Environment.getExternalStorageDirectory().toString() + "/Android/obb/" + packageName);
                    boolean obbPresent = true;
                    try {

                        if (obb.exists()) {
                            String path = obb + java.io.File.separator + "main." +
                                    activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode
                                    + "." + activity.getPackageName() + ".obb";

                            File f = new File(path);
                            obbPresent = f.exists();
                        } else {
                            obbPresent = false;
                        }

                    } catch (Exception e) {
                        // A failed lookup counts the OBB as present.
                        obbPresent = true;
                        e.printStackTrace();
                    }

                    if (permissionName.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        if (obbPresent)
                            finalResult = true;
                        else
                            finalResult = false;
                    } else
                        finalResult = allPermissionGiven;

                    return finalResult;
                } else {
                    return allPermissionGiven;
                }
            } else {
                return allPermissionGiven;
            }
        }

        return true;
    }

    public static boolean CheckPermission(Context context, String permission) {
        // IsSupported is true, so this compares checkSelfPermission with PERMISSION_GRANTED.
        if (IsSupported())
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        else
            return true;
    }

    /**
     * @return true if the permission is not granted and no rationale should be shown
     */
    public static boolean MustShowRequestPermissionDialog(Context context, String permission) {
        if (!IsSupported())
            return false;

        if (!CheckPermission(context, permission)) {
            // The cast needs an Activity and only runs when the permission is missing.
            Activity activity = (Activity) context;
            return !activity.shouldShowRequestPermissionRationale(permission);
        }

        return false;
    }

    public static void RequestPermissions(Context context, String[] permissions) {


        // Needs info from an earlier hasAllPermissionsGranted call; the list is the manifest's,
        // not the argument.
        String[] perms = info.requestedPermissions;
        String permissionsAsked = "";
        for (String perm : perms) {
            if (CheckPermission(context, perm) == false)
                permissionsAsked = permissionsAsked.concat(perm) + ";";
        }

        ((Activity) context).requestPermissions(permissionsAsked.split(";"), REQUEST_CODE_ASK_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only results for REQUEST_CODE_ASK_PERMISSIONS are handled.
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS: {

                String unityParams = "";

                // Each entry is "<permission>-<true|false>" followed by a comma: CAMERA granted
                // and RECORD_AUDIO denied give
                // "android.permission.CAMERA-true,android.permission.RECORD_AUDIO-false,".
                for (int i = 0; i < permissions.length; i++) {
                    unityParams += permissions[i] + "-" + (grantResults[i] == PackageManager.PERMISSION_GRANTED);

                    if (i < permissions.length)
                        unityParams += ",";
                }

                // The message is sent only while Unity has a current activity.
                if (UnityPlayer.currentActivity != null) {
                    // Calls OnRequestPermissionsResult on the Unity object named
                    // AndroidPermissionsManager.
                    UnityPlayer.UnitySendMessage("AndroidPermissionsManager", "OnRequestPermissionsResult", unityParams);
                }

                // Leave this activity only if all permissions are granted, close it otherwise
                if (hasAllPermissionsGranted(this, true)) {
                    if (alertDialog != null)
                        alertDialog.dismiss();

                    nextActivity(); // Leave
                } else {
                    // class method inherited from Activity
                    finish();
                }
            }
            break;

            default:
                break;
        }
    }

    /**
     * Logs a debug line through Logger, returns on a null intent, and otherwise starts the
     * activity from the given PermissionsActivity.
     */
    public static void safedk_PermissionsActivity_startActivity_cec7d13d0bcef30539ea99a5fd30de01(PermissionsActivity activity,
            Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/lannora/unityPlugins/utils/PermissionsActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
