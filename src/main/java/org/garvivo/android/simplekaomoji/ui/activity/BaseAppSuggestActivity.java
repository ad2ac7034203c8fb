/*
 * Shows a single screen whose OK button logs an analytics event, opens the store page for another
 * package and then closes the screen. onCreate calls initViews, which sets the layout before
 * wiring the button, because findViewById needs the content view to be in place first.
 */
package org.garvivo.android.simplekaomoji.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import org.garvivo.android.simplekaomoji.R;
import org.garvivo.android.simplekaomoji.util.Analytics;
import org.garvivo.android.simplekaomoji.util.AppUtils;

public class BaseAppSuggestActivity extends Activity {
    protected void initViews(){
        setContentView(R.layout.activity_base_app_suggest);

        findViewById(R.id.ButtonOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().logEvent("button", "base_app_b");
                // The referrer is joined to the package id with an ampersand, so openStoreLink
                // gets both as one string. The referrer ends with the referrer source followed by
                // "_B".
                AppUtils.openStoreLink(BaseAppSuggestActivity.this, "org.garvivo.android.linestampcreators&referrer=baseapp_suggest_" + AppUtils.getReferrerSource(getApplicationContext()) + "_B");
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
