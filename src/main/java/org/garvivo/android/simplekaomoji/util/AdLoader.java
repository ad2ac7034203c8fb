/*
 * Builds one banner AdView per instance, then lets the caller request an ad and attach the view to
 * a layout; the two calls need no particular order.
 */
package org.garvivo.android.simplekaomoji.util;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * The banner ad at the bottom of the gacha screen.
 */
public class AdLoader {
    private static final String AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";
    private final AdView adView;

    public AdLoader(Activity activity) {
        adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AD_UNIT_ID);
    }

    public void load() {
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * The same AdView is added each time, so call this once; Android throws IllegalStateException
     * when a view that already has a parent is added again.
     */
    public void addToContainer(LinearLayout container) {
        container.addView(adView);
    }
}
