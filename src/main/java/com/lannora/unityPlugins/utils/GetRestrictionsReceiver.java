/*
 * Answers a restrictions broadcast with an empty list of restriction entries and offers a static
 * check of whether any restriction is switched on for this profile. onReceive hands its reply to a
 * background thread through goAsync.
 */
package com.lannora.unityPlugins.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionEntry;
import android.os.Bundle;
import android.os.UserManager;

import java.util.ArrayList;
import java.util.Iterator;

public class GetRestrictionsReceiver extends BroadcastReceiver {

    public static boolean isRestrictedProfile(Context context) {
        UserManager userManager = (UserManager) context
                .getSystemService(Context.USER_SERVICE);

        Bundle allRestrictions = new Bundle();

        Bundle currentApplicationRestrictions =
                userManager.getApplicationRestrictions(context.getPackageName());

        Bundle currentUserRestrictions =
                userManager.getUserRestrictions();

        // User restrictions are merged last, so on a shared key the user value wins.
        allRestrictions.putAll(currentApplicationRestrictions);
        allRestrictions.putAll(currentUserRestrictions);

        // Any restriction set to true marks the profile as restricted
        Iterator<String> it = allRestrictions.keySet().iterator();
        while(it.hasNext()) {
            String key = it.next();
            // getBoolean yields false for non-boolean values, so string or integer restrictions
            // never count.
            if(allRestrictions.getBoolean(key))
                return true;
        }
        return false;
    }

    /**
     * Returns an empty list, so the reply advertises no restriction entries.
     */
    private ArrayList<RestrictionEntry> initRestrictions(Context context) {
        ArrayList<RestrictionEntry> restrictions = new ArrayList<RestrictionEntry>();
        return restrictions;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {

        // goAsync keeps the broadcast pending after onReceive returns, until the thread calls
        // finish.
        final PendingResult result = goAsync();

        new Thread() {
            @Override
            public void run() {

                Bundle bundle = new Bundle();

                bundle.putParcelableArrayList(Intent.EXTRA_RESTRICTIONS_LIST,
                        initRestrictions(context));

                // The result must be set before finish; the data string is left null.
                result.setResult(Activity.RESULT_OK, null, bundle);
                result.finish();
            }
        }.start();

        return;
    }
}
