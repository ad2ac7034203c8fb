/*
 * Process-wide start-up: onCreate stores the instance, then initializes the image library, the ads
 * SDK, preferences, notification channels, collection state, sounds and analytics in sequence. It
 * then records the first launch time once and pushes the daily bonus alarm 24 hours ahead on every
 * start.
 */
package org.garvivo.android.simplekaomoji;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.garvivo.android.simplekaomoji.util.Analytics;

/**
 * Application
 */
public class KaomojiApplication extends Application {

    /** instance */
    private static KaomojiApplication instance;

    /**
     * constructor
     */
    public KaomojiApplication() {
    }

    /**
     * called when created.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Stored in a static field so the single Application object can be reached without a
        // Context.
        instance = this;

        // initialize image library
        Fresco.initialize(this);

        // initialize AdMob
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            // The completion callback is empty; nothing here waits for the ads SDK to finish
            // initializing.
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // initialize prefs manager
        PrefsManager prefs = PrefsManager.getInstance();
        // Must run before any preference read. PrefsManager's getters dereference the preferences
        // object that only init assigns, and the code below reads the push start time through it.
        prefs.init(getApplicationContext());

        // create channel
        NotificationHelper.createNotificationChannels(getApplicationContext());

        // initialize kaomoji collection
        KaomojiCollection.getInstance().loadState(getApplicationContext());

        // load sound pool
        GachaSoundPlayer.getInstance().loadSounds(getApplicationContext());

        // init analytics
        Analytics.getInstance().init(getApplicationContext());

        // initialize
        if(prefs.getLocalPushStartTime() == 0) {
            // 0 is the stored default, so the timestamp is written only on the first launch.
            // isDueAfterDays later measures elapsed days from it.
            prefs.setLocalPushStartTime(System.currentTimeMillis());
        }
        // Cancels any pending bonus alarm and sets a new one 24 hours from now, so each launch
        // postpones the next one.
        LocalPushScheduler.scheduleBonusNotification(getApplicationContext());
    }

    /**
     * called when terminate
     */
    @Override
    public void onTerminate() {
        // Only defers to the superclass.
        super.onTerminate();
    }
}
