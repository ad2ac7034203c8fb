package org.garvivo.android.simplekaomoji;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import org.garvivo.android.simplekaomoji.util.CustomDialog;

public class UpgradeDialog {

    @SuppressLint("InflateParams")
    public static void showUpgradeDialog(final Activity activity) {
        LayoutInflater factory = LayoutInflater.from(activity);
        final View textEntryView = factory.inflate(R.layout.dialog_upgrade, null);
        final CustomDialog dialog = new CustomDialog(activity);
        dialog.setDialogView(textEntryView);
        dialog.setCancelable(false);

        //Close
        textEntryView.findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        //MovePlay
        textEntryView.findViewById(R.id.ButtonYes).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is closed first, so it is gone whether or not a store app opens.
                dialog.cancel();

                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=org.garvivo.android.linestampcreators"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch(ActivityNotFoundException e) {
                    // no action
                }
            }
        });
        //Later(No)
        textEntryView.findViewById(R.id.ButtonLater).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }
}
