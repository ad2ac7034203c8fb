/*
 * Routes the app's two alarm broadcasts by action string: the bonus action hands the context to
 * LocalPushScheduler.scheduleLocalPush, and the gacha action asks NotificationHelper to show the
 * gacha notification.
 */
package org.garvivo.android.simplekaomoji.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.garvivo.android.simplekaomoji.LocalPushScheduler;
import org.garvivo.android.simplekaomoji.NotificationHelper;

/**
 * Receives the two alarms: the daily bonus push and the gacha recovery notification.
 */
public class LineStampAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The constant sits on the left of equals, so a broadcast with a null action matches
        // neither branch and is ignored, as is any other action.
        if ("org.garvivo.android.simplekaomoji.alarm.BOUNS_NOTIFICATION".equals(action)) {
            LocalPushScheduler.scheduleLocalPush(context);
        } else if ("org.garvivo.android.simplekaomoji.alarm.GACHA_NOTIFICATION".equals(action)) {
            NotificationHelper.showGachaNotification(context);
        }
    }
}
