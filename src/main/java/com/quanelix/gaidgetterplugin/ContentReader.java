/*
 * Reads one value for a key from another app's content provider and passes it, or an error text,
 * to a Unity game object through UnitySendMessage. The query URI joins a fixed base path, the key
 * and an apiKey parameter made by Base64-decoding a string from a native library. The game object
 * name is a static field shared by all calls, set at the start of each GetValue. The send helpers
 * read it when they deliver, and the provider client is released in finally on every path.
 */
package com.quanelix.gaidgetterplugin;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Objects;

@SuppressWarnings("JniMissingFunction")
public class ContentReader {

    private static final String CONTENT_SOURCE_URL = "content://com.justplay.app.preferencesprovider/keys/";
    private static String gameObjectName;

    static{
        // Loading the library in the static initializer binds getCrValue before first use; if the
        // library is missing, loading this class fails.
        System.loadLibrary("store");
    }
    private static native String getCrValue();
    public static void GetValue(Activity activity, String gameObjectName, String key){

        ContentReader.gameObjectName = gameObjectName;
        Log.i("ContentReader","GetValue called by: `" + gameObjectName + "` key is: `" + key + "`");

        Uri contentSourceUri = Uri.parse(
                CONTENT_SOURCE_URL + key + "?apiKey=" + new String(Base64.decode(getCrValue(), Base64.DEFAULT))
        );


        ContentProviderClient contentProviderClient = null;
        try {
            // A null client means no provider answers this URI; a SecurityException from this call
            // is handled by the first catch below.
            contentProviderClient = activity.getContentResolver().acquireContentProviderClient(contentSourceUri);
            if (null == contentProviderClient) {
                Log.w("ContentReader", "Cannot find content provider");
                SendErrorToApp("Cannot find content provider");
                return;
            }

            // A null cursor or one with zero rows counts as a missing key. The cursor is closed
            // before returning, since the finally block only releases the client.
            final Cursor cursor = contentProviderClient.query(contentSourceUri, null, null, null, null);
            if (cursor == null || cursor.getCount() < 1) {
                String error = "Cannot find key: " + key;
                Log.w("ContentReader", error);
                SendErrorToApp(error);
                if (cursor != null) cursor.close();
                return;
            }

            cursor.moveToFirst();
            int idx = cursor.getColumnIndex("value");
            // The "value" column is preferred; when it is absent the code falls back to column
            // index 1, the second column of the row.
            String data = cursor.getString( idx < 0 ? 1 : idx);
            cursor.close();

            // An empty string is treated the same as null, so Unity never receives an empty
            // success payload.
            if (data == null || data.isEmpty()) {
                String error = "Failed to get data from key: " + key;
                Log.w("ContentReader", error);
                SendErrorToApp(error);
                return;
            }
            SendDataToApp(data);
        } catch (SecurityException se) {
            String error = "Cannot find content provider";
            Log.w("ContentReader", error);
            SendErrorToApp(se.getMessage());
        } catch (RemoteException re) {
            String error = "Failed to get data from key: " + key;
            Log.w("ContentReader", error);
            SendErrorToApp(re.getMessage());
        } catch (Exception e) {
            String error = "Unknown error: " + e.getMessage();
            Log.w("ContentReader", error);
            SendErrorToApp(e.getMessage());
        }
        finally {
            releaseQuietly(contentProviderClient);
        }
    }


    /**
     * A shortcut for GetValue with the fixed key "key.userId". It sets the same shared game object
     * name that GetValue sets again.
     */
    public static void ReadUserId(Activity activity, String gameObjectName) {
        ContentReader.gameObjectName = gameObjectName;
        Log.i("ContentReader","ReadUserId called by: " + gameObjectName);
        String key = "key.userId";
        GetValue(activity, gameObjectName, key);
    }

    /**
     * Both send helpers call this first, so with a null or empty name the result is only logged
     * and never sent.
     */
    private static boolean IsGameObjectNameValid() {
        if (gameObjectName == null || gameObjectName.isEmpty()) {
            Log.w("ContentReader", "Cannot find gameObject");
            return false;
        }

        return true;
    }

    private static void SendDataToApp(String data) {

        if (!IsGameObjectNameValid()) return;

        Log.i("ContentReader","SendData to App " + gameObjectName);
        SendToUnity("SubmitJustplayData", data);
    }

    private static void SendErrorToApp(String error) {

        if (!IsGameObjectNameValid()) return;

        Log.i("ContentReader","SendError to App " + gameObjectName);
        SendToUnity("SubmitJustplayError", error);
    }

    /**
     * Any exception from UnitySendMessage is logged and swallowed, so callers never see a delivery
     * failure.
     */
    private static void SendToUnity(String methodName, String message) {
        try {
            UnityPlayer.UnitySendMessage(gameObjectName, methodName, message);
        }
        catch (Exception e) {
            Log.w("ContentReader", "Fail to send data to Unity. Is game already closed?");
        }
    }

    /**
     * A null client is allowed because acquisition may have failed before assignment; errors while
     * closing are logged rather than thrown.
     */
    private static void releaseQuietly(ContentProviderClient provider) {
        if (provider == null) {
            Log.i("ContentReader", "nothing to release");
            return;
        }

        try {
            provider.close();
        } catch (Exception e) {
            Log.i("ContentReader", Objects.requireNonNull(e.getMessage()));
        }
    }
}
