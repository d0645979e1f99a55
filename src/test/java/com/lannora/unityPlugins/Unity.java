/*
 * Collects the message text of every log entry under the "Unity" tag, in order, so tests can
 * assert what was sent to Unity.
 */
package com.lannora.unityPlugins;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * What reached Unity in this test: the stand-in logs each message as "object.method: text".
 */
public class Unity {
    public static List<String> messages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            messages.add(item.msg);
        return messages;
    }
}
