/*
 * Fetches either the app set ID or the advertising ID through Google Play services and reports it
 * to a Unity game object by name. Each public entry point stores the caller's object name in a
 * shared static field, calls AppCache.instantiate with the activity and starts an asynchronous
 * lookup. Results arrive later through the Send helpers, which read the static name at delivery
 * time, so a later call with a different name redirects results still pending. The app set ID
 * comes from a Task success listener, while the advertising ID is fetched on a background executor
 * because that lookup blocks.
 */
package com.quanelix.gaidgetterplugin;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

public class GaidGetter {

    private static String gameObjectName;
    /**
     * Returns before the ID is known; the result reaches Unity later as SubmitAppSetId or
     * SubmitAppSetIdError.
     */
    public static void GetAppSetId(Activity activity, String gameObjectName) {

        Log.i("GAIDGet", "GetAppSetId called by: " + gameObjectName);
        AppCache.instantiate(activity);
        GaidGetter.gameObjectName = gameObjectName;
        RetrieveAppSetId(activity);

    }

    /**
     * Returns at once; the advertising ID is delivered later from a background thread as
     * SubmitGaid or SubmitGaidError.
     */
    public static void GetGaid(Activity activity, String gameObjectName) {

        Log.i("GAIDGet", "GetGaid called by: " + gameObjectName);
        AppCache.instantiate(activity);
        GaidGetter.gameObjectName = gameObjectName;

        RetrieveGaid(activity);
    }

    private static boolean IsGameObjectNameValid() {
        if (gameObjectName == null || gameObjectName.isEmpty()) {
            Log.w("GAIDGet", "Cannot find gameObject");
            return false;
        }

        return true;
    }

    private static void RetrieveAppSetId(Activity activity) {

        Log.i("GAIDGet", "Retrieve AppSetId...");
        AppSetIdClient client = AppSet.getClient(activity);
        Task<AppSetIdInfo> task = client.getAppSetIdInfo();

        // Only a success listener is registered, so a failed task produces no message to Unity;
        // errors are reported only when reading the result throws.
        task.addOnSuccessListener(new OnSuccessListener<AppSetIdInfo>() {
            @Override
            public void onSuccess(AppSetIdInfo appSetIdInfo) {
                try {
                    // The scope is only logged, and any value other than the two known constants
                    // is shown as "scope unknown". Unity receives just the ID.
                    int scope = appSetIdInfo.getScope();
                    String scopeStr = "scope unknown";
                    switch (scope) {
                        case AppSetIdInfo.SCOPE_APP: scopeStr = "SCOPE_APP"; break;
                        case AppSetIdInfo.SCOPE_DEVELOPER: scopeStr = "SCOPE_DEVELOPER"; break;
                        default: break;
                    };
                    Log.i("GAIDGet", "AppSetId retrieved. Scope is: " + scopeStr + "(" + scope +")");
                    SendAppSetIdToApp(appSetIdInfo.getId());
                }
                catch (RuntimeException re){
                    Log.w("GAIDGet", "AppSetId retrieve ERROR.");
                    SendAppSetIdErrorToApp(re.getMessage());
                }
            }
        });
    }

    private static void RetrieveGaid(Activity activity) {

        // AsyncTask.execute runs the lambda on AsyncTask's serial background executor, keeping the
        // blocking Play services call off the UI thread; the Send helpers are then called from
        // that thread.
        AsyncTask.execute(() -> {

            try {
                final AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                final String gaid = adInfo.getId();
                Log.i("GAIDGet", "GAID retrieved.");
                SendGaidToApp(gaid);
            }
            catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                Log.i("GAIDGet", "GAID retrieve ERROR.");
                SendGaidErrorToApp(e.getMessage());
            }
        });

    }

    /**
     * Each result kind uses its own Unity method name, and every helper skips sending when the
     * stored game object name is null or empty.
     */
    private static void SendAppSetIdErrorToApp(String error) {

        if (!IsGameObjectNameValid()) return;

        Log.w("GAIDGet","Send AppSetIdError to App " + gameObjectName);
        SendToUnity("SubmitAppSetIdError", error);
    }

    private static void SendAppSetIdToApp(String id) {

        if (!IsGameObjectNameValid()) return;

        Log.i("GAIDGet","Submit AppSetId " + gameObjectName);
        SendToUnity("SubmitAppSetId", id);
    }

    private static void SendGaidErrorToApp(String error) {

        if (!IsGameObjectNameValid()) return;

        Log.w("GAIDGet","Send GaidError to App " + gameObjectName);
        SendToUnity("SubmitGaidError", error);
    }

    private static void SendGaidToApp(String gaid) {

        if (!IsGameObjectNameValid()) return;

        Log.i("GAIDGet","Submit Gaid " + gameObjectName);
        SendToUnity("SubmitGaid", gaid);
    }

    /**
     * Exceptions from UnitySendMessage are logged and swallowed, so a failed delivery is never
     * retried or reported.
     */
    private static void SendToUnity(String methodName, String message) {
        try {
            UnityPlayer.UnitySendMessage(gameObjectName, methodName, message);
        }
        catch (Exception e) {
            Log.w("GAIDGet", "Fail to send data to Unity. Is game already closed?");
        }
    }


}
