/*
 * Checks that ContentReader looks a key up in the preferences provider and sends either the value
 * or an error to the Unity object it names. installProvider registers the stub PreferencesProvider
 * under AUTHORITY and stores one value. The last test skips it, so no provider answers there.
 */
package com.quanelix.gaidgetterplugin;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;

import com.justplay.app.PreferencesProvider;
import com.lannora.unityPlugins.Unity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ContentReaderTest {
    private static final String AUTHORITY = "com.justplay.app.preferencesprovider";
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The other app, installed with the given value stored under the key. */
    private void installProvider(String key, String value) {
        // The stub refuses any query without an apiKey parameter, so the value tests also require
        // ContentReader to send one.
        Robolectric.setupContentProvider(PreferencesProvider.class, AUTHORITY);
        ContentValues values = new ContentValues();
        values.put("value", value);
        // The last path segment is the key that the stub stores the value under.
        activity.getContentResolver().insert(Uri.parse("content://" + AUTHORITY + "/keys/" + key), values);
    }

    @Test
    public void getValueSendsTheStoredValue() {
        installProvider("key.level", "12");
        ContentReader.GetValue(activity, "Justplay", "key.level");
        assertEquals(Collections.singletonList("Justplay.SubmitJustplayData: 12"), Unity.messages());
    }

    @Test
    public void readUserIdReadsTheUserIdKey() {
        installProvider("key.userId", "user-42");
        ContentReader.ReadUserId(activity, "Justplay");
        assertEquals(Collections.singletonList("Justplay.SubmitJustplayData: user-42"), Unity.messages());
    }

    @Test
    public void anUnknownKeyIsAnError() {
        installProvider("key.userId", "user-42");
        ContentReader.GetValue(activity, "Justplay", "key.missing");
        // The stub gives an empty cursor for an unknown key, which is expected to come back as
        // this error.
        assertEquals(Collections.singletonList("Justplay.SubmitJustplayError: Cannot find key: key.missing"),
                Unity.messages());
    }

    @Test
    public void withoutTheProviderItIsAnError() {
        ContentReader.GetValue(activity, "Justplay", "key.userId");
        assertEquals(Collections.singletonList("Justplay.SubmitJustplayError: Cannot find content provider"),
                Unity.messages());
    }
}
