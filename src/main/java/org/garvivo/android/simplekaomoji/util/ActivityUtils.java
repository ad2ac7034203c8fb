package org.garvivo.android.simplekaomoji.util;

import android.app.Activity;
import android.media.AudioManager;

/**
 * Per-screen setup for the list screens.
 */
public class ActivityUtils {
    /**
     * The volume keys adjust the media stream that the gacha sounds play on.
     */
    public static void init(Activity activity) {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
}
