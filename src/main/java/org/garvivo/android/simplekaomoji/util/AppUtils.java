/*
 * Stateless static helpers, apart from one shared Random: a package lookup, a locale test, store
 * links, the stored install referrer and the status bar colour.
 */
package org.garvivo.android.simplekaomoji.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.Locale;
import java.util.Random;

import org.garvivo.android.simplekaomoji.PrefsManager;

/**
 * Static helpers shared by the screens.
 */
public class AppUtils {
    private static final Random random = new Random();

    /**
     * A uniform int in [0, max). Callers pass -1 as the second argument.
     */
    public static int randomInt(int max, int unused) {
        // Random.nextInt throws IllegalArgumentException when max is zero or negative; for max 5
        // the result is one of 0 to 4.
        return random.nextInt(max);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra details; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isJapaneseLocale() {
        // Compares language codes only, so any Japanese region, for example ja_JP, counts.
        return Locale.JAPANESE.getLanguage().equals(Locale.getDefault().getLanguage());
    }

    /**
     * Opens the store's details page for id, which may carry a query such as "&referrer=...".
     */
    public static void openStoreLink(Activity activity, String id) {
        try {
            // The market scheme needs a store app to handle it; without one the exception below is
            // caught and only logged, and the call returns having opened nothing.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static String getReferrerSource(Context context) {
        // The context is not consulted; the value comes from PrefsManager.
        return PrefsManager.getInstance().getInstallReferrer();
    }

    public static void setStatusBarColor(Activity activity, int colorResId) {
        // A null theme resolves the colour without theme attributes.
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorResId, null));
    }
}
