/*
 * Wraps a home-screen widget API so a Unity activity can build grouped-list widgets and push them
 * to the launcher. The constructor captures the current Unity activity and tries to get a
 * HomeManager; later calls use both. Callers obtain widgets, entries, groups and lists from the
 * create methods, set content intents, styles and icons on the entries, then pass the finished
 * widget to updateWidget. getExtrasValue reads a widget data string back from the activity's
 * launch intent.
 */
package com.lannora.unityPlugins.amazon;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.amazon.device.home.GroupedListHeroWidget;
import com.amazon.device.home.HeroWidget;
import com.amazon.device.home.HeroWidgetActivityStarterIntent;
import com.amazon.device.home.HomeManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;

public class HeroWidgetServiceHelper {
    public final static String TAG = "HeroWidgetServiceHelper";
    private HomeManager homeManager = null;
    private UnityPlayerActivity unityPlayerActivity;

    /**
     * Must run while UnityPlayer.currentActivity is a UnityPlayerActivity, or the cast throws. If
     * HomeManager.getInstance fails, the error is only logged and homeManager stays null.
     */
    public HeroWidgetServiceHelper() {
        unityPlayerActivity = (UnityPlayerActivity) UnityPlayer.currentActivity;
        try {
            homeManager = HomeManager.getInstance(unityPlayerActivity);
        } catch (Exception e) {
            Log.e(TAG, TAG + " could not get HomeManager :" + e);
        }
    }

    /**
     * Does nothing when the constructor could not get a HomeManager, so widget updates are dropped
     * without an error.
     */
    public void updateWidget(HeroWidget heroWidget) {
        if (homeManager != null) {
            homeManager.updateWidget(heroWidget);
        }
    }

    public GroupedListHeroWidget createGroupedListHeroWidget() {
        return new GroupedListHeroWidget();
    }

    /**
     * Each entry is built with the activity captured in the constructor as its context.
     */
    public GroupedListHeroWidget.ListEntry createGroupedListListEntry() {
        return new GroupedListHeroWidget.ListEntry(unityPlayerActivity);
    }

    public ArrayList<GroupedListHeroWidget.ListEntry> createGroupedListListEntryList() {
        return new ArrayList<GroupedListHeroWidget.ListEntry>();
    }

    public GroupedListHeroWidget.Group createGroupedListGroup() {
        return new GroupedListHeroWidget.Group();
    }

    public ArrayList<GroupedListHeroWidget.Group> createGroupedListGroupList() {
        return new ArrayList<GroupedListHeroWidget.Group>();
    }

    public void setGroupedListListEntryContentIntent(final GroupedListHeroWidget.ListEntry listEntry, final String data) {
        try {
            // Failures are logged and swallowed, so the entry keeps whatever content intent it had
            // before.
            listEntry.setContentIntent(new HeroWidgetActivityStarterIntent(CustomUnityActivity.class.getName(), data));
        } catch (Exception e) {
            Log.e(TAG, TAG + ".setGroupedListListEntryContentIntent got an exception: " + e);
        }
    }

    public void setGroupedListListEntryVisualStyle(final GroupedListHeroWidget.ListEntry listEntry, final String style) {
        // The style string must match a VisualStyle constant name exactly, case included, or
        // valueOf throws IllegalArgumentException; nothing here catches it.
        listEntry.setVisualStyle(GroupedListHeroWidget.VisualStyle.valueOf(style));
    }

    public void setIcon(final GroupedListHeroWidget.ListEntry listEntry, final int tier, final String iconResource) {
        try {
            // A bad URI string or setter failure is logged and swallowed. For example, tier 3 with
            // a valid string calls setTertiaryIcon only.
            Uri iconResourceUri = Uri.parse(iconResource);
            // Any tier other than 2, 3 or 4 sets the primary icon
            switch (tier) {
                default:
                    listEntry.setPrimaryIcon(iconResourceUri);
                    break;
                case 2:
                    listEntry.setSecondaryIcon(iconResourceUri);
                    break;
                case 3:
                    listEntry.setTertiaryIcon(iconResourceUri);
                    break;
                case 4:
                    listEntry.setQuaternaryIcon(iconResourceUri);
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, TAG + ".setIcon got an exception: " + e);
        }
    }

    /**
     * Reads the activity's current intent on every call and returns "" instead of null when the
     * extra is absent.
     */
    public String getExtrasValue() {
        String heroWidgetDataExtra = "com.amazon.device.home.extra.HERO_WIDGET_DATA";
        Intent intent = unityPlayerActivity.getIntent();
        String heroWidgetData = intent.getStringExtra(heroWidgetDataExtra);
        if (heroWidgetData != null) {
            return heroWidgetData;
        }
        return "";
    }

}
