/*
 * Counts list-screen starts in PrefsManager and, on the third, shows a two-button dialog asking
 * for a store review. A stored flag, checked before anything else, keeps the dialog from showing
 * again, and once it is set neither the counter nor the flag is touched.
 */
package org.garvivo.android.simplekaomoji.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.garvivo.android.simplekaomoji.PrefsManager;
import org.garvivo.android.simplekaomoji.R;

/**
 * Asks once for a review, on the third start of a list screen.
 */
public class RatePrompt {
    private static final int STARTS_BEFORE_PROMPT = 3;

    @SuppressLint("InflateParams")
    public void show(final Activity activity) {
        PrefsManager pm = PrefsManager.getInstance();
        if (pm.getBoolean("pref_rate_prompt_shown", false)) {
            return;
        }
        // Worked count: the first start stores 1 and returns, the second stores 2 and returns, the
        // third stores 3 and goes on to the dialog.
        int starts = pm.getInt("pref_rate_prompt_starts", 0) + 1;
        pm.putInt("pref_rate_prompt_starts", starts);
        if (starts < STARTS_BEFORE_PROMPT) {
            return;
        }
        // Saved before the dialog appears, so the prompt counts as shown even if the user backs
        // out or the activity goes away.
        pm.putBoolean("pref_rate_prompt_shown", true);

        // A null parent is passed because the view is placed in the dialog; the lint suppression
        // above covers this.
        View contents = LayoutInflater.from(activity).inflate(R.layout.dialog_message_2button, null);
        final CustomDialog dialog = new CustomDialog(activity);
        dialog.setDialogView(contents);
        ((TextView) contents.findViewById(R.id.TextMessage)).setText(R.string.rate_prompt_message);

        Button positiveBtn = contents.findViewById(R.id.ButtonPositive);
        positiveBtn.setText(R.string.rate_prompt_review);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed first, then the store opens on this app's own package.
                dialog.cancel();
                AppUtils.openStoreLink(activity, activity.getPackageName());
            }
        });

        Button negativeBtn = contents.findViewById(R.id.ButtonNegative);
        negativeBtn.setText(R.string.cancel);
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }
}
