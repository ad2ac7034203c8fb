/*
 * Holds one process-wide rewarded ad and a separate ready flag. loadAd fetches an ad and wires its
 * dismissal, and showAd plays the ad if one is held. Only markRewardConsumed and resetReady set
 * and clear the flag, independently of the ad.
 */
package org.garvivo.android.simplekaomoji.util;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Loads and shows the rewarded video. After a reward, isReady stays true until resetReady.
 */
public class RewardedAds {
    public interface AdEventListener {
        void onAdClosed();

        void onAdLoaded();
    }

    private static final String AD_UNIT_ID = "YOUR_REWARDED_AD_UNIT_ID";
    private static final RewardedAds instance = new RewardedAds();
    /**
     * Null until a load succeeds and null again after dismissal, so each loaded ad is shown at
     * most once.
     */
    private RewardedAd rewardedAd;
    private boolean ready;

    public static synchronized RewardedAds getInstance() {
        return instance;
    }

    /**
     * The listener hears only of a successful load; nothing calls it when loading fails.
     */
    public void loadAd(Activity activity, final AdEventListener listener) {
        RewardedAd.load(activity, AD_UNIT_ID, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Cleared before the listener runs, so a listener that calls showAd at
                        // once finds no ad and must load again.
                        rewardedAd = null;
                        listener.onAdClosed();
                    }
                });
                listener.onAdLoaded();
            }
        });
    }

    /**
     * Does nothing when no ad is held, for example before the first load completes.
     */
    public void showAd(Activity activity, OnUserEarnedRewardListener rewardListener) {
        if (rewardedAd != null) {
            rewardedAd.show(activity, rewardListener);
        }
    }

    public void markRewardConsumed() {
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    public void resetReady() {
        ready = false;
    }
}
