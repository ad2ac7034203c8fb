/*
 * When the main screen starts, opens BaseAppSuggestActivity once, and only while the promoted
 * package is not installed on the device.
 */
package org.garvivo.android.simplekaomoji.util;

import android.app.Activity;
import android.content.Intent;

import org.garvivo.android.simplekaomoji.PrefsManager;
import org.garvivo.android.simplekaomoji.ui.activity.BaseAppSuggestActivity;

/**
 * Start-up step of the main screen: suggests the base app once while it is not installed.
 */
public class StartupTask {
    private final Activity activity;

    public StartupTask(Activity activity) {
        this.activity = activity;
    }

    public void run() {
        PrefsManager pm = PrefsManager.getInstance();
        // The stored flag is checked first, which skips the package lookup after the suggestion
        // has been shown. While the app is installed the flag stays unset, so the suggestion can
        // still appear on a later start after it is removed.
        if (pm.getBoolean("pref_base_app_suggested", false)
                || AppUtils.isAppInstalled(activity, "org.garvivo.android.linestampcreators")) {
            return;
        }
        // Saved before the activity starts, so the suggestion is not repeated even if that screen
        // is closed at once.
        pm.putBoolean("pref_base_app_suggested", true);
        activity.startActivity(new Intent(activity, BaseAppSuggestActivity.class));
    }
}
