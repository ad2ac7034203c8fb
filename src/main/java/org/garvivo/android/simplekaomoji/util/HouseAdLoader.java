package org.garvivo.android.simplekaomoji.util;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.garvivo.android.simplekaomoji.R;

/**
 * The house ad of the list screens: it promotes the base app and opens its store page on a tap.
 */
public class HouseAdLoader {
    private static final String PROMOTED_PACKAGE = "org.garvivo.android.linestampcreators";

    public void load(final Activity activity, ImageView imageAd, TextView textAd) {
        View.OnClickListener openStore = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openStoreLink(activity, PROMOTED_PACKAGE);
            }
        };
        imageAd.setImageResource(R.drawable.img_banner);
        imageAd.setOnClickListener(openStore);
        textAd.setText(R.string.ad_linestampcreators);
        textAd.setOnClickListener(openStore);
    }
}
