/*
 * Static helpers for Android runtime permissions: checking one permission, requesting every
 * manifest permission not yet granted, showing a dialog that leads to the app settings after a
 * denial, and deciding whether the app may go on. hasAllPermissionsGranted loads the package's
 * requested permissions into the shared static info, and RequestPermissions reads that list, so
 * the check must run before any request. The readiness check combines the permission state with an
 * optional OBB expansion-file test, switched on by an "obbRequired" manifest metadata flag.
 */
package com.lannora.unityPlugins.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;

import com.lannora.unityPlugins.R;
import com.safedk.android.utils.Logger;

import java.io.File;

/**
 * Nearly all state and members are static, so alertDialog and info are shared by every caller in
 * the process.
 */
public class PermissionUtility {
    /**
     * Unique Id for app permissions
     **/
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 12345;
    /**
     * Name of the shared preferences held for "InfoDialogShown"
     **/
    protected static final String INFO_DIALOG_SHOWN = "com.mobilitygames.FrozenPlugins.InfoDialogShown";
    /**
     * Holds the dialog built by the most recent showInfoDialogForDeniedPermission call; each call
     * replaces it.
     */
    private static AlertDialog alertDialog = null;
    /**
     * Filled by hasAllPermissionsGranted with the package's requested permissions and read by
     * RequestPermissions; null until the first check.
     */
    private static PackageInfo info = null;

    /**
     * Checks the permission and, if it is not granted, queries whether a rationale should be shown
     **/
    public static void CheckPermissionUnity(Activity activity, String permission) {
        if (checkPermission(activity, permission) == false) {
            // No request dialog is opened here; only the rationale query runs.
            requestPermissionsRationale(activity, permission);
        }
    }

    /**
     * Checks if the permission has been granted according to the input Context
     *
     * @return true if the permission has been granted
     **/
    public static boolean checkPermission(Context context, String permission) {
        // Any result other than PERMISSION_GRANTED, such as denied, gives false.
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @return true if the permission is not granted and no rationale should be shown
     */
    public static boolean MustShowRequestPermissionDialog(Context context, String permission) {
        boolean result = false;
        if (checkPermission(context, permission) == false) {
            // The cast needs an Activity, but it only runs when the permission is missing.
            Activity activity = (Activity) context;
            // The rationale query returns false both before the first request and after the user
            // has chosen not to be asked again, so the negation gives true in those cases.
            result = !activity.shouldShowRequestPermissionRationale(permission);
        }
        return result;

    }

    /**
     * Queries whether a rationale should be shown for the permission; the result is not used
     **/
    public static void requestPermissionsRationale(Activity activity, String permission) {
        activity.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * Requests every permission of the manifest that has not been granted yet
     */
    public static void RequestPermissions(Context context, String[] permissions) {


        // The list comes from the cached package info, so hasAllPermissionsGranted must already
        // have run.
        String[] perms = info.requestedPermissions;
        // Missing permissions are joined with ';'; with A and B missing this builds "A;B;", and
        // split(";") drops the trailing empty piece, giving {A, B}.
        String permissionsAsked = "";
        for (String perm : perms) {
            if (checkPermission(context, perm) == false)
                permissionsAsked = permissionsAsked.concat(perm) + ";";
        }
        ((Activity) context).requestPermissions(permissionsAsked.split(";"), REQUEST_CODE_ASK_PERMISSIONS);
    }

    /**
     * Shows a dialog leading to the app settings after a permission was denied
     */
    public static void showInfoDialogForDeniedPermission(final Activity activity) {
        // The flag (value 1) is written with a synchronous commit before the dialog is built, in
        // the preferences of whichever activity is passed in.
        SharedPreferences.Editor editor = activity.getPreferences(Context.MODE_PRIVATE).edit();
        editor.putInt(INFO_DIALOG_SHOWN, 1);
        editor.commit();

        // The application context is captured for the click handler, which is why the settings
        // intent needs the new-task flag.
        final Context context = activity.getApplicationContext();
        alertDialog = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Dialog_Alert).create();
        // Message and button texts are looked up by resource name; a missing resource gives empty
        // text.
        alertDialog.setMessage(GetStringResource(activity, "permissions_info_text"));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, GetStringResource(activity, "permissions_info_ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Open Permissions Settings
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The "package:<name>" URI tells the details screen which app to open.
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                // Started from the application context, which needs a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, intent);
            }

            // Logs a debug line through Logger, ignores a null intent, and otherwise starts the
            // activity from the given context.
            public void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
                Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
                if (intent == null) {
                    return;
                }
                context.startActivity(intent);
            }
        });

        // The negative button shows the same label as the positive one but finishes the calling
        // activity instead.
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, GetStringResource(activity, "permissions_info_ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });

        // Without cancelation, back and outside touches do not close the dialog, so the user must
        // pick a button.
        alertDialog.setCancelable(false);
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        alertDialog.show();
    }

    private static String GetStringResource(Activity activity, String elementID) {
        // getIdentifier resolves the name at runtime and returns 0 when no string resource has
        // that name.
        int resID = activity.getResources().getIdentifier(elementID, "string", activity.getPackageName());
        if (resID == 0)
            return "";

        return (String) activity.getResources().getText(resID);
    }

    /**
     * Checks all permissions and use a different logic to check READ_EXTERNAL_STORAGE because we have also to consider the OBB
     */
    public static boolean hasAllPermissionsGranted(Context activity, boolean ignoreOBBpresence) {
        // Set only when the first permission found missing is READ_EXTERNAL_STORAGE; it stays ""
        // otherwise.
        String permissionName = "";
        boolean allPermissionGiven = true;

        // IsSupported returns true, so this branch is taken.
        if (IsSupported()) {
            try {
                // Stored in the shared info so RequestPermissions can reuse the list.
                info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);

                if (info.requestedPermissions != null) {
                    for (String p : info.requestedPermissions) {
                        // The loop stops at the first missing permission: with [INTERNET,
                        // READ_EXTERNAL_STORAGE, CAMERA] and the last two denied it stops at
                        // storage and records it, but if CAMERA came first permissionName would
                        // stay "".
                        if (!checkPermission(activity, p)) {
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
                // On any failure, allPermissionGiven keeps the value reached so far.
                e.printStackTrace();
            }

            boolean obbRequired = false;
            try {
                ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                Bundle aBundle = ai.metaData;

                // With no metadata, ai.metaData is null and the NullPointerException below leaves
                // obbRequired false; a missing key also reads as false.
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
                    // Folder is <external storage>/Android/obb/<package name>.
                    File obb = new File(Environment.getExternalStorageDirectory().toString() + "/Android/obb/" + packageName);
                    boolean obbPresent = true;
                    try {

                        if (obb.exists()) {
                            // For versionCode 12 and package com.example.game the file name is
                            // main.12.com.example.game.obb.
                            String path = obb + java.io.File.separator + "main." +
                                    activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode
                                    + "." + activity.getPackageName() + ".obb";

                            File f = new File(path);
                            obbPresent = f.exists();
                        } else {
                            obbPresent = false;
                        }

                    } catch (Exception e) {
                        // If the lookup fails, the OBB is treated as present.
                        obbPresent = true;
                        e.printStackTrace();
                    }

                    // When storage was the first missing permission, the result depends only on
                    // the OBB file: present gives true although the permission is not granted.
                    if (permissionName.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        if (obbPresent)
                            finalResult = true;
                        else
                            finalResult = false;
                    } else
                        finalResult = allPermissionGiven;

                    return finalResult;
                } else {
                    // With ignoreOBBpresence set, no file check is done and the permission result
                    // alone decides.
                    return allPermissionGiven;
                }
            } else {
                return allPermissionGiven;
            }
        }

        // Reached only if IsSupported returns false.
        return true;
    }

    public static boolean IsSupported() {
        return true;
    }

    protected void nextActivity() {

    }
}
