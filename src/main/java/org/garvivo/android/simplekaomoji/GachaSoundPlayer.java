/*
 * Holds one MediaPlayer for each gacha sound (start, end, hit, miss) in a single process-wide
 * instance that callers reach through getInstance. loadSounds must run first. Until then, and
 * whenever MediaPlayer.create fails, a player stays null and its play method does nothing. The end
 * and hit sounds rebuild themselves through DelayedRunner two seconds after they start. The start
 * sound is only rebuilt when a caller invokes resetStartSound.
 */
package org.garvivo.android.simplekaomoji;

import android.content.Context;
import android.media.MediaPlayer;

import org.garvivo.android.simplekaomoji.util.DelayedRunner;

public class GachaSoundPlayer {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and the synchronized
     * keyword only guards the read.
     */
    private static GachaSoundPlayer instance = new GachaSoundPlayer();
    private MediaPlayer startSound = null;
    private MediaPlayer endSound = null;
    private MediaPlayer hitSound = null;
    private MediaPlayer missSound = null;

    /**
     * Protected rather than private, so a subclass in this package could still create a second
     * instance.
     */
    protected GachaSoundPlayer() { }

    public static synchronized GachaSoundPlayer getInstance() {
        return instance;
    }

    /**
     * Stops and releases any existing players before creating new ones. MediaPlayer.create
     * returns null on failure, and each play method checks for that.
     */
    public void loadSounds(Context context) {
        if(startSound != null) {
            startSound.stop();
            startSound.release();
            startSound = null;
        }
        startSound = MediaPlayer.create(context, R.raw.gacha_start);

        if(endSound != null) {
            endSound.stop();
            endSound.release();
            endSound = null;
        }
        endSound = MediaPlayer.create(context, R.raw.gacha_end);

        if(hitSound != null) {
            hitSound.stop();
            hitSound.release();
            hitSound = null;
        }
        hitSound = MediaPlayer.create(context, R.raw.gacha_hit);

        if(missSound != null) {
            missSound.stop();
            missSound.release();
            missSound = null;
        }
        missSound = MediaPlayer.create(context, R.raw.gacha_miss);
    }

    public void playEndSound(final Context context) {
        if(endSound != null) {
            endSound.start();
            // After 2000 ms the player is stopped, released and recreated, so the next play starts
            // from the beginning. Any sound longer than two seconds is cut off.
            DelayedRunner.runAfter(new DelayedRunner.Task() {
                @Override
                public void run() {
                    // The task captures the context passed to this call and uses it to recreate
                    // the player, so that context must still be usable two seconds later.
                    endSound.stop();
                    endSound.release();
                    endSound = MediaPlayer.create(context, R.raw.gacha_end);
                }
            }, 2000L);
        }
    }

    public void playHitSound(final Context context) {
        if(hitSound != null) {
            hitSound.start();
            // Same two-second stop, release and recreate cycle as playEndSound, so the hit sound
            // is also cut off at 2000 ms.
            DelayedRunner.runAfter(new DelayedRunner.Task() {
                @Override
                public void run() {
                    hitSound.stop();
                    hitSound.release();
                    hitSound = MediaPlayer.create(context, R.raw.gacha_hit);
                }
            }, 2000L);
        }
    }

    public void playStartSound() {
        if (startSound != null) {
            startSound.start();
        }
    }

    public void resetStartSound(Context context) {
        //SEを再生成する
        if(startSound != null) {
            // Runs only when a player already exists. If loadSounds never ran or its create call
            // returned null, startSound stays null and playStartSound keeps doing nothing.
            startSound.stop();
            startSound.release();
            startSound = MediaPlayer.create(context, R.raw.gacha_start);
        }
    }
}
