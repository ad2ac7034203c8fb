package org.garvivo.android.simplekaomoji.util;

import android.content.Context;
import android.util.Log;

/**
 * Records the app's events. No analytics service is linked, so each event goes to the device log.
 */
public class Analytics {
    private static final String TAG = "Analytics";
    private static final Analytics instance = new Analytics();

    public static synchronized Analytics getInstance() {
        return instance;
    }

    public void init(Context context) {
        Log.i(TAG, "init " + context.getPackageName());
    }

    public void logEvent(String category, String action) {
        Log.i(TAG, category + " " + action);
    }
}
