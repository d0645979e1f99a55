package androidx.appcompat.view;

import android.content.Context;

/**
 * Stand-in for androidx.appcompat's ContextThemeWrapper, which no registry here serves: it hands
 * on to the platform's.
 */
public class ContextThemeWrapper extends android.view.ContextThemeWrapper {
    public ContextThemeWrapper(Context base, int themeResId) {
        super(base, themeResId);
    }
}
